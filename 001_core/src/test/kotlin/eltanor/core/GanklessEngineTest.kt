/*
 * Drives GanklessEngine the way a host would. It configures from a string map, sets the icon from
 * raw pixels, copies a frame into the engine's buffer and processes it by timestamp, then resets.
 * Results carry alert kinds and side as strings, and lastSeenMs is −1 when the jungler has never
 * been seen.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GanklessEngineTest {
    @Test
    fun `configure, set the icon, process pixels and reset`() {
        val engine = GanklessEngine()
        engine.configure(mapOf("role" to "TOP", "side" to "RED"))
        val icon = Synthetic.icon(1)
        engine.setChampionIcon("Test", icon.pixels, icon.width, icon.height)
        // The scene is drawn at the engine's own size so it fills the buffer exactly.
        Synthetic.scene(engine.size).pixels.copyInto(engine.pixels)
        assertTrue(engine.processPixels(0).alerts.isEmpty())
        val f = engine.processPixels(200)
        assertEquals(listOf("APPEARED"), f.alerts.map { it.kind })
        // With side RED, the red bot jungle is named as the player's own.
        assertEquals("Jungla en tu jungla bot", f.alerts[0].text)
        assertEquals("tu jungla bot", f.zoneText)
        assertEquals("RED", f.side)
        assertEquals(4, f.enemies.size)
        // Enemy positions and radii come back normalized to the map.
        assertTrue(f.enemies.all { it.x in 0.0..1.0 && it.y in 0.0..1.0 && it.radius < 0.1 })
        assertEquals(220.0 / 320, f.enemies.single { it.isJungler }.x, 0.01)

        engine.reset()
        val again = engine.processPixels(400)
        // reset drops all tracking, so the next appearance again needs two frames.
        assertTrue(again.alerts.isEmpty() && !again.junglerVisible && again.lastSeenMs == -1L)
        assertEquals(listOf("APPEARED"), engine.processPixels(600).alerts.map { it.kind })
    }
}
