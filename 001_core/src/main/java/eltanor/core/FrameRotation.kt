package eltanor.core

/**
 * Transformación entre el frame CRUDO de la cámara (ancho × alto +
 * rotación) y el frame ERGUIDO en el que trabaja el pipeline de visión.
 *
 * [degrees] ∈ {0, 90, 180, 270}.
 */
class FrameRotation(
    /** Ancho del frame crudo. */
    val rawWidth: Int,
    /** Alto del frame crudo. */
    val rawHeight: Int,
    /** 0, 90, 180 o 270. */
    val degrees: Int,
) {
    init {
        // Only quarter turns are supported. Any other value would silently fall into the 270
        // branch of the mappings below, so it is rejected here.
        require(degrees in setOf(0, 90, 180, 270)) { "Rotación no soportada: $degrees" }
    }

    /** Ancho del frame erguido (en el que corre el pipeline). */
    val uprightWidth: Int get() = if (degrees % 180 == 0) rawWidth else rawHeight

    /** Alto del frame erguido. */
    val uprightHeight: Int get() = if (degrees % 180 == 0) rawHeight else rawWidth

    /** Punto erguido (píxel) → punto crudo (píxel). */
    fun uprightToRaw(xu: Double, yu: Double): Point = when (degrees) {
        0 -> Point(xu, yu)
        // Example at 90 with a 640×480 raw frame: the upright frame is 480×640, and upright (0, 0)
        // maps to raw (0, 480).
        90 -> Point(yu, rawHeight - xu)
        180 -> Point(rawWidth - xu, rawHeight - yu)
        else -> Point(rawWidth - yu, xu)
    }

    /** Punto crudo (píxel) → punto erguido (píxel). Inversa de [uprightToRaw]. */
    fun rawToUpright(x: Double, y: Double): Point = when (degrees) {
        0 -> Point(x, y)
        90 -> Point(rawHeight - y, x)
        180 -> Point(rawWidth - x, rawHeight - y)
        else -> Point(y, rawWidth - x)
    }

    /** Quad dado en coordenadas erguidas NORMALIZADAS (0..1) → píxeles crudos. */
    fun normalizedUprightQuadToRaw(q: Quad): Quad =
        Quad(
            uprightPointToRaw(q.tl),
            uprightPointToRaw(q.tr),
            uprightPointToRaw(q.br),
            uprightPointToRaw(q.bl),
        )

    /**
     * Scales 0..1 by the upright size, not the raw size, because the quad is given in upright
     * terms.
     */
    private fun uprightPointToRaw(p: Point): Point =
        uprightToRaw(p.x * uprightWidth, p.y * uprightHeight)
}
