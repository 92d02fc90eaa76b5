package eltanor.core

import kotlin.math.roundToInt

/** Perspective-corrects (warps) a quad of the frame into a square working image. */
object Warp {

    /**
     * Warp quad [quad] out of [frame] into a size x size RgbImage (anti-aliased, supersampled).
     * [reuse] lets the caller recycle a buffer to avoid GC churn.
     */
    fun toSquare(
        frame: RgbImage,
        quad: Quad,
        size: Int,
        reuse: RgbImage? = null
    ): RgbImage {
        // A reused buffer is taken only when it is exactly size x size; otherwise a new image is
        // allocated.
        val out = if (reuse != null && reuse.width == size && reuse.height == size) reuse
        else RgbImage(size, size)
        val m = Homography.unitSquareTo(quad).m
        // supersample depending on source footprint vs destination
        val side = quad.meanSide
        // Samples per axis are source pixels per output pixel, clamped to 1..2. For example,
        // meanSide 300 with size 100 gives 3, clamped to 2, so 4 samples are averaged per pixel.
        val ss = (side / size).roundToInt().coerceIn(1, 2)
        val inv = 1.0 / size
        val sub = 1.0 / ss
        val acc = DoubleArray(3)
        val tmp = DoubleArray(3)
        val n = (ss * ss).toDouble()
        for (v in 0 until size) {
            for (u in 0 until size) {
                acc[0] = 0.0; acc[1] = 0.0; acc[2] = 0.0
                for (sy in 0 until ss) {
                    // Sub-sample centres sit at (s+0.5)/ss inside the output pixel, then scale
                    // into the unit square.
                    val py = (v + (sy + 0.5) * sub) * inv
                    for (sx in 0 until ss) {
                        val px = (u + (sx + 0.5) * sub) * inv
                        // H * (px,py,1)
                        val w = m[6] * px + m[7] * py + m[8]
                        // Dividing by w turns the homogeneous result into frame coordinates.
                        val fx = (m[0] * px + m[1] * py + m[2]) / w
                        val fy = (m[3] * px + m[4] * py + m[5]) / w
                        frame.sampleBilinear(fx, fy, tmp)
                        acc[0] += tmp[0]; acc[1] += tmp[1]; acc[2] += tmp[2]
                    }
                }
                out.pixels[v * size + u] = RgbImage.rgb(
                    (acc[0] / n).roundToInt(),
                    (acc[1] / n).roundToInt(),
                    (acc[2] / n).roundToInt()
                )
            }
        }
        return out
    }
}
