package eltanor.core

/**
 * Utilidades HSV mínimas: matiz en grados (0..360), saturación y valor en
 * 0..1 (value = componente máxima). El rojo cruza el 0 del matiz, así que
 * las comprobaciones de rango de matiz aceptan intervalos envolventes
 * (p.ej. 340..20).
 */
object Hsv {
    /** Matiz en grados; -1 para grises (sin matiz). */
    fun hue(r: Int, g: Int, b: Int): Float {
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val d = max - min
        if (d == 0) return -1f
        val h = when (max) {
            r -> 60f * ((g - b).toFloat() / d)
            g -> 60f * ((b - r).toFloat() / d) + 120f
            else -> 60f * ((r - g).toFloat() / d) + 240f
        }
        // Only the red sector can go negative. For example, (255, 0, 128) gives about -30.1 and is
        // returned as 329.9.
        return if (h < 0f) h + 360f else h
    }

    fun saturation(r: Int, g: Int, b: Int): Float {
        val max = maxOf(r, g, b)
        if (max == 0) return 0f
        return (max - minOf(r, g, b)).toFloat() / max
    }

    fun value(r: Int, g: Int, b: Int): Float = maxOf(r, g, b).toFloat() / 255f

    /** true si el matiz [hue] cae en [from]..[to] (grados; el rango puede envolver el 0). Un matiz negativo nunca cae. */
    fun hueInRange(hue: Float, from: Float, to: Float): Boolean {
        if (hue < 0f) return false
        // The double modulo maps negative or ≥360 bounds into 0..360. For example, -20 becomes
        // 340.
        val f = ((from % 360f) + 360f) % 360f
        val t = ((to % 360f) + 360f) % 360f
        // With f > t the range wraps: 340..20 accepts 350 and 10 but not 180.
        return if (f <= t) hue in f..t else (hue >= f || hue <= t)
    }
}
