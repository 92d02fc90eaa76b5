/*
 * Checks zone classification with one point inside each zone, the own-jungle test for each side,
 * and lane distances per role, including a point past a lane's end.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class MapZonesTest {
    @Test
    fun `each zone of the map`() {
        val expected = mapOf(
            Point(0.1, 0.9) to Zone.BLUE_BASE, Point(0.9, 0.1) to Zone.RED_BASE,
            Point(0.08, 0.5) to Zone.TOP_LANE, Point(0.5, 0.1) to Zone.TOP_LANE,
            Point(0.5, 0.5) to Zone.MID_LANE,
            Point(0.5, 0.9) to Zone.BOT_LANE, Point(0.92, 0.5) to Zone.BOT_LANE,
            Point(0.3, 0.3) to Zone.RIVER_TOP, Point(0.7, 0.7) to Zone.RIVER_BOT,
            Point(0.25, 0.55) to Zone.JUNGLE_BLUE_TOP, Point(0.45, 0.75) to Zone.JUNGLE_BLUE_BOT,
            Point(0.55, 0.25) to Zone.JUNGLE_RED_TOP, Point(0.75, 0.45) to Zone.JUNGLE_RED_BOT,
        )
        for ((p, zone) in expected) assertEquals(zone, MapZones.classify(p.x, p.y), "$p")
        assertEquals(true, MapZones.isOwnJungle(Zone.JUNGLE_BLUE_BOT, Side.BLUE))
        assertEquals(false, MapZones.isOwnJungle(Zone.JUNGLE_BLUE_BOT, Side.RED))
        assertEquals(false, MapZones.isOwnJungle(Zone.RIVER_TOP, Side.BLUE))
    }

    @Test
    fun `lane distances per role`() {
        // (0.2, 0.5) is 0.12 from top's left edge at x = 0.08.
        assertEquals(0.12, MapZones.distanceToLane(0.2, 0.5, Role.TOP)!!, 1e-9)
        // From (0.5, 0.8), mid at x + y = 1 is 0.3 / √2 ≈ 0.21 away, while bot's bottom edge at y
        // = 0.92 is 0.12 away.
        assertEquals(0.3 / Math.sqrt(2.0), MapZones.distanceToLane(0.5, 0.8, Role.MID)!!, 1e-9)
        assertEquals(0.12, MapZones.distanceToLane(0.5, 0.8, Role.BOT)!!, 1e-9)
        // Support reuses bot's line, so both distances match.
        assertEquals(MapZones.distanceToLane(0.8, 0.3, Role.BOT), MapZones.distanceToLane(0.8, 0.3, Role.SUPPORT))
        // Past the end of the top lane the distance is to its end point.
        assertEquals(0.1, MapZones.distanceToLane(1.02, 0.08, Role.TOP)!!, 1e-9)
        assertNull(MapZones.distanceToLane(0.5, 0.5, Role.JUNGLE))
    }
}
