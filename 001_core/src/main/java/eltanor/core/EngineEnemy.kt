package eltanor.core

/** Un ícono a localizar/clasificar en el frame. */
class EngineEnemy(
    val x: Double, val y: Double,
    val radius: Double,
    /** Puntuación del candidato. */
    val score: Double,
    /** Si se considera el jungla. */
    val isJungler: Boolean,
)
