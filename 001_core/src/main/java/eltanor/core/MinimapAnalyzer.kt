package eltanor.core

import kotlin.math.abs
import kotlin.math.max
import kotlin.time.TimeSource

/**
 * Análisis por frame de la minimapa.
 *
 * [quad] → [Warp.toSquare] → [RingDetector] (aros) → [IconMatcher.score] (rostro) sobre
 * cada aro → el aro con mayor score ≥ [threshold] en un frame dado es el jungler.
 */
public class MinimapAnalyzer(
    /** Resolución de trabajo de la minimapa rectificada. */
    public val size: Int = 320,
    private val ringConfig: RingDetectorConfig = RingDetectorConfig(),
) {
    /**
     * [RingDetector] actual. No es `val` porque [calibrateScale] lo recrea con un rango de
     * radios ajustado a la escala observada de la minimapa.
     */
    @Volatile
    private var detector = RingDetector(ringConfig)
    private val matcher = IconMatcher()
    private val sideEstimator = SideEstimator()

    private var buffer: RgbImage? = null

    /** Campeón a avisar; sin template no se emite ningún avistamiento. */
    @Volatile
    public var template: ChampionTemplate? = null

    /** Umbral de match; por defecto el de [Sensitivity.NORMAL]. */
    @Volatile
    public var threshold: Double = Sensitivity.NORMAL.threshold

    /** Rango de radios de ícono aceptado por el detector actual, como fracción de la minimapa. */
    public val radiusRange: ClosedFloatingPointRange<Double>
        get() = detector.config.minRadiusFrac..detector.config.maxRadiusFrac

    /** Últimos radios observados (fracción del ancho de la minimapa), a lo sumo 40. */
    private val radiusSamples = ArrayDeque<Double>()
    private var frames = 0

    /**
     * Mide los radios de los aros con un detector de rango amplio y, cuando hay al menos 8
     * muestras y la mediana se aleja más de un 15% del centro del rango actual, recrea el
     * detector con el rango [0.8, 1.2] × mediana.
     */
    private fun calibrateScale(mm: RgbImage) {
        // Wide range: at size 320 this accepts radii of about 7 to 24 pixels.
        val wide = RingDetector(ringConfig.copy(minRadiusFrac = 0.022, maxRadiusFrac = 0.075, minCoverage = 0.95))
        for (icon in wide.detect(mm)) {
            if (icon.thinness < 0.75) continue
            radiusSamples.addLast(icon.radius / mm.width)
            // Only the 40 most recent samples are kept; the oldest is dropped first.
            if (radiusSamples.size > 40) radiusSamples.removeFirst()
        }
        if (radiusSamples.size < 8) return
        // With an even count this takes the upper median; for 8 samples, index 4.
        val med = radiusSamples.sorted()[radiusSamples.size / 2]
        val cur = detector.config
        // Relative distance from the range centre. Example: range 0.03..0.05 has centre 0.04; a
        // median of 0.047 is 17.5% off, so the new range is 0.0376..0.0564.
        if (abs(med - (cur.minRadiusFrac + cur.maxRadiusFrac) / 2) / ((cur.minRadiusFrac + cur.maxRadiusFrac) / 2) > 0.15) {
            detector = RingDetector(cur.copy(minRadiusFrac = med * 0.80, maxRadiusFrac = med * 1.20))
        }
    }

    /** Analiza un frame con el [quad] de la minimapa ya detectado. */
    public fun analyze(frame: RgbImage, quad: Quad): Analysis {
        // The square minimap from the previous call is passed back to Warp.toSquare, and the
        // result is kept for the next frame.
        val mm = Warp.toSquare(frame, quad, size, buffer)
        buffer = mm
        return analyzeMinimap(mm)
    }

    /** Analiza una minimapa ya recortada; si no mide [size]×[size] se reescala antes. */
    public fun analyzeMinimap(minimap: RgbImage): Analysis {
        val t0 = TimeSource.Monotonic.markNow()
        // A minimap of another size is warped whole to size×size, so a non-square input is
        // stretched, not cropped.
        val mm = if (minimap.width == size && minimap.height == size) minimap
        else Warp.toSquare(minimap, Quad.rect(0.0, 0.0, minimap.width.toDouble(), minimap.height.toDouble()), size)
        val icons = detector.detect(mm)
        // The volatile template is read once so every icon in this frame is scored against the
        // same one.
        val tpl = template
        val scored = icons.map {
            // Without a template every score is 0.0 and no sighting is produced.
            ScoredIcon(it, if (tpl != null) adjustedScore(it, matcher.score(mm, it, tpl)) else 0.0)
        }
        // No detected icons gives null, which also means no sighting.
        val best = scored.maxByOrNull { it.score }
        val jungler = if (tpl != null && best != null && best.score >= threshold) {
            // The position is a fraction of the minimap side, in 0..1.
            Sighting(best.icon.x / mm.width, best.icon.y / mm.height, best.score, best.icon)
        } else null
        sideEstimator.add(mm)
        // Calibration runs on frames 3, 6, …, 30 and after that on every 15th frame (45, 60, …);
        // && binds tighter than ||.
        frames++
        if (frames <= 30 && frames % 3 == 0 || frames % 15 == 0) calibrateScale(mm)
        return Analysis(mm, scored, jungler, sideEstimator.side(), t0.elapsedNow().inWholeMilliseconds)
    }

    /** Borra el side consolidado. */
    public fun resetSide() {
        sideEstimator.reset()
    }

    /**
     * Coverage 0.6 with face 0.9 gives 0.9 - 0.75 × 0.2 = 0.75; coverage 0.8 or more costs
     * nothing.
     */
    public companion object {
        /** Score de rostro penalizado cuando la cobertura del ícono queda por debajo de 0.8. */
        public fun adjustedScore(icon: EnemyIcon, face: Double): Double = face - 0.75 * max(0.0, 0.8 - icon.coverage)
    }
}
