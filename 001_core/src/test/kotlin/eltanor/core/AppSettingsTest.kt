/*
 * Checks that AppSettings survives a round trip through its string map and that each malformed
 * entry falls back instead of failing.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AppSettingsTest {
    @Test
    fun `toMap and fromMap round trip`() {
        val s = AppSettings(
            championId = "LeeSin", championName = "Lee Sin", role = Role.SUPPORT, side = Side.RED,
            sensitivity = Sensitivity.HIGH, voice = false, sounds = false, vibrate = false,
            announceZoneChanges = false, announceMissing = true,
            quad = Quad.rect(10.0, 20.0, 300.0, 310.5), fps = 12,
        )
        assertEquals(s, AppSettings.fromMap(s.toMap()))
        assertEquals(AppSettings(), AppSettings.fromMap(AppSettings().toMap()))
    }

    @Test
    fun `bad values fall back`() {
        val s = AppSettings.fromMap(mapOf(
            "championId" to " ", "role" to "ADC", "side" to "AUTO", "sensitivity" to "max",
            "voice" to "FALSE", "announceMissing" to "1", "quad" to "1,2;3,4;x,6;7,8", "fps" to "30",
        ))
        // Only fps keeps a value here; every other bad entry reverts to its default. fps is
        // limited to 1..15: "30" gives 15, "0" gives 1, and a non-number gives 5.
        assertEquals(AppSettings(fps = 15), s)
        assertEquals(1, AppSettings.fromMap(mapOf("fps" to "0")).fps)
        assertEquals(5, AppSettings.fromMap(mapOf("fps" to "fast")).fps)
        // A quad needs exactly four x,y corners of numbers; three corners are refused, as is a
        // non-numeric one.
        assertEquals(null, AppSettings.fromMap(mapOf("quad" to "1,2;3,4;5,6")).quad)
    }
}
