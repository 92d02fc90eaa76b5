/*
 * Holds the minimap's four corners in tl, tr, br, bl order and writes them as "x,y" pairs joined
 * by ";", the same order parse reads back.
 */
package eltanor.core

/** Cuadrilátero que encierra la minimapa dentro del frame. */
public data class Quad(val tl: Point, val tr: Point, val br: Point, val bl: Point) {
    public val corners: List<Point>
        get() = listOf(tl, tr, br, bl)

    /** Longitud media de lado. */
    public val meanSide: Double
        get() = (tl.distanceTo(tr) + tr.distanceTo(br) + br.distanceTo(bl) + bl.distanceTo(tl)) / 4.0

    /** Formato: "x,y;x,y;x,y;x,y" */
    public fun serialize(): String = corners.joinToString(";") { "${it.x},${it.y}" }

    public companion object {
        /**
         * For example, rect(0, 0, 320, 320) puts br at (320, 320).
         */
        public fun rect(x: Double, y: Double, w: Double, h: Double): Quad =
            Quad(Point(x, y), Point(x + w, y), Point(x + w, y + h), Point(x, y + h))

        public fun parse(s: String?): Quad? {
            if (s.isNullOrBlank()) return null
            // Blank or null text, or a count other than four, gives null, but a non-numeric value
            // or a pair missing its y throws.
            val pts = s.split(";").map { p -> p.split(",").map { it.trim().toDouble() }.let { Point(it[0], it[1]) } }
            if (pts.size != 4) return null
            return Quad(pts[0], pts[1], pts[2], pts[3])
        }
    }
}
