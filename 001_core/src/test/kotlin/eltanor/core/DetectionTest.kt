/*
 * Checks detection on synthetic minimaps. The analyzer must find four rings and pick the
 * template's portrait as the jungler. A GankAlertSession must find it both through a perspective
 * quad inside a camera-sized frame and in a minimap drawn at 400 px.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DetectionTest {
    @Test
    fun `the analyzer finds the template's portrait among several rings`() {
        val analyzer = MinimapAnalyzer()
        analyzer.template = Synthetic.template()
        val a = analyzer.analyzeMinimap(Synthetic.scene())
        assertEquals(4, a.enemies.size)
        val j = requireNotNull(a.jungler)
        // Positions are normalized: 220 px of a 320 px map is about 0.69.
        assertEquals(220.0 / 320, j.x, 0.01)
        assertEquals(170.0 / 320, j.y, 0.01)
        // Every other ring scores below the threshold, so the pick is not merely the best of poor
        // matches.
        assertTrue(a.enemies.filter { it.icon !== j.icon }.all { it.score < analyzer.threshold })

        // Without a template, no jungler is reported.
        analyzer.template = null
        assertNull(analyzer.analyzeMinimap(Synthetic.scene()).jungler)
    }

    @Test
    fun `a session finds the jungler through a perspective quad and in a cropped minimap`() {
        val mm = Synthetic.scene()
        val quad = Quad(Point(130.0, 60.0), Point(520.0, 90.0), Point(500.0, 430.0), Point(110.0, 400.0))
        val toMap = Homography.quadToUnitSquare(quad)
        val frame = RgbImage(640, 480)
        // The frame is built by inverse mapping: each pixel centre goes through the quad-to-square
        // homography and, if it lands inside the unit square, copies that minimap pixel.
        // Multiplying by 319.9 keeps 1.0 at index 319.
        for (y in 0 until 480) for (x in 0 until 640) {
            val p = toMap.map(x + 0.5, y + 0.5)
            if (p.x in 0.0..1.0 && p.y in 0.0..1.0) frame[x, y] = mm[(p.x * 319.9).toInt(), (p.y * 319.9).toInt()]
        }
        val session = GankAlertSession(AppSettings(), Synthetic.template())
        // The first frame finds the jungler but raises nothing; the second, 200 ms later, confirms
        // the appearance.
        val first = session.process(frame, 1_000, quad)
        assertEquals(220.0 / 320, requireNotNull(first.analysis.jungler).x, 0.02)
        assertTrue(first.alerts.isEmpty())
        val second = session.process(frame, 1_200, quad)
        assertEquals(listOf(AlertKind.APPEARED), second.alerts.map { it.kind })
        assertEquals("Jungla en jungla roja bot", second.alerts[0].text)
        assertEquals(Zone.JUNGLE_RED_BOT, second.status.zone)

        // A 400 px minimap goes straight to processMinimap, so the 320 px scaling is checked too.
        val cropped = GankAlertSession(AppSettings(), Synthetic.template()).processMinimap(Synthetic.scene(400), 0)
        assertEquals(170.0 / 320, requireNotNull(cropped.analysis.jungler).y, 0.02)
    }
}
