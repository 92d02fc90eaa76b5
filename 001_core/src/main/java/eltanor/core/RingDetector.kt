package eltanor.core

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Detector de aros del minimapa.
 *
 * Entrada: minimapa rectificado cuadrado.
 * Salida: lista de [EnemyIcon]. Los detalles internos (máscara de color,
 * integral image, búsqueda de picos multi-escala) no forman parte del contrato.
 */
class RingDetector(val config: RingDetectorConfig = RingDetectorConfig()) {

    /** Radios (en píxeles) a probar: del mínimo al máximo. */
    fun radiusRange(n: Int): IntRange {
        // The lower end is at least 3 px; if hi falls below it the range is empty.
        val lo = Math.ceil(config.minRadiusFrac * n).toInt().coerceAtLeast(3)
        val hi = Math.floor(config.maxRadiusFrac * n).toInt()
        return lo..hi
    }

    /**
     * Máscara del color del aro:
     * - descarta píxeles por debajo del valor mínimo
     * - descarta píxeles por debajo de la saturación mínima
     * - el resto cuenta si su tono cae en el rango configurado
     */
    fun redMask(img: RgbImage): BooleanArray {
        val mask = BooleanArray(img.width * img.height)
        val minS = config.minSaturation
        val minV = config.minValue
        for (i in mask.indices) {
            val c = img.pixels[i]
            val r = RgbImage.red(c)
            val g = RgbImage.green(c)
            val b = RgbImage.blue(c)
            // Value and saturation are checked first, so dark or gray pixels never reach the hue
            // test.
            if (Hsv.value(r, g, b) < minV) continue
            if (Hsv.saturation(r, g, b) < minS) continue
            mask[i] = Hsv.hueInRange(Hsv.hue(r, g, b), config.hueFrom, config.hueTo)
        }
        return mask
    }

