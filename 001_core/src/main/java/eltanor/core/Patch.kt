package eltanor.core

import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Parche circular de un ícono sobre una grilla de 24×24 celdas, un canal por color RGB,
 * cada canal normalizado a media cero y norma uno para compararlo por ZNCC.
 */
public class Patch(
    public val channels: Array<FloatArray>,
) {
    /** Correlación normalizada (media de los 3 canales) — en [-1, 1]. */
    fun zncc(o: Patch): Double {
        // Each channel already has zero mean and unit norm, so its dot product is its correlation;
        // an all-zero flat channel adds 0.
        var s = 0.0
        for (c in 0 until 3) {
            var dot = 0.0
            val a = channels[c]
            val b = o.channels[c]
            for (i in a.indices) dot += a[i] * b[i]
            s += dot
        }
        return s / 3.0
    }

    public companion object {
        private const val N = 24
        /**
         * Row-major indices j * N + i of the cells whose centre lies inside the unit circle
         * inscribed in the grid.
         */
        private val maskIdx: IntArray by lazy {
            buildList {
                for (j in 0 until N) for (i in 0 until N) {
                    val u = (i + 0.5) / N * 2 - 1
                    val v = (j + 0.5) / N * 2 - 1
                    if (u * u + v * v <= 1.0) add(j * N + i)
                }
            }.toIntArray()
        }

        /** Extrae el parche del círculo de centro ([cx],[cy]) y radio [radius], en pixeles de [img]. */
        fun extract(img: RgbImage, cx: Double, cy: Double, radius: Double): Patch {
            val cell = 2 * radius / N
            // k×k submuestras por celda, según el tamaño de celda, acotado a [2, 6].
            val k = ceil(cell).toInt().coerceIn(2, 6)
            val idx = maskIdx
            val ch = Array(3) { FloatArray(idx.size) }
            val tmp = DoubleArray(3)
            for (m in idx.indices) {
                // ci is the column and cj the row, matching the j * N + i layout of maskIdx.
                val ci = idx[m] % N
                val cj = idx[m] / N
                var r = 0.0
                var g = 0.0
                var b = 0.0
                for (sy in 0 until k) for (sx in 0 until k) {
                    val x = cx - radius + (ci + (sx + 0.5) / k) * cell
                    val y = cy - radius + (cj + (sy + 0.5) / k) * cell
                    img.sampleBilinear(x, y, tmp)
                    r += tmp[0]; g += tmp[1]; b += tmp[2]
                }
                val kk = (k * k).toFloat()
                ch[0][m] = (r / kk).toFloat(); ch[1][m] = (g / kk).toFloat(); ch[2][m] = (b / kk).toFloat()
            }
            for (c in ch) normalize(c)
            return Patch(ch)
        }

        private fun normalize(a: FloatArray) {
            var mean = 0.0
            for (v in a) mean += v
            mean /= a.size
            var ss = 0.0
            for (i in a.indices) { val d = a[i] - mean; a[i] = d.toFloat(); ss += d * d }
            val norm = sqrt(ss)
            // A flat channel becomes all zeros instead of being divided by a near-zero norm.
            if (norm < 1e-6) { a.fill(0f); return }
            for (i in a.indices) a[i] = (a[i] / norm).toFloat()
        }
    }
}
