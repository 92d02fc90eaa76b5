package eltanor.core

/**
 * Passive side detection: counts strongly red minimap pixels on either side of the diagonal and
 * estimates which base is yours.
 *
 * The mask is value >= 0.40 and sat >= 0.50 and (hue <= 15 or hue >= 345). A red region in the
 * top-right diagonal yields blue side, in the bottom-left diagonal red side.
 *
 * All state is guarded by [lock].
 */
class SideEstimator {
    private val lock = Any()
    private var topRight = 0.0
    private var bottomLeft = 0.0
    private var frames = 0

    /** Clears the accumulators. */
    fun reset() {
        synchronized(lock) {
            topRight = 0.0
            bottomLeft = 0.0
            frames = 0
        }
    }

    /** Folds one captured minimap frame into the running estimate, sampling every second pixel. */
    fun add(mm: RgbImage) {
        synchronized(lock) {
            // Width serves as both height and row stride, so the frame must be square.
            val n = mm.width
            var tr = 0
            var bl = 0
            var y = 0
            while (y < n) {
                var x = 0
                while (x < n) {
                    val c = mm.pixels[y * n + x]
                    val r = RgbImage.red(c); val g = RgbImage.green(c); val b = RgbImage.blue(c)
                    val ok = Hsv.value(r, g, b) >= 0.40f && Hsv.saturation(r, g, b) >= 0.50f &&
                        Hsv.hueInRange(Hsv.hue(r, g, b), 345f, 15f)
                    if (ok) {
                        // d = (x - y) / n ; d > 0.25 -> top-right; d < -0.25 -> bottom-left
                        val d = (x - y).toDouble() / n
                        // Pixels within a quarter map width of the diagonal count for neither
                        // side; at n=320, x-y must exceed 80.
                        if (d > 0.25) tr++ else if (d < -0.25) bl++
                    }
                    // Stepping by 2 on both axes samples a quarter of the pixels.
                    x += 2
                }
                y += 2
            }
            // Frames 0 to 9 use a = 1/(frames+1), a plain running mean where the first frame
            // overwrites; after that a fixed 0.10 gives an exponential average.
            val a = if (frames < 10) 1.0 / (frames + 1) else 0.10
            topRight = topRight * (1 - a) + tr * a
            bottomLeft = bottomLeft * (1 - a) + bl * a
            frames++
        }
    }

    /**
     * The best-guess side, or null until there's enough signal. Requires >= 3 frames and >= 40
     * accumulated samples, plus a 2:1 lead; otherwise null.
     */
    fun side(): Side? {
        synchronized(lock) {
            if (frames < 3) return null
            if (topRight + bottomLeft < 40.0) return null
            return when {
                topRight >= 2 * bottomLeft -> Side.BLUE // top-right accent -> you play bottom-left
                bottomLeft >= 2 * topRight -> Side.RED  // bottom-left accent -> you play top-right
                else -> null
            }
        }
    }
}
