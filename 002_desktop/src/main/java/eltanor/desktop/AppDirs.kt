package eltanor.desktop

import java.io.File

/** Rutas del almacen local de config y cache usando las convenciones de cada OS. */
object AppDirs {
    private val isWindows = System.getProperty("os.name").lowercase().contains("win")

    /** Preferencias del usuario. */
    val config: File by lazy {
        // On Windows APPDATA is used when set; otherwise falls back to ~/.config. A failed mkdirs
        // is ignored.
        val root = if (isWindows) System.getenv("APPDATA")?.let(::File)
        else null
        (root ?: File(System.getProperty("user.home"), ".config"))
            .resolve("EltaNorAlert")
            .apply { mkdirs() }
    }

    /** Cache local. */
    val cache: File by lazy {
        // Same rule with LOCALAPPDATA and ~/.cache.
        val root = if (isWindows) System.getenv("LOCALAPPDATA")?.let(::File)
        else null
        (root ?: File(System.getProperty("user.home"), ".cache"))
            .resolve("EltaNorAlert")
            .apply { mkdirs() }
    }
}
