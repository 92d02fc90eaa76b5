package eltanor.core

import kotlin.math.hypot

/**
 * Motor de avisos: recibe muestras del enemigo metidas una a una y devuelve
 * los [Alert]s que toca mostrar.
 *
 * No lee la pantalla ni emite sonido: recibe muestras con posición cuando la
 * detección encontró al enemigo y con null cuando no.
 *
 * Reglas que decide:
 * - Aparición creíble: hace falta [CONFIRM_FRAMES] avistamientos seguidos y
 *   consistentes, para que un glitch no encienda la alarma.
 * - "En el carril" con distancia real a la línea, no por nombre de zona.
 * - Aproximándose a partir de la tendencia, no de una sola muestra.
 * - Anti-spam: reaparición, aviso de zona y de peligro tienen enfriamientos
 *   distintos.
 * - Avistamientos que "saltan" más de lo físicamente posible se ignoran hasta
 *   que el siguiente cuadra con ellos, para no trazar un rastro fantasma.
 *
 * Hilos: [update], [reset] y [status] se sincronizan con un lock; [settings]
 * es volátil y se puede cambiar en caliente.
 */
class AlertEngine(
    @Volatile var settings: AlertSettings = AlertSettings(),
    private val messages: Messages = SpanishMessages,
) {
    private val lock = Any()

    /** Avistamientos candidatos aún sin confirmar. */
    private val pending = ArrayList<Sample>()

    /** Avistamientos recientes confirmados, para vigilar saltos y tendencia. */
    private val track = ArrayDeque<Sample>()

    private var visible = false
    private var everSeen = false
    private var lastSeenMs = NEVER
    private var lastAnnouncedZone: Zone? = null
    private var lastZoneAnnounceMs = NEVER
    private var candidateZone: Zone? = null
    private var lastDangerMs = NEVER
    private var wasInDanger = false
    private var missingAnnounced = false

    /**
     * Avistamiento que no cuadra con el rastro. Si el siguiente cuadra con él,
     * el salto era real y el rastro se rehace desde aquí; si no, el nuevo
     * avistamiento pasa a ser el candidato.
     */
    private var jumpCandidate: Sample? = null

    /**
     * Leaves the engine as freshly built. The next position has to be confirmed again and counts
     * as a first appearance.
     */
    fun reset() = synchronized(lock) {
        pending.clear()
        track.clear()
        visible = false
        everSeen = false
        lastSeenMs = NEVER
        lastAnnouncedZone = null
        lastZoneAnnounceMs = NEVER
        candidateZone = null
        lastDangerMs = NEVER
        wasInDanger = false
        missingAnnounced = false
        jumpCandidate = null
    }

    /** Estado actual del enemigo seguido. */
    fun status(): JunglerStatus = synchronized(lock) {
        // After hiding, the track keeps its samples, so position and zone are the last known ones.
        val last = track.lastOrNull()
        JunglerStatus(
            visible = visible,
            x = last?.x,
            y = last?.y,
            zone = last?.let { MapZones.classify(it.x, it.y) },
            lastSeenMs = if (everSeen) lastSeenMs else null,
        )
    }

    /**
     * Mete una muestra del enemigo y devuelve los avisos que toca mostrar.
     * Pasar x e y a null cuando no se le ve. [nowMs] del reloj del sistema.
     *
     * [detectedSide] es el lado de mapa detectado; se usa solo si
     * [AlertSettings.side] es null.
     */
    fun update(nowMs: Long, x: Double?, y: Double?, detectedSide: Side? = null): List<Alert> {
        synchronized(lock) {
            // Settings are read once, so a swap during this call cannot mix old and new values.
            val snapshot = settings
            // Prevalece el lado que haya fijado el usuario; si no, el detectado.
            val side = snapshot.side ?: detectedSide
            val alerts = ArrayList<Alert>()

            // Los candidatos viejos ya no cuentan.
            pending.removeAll { nowMs - it.t > CONFIRM_WINDOW_MS }

            if (x == null || y == null) {
                // Hiding is only checked when a sample has no position. lastSeenMs comes from the
                // last accepted sample.
                if (visible && nowMs - lastSeenMs >= HIDE_AFTER_MS) {
                    visible = false
                    wasInDanger = false
                    jumpCandidate = null
                }
                // Announced once per absence. The flag is cleared only when a new appearance is
                // confirmed.
                if (!visible && everSeen && snapshot.announceMissing &&
                    !missingAnnounced && nowMs - lastSeenMs >= MISSING_AFTER_MS
                ) {
                    missingAnnounced = true
                    alerts.add(
                        Alert(AlertKind.MISSING, AlertLevel.WARNING, messages.missing(), null, nowMs),
                    )
                }
                return alerts
            }

            val sample = Sample(nowMs, x, y)

            if (visible) {
                // Safe because becoming visible always fills track with at least CONFIRM_FRAMES
                // samples, and trimming keeps two.
                val last = track.last()
                if (!plausible(last, sample)) {
                    // Posible glitch: hay que confirmar el nuevo punto con otro
                    // avistamiento antes de creerlo.
                    val candidate = jumpCandidate
                    // The rebuilt track is the candidate followed by this sample, which is added
                    // below.
                    if (candidate != null && plausible(candidate, sample)) {
                        // Dos avistamientos seguidos cuadran entre sí y no con el
                        // rastro viejo: era un salto real, así que el rastro se
                        // rehace desde el candidato.
                        track.clear()
                        track.add(candidate)
                        jumpCandidate = null
                    } else {
                        jumpCandidate = sample
                        // A rejected sample does not touch lastSeenMs, candidateZone or danger
                        // state.
                        return alerts
                    }
                } else {
                    jumpCandidate = null
                }

                track.add(sample)
                // Rastro corto: se descartan las muestras más viejas que
                // TRACK_WINDOW_MS, dejando siempre al menos dos.
                while (track.size > 2 && nowMs - track.first().t > TRACK_WINDOW_MS) {
                    track.removeFirst()
                }
                lastSeenMs = nowMs

                val zone = MapZones.classify(x, y)
                val dangerNow = dangerNow(sample, side, snapshot)

                // At most one alert per sample. Danger beats gank, which beats zone change. Danger
                // and gank share lastDangerMs, so one silences the other for DANGER_COOLDOWN_MS.
                when {
                    // Fires only on entering danger. Staying in danger keeps wasInDanger true and
                    // stays silent.
                    dangerNow && !wasInDanger && nowMs - lastDangerMs >= DANGER_COOLDOWN_MS -> {
                        alerts.add(dangerAlert(sample, zone, side, snapshot))
                        lastDangerMs = nowMs
                        markAnnounced(zone, nowMs)
                    }
                    !dangerNow && approaching(snapshot) && nowMs - lastDangerMs >= DANGER_COOLDOWN_MS -> {
                        alerts.add(
                            Alert(AlertKind.GANK, AlertLevel.DANGER, messages.gank(messages.lane(snapshot.role)), zone, nowMs),
                        )
                        lastDangerMs = nowMs
                        markAnnounced(zone, nowMs)
                    }
                    // A zone is announced only if the previous accepted sample was in the same
                    // zone, so a single sample in a new zone never announces.
                    snapshot.announceZoneChanges &&
                        zone != lastAnnouncedZone &&
                        candidateZone == zone &&
                        nowMs - lastZoneAnnounceMs >= ZONE_COOLDOWN_MS -> {
                        alerts.add(
                            Alert(AlertKind.ZONE_CHANGE, AlertLevel.INFO, messages.appeared(messages.zone(zone, side)), zone, nowMs),
                        )
                        markAnnounced(zone, nowMs)
                    }
                }

                // Updated on every accepted sample, including ones that raised an alert.
                candidateZone = zone
                wasInDanger = dangerNow
                return alerts
            }

            // No estaba visible: acumular para confirmar la aparición.
            pending.add(sample)
            // On an implausible step the older candidates are dropped and counting restarts from
            // this sample.
            if (!isConsistent(pending)) {
                pending.clear()
                pending.add(sample)
            }
            if (pending.size >= CONFIRM_FRAMES) {
                // Must be computed before lastSeenMs is overwritten below. A gap under
                // REAPPEAR_GAP_MS counts as a detection flicker.
                val wasAbsence = !everSeen || nowMs - lastSeenMs >= REAPPEAR_GAP_MS
                visible = true
                everSeen = true
                missingAnnounced = false
                track.clear()
                track.addAll(pending)
                pending.clear()
                lastSeenMs = nowMs

                if (wasAbsence) {
                    // An appearance alert does not check the zone or danger cooldowns.
                    alerts.add(appearanceAlert(sample, side, snapshot))
                } else {
                    // Solo ha parpadeado la detección: no se repite el aviso de
                    // aparición, pero se avisa si ahora está en peligro.
                    wasInDanger = dangerNow(sample, side, snapshot)
                    if (wasInDanger && nowMs - lastDangerMs >= DANGER_COOLDOWN_MS) {
                        val zone = MapZones.classify(x, y)
                        alerts.add(dangerAlert(sample, zone, side, snapshot))
                        lastDangerMs = nowMs
                        markAnnounced(zone, nowMs)
                    }
                }
            }
            return alerts
        }
    }

    private fun appearanceAlert(p: Sample, side: Side?, snapshot: AlertSettings): Alert {
        val zone = MapZones.classify(p.x, p.y)
        val danger = dangerNow(p, side, snapshot)
        // Sets the engine's danger and zone state as a side effect. lastDangerMs moves only if the
        // alert is a danger one.
        wasInDanger = danger
        markAnnounced(zone, p.t)
        candidateZone = zone
        return if (danger) {
            lastDangerMs = p.t
            dangerAlert(p, zone, side, snapshot)
        } else {
            Alert(
                AlertKind.APPEARED,
                AlertLevel.WARNING,
                messages.appeared(messages.zone(zone, side)),
                zone,
                p.t,
            )
        }
    }

    private fun dangerAlert(p: Sample, zone: Zone, side: Side?, snapshot: AlertSettings): Alert =
        if (snapshot.role == Role.JUNGLE) {
            Alert(
                AlertKind.INVADE,
                AlertLevel.DANGER,
                messages.invade(messages.zone(zone, side)),
                zone,
                p.t,
            )
        } else {
            val lane = messages.lane(snapshot.role)
            // Any role other than TOP or MID, JUNGLE excluded above, falls back to the bot lane.
            val laneZone = when (snapshot.role) {
                Role.TOP -> Zone.TOP_LANE
                Role.MID -> Zone.MID_LANE
                else -> Zone.BOT_LANE
            }
            Alert(
                AlertKind.DANGER,
                AlertLevel.DANGER,
                if (zone == laneZone) messages.inLane(lane) else messages.nearLane(lane),
                zone,
                p.t,
            )
        }

    /** ¿Está en peligro en este instante? Distancia real a la línea, o jungla propia. */
    private fun dangerNow(p: Sample, side: Side?, snapshot: AlertSettings): Boolean =
        if (snapshot.role == Role.JUNGLE) {
            // Without a known side the jungle role is never in danger.
            side != null && MapZones.isOwnJungle(MapZones.classify(p.x, p.y), side)
        } else {
            val d = MapZones.distanceToLane(p.x, p.y, snapshot.role)
            // A null distance to the lane counts as no danger.
            d != null && d <= snapshot.dangerRadius
        }

    /**
     * ¿Se acerca a tu línea? Distancia actual por debajo del radio de aviso y
     * cerrándose la brecha con el avistamiento de hace un instante.
     */
    private fun approaching(snapshot: AlertSettings): Boolean {
        if (snapshot.role == Role.JUNGLE || track.size < 3) return false
        val last = track.last()
        // ref is the newest sample at least APPROACH_WINDOW_MS older than the last. If the track
        // spans less time, there is no trend.
        val ref = track.lastOrNull { last.t - it.t >= APPROACH_WINDOW_MS } ?: return false
        val dNow = MapZones.distanceToLane(last.x, last.y, snapshot.role) ?: return false
        val dRef = MapZones.distanceToLane(ref.x, ref.y, snapshot.role) ?: return false
        // Example: dRef 0.30 and dNow 0.22 give a gap closed by 0.08 ≥ 0.05, and 0.22 ≤ 0.30, so
        // it counts as approaching.
        return dNow <= snapshot.approachRadius && (dRef - dNow) >= APPROACH_MIN_DELTA
    }

    private fun markAnnounced(zone: Zone?, t: Long) {
        lastAnnouncedZone = zone
        lastZoneAnnounceMs = t
    }

    /** ¿Es físicamente posible ir de [a] a [b] en la franja de tiempo? */
    private fun plausible(a: Sample, b: Sample): Boolean {
        // Equal or out-of-order timestamps are treated as 1 ms apart, so the allowed distance
        // never drops below JUMP_BASE. Example: 500 ms apart allows 0.06 + 0.25 * 0.5 = 0.185.
        val dt = (b.t - a.t).coerceAtLeast(1).toDouble() / 1000.0
        return hypot(b.x - a.x, b.y - a.y) <= JUMP_BASE + JUMP_PER_SECOND * dt
    }

    private fun isConsistent(samples: List<Sample>): Boolean {
        for (i in 1 until samples.size) {
            if (!plausible(samples[i - 1], samples[i])) return false
        }
        return true
    }

    private data class Sample(val t: Long, val x: Double, val y: Double)

    companion object {
        /** Muestras consecutivas y consistentes para confirmar la aparición. */
        const val CONFIRM_FRAMES = 2

        /** Ventana en la que los avistamientos candidatos tienen que caer. */
        const val CONFIRM_WINDOW_MS = 1_500L

        /** Sin verlo este tiempo, se da por escondido. */
        const val HIDE_AFTER_MS = 1_500L

        /** Más de esto sin verlo y la siguiente aparición cuenta como reaparición. */
        const val REAPPEAR_GAP_MS = 4_000L

        /** Sin verlo este tiempo se avisa de que ha desaparecido, si se pidió. */
        const val MISSING_AFTER_MS = 10_000L

        /** Cooldown entre avisos de cambio de zona. */
        const val ZONE_COOLDOWN_MS = 8_000L

        /** Cooldown entre avisos de peligro. */
        const val DANGER_COOLDOWN_MS = 12_000L

        /** Antigüedad máxima del rastro (se conservan al menos dos muestras). */
        const val TRACK_WINDOW_MS = 4_000L

        /** Ventana para comparar la distancia actual con la de hace un instante. */
        const val APPROACH_WINDOW_MS = 1_000L

        /** Cuánto tiene que haberse cerrado la brecha para llamarlo acercamiento. */
        const val APPROACH_MIN_DELTA = 0.05

        /** Margen fijo de movimiento admisible entre muestras. */
        const val JUMP_BASE = 0.06

        /** Velocidad máxima admisible, en coordenadas normalizadas por segundo. */
        const val JUMP_PER_SECOND = 0.25

        /**
         * Far enough in the past that nowMs minus it exceeds every gap and cooldown on first use,
         * so the first danger, zone or reappearance check passes; with nowMs near 1.7e12 the
         * difference stays well inside Long.
         */
        private const val NEVER = -1_000_000_000_000L
    }
}
