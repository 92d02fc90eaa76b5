/*
 * Draws the image scaled into a centred square and clipped to a circle, or a dark filled circle
 * when no image is set, then a red 3-pixel ring on top; assigning the image triggers a repaint.
 */
package eltanor.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Image
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import javax.swing.JComponent
import kotlin.math.min

/** Foto del campeon en marco circular. */
class ChampionBadge : JComponent() {
    @Volatile var image: Image? = null
        set(v) { field = v; repaint() }

    init {
        preferredSize = Dimension(56, 56)
    }

    override fun paintComponent(g0: Graphics) {
        val g = g0 as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        // The circle's size is the shorter side minus 6, centred; e.g. a 56x56 component gives
        // s=50 at x=y=3, leaving a margin for the stroke.
        val s = min(width, height) - 6
        val x = (width - s) / 2
        val y = (height - s) / 2
        val img = image
        if (img != null) {
            val clip = Ellipse2D.Double(x.toDouble(), y.toDouble(), s.toDouble(), s.toDouble())
            // The old clip is restored so the ring drawn below is not cut off by the ellipse.
            val old = g.clip
            g.clip(clip)
            g.drawImage(img, x, y, s, s, null)
            g.clip = old
        } else {
            g.color = Color(40, 46, 56)
            g.fillOval(x, y, s, s)
        }
        g.color = Color(235, 60, 50)
        g.stroke = BasicStroke(3f)
        g.drawOval(x, y, s, s)
    }
}
