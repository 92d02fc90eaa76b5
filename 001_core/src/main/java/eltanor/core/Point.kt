package eltanor.core

import kotlin.math.hypot

/** Punto 2D (píxeles o coordenadas normalizadas, según quien lo use). */
data class Point(val x: Double, val y: Double) {
    /** Distancia euclídea a [o]. */
    fun distanceTo(o: Point): Double = hypot(x - o.x, y - o.y)
}
