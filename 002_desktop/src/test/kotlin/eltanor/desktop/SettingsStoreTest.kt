package eltanor.desktop

import eltanor.core.AppSettings
import eltanor.core.Role
import eltanor.core.Side
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Rectangle
import java.io.File
import java.nio.file.Files

class SettingsStoreTest {
    @Test
    fun `settings and region are saved to the config folder and loaded back`() {
        val home = Files.createTempDirectory("home").toFile()
        System.setProperty("user.home", home.path)
        val s = AppSettings(championId = "Khazix", championName = "Kha'Zix", role = Role.TOP, side = Side.BLUE, voice = false)
        SettingsStore.region = Rectangle(900, 560, 320, 318)
        SettingsStore.save(s)
        assertEquals(true, File(home, ".config/EltaNorAlert/settings.properties").isFile)
        SettingsStore.region = null
        assertEquals(s, SettingsStore.load())
        assertEquals(Rectangle(900, 560, 320, 318), SettingsStore.region)
    }
}
