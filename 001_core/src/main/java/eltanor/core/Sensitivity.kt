package eltanor.core

/**
 * Detection strictness: the score an icon must reach to count as a ring. A higher threshold is
 * stricter, so [HIGH] sensitivity uses the lowest threshold and [LOW] the highest.
 */
enum class Sensitivity(val threshold: Double) {
    /**
     * A score of 0.45 passes HIGH and NORMAL but not LOW.
     */
    LOW(0.48),
    NORMAL(0.42),
    HIGH(0.39);
}
