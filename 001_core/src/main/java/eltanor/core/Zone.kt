package eltanor.core

/** Semantic area of the map. */
enum class Zone {
    BLUE_BASE, RED_BASE, TOP_LANE, MID_LANE, BOT_LANE, RIVER_TOP, RIVER_BOT,
    JUNGLE_BLUE_TOP, JUNGLE_BLUE_BOT, JUNGLE_RED_TOP, JUNGLE_RED_BOT
}
