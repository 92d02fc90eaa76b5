package eltanor.desktop

import java.io.BufferedWriter
import java.util.Base64
import java.util.concurrent.TimeUnit

// Speech via ONE long-lived powershell.exe child (System.Speech), fed line-by-line over
// stdin. Each line is spoken right away and the previous utterance is CANCELLED before
// the next one starts, so a burst of incoming messages never queues up into a backlog.
class WindowsSpeech : Speech {
    /**
     * Written by the reader thread and read by callers; stays null until the banner line arrives.
     */
    @Volatile override var voiceName: String? = null
        private set
    @Volatile override var hasSpanishVoice = false
        private set

    private var process: Process? = null
    private var writer: BufferedWriter? = null

    /**
     * If powershell.exe cannot start, writer stays null and say() silently does nothing.
     */
    init { runCatching { start() } }

    private fun start() {
        val script = """
            ${'$'}ErrorActionPreference = 'SilentlyContinue'
            [Console]::InputEncoding = [System.Text.Encoding]::UTF8
            [Console]::OutputEncoding = [System.Text.Encoding]::UTF8
            Add-Type -AssemblyName System.Speech
            ${'$'}s = New-Object System.Speech.Synthesis.SpeechSynthesizer
            ${'$'}v = ${'$'}s.GetInstalledVoices() | Where-Object { ${'$'}_.Enabled -and ${'$'}_.VoiceInfo.Culture.Name -like 'es*' } | Select-Object -First 1
            if (${'$'}v) { ${'$'}s.SelectVoice(${'$'}v.VoiceInfo.Name); [Console]::Out.WriteLine('ES|' + ${'$'}v.VoiceInfo.Name) }
            else { [Console]::Out.WriteLine('OTHER|' + ${'$'}s.Voice.Name) }
            [Console]::Out.Flush()
            ${'$'}s.Rate = 1
            ${'$'}s.Volume = 100
            while (${'$'}true) {
                ${'$'}line = [Console]::In.ReadLine()
                if (${'$'}line -eq ${'$'}null) { break }
                ${'$'}s.SpeakAsyncCancelAll()
                [void]${'$'}s.SpeakAsync(${'$'}line)
            }
        """.trimIndent()
        // -EncodedCommand (UTF-16LE base64) passes the script without any quoting issues.
        val encoded = Base64.getEncoder().encodeToString(script.toByteArray(Charsets.UTF_16LE))
        // stderr is merged into stdout, so the single reader thread drains both.
        val p = ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive",
            "-ExecutionPolicy", "Bypass", "-EncodedCommand", encoded)
            .redirectErrorStream(true).start()
        process = p
        writer = p.outputStream.bufferedWriter()
        // Reader thread: first line is the voice banner; keep draining so the pipe never blocks the speaker.
        Thread({
            runCatching {
                p.inputStream.bufferedReader().forEachLine { line -> handleLine(line) }
            }
        }, "tts-reader").apply { isDaemon = true }.start()
    }

    /**
     * Serialises callers so two texts never interleave within one line.
     */
    @Synchronized
    override fun say(text: String) {
        val w = writer ?: return
        // After a write failure the writer is dropped, so later calls are no-ops instead of
        // repeated errors.
        runCatching {
            w.write(text.replace('\r', ' ').replace('\n', ' '))   // one utterance per line (the script reads line-by-line)
            w.newLine()
            w.flush()
        }.onFailure { writer = null }
    }

    override fun close() {
        // Closing stdin makes ReadLine return null and ends the script loop; destroy only if it
        // has not exited within 500 ms.
        runCatching { writer?.close() }
        process?.let { p ->
            if (!p.waitFor(500, TimeUnit.MILLISECONDS)) p.destroy()
        }
    }

    private fun handleLine(line: String) {
        val parts = line.trim().split("|", limit = 2)
        // Only banner lines change voice state. limit = 2 keeps any '|' inside the voice name.
        if (parts.size == 2 && (parts[0] == "ES" || parts[0] == "OTHER")) {
            hasSpanishVoice = parts[0] == "ES"
            voiceName = parts[1]
        }
    }
}
