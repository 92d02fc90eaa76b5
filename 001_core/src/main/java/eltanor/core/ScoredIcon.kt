package eltanor.core

/** An [EnemyIcon] paired with its score. */
data class ScoredIcon(val icon: EnemyIcon, val score: Double)
