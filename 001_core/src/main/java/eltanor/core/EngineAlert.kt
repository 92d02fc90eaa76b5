package eltanor.core

/** Una alerta para emitir. */
class EngineAlert(
    val text: String,
    val level: String,
    val kind: String,
)