    /**
     * Detecta los iconos rojos del minimapa rectificado.
     *
     * Para cada píxel: ¿qué fracción de un ANILLO exacto de color cae en él?
     * Icono = máximo local sobre ese score, refinado con dos scores del mismo
     * anillo (cobertura y continuidad de la banda interior liberada).
     */
    fun detect(minimap: RgbImage): List<EnemyIcon> {
        require(minimap.width == minimap.height) { "El minimapa debe venir rectificado (cuadrado)" }
        val n = minimap.width
        val mask = redMask(minimap)
        val ii = integral(mask, n)
        // Pixel offsets are sized for a 320 px minimap. At n = 640, k = 2 and the band offsets
        // become ±1 and ±3 px.
        val k = n.toDouble() / RingDetectorConfig.REFERENCE_SIZE   // factor de escala
        val radii = radiusRange(n)

        // --- Pase 1: score en grilla gruesa (evalúa el grueso de la imagen) ---
        val seedThreshold = config.minCoverage - 0.10
        val bestCov = DoubleArray(n * n)
        // Radios coarse (paso 2). Si el último radio del paso queda a más de 1 px
        // de radii.last, se añade radii.last para no dejar huecos al final.
        val coarseRadii = (radii.first..radii.last step 2).toMutableList()
        // radiusRange(n) must be nonempty here, or last() throws.
        if (coarseRadii.last() != radii.last && radii.last - coarseRadii.last() > 1) coarseRadii += radii.last
        for (r in coarseRadii) {
            val probe = RingProbe(r.toDouble(), k, 32)
            val half = (r + 2.0 * k).roundToInt() + 1
            // Half side of the square inscribed in a circle of radius r - 2.5k, so the subtracted
            // box stays inside the ring. When it is negative the inner box is empty and counts 0.
            val halfIn = ((r - 2.5 * k) / Math.sqrt(2.0)).toInt()
            // descarte barato por densidad de máscara:
            val minRing = 0.75 * config.minCoverage * (2.0 * Math.PI * r)
            for (y in 0 until n step 2) for (x in 0 until n step 2) {
                val ring = boxCount(ii, n, x - half, y - half, x + half, y + half) -
                    boxCount(ii, n, x - halfIn, y - halfIn, x + halfIn, y + halfIn)
                if (ring < minRing) continue
                val cov = probe.coverage(mask, n, x, y, atLeast = seedThreshold)
                val idx = y * n + x
                if (cov > bestCov[idx]) bestCov[idx] = cov
            }
        }

        // --- Máximos locales sobre el score grueso = semillas ---
        val seeds = ArrayList<IntArray>()
        for (y in 0 until n step 2) for (x in 0 until n step 2) {
            val c = bestCov[y * n + x]
            // Zero also means pruned or never evaluated, so it never seeds even with a
            // non-positive threshold.
            if (c < seedThreshold || c == 0.0) continue
            var isMax = true
            for (dy in -4..4 step 2) for (dx in -4..4 step 2) {
                if (dx == 0 && dy == 0) continue
                val xx = x + dx; val yy = y + dy
                if (xx < 0 || yy < 0 || xx >= n || yy >= n) continue
                val o = bestCov[yy * n + xx]
                // Ties break by raster order: a point loses to an equal neighbour above it or to
                // its left, so a flat plateau yields one seed, not several.
                if (o > c || (o == c && (dy < 0 || (dy == 0 && dx < 0)))) { isMax = false; break }
            }
            if (isMax) seeds.add(intArrayOf(x, y))
        }

        // --- Refinamiento en grano completo ---
        val probes = radii.associateWith { RingProbe(it.toDouble(), k, config.angles) }
        val refined = ArrayList<EnemyIcon>()
        for (seed in seeds) {
            val sx = seed[0]; val sy = seed[1]
            var bestScore = -1.0
            // centro subpíxel = centroide de la MESETA de buenas posiciones:
            val ties = ArrayList<EnemyIcon>()
            for (dy in -2..2) for (dx in -2..2) {
                val x = sx + dx; val y = sy + dy
                if (x < 0 || y < 0 || x >= n || y >= n) continue
                for (r in radii) {
                    val p = probes.getValue(r)
                    val cov = p.coverage(mask, n, x, y, atLeast = config.minCoverage)
                    if (cov < config.minCoverage) continue   // aro incompleto: probe cortado
                    // El score suma la continuidad: un disco rojo grande satura la
                    // cobertura, pero solo un aro deja su interior liberado.
                    val thin = p.thinness(mask, n, x, y)
                    val s = cov + 0.5 * thin
                    // A strictly better score restarts the plateau. Scores within 1e-9 of the best
                    // join it.
                    if (s > bestScore + 1e-9) { bestScore = s; ties.clear() }
                    if (s > bestScore - 1e-9)
                        // +0.5 puts the centre in the middle of the pixel.
                        ties.add(EnemyIcon(x + 0.5, y + 0.5, r.toDouble(), cov, thin))
                }
            }
            if (ties.isNotEmpty()) {
                // Centro y radio = promedio de la meseta; cobertura y continuidad
                // se toman del primer empate.
                refined.add(EnemyIcon(
                    ties.sumOf { it.x } / ties.size, ties.sumOf { it.y } / ties.size,
                    ties.sumOf { it.radius } / ties.size,
                    ties[0].coverage, ties[0].thinness))
            }
        }

        // --- Supresión de no-máximos entre centros ---
        refined.sortWith(compareByDescending<EnemyIcon> { it.coverage }.thenByDescending { it.thinness })
        val out = ArrayList<EnemyIcon>()
        for (c in refined) {
            val dup = out.any { o ->
                val d2 = o.distanceSq(c); val t = 0.9 * maxOf(o.radius, c.radius); d2 < t * t
            }
            if (!dup) out.add(c)
        }
        return out
    }

