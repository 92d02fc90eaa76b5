package eltanor.core

/** One ring sighting: position, score and the matched icon. */
data class Sighting(val x: Double, val y: Double, val score: Double, val icon: EnemyIcon)
