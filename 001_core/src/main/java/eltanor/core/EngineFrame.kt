package eltanor.core

/**
 * Resultado de `processPixels`, con las posiciones de los enemigos en
 * coordenadas normalizadas (0..1).
 */
class EngineFrame(
    val alerts: List<EngineAlert>,
    val enemies: List<EngineEnemy>,
    val junglerVisible: Boolean,
    val zoneText: String?,
    val lastSeenMs: Long,
    val side: String?,
    val bestScore: Double,
    val elapsedMs: Long,
)
