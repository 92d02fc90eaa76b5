/*
 * Scores how well the portrait inside one minimap ring matches a champion template. It cuts the
 * disc inside the ring, shrinking the ring radius by the band scaled to the image width, and keeps
 * the best correlation across the template's zoom variants.
 */
package eltanor.core

/** Compara el retrato dentro de un aro del minimapa con la plantilla del campeón. */
class IconMatcher {
    /**
     * Extrae el [Patch] del retrato dentro del aro de [icon] (su radio menos la banda del aro) y
     * devuelve la mejor correlación contra las variantes de zoom de [template].
     */
    fun score(minimap: RgbImage, icon: EnemyIcon, template: ChampionTemplate): Double {
        // The band is in 320 px units, scaled by the minimap width as RingDetector does.
        val k = minimap.width.toDouble() / RingDetectorConfig.REFERENCE_SIZE
        // For example, with k = 2 a ring of radius 26 px yields a patch radius of 26 − 2 × 2 = 22
        // px.
        val patch = Patch.extract(minimap, icon.x, icon.y, icon.radius - RING_BAND * k)
        return template.variants.maxOf { patch.zncc(it) }
    }

    private companion object {
        /** Media anchura de la banda roja del aro más medio píxel de margen. */
        const val RING_BAND = 2.0
    }
}
