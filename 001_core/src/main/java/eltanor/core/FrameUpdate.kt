package eltanor.core

/**
 * Resultado de procesar UN frame: el análisis + las alertas que
 * corresponden a las transiciones ocurridas.
 */
data class FrameUpdate(
    /** Análisis del frame. */
    val analysis: Analysis,
    /** Alertas generadas para este frame (puede estar vacía). */
    val alerts: List<Alert>,
    /** Estado del jungla tras procesar el frame (zona, visibilidad, último avistamiento). */
    val status: JunglerStatus,
    /** Lado usado para las zonas: el forzado por el usuario o el estimado. */
    val side: Side?,
)
