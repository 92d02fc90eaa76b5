package eltanor.desktop

/** Voice per platform. No third-party dependencies: what ships with the OS is used. */
interface Speech {
    /** Read out `text`. */
    fun say(text: String)

    /** Name of the voice in use. */
    val voiceName: String?

    /** Whether a Spanish voice is available. */
    val hasSpanishVoice: Boolean

    fun close()

    companion object {
        /** Picks the voice by operating system:
         *  - Windows: WindowsSpeech.
         *  - macOS: the `say` command with a Spanish voice (Paulina).
         *  - otherwise: espeak-ng with the es-419 voice. */
        fun create(): Speech {
            // os.name is lowercased so the substring checks ignore case.
            val os = System.getProperty("os.name").lowercase()
            return when {
                os.contains("win") -> WindowsSpeech()
                // "win" is tested before "mac", e.g. "Windows 11" picks WindowsSpeech and "Mac OS
                // X" picks say.
                os.contains("mac") -> CommandSpeech(listOf("say", "-v", "Paulina"), "Paulina (macOS)")
                else -> CommandSpeech(listOf("espeak-ng", "-v", "es-419"), "espeak-ng")
            }
        }
    }
}
