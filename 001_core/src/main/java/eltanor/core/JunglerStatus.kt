package eltanor.core

/** Estado del jungla seguido: visibilidad, última posición conocida (0..1) y su zona. */
data class JunglerStatus(
    val visible: Boolean,
    val x: Double?,
    val y: Double?,
    val zone: Zone?,
    /** Último avistamiento aceptado, en el reloj de `nowMs`; null si nunca se vio. */
    val lastSeenMs: Long?,
)
