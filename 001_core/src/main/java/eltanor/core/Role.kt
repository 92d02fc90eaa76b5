package eltanor.core

/** The four lanes plus the jungle. Support shares the bot lane. */
enum class Role { TOP, JUNGLE, MID, BOT, SUPPORT }
