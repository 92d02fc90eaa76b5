/*
 * Plays alerts on a single daemon background thread, a tone first and then speech, each gated by a
 * volatile flag that is read when the queued task runs.
 */
package eltanor.desktop

import eltanor.core.Alert
import eltanor.core.AlertLevel
import java.util.concurrent.Executors

class AlertOutput(
    val speech: Speech = Speech.create(),
) {
    @Volatile var voiceEnabled: Boolean = true
    @Volatile var soundsEnabled: Boolean = true

    private val exec = Executors.newSingleThreadExecutor { Thread(it, "alert-audio").apply { isDaemon = true } }

    fun emit(alerts: List<Alert>) {
        // Only the alert with the highest level ordinal is played, and an empty list plays
        // nothing.
        val top = alerts.maxByOrNull { it.level.ordinal } ?: return
        emit(top.level, top.text)
    }

    fun emit(level: AlertLevel, text: String) {
        exec.execute {
            if (soundsEnabled) Tones.play(level)
            if (voiceEnabled) speech.say(text)
        }
    }

    fun close() {
        exec.shutdownNow()
        speech.close()
    }
}
