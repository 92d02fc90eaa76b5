package eltanor.core

/**
 * Homografía 3x3 en fila-mayor:
 *
 *   x' = (m[0] x + m[1] y + m[2]) / (m[6] x + m[7] y + m[8])
 *   y' = (m[3] x + m[4] y + m[5]) / (m[6] x + m[7] y + m[8])
 */
class Homography(internal val m: DoubleArray) {

    init {
        require(m.size == 9)
    }

    /** Aplica la homografía al punto (x, y). */
    fun map(x: Double, y: Double): Point {
        // w is the projective denominator. On the line m[6]x + m[7]y + m[8] = 0 it is zero and the
        // result holds infinities or NaN.
        val w = m[6] * x + m[7] * y + m[8]
        return Point(
            (m[0] * x + m[1] * y + m[2]) / w,
            (m[3] * x + m[4] * y + m[5]) / w,
        )
    }

    companion object {
        /**
         * DLT para 4 puntos: resuelve los 8 parámetros (m8=1) con eliminación
         * de Gauss-Jordan. [src] son los puntos de origen y [dst] los puntos
         * correspondientes de destino, ambos en el mismo orden
         * (p.ej. TL, TR, BR, BL).
         */
        fun fromPoints(src: List<Point>, dst: List<Point>): Homography {
            require(src.size == 4 && dst.size == 4)
            val a = Array(8) { DoubleArray(9) }
            for (i in 0 until 4) {
                val x = src[i].x
                val y = src[i].y
                val u = dst[i].x
                val v = dst[i].y
                // Each row pair comes from u·(m6 x + m7 y + 1) = m0 x + m1 y + m2 (and likewise
                // for v), rearranged to be linear in the eight unknowns, with u or v as the
                // right-hand side.
                a[2 * i] = doubleArrayOf(x, y, 1.0, 0.0, 0.0, 0.0, -u * x, -u * y, u)
                a[2 * i + 1] = doubleArrayOf(0.0, 0.0, 0.0, x, y, 1.0, -v * x, -v * y, v)
            }
            val h = solve(a)
            // m8 is fixed at 1 to remove the scale freedom, which leaves eight unknowns for the
            // eight equations.
            return Homography(doubleArrayOf(h[0], h[1], h[2], h[3], h[4], h[5], h[6], h[7], 1.0))
        }

        /** Homografía de [0,1]² (esquinas TL, TR, BR, BL) al [quad] dado. */
        fun unitSquareTo(quad: Quad): Homography =
            fromPoints(
                listOf(Point(0.0, 0.0), Point(1.0, 0.0), Point(1.0, 1.0), Point(0.0, 1.0)),
                quad.corners,
            )

        /** Homografía inversa: del [quad] a [0,1]² (esquinas TL, TR, BR, BL). */
        fun quadToUnitSquare(quad: Quad): Homography =
            fromPoints(
                quad.corners,
                listOf(Point(0.0, 0.0), Point(1.0, 0.0), Point(1.0, 1.0), Point(0.0, 1.0)),
            )

        /** Eliminación de Gauss-Jordan sobre una matriz aumentada n x (n+1). */
        private fun solve(aug: Array<DoubleArray>): DoubleArray {
            val n = aug.size
            for (col in 0 until n) {
                var piv = col
                for (r in (col + 1) until n) {
                    // Partial pivoting takes the row with the largest magnitude in this column to
                    // limit rounding error.
                    if (kotlin.math.abs(aug[r][col]) > kotlin.math.abs(aug[piv][col])) piv = r
                }
                // A near-zero pivot means the system is singular, as when three corners are
                // collinear.
                require(kotlin.math.abs(aug[piv][col]) > 1e-12) { "Esquinas degeneradas (colineales)" }
                val tmp = aug[col]
                aug[col] = aug[piv]
                aug[piv] = tmp
                for (r in 0 until n) {
                    if (r == col) continue
                    val f = aug[r][col] / aug[col][col]
                    if (f == 0.0) continue
                    for (c in col..n) aug[r][c] -= f * aug[col][c]
                }
            }
            // After full elimination each row keeps only its diagonal term, so each unknown is the
            // right-hand side divided by it.
            return DoubleArray(n) { aug[it][n] / aug[it][it] }
        }
    }
}
