package eltanor.core

/** Un campeón del catálogo: [id] de Data Dragon (p. ej. "LeeSin") y nombre localizado. */
data class Champion(val id: String, val name: String)
