package eltanor.core

/** Tunable knobs for [RingDetector], expressed as fractions of a reference 320 px map. */
data class RingDetectorConfig(
    val hueFrom: Float = 340f,   // red hue band wraps around 0: 340..360 and 0..40
    val hueTo: Float = 40f,
    val minSaturation: Float = 0.3529412f,
    val minValue: Float = 0.3137255f,
    val minRadiusFrac: Double = 0.034,
    val maxRadiusFrac: Double = 0.052,
    val minCoverage: Double = 0.60,
    val angles: Int = 48,
) {
    /**
     * At REFERENCE_SIZE 320, radii range from 0.034*320 ≈ 10.9 px to 0.052*320 ≈ 16.6 px.
     */
    companion object {
        /** Map edge the fractions above are defined against. */
        const val REFERENCE_SIZE = 320
    }
}
