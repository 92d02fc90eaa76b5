/*
 * Specifies AlertEngine by feeding it timed (x, y, side) samples and checking the alert texts each
 * call returns and the status it keeps. The timing rules covered are: an appearance or a zone
 * change needs two agreeing samples, and ganks and danger share a cooldown. An absence is
 * announced once after 10 s, and a far jump is held until a second sample confirms it. The
 * expected texts are the Spanish messages, so a wording change breaks these assertions.
 */
package eltanor.core

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AlertEngineTest {
    /**
     * The default is a mid laner with unknown side and absence announcements off, so each test
     * states only what it varies.
     */
    private fun engine(role: Role = Role.MID, side: Side? = null, missing: Boolean = false) =
        AlertEngine(AlertSettings(role = role, side = side, announceMissing = missing))

    /** Feeds one sample and returns the texts of the alerts it raised. */
    private fun AlertEngine.at(t: Long, x: Double?, y: Double?, side: Side? = null) =
        update(t, x, y, side).map { it.text }

    @Test
    fun `an appearance needs two consistent samples`() {
        val e = engine()
        assertEquals(listOf<String>(), e.at(0, 0.6875, 0.53))
        // (0.69, 0.53) is 0.01 from the first sample and lies in JUNGLE_RED_BOT. It is named by
        // colour because no side is known.
        assertEquals(listOf("Jungla en jungla roja bot"), e.at(200, 0.69, 0.53))
        assertEquals(true, e.status().visible)
        // A first sample far from the second restarts the count.
        val f = engine()
        f.at(0, 0.2, 0.5)
        assertEquals(listOf<String>(), f.at(100, 0.69, 0.53))
        // With Side.BLUE on the sample, the same red jungle is named as the enemy's.
        assertEquals(listOf("Jungla en jungla enemiga bot"), f.at(300, 0.69, 0.53, Side.BLUE))
    }

    @Test
    fun `danger says in lane or near lane by the role's lane`() {
        // The mid line is x + y = 1. (0.5, 0.5) lies on it, while (0.57, 0.57) is 0.14 / √2 ≈
        // 0.099 away and is reported as near. For a top laner, mid gives only a plain appearance.
        assertEquals(listOf("¡Cuidado! Jungla en mid"), engine().run { at(0, 0.5, 0.5); at(200, 0.5, 0.5) })
        assertEquals(listOf("¡Cuidado! Jungla cerca de mid"), engine().run { at(0, 0.57, 0.57); at(200, 0.57, 0.57) })
        // Support measures against the bot line, which is 0.12 from (0.8, 0.8) along both the
        // bottom and the right edge.
        assertEquals(listOf("¡Cuidado! Jungla cerca de bot"), engine(Role.SUPPORT).run { at(0, 0.8, 0.8); at(200, 0.8, 0.8) })
        assertEquals(listOf("Jungla en mid"), engine(Role.TOP).run { at(0, 0.5, 0.5); at(200, 0.5, 0.5) })
    }

    @Test
    fun `approaching the lane is a gank, and danger shares its cooldown`() {
        val e = engine()
        // The distance to mid falls from 0.40 / √2 ≈ 0.28 to 0.36 / √2 ≈ 0.25, then to 0.30 / √2 ≈
        // 0.21. The first step closer is silent; the second raises the gank.
        e.at(0, 0.75, 0.65)
        e.at(200, 0.75, 0.65)
        assertEquals(listOf<String>(), e.at(600, 0.73, 0.63))
        assertEquals(listOf("¡Gank! Jungla viene a mid"), e.at(1_200, 0.70, 0.60))
        // Entering the lane within 12 s of the gank stays silent.
        assertEquals(listOf<String>(), e.at(1_800, 0.62, 0.52))
        // Moving away at 2.4 s and at 13 s breaks the approach. At 13.4 s the gank from 1.2 s is
        // 12.2 s old, so the danger alert at 0.099 from mid is allowed.
        e.at(2_400, 0.70, 0.60)
        e.at(13_000, 0.73, 0.63)
        assertEquals(listOf("¡Cuidado! Jungla cerca de mid"), e.at(13_400, 0.62, 0.52))
    }

    @Test
    fun `the jungle role is warned of an invasion only when the side is known`() {
        // (0.25, 0.55) is JUNGLE_BLUE_TOP. The invasion needs the jungle role and a known side,
        // taken either from the settings or from the sample.
        assertEquals(listOf("¡Invasión! Jungla enemigo en tu jungla top"),
            engine(Role.JUNGLE, Side.BLUE).run { at(0, 0.25, 0.55); at(200, 0.25, 0.55) })
        assertEquals(listOf("¡Invasión! Jungla enemigo en tu jungla top"),
            engine(Role.JUNGLE).run { at(0, 0.25, 0.55, Side.BLUE); at(200, 0.25, 0.55, Side.BLUE) })
        // With no side anywhere, the zone is named by colour and only an appearance is raised.
        assertEquals(listOf("Jungla en jungla azul top"),
            engine(Role.JUNGLE).run { at(0, 0.25, 0.55); at(200, 0.25, 0.55) })
    }

    @Test
    fun `missing is announced once after 10 s, and only when asked`() {
        // The jungler is last seen at 200 ms. The call at 10 199 ms is silent and the call at 10
        // 200 ms is not, so absence counts from 10 000 ms after the last sighting. It fires once,
        // and only when announceMissing is set.
        for (asked in listOf(true, false)) {
            val e = engine(missing = asked)
            e.at(0, 0.69, 0.53)
            e.at(200, 0.69, 0.53)
            // A null sample hides the jungler at once, even though the absence is not yet
            // announced.
            assertEquals(listOf<String>(), e.at(5_000, null, null))
            assertEquals(false, e.status().visible)
            assertEquals(listOf<String>(), e.at(10_199, null, null))
            assertEquals(if (asked) listOf("Jungla desaparecido") else listOf(), e.at(10_200, null, null))
            assertEquals(listOf<String>(), e.at(11_000, null, null))
        }
    }

    @Test
    fun `zone changes need two samples in the new zone and respect their cooldown`() {
        val e = engine()
        e.at(0, 0.69, 0.53)
        e.at(200, 0.69, 0.53)
        // A brief flicker in the river is not announced, nor is a return within 8 s.
        assertEquals(listOf<String>(), e.at(400, 0.66, 0.60))
        assertEquals(listOf<String>(), e.at(600, 0.69, 0.53))
        assertEquals(listOf<String>(), e.at(800, 0.66, 0.60))
        assertEquals(listOf<String>(), e.at(1_000, 0.66, 0.60))
        assertEquals(listOf("Jungla en río bot"), e.at(8_200, 0.66, 0.60))
    }

    @Test
    fun `a reappearance after a short flicker is silent unless in danger, after a long absence it is announced`() {
        val e = engine()
        e.at(0, 0.69, 0.53)
        e.at(200, 0.69, 0.53)
        // Gaps since the last sighting: 2100 − 200 = 1.9 s is silent, and 6500 − 2300 = 4.2 s is
        // announced again once confirmed at 6.7 s.
        e.at(2_000, null, null)
        e.at(2_100, 0.69, 0.53)
        assertEquals(listOf<String>(), e.at(2_300, 0.69, 0.53))
        e.at(4_000, null, null)
        e.at(6_500, 0.69, 0.53)
        assertEquals(listOf("Jungla en jungla roja bot"), e.at(6_700, 0.69, 0.53))
        // Hidden for 3 s, back close to the lane: no new appearance, but a danger alert.
        e.at(8_500, null, null)
        e.at(9_500, 0.5, 0.5)
        assertEquals(listOf("¡Cuidado! Jungla en mid"), e.at(9_700, 0.5, 0.5))
        // reset clears the sighting history, so lastSeenMs returns to null.
        e.reset()
        assertEquals(null, e.status().lastSeenMs)
    }

    @Test
    fun `an impossible jump is ignored until the next sample confirms it`() {
        val e = engine()
        e.at(0, 0.69, 0.53)
        e.at(200, 0.69, 0.53)
        // (0.25, 0.55) is 0.44 from the last position only 200 ms later, so it is held back and
        // the status stays. A sample back at the old spot discards it. Two far samples 0.01 apart
        // then move the status.
        assertEquals(listOf<String>(), e.at(400, 0.25, 0.55))
        assertEquals(0.69, e.status().x)
        e.at(600, 0.69, 0.53)
        e.at(800, 0.25, 0.55)
        assertEquals(0.69, e.status().x)
        e.at(1_000, 0.25, 0.56)
        assertEquals(0.25, e.status().x)
        assertEquals(Zone.JUNGLE_BLUE_TOP, e.status().zone)
    }
}
