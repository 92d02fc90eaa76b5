package eltanor.core

/**
 * Fachada sobre [GankAlertSession]: el llamador rellena [pixels] con el
 * minimapa ya recortado y [processPixels] devuelve el resultado con las
 * posiciones en coordenadas normalizadas (0..1). El estado se conserva
 * entre llamadas.
 */
class GanklessEngine {
    /**
     * Starts with default settings and no template until configure or setChampionIcon is called.
     */
    private val session = GankAlertSession(AppSettings(), null)

    /** Resolución interna del análisis del minimapa (cuadrada). */
    val size: Int = session.analyzer.size

    /** Buffer de píxeles ARGB que el llamador rellena antes de processPixels. */
    val pixels = IntArray(size * size)

    private val image = RgbImage(size, size, pixels)

    /** Aplica settings en formato de mapa (ver AppSettings.fromMap). */
    fun configure(settings: Map<String, String>) {
        session.applySettings(AppSettings.fromMap(settings))
    }

    /** Fija la plantilla a partir del icono del campeón (ARGB, ancho x alto). */
    fun setChampionIcon(championId: String, argb: IntArray, width: Int, height: Int) {
        session.setTemplate(ChampionTemplate.fromIcon(championId, RgbImage(width, height, argb)))
    }

    /** Quita la plantilla del campeón. */
    fun clearChampion() {
        session.setTemplate(null)
    }

    /** Reinicia el motor de alertas y el lado estimado (nueva partida). */
    fun reset() {
        session.engine.reset()
        // Keeps the champion template. Only setChampionIcon or clearChampion change it.
        session.analyzer.resetSide()
    }

    /** Analiza los píxeles cargados y genera alertas. */
    fun processPixels(nowMs: Long): EngineFrame {
        val u = session.processMinimap(image, nowMs)
        val a = u.analysis
        val enemies = a.enemies.map { e ->
            EngineEnemy(
                x = e.icon.x / size,
                y = e.icon.y / size,
                radius = e.icon.radius / size,
                score = e.score,
                isJungler = a.jungler?.icon === e.icon,
            )
        }
        val status = u.status
        return EngineFrame(
            alerts = u.alerts.map { EngineAlert(it.text, it.level.name, it.kind.name) },
            enemies = enemies,
            junglerVisible = status.visible,
            zoneText = status.zone?.let { SpanishMessages.zone(it, u.side) },
            lastSeenMs = status.lastSeenMs ?: -1L,
            side = u.side?.name,
            bestScore = a.enemies.maxOfOrNull { it.score } ?: 0.0,
            elapsedMs = a.elapsedMs,
        )
    }
}
