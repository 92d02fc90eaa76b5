/*
 * Exercises ChampionCatalog's fallback chain with a temporary cache, fake bundled assets and a
 * fake network. The chain runs from the newest Data Dragon version online, to the cached copy, to
 * the bundled list; icons are cached per version. Version and source are asserted after every
 * load.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.IOException

class ChampionCatalogTest {
    @TempDir
    lateinit var cache: File

    /**
     * Khazix comes first in the JSON, so the result Amumu, Khazix shows that load orders the list.
     * The extra stats field shows unknown fields are ignored.
     */
    private val list = """{"type":"champion","data":{"Khazix":{"id":"Khazix","name":"Kha'Zix"},""" +
        """"Amumu":{"id":"Amumu","name":"Amumu","stats":{"hp":685.5}}}}"""
    /**
     * Bundled assets are keyed by path; the version file carries a trailing newline.
     */
    private val bundled = mapOf(
        "champions/champion.json" to """{"data":{"Nunu":{"id":"Nunu","name":"Nunu y Willump"}}}""",
        "champions/version.txt" to "15.1.1\n",
        "champions/icons/Nunu.png" to "bundled-nunu",
    )
    private val assets = AssetSource { bundled[it]?.toByteArray() }

    /** A network that serves [files] by URL and fails on anything else. */
    private fun http(files: Map<String, String>) = HttpGet { url ->
        files[url.removePrefix(ChampionCatalog.BASE)]?.toByteArray() ?: throw IOException("offline: $url")
    }

    /**
     * versions.json lists the newest version first, so the catalog works under 15.2.1 and requests
     * the es_MX list and icons there.
     */
    private val online = http(mapOf(
        "/api/versions.json" to """["15.2.1", "15.1.1"]""",
        "/cdn/15.2.1/data/es_MX/champion.json" to list,
        "/cdn/15.2.1/img/champion/Amumu.png" to "amumu",
    ))

    @Test
    fun `online, the list and icons are cached and then read offline`() {
        val c = ChampionCatalog(cache, assets, online)
        assertEquals(listOf(Champion("Amumu", "Amumu"), Champion("Khazix", "Kha'Zix")), c.load())
        assertEquals("15.2.1" to "online", c.version to c.source)
        assertArrayEquals("amumu".toByteArray(), c.iconBytes("Amumu"))
        assertEquals("amumu", File(cache, "ddragon/15.2.1/icons/Amumu.png").readText())

        // This reuses the same cache with a dead network. The list and Amumu's icon come from disk
        // and Nunu's from the bundle; Khazix was never fetched, so it throws.
        val offline = ChampionCatalog(cache, assets, http(emptyMap()))
        assertEquals(2, offline.load().size)
        assertEquals("15.2.1" to "caché", offline.version to offline.source)
        assertArrayEquals("amumu".toByteArray(), offline.iconBytes("Amumu"))
        assertArrayEquals("bundled-nunu".toByteArray(), offline.iconBytes("Nunu"))
        assertThrows<IOException> { offline.iconBytes("Khazix") }
    }

    @Test
    fun `without network or cache the bundled list is used, and a malformed download is not cached`() {
        // A list entry without a name counts as malformed. load falls back to the bundle and never
        // writes that list to the cache.
        val broken = http(mapOf(
            "/api/versions.json" to """["15.3.1"]""",
            "/cdn/15.3.1/data/es_MX/champion.json" to """{"data":{"Amumu":{"id":"Amumu"}}}""",
        ))
        val c = ChampionCatalog(cache, assets, broken)
        assertEquals(listOf(Champion("Nunu", "Nunu y Willump")), c.load())
        // The bundled version's trailing newline is trimmed to 15.1.1.
        assertEquals("15.1.1" to "incluido", c.version to c.source)
        assertFalse(File(cache, "ddragon/15.3.1/champion_es_MX.json").exists())
        assertArrayEquals("bundled-nunu".toByteArray(), c.iconBytes("Nunu"))
        // An id with path characters is refused with IllegalArgumentException.
        assertThrows<IllegalArgumentException> { c.iconBytes("../Nunu") }
        // With no assets, a broken network and an empty cache, nothing is left to fall back to, so
        // load throws IOException.
        assertThrows<IOException> { ChampionCatalog(cache, null, broken).load() }
    }

    @Test
    fun `MiniJson reads every JSON form and refuses malformed or trailing input`() {
        val v = MiniJson.parse(""" {"s":"Kha\u0027Zix \"q\" \\ \/ \n\t","n":[0, -2.5e1, 3.25],"b":[true,false,null],"o":{}} """)
        assertEquals(mapOf("s" to "Kha'Zix \"q\" \\ / \n\t", "n" to listOf(0.0, -25.0, 3.25),
            "b" to listOf(true, false, null), "o" to emptyMap<String, Any?>()), v)
        for (bad in listOf("""{"a":1""", """{"a":1} x""", """[1,]""", """"\x"""", """{a:1}""", """01""", """"\u12"""", "")) {
            assertThrows<IllegalArgumentException>(bad) { MiniJson.parse(bad) }
        }
    }
}
