package eltanor.core

/** Una foto analizada: imagen del minimapa, iconos enemigos y pista de jungler. */
data class Analysis(
    val minimap: RgbImage,
    val enemies: List<ScoredIcon>,
    val jungler: Sighting?,
    /** Lado estimado; null si no se pudo. */
    val estimatedSide: Side?,
    val elapsedMs: Long,
)
