package eltanor.core

/** The player's team: BLUE is the bottom-left base, RED top-right. */
enum class Side { BLUE, RED }