    // --- sonda: anillo exacto a un radio concreto ---
    private class RingProbe(r: Double, k: Double, angles: Int) {
        val count = angles
        // banda del aro: ±0.5 y ±1.5 px (escalados) alrededor del radio.
        private val bandOffsets = listOf(-1.5, -0.5, 0.5, 1.5).map { it * k }
        // banda interior (3..5 px escalados hacia adentro): si el aro es ANILLO,
        // queda liberada; si es DISCO cae roja ──> eso es la continuidad.
        private val innerOffsets = listOf(-5.0, -4.0, -3.0).map { it * k }
        val band = Array(count) { offsets(r, it, count, bandOffsets) }
        val inner = Array(count) { offsets(r, it, count, innerOffsets) }
        private fun offsets(r: Double, a: Int, angles: Int, deltas: List<Double>): IntArray {
            val t = 2.0 * Math.PI * a / angles
            val cos = Math.cos(t); val sin = Math.sin(t)
            val pts = LinkedHashSet<Long>()
            for (d in deltas) {
                // Keeps inner points at least 1 px out when r is small; r = 3, k = 1 gives 1
                // instead of -2.
                val rr = max(r + d, 1.0)
                val dx = (rr * cos).roundToInt()
                val dy = (rr * sin).roundToInt()
                // dx goes in the high 32 bits and dy in the low 32. Masking dy keeps its sign
                // extension from overwriting dx. The set drops offsets that round to the same
                // pixel.
                pts.add((dx.toLong() shl 32) or (dy.toLong() and 0xffffffffL))
            }
            val arr = IntArray(pts.size * 2); var i = 0
            for (p in pts) { arr[i++] = (p shr 32).toInt(); arr[i++] = p.toInt() }
            return arr
        }
        fun coverage(mask: BooleanArray, n: Int, x: Int, y: Int, atLeast: Double = 0.0): Double {
            // aborta en cuanto ya es IMPOSIBLE llegar a `atLeast` (poda para el barrido grueso)
            val maxMisses = ((1 - atLeast) * count).toInt()
            var hits = 0; var misses = 0
            for (a in 0 until count) {
                if (any(band[a], mask, n, x, y, true)) hits++
                else if (++misses > maxMisses) return 0.0
            }
            return hits.toDouble() / count
        }
        // continuidad ──> fracción de ángulos con aro presente y banda interior con algún píxel LIBRE
        fun thinness(mask: BooleanArray, n: Int, x: Int, y: Int): Double {
            var hits = 0
            for (a in 0 until count)
                if (any(band[a], mask, n, x, y, true) && any(inner[a], mask, n, x, y, false)) hits++
            return hits.toDouble() / count
        }
        private fun any(offs: IntArray, mask: BooleanArray, n: Int, x: Int, y: Int, value: Boolean): Boolean {
            var i = 0
            while (i < offs.size) {
                val xx = x + offs[i]; val yy = y + offs[i + 1]; i += 2
                // Points outside the image are skipped, so near the border they count neither as
                // red nor as free.
                if (xx < 0 || yy < 0 || xx >= n || yy >= n) continue
                if (mask[yy * n + xx] == value) return true
            }
            return false
        }
    }

    // --- integral image de la máscara booleana ---
    companion object {
        /**
         * The table is (n+1)² with a zero first row and column. Entry (y+1, x+1) holds the true
         * pixels in rows 0..y and columns 0..x.
         */
        private fun integral(mask: BooleanArray, n: Int): IntArray {
            val s = IntArray((n + 1) * (n + 1))
            for (y in 0 until n) {
                var row = 0
                for (x in 0 until n) {
                    if (mask[y * n + x]) row++
                    s[(y + 1) * (n + 1) + (x + 1)] = s[y * (n + 1) + (x + 1)] + row
                }
            }
            return s
        }
        /**
         * Counts true pixels in the inclusive square x0..x1, y0..y1 after clamping it to the
         * image. An empty clamp returns 0.
         */
        private fun boxCount(s: IntArray, n: Int, x0: Int, y0: Int, x1: Int, y1: Int): Int {
            val a = x0.coerceIn(0, n); val b = y0.coerceIn(0, n)
            val c = (x1 + 1).coerceIn(0, n); val d = (y1 + 1).coerceIn(0, n)
            if (c <= a || d <= b) return 0
            val w = n + 1
            return s[d * w + c] - s[b * w + c] - s[d * w + a] + s[b * w + a]
        }
    }
}

/** Squared Euclidean distance between two icons. */
fun EnemyIcon.distanceSq(o: EnemyIcon): Double = (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y)
