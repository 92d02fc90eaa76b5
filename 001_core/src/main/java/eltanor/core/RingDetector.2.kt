package eltanor.core

/** Squared Euclidean distance between two icons. */
fun EnemyIcon.distanceSq(o: EnemyIcon): Double = (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y)
