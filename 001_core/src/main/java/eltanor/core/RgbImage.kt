package eltanor.core

import kotlin.math.floor

/**
 * Imagen RGB en memoria. Cada pixel es un `Int` ARGB (`0xAARRGGBB`); se usan los canales
 * R, G y B.
 */
public class RgbImage(
    public val width: Int,
    public val height: Int,
    public val pixels: IntArray = IntArray(width * height),
) {
    init {
        require(width > 0 && height > 0) { "Dimensiones inválidas: ${width}x$height" }
        // A larger buffer is accepted; only the first width × height entries are used, and copy
        // trims to that length.
        require(pixels.size >= width * height) { "Buffer muy chico para ${width}x$height" }
    }

    public operator fun get(x: Int, y: Int): Int = pixels[y * width + x]

    public operator fun set(x: Int, y: Int, argb: Int) {
        pixels[y * width + x] = argb
    }

    /**
     * Muestreo bilineal con borde negro; el centro del pixel (i, j) está en (i + 0.5, j + 0.5).
     * Escribe R, G y B en [out] a partir de [offset].
     */
    public fun sampleBilinear(x: Double, y: Double, out: DoubleArray, offset: Int = 0) {
        // The 0.5 shift puts pixel centres on whole numbers. Example: x = 1.0 weights columns 0
        // and 1 equally.
        val fx = x - 0.5
        val fy = y - 0.5
        val x0 = floor(fx).toInt()
        val y0 = floor(fy).toInt()
        val ax = fx - x0
        val ay = fy - y0
        val c00: Int
        val c10: Int
        val c01: Int
        val c11: Int
        // Both x0 + 1 and y0 + 1 must also be inside for the direct indexing to be valid.
        if (x0 >= 0 && y0 >= 0 && x0 < width - 1 && y0 < height - 1) {
            // Los cuatro vecinos están dentro de la imagen.
            val i = y0 * width + x0
            c00 = pixels[i]
            c10 = pixels[i + 1]
            c01 = pixels[i + width]
            c11 = pixels[i + width + 1]
        } else {
            // Neighbours outside the image count as black, so samples near the border are
            // darkened.
            c00 = pixelOrBlack(x0, y0)
            c10 = pixelOrBlack(x0 + 1, y0)
            c01 = pixelOrBlack(x0, y0 + 1)
            c11 = pixelOrBlack(x0 + 1, y0 + 1)
        }
        val w00 = (1 - ax) * (1 - ay)
        val w10 = ax * (1 - ay)
        val w01 = (1 - ax) * ay
        val w11 = ax * ay
        out[offset] = red(c00) * w00 + red(c10) * w10 + red(c01) * w01 + red(c11) * w11
        out[offset + 1] = green(c00) * w00 + green(c10) * w10 + green(c01) * w01 + green(c11) * w11
        out[offset + 2] = blue(c00) * w00 + blue(c10) * w10 + blue(c01) * w01 + blue(c11) * w11
    }

    private fun pixelOrBlack(x: Int, y: Int): Int =
        if (x < 0 || y < 0 || x >= width || y >= height) 0 else pixels[y * width + x]

    public fun copy(): RgbImage = RgbImage(width, height, pixels.copyOf(width * height))

    public companion object {
        public fun red(c: Int): Int = (c shr 16) and 0xFF
        public fun green(c: Int): Int = (c shr 8) and 0xFF
        public fun blue(c: Int): Int = c and 0xFF
        // Each channel is clamped to 0..255, and alpha is always 0xFF.
        public fun rgb(r: Int, g: Int, b: Int): Int =
            (0xFF shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
    }
}
