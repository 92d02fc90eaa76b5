/*
 * Classifies a normalized map point into a semantic zone and measures distances to each role's
 * lane. Lanes are polylines that run along the edges or along the diagonal between bases. classify
 * checks the corner bases first, then the nearest lane within its width, then the river diagonal.
 * Anything left falls into one of four jungle quarters cut by the two diagonals.
 */
package eltanor.core

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * Geometría del mapa en coordenadas normalizadas 0..1 con y hacia abajo: la base azul está en la
 * esquina de abajo a la izquierda y la roja arriba a la derecha. Top sube por el borde izquierdo y
 * sigue por el de arriba, bot va por el de abajo y sube por el derecho, mid es la diagonal entre
 * bases; el río es la otra diagonal.
 */
object MapZones {
    /** Separación de los carriles respecto al borde. */
    private const val EDGE = 0.08

    /** Lado de la zona de cada base, en la esquina. */
    private const val BASE = 0.25

    /** Distancia máxima a la línea de un carril para estar en él. */
    private const val LANE_WIDTH = 0.07

    /** Distancia máxima a la diagonal del río para estar en él. */
    private const val RIVER_WIDTH = 0.06

    /**
     * Every lane starts at the blue corner (EDGE, 1 − EDGE). Top turns at the top-left corner, bot
     * turns at the bottom-right corner, and mid runs straight to the red corner.
     */
    private val TOP = listOf(Point(EDGE, 1 - EDGE), Point(EDGE, EDGE), Point(1 - EDGE, EDGE))
    private val MID = listOf(Point(EDGE, 1 - EDGE), Point(1 - EDGE, EDGE))
    private val BOT = listOf(Point(EDGE, 1 - EDGE), Point(1 - EDGE, 1 - EDGE), Point(1 - EDGE, EDGE))

    /** Zona semántica del punto: bases, luego carriles, luego río y si no, la jungla. */
    fun classify(x: Double, y: Double): Zone {
        // Bases are tested before lanes, so (0.1, 0.9) is BLUE_BASE even though it lies near the
        // start of all three lanes.
        if (x < BASE && y > 1 - BASE) return Zone.BLUE_BASE
        if (x > 1 - BASE && y < BASE) return Zone.RED_BASE
        // minBy keeps the first of equal distances, so ties resolve top, then mid, then bot.
        val lane = listOf(Zone.TOP_LANE to TOP, Zone.MID_LANE to MID, Zone.BOT_LANE to BOT)
            .map { (z, line) -> z to distanceToPolyline(x, y, line) }
            .minBy { it.second }
        if (lane.second <= LANE_WIDTH) return lane.first
        // Mid (x + y = 1) splits each half into its top-left and bottom-right part.
        val topSide = x + y < 1
        // The distance to the river line y = x is |x − y| / √2. For example, (0.3, 0.3) gives 0,
        // and because x + y = 0.6 < 1 the zone is RIVER_TOP.
        if (abs(x - y) / sqrt(2.0) <= RIVER_WIDTH) return if (topSide) Zone.RIVER_TOP else Zone.RIVER_BOT
        // y > x is the blue half, toward the bottom-left base. For example, (0.25, 0.55) misses
        // top by 0.17, mid by 0.14 and the river by 0.21; y > x and x + y = 0.8 < 1, so it is
        // JUNGLE_BLUE_TOP.
        return if (y > x) {
            if (topSide) Zone.JUNGLE_BLUE_TOP else Zone.JUNGLE_BLUE_BOT
        } else {
            if (topSide) Zone.JUNGLE_RED_TOP else Zone.JUNGLE_RED_BOT
        }
    }

    /** ¿Es [zone] la jungla del equipo [side]? */
    fun isOwnJungle(zone: Zone, side: Side): Boolean = when (side) {
        Side.BLUE -> zone == Zone.JUNGLE_BLUE_TOP || zone == Zone.JUNGLE_BLUE_BOT
        Side.RED -> zone == Zone.JUNGLE_RED_TOP || zone == Zone.JUNGLE_RED_BOT
    }

    /** Línea del carril del [role] (support comparte la de bot); null para la jungla. */
    fun lane(role: Role): List<Point>? = when (role) {
        Role.TOP -> TOP
        Role.MID -> MID
        Role.BOT, Role.SUPPORT -> BOT
        Role.JUNGLE -> null
    }

    /** Distancia del punto a la línea del carril del [role]; null para la jungla. */
    fun distanceToLane(x: Double, y: Double, role: Role): Double? =
        lane(role)?.let { distanceToPolyline(x, y, it) }

    /**
     * The result is the minimum over consecutive segments, so a line needs at least two points or
     * min() throws.
     */
    private fun distanceToPolyline(x: Double, y: Double, line: List<Point>): Double =
        line.zipWithNext { a, b -> distanceToSegment(x, y, a, b) }.min()

    private fun distanceToSegment(x: Double, y: Double, a: Point, b: Point): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // t is the projection onto the segment, clamped to 0..1, so a point past either end is
        // measured to that end point. For example, (1.02, 0.08) on top's last segment clamps to
        // (0.92, 0.08), a distance of 0.1.
        val t = (((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        return hypot(x - (a.x + t * dx), y - (a.y + t * dy))
    }
}
