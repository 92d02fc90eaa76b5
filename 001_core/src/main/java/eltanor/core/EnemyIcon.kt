package eltanor.core

/** Candidato a ícono de enemigo. */
data class EnemyIcon(
    val x: Double, val y: Double,
    /** Radio de la máscara de color. */
    val radius: Double,
    /** Dominancia del color de equipo en la máscara. */
    val coverage: Double,
    /** Estrechez de la máscara: cuanto mayor, más parecida a una mancha lineal. */
    val thinness: Double,
)
