package eltanor.core

/**
 * Sesión de análisis: une el analizador de minimapa con el motor de
 * alertas. Es el punto único de entrada para procesar un frame completo y
 * obtener las alertas resultantes.
 *
 * No es thread-safe por sí sola: el productor de frames debe serializar las
 * llamadas (un solo hilo/job procesándolas en orden).
 *
 * @param settings Configuración inicial (sensibilidad, toggles, lado).
 * @param template Plantilla del campeón; puede ser `null`.
 */
class GankAlertSession(
    settings: AppSettings,
    template: ChampionTemplate?,
) {
    val analyzer = MinimapAnalyzer()
    val engine = AlertEngine()

    /** Configuración vigente. */
    @Volatile
    var settings: AppSettings = settings
        private set

    /**
     * Property initializers run in declaration order, so analyzer and engine already exist here.
     * Moving this block above them would make applySettings touch null fields.
     */
    init {
        analyzer.template = template
        applySettings(settings)
    }

    /** Aplica una configuración nueva (umbral y toggles vivos). */
    fun applySettings(s: AppSettings) {
        settings = s
        analyzer.threshold = s.sensitivity.threshold
        engine.settings = s.alertSettings()
    }

    /**
     * Cambia la plantilla del campeón y resetea el motor: la identidad
     * cambia, conviene arrancar limpios.
     */
    fun setTemplate(t: ChampionTemplate?) {
        analyzer.template = t
        // Alert state built for the previous template is discarded. applySettings, by contrast,
        // keeps it.
        engine.reset()
    }

    /**
     * Procesa un frame de cámara: analiza la zona del [quad] en [frame] y
     * genera las alertas. [quad] por defecto es [AppSettings.quad]; si es
     * null se usa el frame entero.
     */
    fun process(frame: RgbImage, nowMs: Long, quad: Quad? = settings.quad): FrameUpdate {
        // The default quad is read from settings at call time. A null quad covers the whole frame
        // in pixels.
        val q = quad ?: Quad.rect(0.0, 0.0, frame.width.toDouble(), frame.height.toDouble())
        return update(analyzer.analyze(frame, q), nowMs)
    }

    /** Procesa un minimapa ya recortado. */
    fun processMinimap(minimap: RgbImage, nowMs: Long): FrameUpdate =
        update(analyzer.analyzeMinimap(minimap), nowMs)

    private fun update(analysis: Analysis, nowMs: Long): FrameUpdate {
        // A side forced in settings overrides the estimate in the returned update and its zone
        // text.
        val side = settings.side ?: analysis.estimatedSide
        val j = analysis.jungler
        val alerts = engine.update(
            nowMs = nowMs,
            x = j?.x,
            y = j?.y,
            detectedSide = analysis.estimatedSide,
        )
        // status() is read after update so it reflects this frame.
        return FrameUpdate(analysis, alerts, engine.status(), side)
    }
}
