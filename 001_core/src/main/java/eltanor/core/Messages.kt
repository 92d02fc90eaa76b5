/*
 * Supplies localized alert and label text. The alert phrasings take a zone or lane name that is
 * already rendered as a string, so naming a place and wording an alert are separate steps.
 */
package eltanor.core

/** Textos de los avisos y etiquetas de la interfaz, por idioma. */
interface Messages {
    /** Nombre de la zona; [side] es el lado del jugador, null si no se conoce. */
    fun zone(zone: Zone, side: Side?): String

    /** Carril del rol, tal como se dice en voz alta. */
    fun lane(role: Role): String

    fun appeared(zone: String): String
    fun inLane(lane: String): String
    fun nearLane(lane: String): String
    fun gank(lane: String): String
    fun invade(zone: String): String
    fun missing(): String

    fun roleLabel(role: Role): String
    fun sideLabel(side: Side?): String
}
