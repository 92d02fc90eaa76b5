/*
 * Builds test minimaps from flat-colour icons with no red, drawn as portraits inside red rings on
 * a dark-green background. Layout is given in 320 px units and scaled to the requested size, so
 * scenes of any size keep the same normalized positions.
 */
package eltanor.core

import kotlin.math.hypot

/** Synthetic minimaps for the tests: flat-coloured square icons drawn as portraits in red rings. */
object Synthetic {
    private val PALETTE = intArrayOf(
        RgbImage.rgb(40, 90, 230), RgbImage.rgb(60, 200, 80), RgbImage.rgb(240, 230, 60),
        RgbImage.rgb(150, 70, 210), RgbImage.rgb(60, 210, 220), RgbImage.rgb(245, 245, 245),
    )

    /** A 120×120 icon: a pattern of flat colours chosen by [seed], with no red in it. */
    fun icon(seed: Int): RgbImage {
        val img = RgbImage(120, 120)
        for (y in 0 until 120) for (x in 0 until 120) {
            // seed % 3 picks the layout: blocks, diagonal stripes, or circles split at the centre
            // column. Adding seed shifts the colours, so seeds 1 and 4 share a layout but not
            // their colours.
            val cell = when (seed % 3) {
                0 -> (x / 30) + (y / 40) * 2
                1 -> (x / 24 + y / 24)
                else -> (hypot(x - 60.0, y - 45.0) / 14).toInt() + (if (x < 60) 1 else 0)
            }
            img[x, y] = PALETTE[(cell + seed) % PALETTE.size]
        }
        return img
    }

    /** A dark-green minimap of side [n]. */
    fun minimap(n: Int = 320): RgbImage = RgbImage(n, n).also { it.pixels.fill(RgbImage.rgb(30, 60, 40)) }

    /**
     * Draws [icon]'s central part (zoom 0.74, as the game shows it) as a portrait inside a red ring
     * 3 px thick centred at ([cx], [cy]) with radius [r], all in 320 px units scaled to the map.
     */
    fun drawRing(map: RgbImage, cx: Double, cy: Double, icon: RgbImage, r: Double = 13.0) {
        // k converts 320 px units to this map; at n = 400, k = 1.25 and the default radius 13
        // becomes 16.25 px.
        val k = map.width / 320.0
        // The portrait fills up to r − 1.5, and everything out to r + 1.5 is the 3 px red band.
        val inner = (r - 1.5) * k
        // The portrait spans the icon's central 74%: for a 120 px icon, half = 60 × 0.74 = 44.4
        // px.
        val half = icon.width / 2.0 * 0.74
        for (y in 0 until map.height) for (x in 0 until map.width) {
            // Adding 0.5 measures from pixel centres.
            val dx = x + 0.5 - cx * k
            val dy = y + 0.5 - cy * k
            val d = hypot(dx, dy)
            if (d <= inner) {
                // dx / inner scales the disc to −1..1 and then onto the icon's central region;
                // coerceIn keeps edge pixels inside the icon.
                val ix = (icon.width / 2.0 + dx / inner * half).toInt().coerceIn(0, icon.width - 1)
                val iy = (icon.height / 2.0 + dy / inner * half).toInt().coerceIn(0, icon.height - 1)
                map[x, y] = icon[ix, iy]
            } else if (d <= (r + 1.5) * k) {
                map[x, y] = RgbImage.rgb(225, 25, 30)
            }
        }
    }

    /** Four ringed portraits; the jungler (icon seed 1) sits at (220, 170) in 320 px units, in the red bot jungle. */
    fun scene(n: Int = 320): RgbImage = minimap(n).also {
        // The jungler ring uses seed 1, the icon template() is built from; the seed 4 ring shares
        // its layout with different colours.
        drawRing(it, 220.0, 170.0, icon(1))
        drawRing(it, 70.0, 250.0, icon(2))
        drawRing(it, 250.0, 60.0, icon(3))
        drawRing(it, 120.0, 140.0, icon(4))
    }

    /**
     * The template is built from the whole icon, while the scene shows only its central 74%.
     */
    fun template(): ChampionTemplate = ChampionTemplate.fromIcon("Test", icon(1))
}
