package eltanor.core

/**
 * Plantilla de un campeón = variantes extraídas del ícono oficial, una por cada zoom.
 * Probar todas y quedarse con la mejor coincidencia es lo que hace el matching invariante al zoom.
 */
class ChampionTemplate private constructor(
    val championId: String,
    internal val variants: List<Patch>, // un parche por zoom
) {
    companion object {
        /** Zooms (fracción del medio lado del ícono) con que se recorta; de más amplio a más cerrado. */
        val DEFAULT_ZOOMS = doubleArrayOf(0.66, 0.74, 0.82)

        /** Construye la plantilla recortando el ícono cuadrado en cada zoom. */
        fun fromIcon(championId: String, icon: RgbImage, zooms: DoubleArray = DEFAULT_ZOOMS): ChampionTemplate {
            val cx = icon.width / 2.0
            val cy = icon.height / 2.0
            // With zooms below 1, the shorter side keeps every crop inside the icon; a 120×120
            // icon gives 39.6, 44.4 and 49.2.
            val half = minOf(icon.width, icon.height) / 2.0
            return ChampionTemplate(championId, zooms.map { z -> Patch.extract(icon, cx, cy, half * z) })
        }
    }
}
