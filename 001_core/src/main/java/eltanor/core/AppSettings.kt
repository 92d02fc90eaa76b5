/*
 * Holds user-configurable settings and round-trips them through a string map for persistence.
 * toMap writes each field as text, omitting null champion fields and quad and writing a null side
 * as "AUTO". fromMap reads the map back and falls back to defaults for keys that are missing or
 * that cannot be parsed. alertSettings copies out the subset of fields that alerts need.
 */
package eltanor.core

/** Ajustes configurables, persistibles como mapa de cadenas. */
data class AppSettings(
    val championId: String? = null,
    val championName: String? = null,
    val role: Role = Role.MID,
    val side: Side? = null,          // null = autodetectar
    val sensitivity: Sensitivity = Sensitivity.NORMAL,
    // Voz y sonido por defecto encendidos.
    val voice: Boolean = true,
    val sounds: Boolean = true,
    val vibrate: Boolean = true,
    val announceZoneChanges: Boolean = true,
    val announceMissing: Boolean = false,
    val quad: Quad? = null,
    val fps: Int = 5,
) {
    fun alertSettings() = AlertSettings(
        role = role,
        side = side,
        announceZoneChanges = announceZoneChanges,
        announceMissing = announceMissing,
    )

    fun toMap(): Map<String, String> = buildMap {
        championId?.let { put("championId", it) }
        championName?.let { put("championName", it) }
        put("role", role.name)
        // A null side is written as "AUTO"; fromMap turns any side value that Side.valueOf rejects
        // back into null, which means autodetect.
        put("side", side?.name ?: "AUTO")
        put("sensitivity", sensitivity.name)
        put("voice", voice.toString())
        put("sounds", sounds.toString())
        put("vibrate", vibrate.toString())
        put("announceZoneChanges", announceZoneChanges.toString())
        put("announceMissing", announceMissing.toString())
        quad?.let { put("quad", it.serialize()) }
        put("fps", fps.toString())
    }

    companion object {
        fun fromMap(m: Map<String, String>): AppSettings {
            // Strict parsing accepts only exactly "true" or "false", so a value like "yes" or
            // "True" falls back to the default.
            fun bool(k: String, def: Boolean) =
                m[k]?.toBooleanStrictOrNull() ?: def

            // A default instance supplies fallbacks, for example Role.MID or fps 5.
            val d = AppSettings()
            // Blank champion strings become null. An fps of "30" is clamped to 15, while "abc"
            // gives 5. Any failure while parsing quad yields null.
            return AppSettings(
                championId = m["championId"]?.takeIf { it.isNotBlank() },
                championName = m["championName"]?.takeIf { it.isNotBlank() },
                role = m["role"]?.let { runCatching { Role.valueOf(it) }.getOrNull() } ?: d.role,
                side = m["side"]?.let { runCatching { Side.valueOf(it) }.getOrNull() },
                sensitivity = m["sensitivity"]
                    ?.let { runCatching { Sensitivity.valueOf(it) }.getOrNull() } ?: d.sensitivity,
                voice = bool("voice", d.voice),
                sounds = bool("sounds", d.sounds),
                vibrate = bool("vibrate", d.vibrate),
                announceZoneChanges = bool("announceZoneChanges", d.announceZoneChanges),
                announceMissing = bool("announceMissing", d.announceMissing),
                quad = runCatching { Quad.parse(m["quad"]) }.getOrNull(),
                fps = m["fps"]?.toIntOrNull()?.coerceIn(1, 15) ?: d.fps,
            )
        }
    }
}
