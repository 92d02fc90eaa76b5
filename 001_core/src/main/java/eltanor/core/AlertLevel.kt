package eltanor.core

/** Importancia del aviso. */
enum class AlertLevel { INFO, WARNING, DANGER }
