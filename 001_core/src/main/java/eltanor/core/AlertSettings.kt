package eltanor.core

/**
 * Ajustes que esculpen el comportamiento del motor. Se puede cambiar entero
 * en caliente asignando un objeto nuevo a [AlertEngine.settings].
 */
data class AlertSettings(
    /** Rol del jugador, para decir qué es "tu carril". */
    val role: Role = Role.MID,

    /** Lado del mapa fijado a mano, o null para usar el detectado. */
    val side: Side? = null,

    /** ¿Avisar cuando el enemigo cambia de zona? */
    val announceZoneChanges: Boolean = true,

    /** ¿Avisar cuando lleva mucho sin verse? */
    val announceMissing: Boolean = false,

    /**
     * Por debajo de esta distancia (en coordenadas normalizadas, ~0..1) a tu
     * línea se avisa de "ha entrado en tu carril".
     */
    val dangerRadius: Double = 0.13,

    /** A esta distancia, con tendencia a acercarse, se avisa de "se acerca". */
    val approachRadius: Double = 0.30,
)
