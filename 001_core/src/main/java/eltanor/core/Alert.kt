package eltanor.core

/** Un evento de aviso. */
data class Alert(
    val kind: AlertKind,
    val level: AlertLevel,
    /** Texto localizado del aviso. */
    val text: String,
    /** Zona a la que se refiere el aviso, si la hay. */
    val zone: Zone?,
    val timeMs: Long,
)
