/*
 * Checks FrameRotation's mapping between raw camera pixels and the upright view at each right
 * angle.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FrameRotationTest {
    @Test
    fun `raw and upright points round-trip at each rotation`() {
        for (deg in listOf(0, 90, 180, 270)) {
            val r = FrameRotation(640, 480, deg)
            val raw = r.uprightToRaw(100.0, 30.0)
            assertEquals(Point(100.0, 30.0), r.rawToUpright(raw.x, raw.y), "$deg")
            // Upright width swaps with height at 90° and 270°.
            assertEquals(if (deg % 180 == 0) 640 else 480, r.uprightWidth)
        }
    }

    @Test
    fun `a normalized quad maps to raw pixels, and other rotations are refused`() {
        val q = FrameRotation(640, 480, 90).normalizedUprightQuadToRaw(Quad.rect(0.0, 0.0, 0.5, 1.0))
        // At 90° the upright frame is 480 wide and 640 tall, so its left half covers raw y
        // 240..480 across the full raw width.
        assertEquals(Quad(Point(0.0, 480.0), Point(0.0, 240.0), Point(640.0, 240.0), Point(640.0, 480.0)), q)
        // At 180° the upright origin is the raw far corner.
        assertEquals(Point(640.0, 480.0), FrameRotation(640, 480, 180).uprightToRaw(0.0, 0.0))
        // Only 0°, 90°, 180° and 270° are accepted.
        assertThrows<IllegalArgumentException> { FrameRotation(640, 480, 45) }
    }
}
