package eltanor.core

import java.io.File
import java.io.IOException
import kotlin.text.Charsets.UTF_8

/**
 * Catálogo de campeones de Riot Data Dragon.
 * Con red usa la versión más reciente y cachea el JSON y los íconos; sin red cae a la caché, y si
 * tampoco está, al empaquetado. Con red puede traer campeones nuevos del parche;
 * sin red, solo los incluidos en el empaquetado o los ya bajados.
 */
class ChampionCatalog(
    private val cacheDir: File,
    private val bundled: AssetSource? = null,
    private val http: HttpGet = HttpGet.default,
    private val locale: String = "es_MX",
) {
    /** Versión de Data Dragon de la lista cargada y de sus íconos. */
    @Volatile var version: String? = null
        private set

    /** De dónde salió: "online", "caché" o "incluido". */
    @Volatile var source: String = ""
        private set

    /**
     * Carga la lista de campeones: intenta red (versión más reciente + caché de disco), y si no hay
     * red usa la versión cacheada más reciente; si tampoco hay caché, cae al empaquetado.
     */
    fun load(online: Boolean = true): List<Champion> {
        if (online) {
            try {
                val v = latestVersion()
                val file = File(cacheDir, "ddragon/$v/champion_$locale.json")
                val text = if (file.isFile) {
                    file.readText()
                } else {
                    String(http.get("$BASE/cdn/$v/data/$locale/champion.json"), UTF_8).also {
                        // Parse before writing, so a malformed download throws here, never reaches
                        // disk, and load falls back to the cache.
                        parseChampions(it) // validar antes de cachear
                        file.parentFile.mkdirs()
                        file.writeText(it)
                    }
                }
                version = v; source = "online"
                return parseChampions(text)
            } catch (_: Exception) {
                // sin red: se cae a la caché
            }
        }
        // Caché de disco (la versión más reciente primero).
        for (v in cachedVersions()) {
            val f = File(cacheDir, "ddragon/$v/champion_$locale.json")
            // runCatching lets a corrupt cached file skip to the next older version instead of
            // aborting the whole load.
            if (f.isFile) runCatching { parseChampions(f.readText()) }.getOrNull()?.let {
                version = v; source = "caché"
                return it
            }
        }
        // Empaquetado.
        bundled?.read("champions/champion.json")?.let { json ->
            version = bundled.read("champions/version.txt")?.toString(UTF_8)?.trim()
            source = "incluido"
            return parseChampions(String(json, UTF_8))
        }
        throw IOException("No se pudo obtener la lista de campeones (sin conexión y sin caché)")
    }

    /**
     * Ícono cuadrado de un campeón por su id (p. ej. "LeeSin"). Caché (versión cargada) →
     * empaquetado (solo si su versión coincide con la cargada) → descarga online → cualquier
     * versión cacheada. Las descargas se cachean en disco para uso sin conexión.
     */
    fun iconBytes(id: String): ByteArray {
        // The id becomes part of a file path and a URL, so only letters and digits are accepted;
        // "/" and ".." are rejected.
        require(id.matches(Regex("[A-Za-z0-9]+"))) { "Id de campeón inválido: $id" }
        val v = version
        if (v != null) {
            val cached = File(cacheDir, "ddragon/$v/icons/$id.png")
            if (cached.isFile) return cached.readBytes()
        }
        val bundledVersion = bundled?.read("champions/version.txt")?.toString(UTF_8)?.trim()
        // Bundled icons are used here only when their version matches the loaded list; otherwise
        // they are the last resort below.
        if (v != null && v == bundledVersion) {
            bundled?.let { b -> b.read("champions/icons/$id.png")?.let { return it } }
        }
        if (v != null) {
            try {
                val bytes = http.get("$BASE/cdn/$v/img/champion/$id.png")
                val f = File(cacheDir, "ddragon/$v/icons/$id.png")
                f.parentFile.mkdirs(); f.writeBytes(bytes)
                return bytes
            } catch (_: Exception) {
                // sin red: se cae a versiones cacheadas
            }
        }
        for (ver in cachedVersions()) {
            val f = File(cacheDir, "ddragon/$ver/icons/$id.png")
            if (f.isFile) return f.readBytes()
        }
        bundled?.let { b -> b.read("champions/icons/$id.png")?.let { return it } }
        throw IOException("No se pudo obtener el ícono de $id")
    }

    /** La versión más reciente de Data Dragon (versions.json → primer elemento). */
    private fun latestVersion(): String {
        val versions = MiniJson.parse(String(http.get("$BASE/api/versions.json"), UTF_8)) as List<*>
        // An empty list throws here, and load treats that like having no network.
        return versions.first() as String
    }

    /** Versiones presentes en la caché de disco, de la más reciente a la más vieja. */
    private fun cachedVersions(): List<String> =
        File(cacheDir, "ddragon").listFiles()
            ?.filter { it.isDirectory }?.map { it.name }
            ?.sortedWith(VERSION_ORDER.reversed())
            ?: emptyList()

    companion object {
        val BASE: String get() = System.getProperty("eltanor.ddragon", "https://ddragon.leagueoflegends.com")

        /** Compara versiones dotted ("15.9.1") componente a componente, numéricamente. */
        val VERSION_ORDER = Comparator<String> { a, b ->
            val pa = a.split(".").map { it.toIntOrNull() ?: 0 }
            val pb = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
                if (c != 0) return@Comparator c
            }
            0
        }

        /** Parsea champion.json → lista de [Champion], ordenada por nombre. */
        fun parseChampions(json: String): List<Champion> {
            val root = MiniJson.parse(json) as Map<*, *>
            val data = root["data"] as Map<*, *>
            return data.values.map { entry ->
                val e = entry as Map<*, *>
                // A missing or non-string id or name throws, so the whole file is rejected.
                Champion(id = e["id"] as String, name = e["name"] as String)
            }.sortedBy { it.name.lowercase() }
        }
    }
}
