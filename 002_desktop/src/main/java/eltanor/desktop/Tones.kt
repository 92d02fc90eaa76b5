/*
 * Synthesizes a beep pattern for each alert level and plays it on the default audio output. play
 * maps a level to (frequency Hz, duration ms) notes, where 0.0 means silence. beep renders them
 * into one 16-bit mono PCM buffer and writes it to a SourceDataLine, and any audio failure is
 * ignored.
 */
package eltanor.desktop

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import kotlin.math.sin
import eltanor.core.AlertLevel

/** Tone pattern per alert level. SourceDataLine synthesized beeps, zero
 *  assets. Sound is a nice-to-have: never crash. */
object Tones {
    private const val RATE = 44100f

    fun play(level: AlertLevel) {
        when (level) {
            AlertLevel.INFO -> beep(listOf(880.0 to 110))
            AlertLevel.WARNING -> beep(listOf(880.0 to 120, 0.0 to 50, 1175.0 to 160))
            AlertLevel.DANGER -> beep(listOf(1400.0 to 110, 0.0 to 45, 1400.0 to 110, 0.0 to 45, 1760.0 to 200), volume = 0.9)
        }
    }

    private fun beep(notes: List<Pair<Double, Int>>, volume: Double = 0.6) {
        // Counts samples per note, e.g. 110 ms gives 44100*110/1000 = 4851 samples, or 9702 bytes.
        val total = notes.sumOf { (RATE * it.second / 1000).toInt() }
        val buf = ByteArray(total * 2)
        var i = 0
        for ((freq, ms) in notes) {
            val n = (RATE * ms / 1000).toInt()
            for (k in 0 until n) {
                // Ramps over 300 samples at each end to avoid clicks, so notes shorter than 600
                // samples never reach full volume.
                val env = minOf(1.0, minOf(k / 300.0, (n - k) / 300.0)) // soft fade in/out
                val v = if (freq == 0.0) 0.0 else sin(2 * Math.PI * freq * k / RATE) * env * volume
                val s = (v * Short.MAX_VALUE).toInt()
                // Writes the low byte first to match the little-endian format declared below.
                buf[i++] = (s and 0xFF).toByte()
                buf[i++] = ((s shr 8) and 0xFF).toByte()
            }
        }
        try {
            val format = AudioFormat(RATE, 16, 1, true, false)
            val line = AudioSystem.getSourceDataLine(format)
            // drain blocks the caller until the whole pattern has played.
            line.open(format); line.start(); line.write(buf, 0, buf.size); line.drain(); line.close()
        } catch (e: Throwable) {
            // no audio device: beep is optional
        }
    }
}
