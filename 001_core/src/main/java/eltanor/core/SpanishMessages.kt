package eltanor.core

/**
 * Spanish voice-alert strings with accents (spoken phrases + Spanish-native UI labels).
 */
object SpanishMessages : Messages {

    override fun zone(zone: Zone, side: Side?): String = when (zone) {
        Zone.TOP_LANE -> "top"
        Zone.MID_LANE -> "mid"
        Zone.BOT_LANE -> "bot"
        Zone.RIVER_TOP -> "río top"
        Zone.RIVER_BOT -> "río bot"
        Zone.BLUE_BASE -> base(side == Side.BLUE, side == null, "azul")
        Zone.RED_BASE -> base(side == Side.RED, side == null, "roja")
        Zone.JUNGLE_BLUE_TOP -> jungle(side, Side.BLUE, "top")
        Zone.JUNGLE_BLUE_BOT -> jungle(side, Side.BLUE, "bot")
        Zone.JUNGLE_RED_TOP -> jungle(side, Side.RED, "top")
        Zone.JUNGLE_RED_BOT -> jungle(side, Side.RED, "bot")
    }

    // "your base" when it's yours, "enemy base" when it's not, or a neutral colour label when we
    // don't know which side you're on yet.
    private fun base(own: Boolean, unknown: Boolean, color: String): String = when {
        // This must stay first: a null side makes own false, which would otherwise yield "base
        // enemiga".
        unknown -> "base $color"
        own -> "tu base"
        else -> "base enemiga"
    }

    // "enemy jungle" vs "your jungle" by matching the jungle's colour to your team, or "<colour>
    // jungle" when we don't know which side you're on yet.
    private fun jungle(side: Side?, owner: Side, half: String): String = when (side) {
        // Without this branch, an unknown side would fall to else and read as enemy jungle.
        null -> "jungla ${if (owner == Side.BLUE) "azul" else "roja"} $half"
        owner -> "tu jungla $half"
        else -> "jungla enemiga $half"
    }

    // Spoken lane for a role:
    override fun lane(role: Role): String = when (role) {
        Role.TOP -> "top"
        Role.MID -> "mid"
        Role.BOT, Role.SUPPORT -> "bot" // adc/support are heard as "bot lane"
        // The JUNGLE role's lane is "tu jungla", so a gank alert reads "¡Gank! Jungla viene a tu
        // jungla".
        Role.JUNGLE -> "tu jungla"
    }

    /**
     * These take already-localized text, so appeared(zone(Zone.RIVER_TOP, null)) gives "Jungla en
     * río top".
     */
    override fun appeared(zone: String): String = "Jungla en $zone"           // "Jungle at <zone>"
    override fun inLane(lane: String): String = "¡Cuidado! Jungla en $lane"   // "Heads up! Jungle in <lane>"
    override fun nearLane(lane: String): String = "¡Cuidado! Jungla cerca de $lane" // "Heads up! Jungle near <lane>"
    override fun gank(lane: String): String = "¡Gank! Jungla viene a $lane"   // "Gank! Jungle coming <lane>"
    override fun invade(zone: String): String = "¡Invasión! Jungla enemigo en $zone" // "Invade! Enemy jungle at <zone>"
    override fun missing(): String = "Jungla desaparecido"                    // "Jungle missing"

    // UI labels for roles and sides:
    override fun roleLabel(role: Role): String = when (role) {
        Role.TOP -> "Top"
        Role.MID -> "Mid"
        Role.BOT -> "ADC (bot)"
        Role.SUPPORT -> "Support (bot)"
        Role.JUNGLE -> "Jungla"
    }

    override fun sideLabel(side: Side?): String = when (side) {
        // A null side is labelled automatic, the same null that zone() treats as unknown.
        null -> "Automático"
        Side.BLUE -> "Azul (abajo-izquierda)"
        Side.RED -> "Rojo (arriba-derecha)"
    }
}
