package eltanor.core

/** Tipo de aviso. */
enum class AlertKind { APPEARED, ZONE_CHANGE, DANGER, GANK, INVADE, MISSING }
