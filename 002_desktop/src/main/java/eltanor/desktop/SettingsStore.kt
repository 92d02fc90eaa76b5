package eltanor.desktop

import java.awt.Rectangle
import java.io.File
import java.util.Properties
import eltanor.core.AppSettings

/** Persistence of settings as a .properties file. Plain-text file so the user
 *  can inspect/edit it. */
object SettingsStore {
    private val file: File
        get() = File(AppDirs.config, "settings.properties")

    fun load(): AppSettings {
        val p = Properties()
        try {
            // Any read failure, including a missing file, leaves p empty, so fromMap gets no keys.
            file.inputStream().use { p.load(it) }
        } catch (e: Throwable) {
            // first run or broken file: defaults
        }
        // Calibrated region: saved as "x,y,w,h" string (null = not set).
        region = p.getProperty("region")?.let {
            try {
                // Needs at least four integers, e.g. "10, 20, 300, 40". Fewer fields or a
                // non-number make the region null, and extra fields are ignored.
                val n = it.split(",").map { s -> s.trim().toInt() }
                Rectangle(n[0], n[1], n[2], n[3])
            } catch (e: Throwable) {
                null
            }
        }
        return AppSettings.fromMap(p.stringPropertyNames().associateWith { p.getProperty(it) })
    }

    fun save(s: AppSettings) {
        val p = Properties()
        for ((k, v) in s.toMap()) p.setProperty(k, v)
        // A null region omits the key, so a region saved earlier is gone after this save.
        region?.let { p.setProperty("region", "${it.x},${it.y},${it.width},${it.height}") }
        try {
            file.outputStream().use { p.store(it, "LoL Gank Alert") }
        } catch (e: Throwable) {
            // disk full / no permission: do not crash the GUI
        }
    }

    /** The calibrated region. null = not set. */
    var region: Rectangle? = null
}
