/*
 * Speaks by running the configured command with the text as its last argument, one process at a
 * time on a daemon thread, waiting up to 10 seconds for each; start failures are ignored.
 */
package eltanor.desktop

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** TTS por comando externo. */
class CommandSpeech(
    private val command: List<String>,
    override val voiceName: String,
) : Speech {
    override val hasSpanishVoice = true

    private val exec = Executors.newSingleThreadExecutor {
        Thread(it, "tts").apply { isDaemon = true }
    }

    override fun say(text: String) {
        exec.execute {
            runCatching {
                ProcessBuilder(command + text).start().waitFor(10, TimeUnit.SECONDS)
            }
        }
    }

    override fun close() {
        exec.shutdownNow()
    }
}
