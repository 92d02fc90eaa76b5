package eltanor.desktop

import eltanor.core.AppSettings
import eltanor.core.ChampionTemplate
import eltanor.core.FrameUpdate
import eltanor.core.GankAlertSession
import java.awt.Rectangle

/**
 * Bucle de monitoreo: en un hilo de fondo captura la región del minimapa a [AppSettings.fps]
 * fotos por segundo, la pasa por una [GankAlertSession], emite sus alertas por [output] y entrega
 * cada resultado (o el error de la foto) a [onFrame], desde ese hilo.
 */
class MonitorController(
    private val capture: ScreenCapture,
    private val output: AlertOutput,
    private val onFrame: (FrameUpdate?, Throwable?) -> Unit,
) {
    @Volatile private var thread: Thread? = null
    @Volatile private var session: GankAlertSession? = null

    /** ¿Está monitoreando? */
    val running: Boolean get() = thread != null

    /** Fotos por segundo realmente procesadas. */
    @Volatile var measuredFps: Double = 0.0
        private set

    /** Arranca (o rearranca) el monitoreo de [region] con una sesión nueva. */
    fun start(region: Rectangle, settings: AppSettings, template: ChampionTemplate) {
        stop()
        val s = GankAlertSession(settings, template)
        session = s
        measuredFps = 0.0
        val t = Thread({ loop(region, s) }, "monitor").apply { isDaemon = true }
        thread = t
        t.start()
    }

    /** Detiene el bucle; [running] pasa a false enseguida. */
    fun stop() {
        val t = thread ?: return
        thread = null
        session = null
        t.interrupt()
    }

    /** Lleva la configuración nueva a la sesión en marcha. */
    fun applySettings(settings: AppSettings) {
        session?.applySettings(settings)
    }

    /** Cambia el campeón de la sesión en marcha. */
    fun setTemplate(template: ChampionTemplate) {
        session?.setTemplate(template)
    }

    private fun loop(region: Rectangle, s: GankAlertSession) {
        val me = Thread.currentThread()
        var last = 0L
        while (thread === me) {
            val start = System.nanoTime()
            // A failing frame is reported and the loop goes on with the next one.
            try {
                val update = s.process(capture.captureRgb(region), start / 1_000_000)
                output.emit(update.alerts)
                onFrame(update, null)
            } catch (e: Exception) {
                onFrame(null, e)
            }
            if (last != 0L) {
                val fps = 1e9 / (start - last)
                measuredFps = if (measuredFps == 0.0) fps else measuredFps * 0.8 + fps * 0.2
            }
            last = start
            val waitMs = 1000L / s.settings.fps - (System.nanoTime() - start) / 1_000_000
            if (waitMs > 0) {
                try {
                    Thread.sleep(waitMs)
                } catch (_: InterruptedException) {
                    return
                }
            }
        }
    }
}
