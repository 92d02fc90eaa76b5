/*
 * Swing component that paints the minimap preview in a centred square. It shows a placeholder
 * text, a captured image, or an analysed frame with an outline around each enemy, the jungler
 * highlighted with its score, and the player's lane line. show and showImage replace what is
 * displayed and repaint, while setRole changes only the lane overlay. Lane points are 0..1 and
 * scale by the square's side; ring positions are minimap pixels scaled by the side over the
 * minimap width.
 */
package eltanor.desktop

import eltanor.core.Analysis
import eltanor.core.MapZones
import eltanor.core.Role
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D
import java.awt.image.BufferedImage
import javax.swing.JComponent
import kotlin.math.min

/** Vista previa del minimapa: la imagen, los aros enemigos, el jungla marcado y la línea de tu carril. */
class MinimapPreview : JComponent() {
    private var image: BufferedImage? = null
    private var analysis: Analysis? = null
    private var text = ""
    private var role: Role? = null

    init {
        preferredSize = Dimension(300, 300)
    }

    /** Muestra un frame analizado: el minimapa con cada enemigo y el jungla con su puntuación. */
    fun show(analysis: Analysis) {
        this.analysis = analysis
        image = ScreenCapture.toBuffered(analysis.minimap)
        // This clears any caption left by an earlier showImage.
        text = ""
        repaint()
    }

    /** Muestra una imagen capturada (o el estado vacío si es null) con un texto. */
    fun showImage(image: BufferedImage?, text: String) {
        // Clearing the analysis keeps its rings from being drawn over an unrelated image.
        analysis = null
        this.image = image
        this.text = text
        repaint()
    }

    /** Dibuja sobre el mapa la línea del carril de [role]. */
    fun setRole(role: Role) {
        this.role = role
        repaint()
    }

    override fun paintComponent(g0: Graphics) {
        // Painting on a copy keeps the hint, colour and stroke changes off the caller's Graphics;
        // the copy is disposed on both return paths.
        val g = g0.create() as Graphics2D
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        // s is the largest square with a pixel to spare. For example, a 400×300 component gives s
        // = 298 placed at (51, 1).
        val s = min(width, height) - 2
        val x0 = (width - s) / 2
        val y0 = (height - s) / 2
        g.color = Color(24, 28, 34)
        g.fillRoundRect(x0, y0, s, s, 12, 12)
        val img = image
        if (img == null) {
            g.color = Color(0xA0, 0xAA, 0xB4)
            val msg = text.ifEmpty { "Sin vista previa" }
            // This centres the message horizontally, with its baseline at the square's middle.
            g.drawString(msg, x0 + (s - g.fontMetrics.stringWidth(msg)) / 2, y0 + s / 2)
            g.dispose()
            return
        }
        g.drawImage(img, x0, y0, s, s, null)
        // The lane is drawn before the rings so they sit on top; the jungle role has no lane, so
        // nothing is drawn.
        role?.let(MapZones::lane)?.let { line ->
            val path = Path2D.Double()
            line.forEachIndexed { i, p ->
                if (i == 0) path.moveTo(x0 + p.x * s, y0 + p.y * s) else path.lineTo(x0 + p.x * s, y0 + p.y * s)
            }
            g.color = Color(80, 170, 255, 110)
            g.stroke = BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
            g.draw(path)
        }
        analysis?.let { a ->
            val k = s.toDouble() / a.minimap.width
            for (e in a.enemies) {
                // === matches the exact icon chosen as jungler, not an equal one elsewhere.
                val jungler = a.jungler?.icon === e.icon
                // Outlines sit 4 px (jungler) or 2 px (others) beyond the scaled icon radius.
                val r = e.icon.radius * k + if (jungler) 4 else 2
                val cx = x0 + e.icon.x * k
                val cy = y0 + e.icon.y * k
                g.color = if (jungler) Color(0xFF, 0xC8, 0x46) else Color(255, 255, 255, 150)
                g.stroke = BasicStroke(if (jungler) 3f else 1.5f)
                g.drawOval((cx - r).toInt(), (cy - r).toInt(), (2 * r).toInt(), (2 * r).toInt())
                // The score is printed to two decimals, right of the outline at its top.
                if (jungler) g.drawString("%.2f".format(e.score), (cx + r + 3).toInt(), (cy - r).toInt())
            }
        }
        // show clears the text, so this caption appears only with showImage, drawn bottom-left
        // over the image.
        if (text.isNotEmpty()) {
            g.color = Color.WHITE
            g.drawString(text, x0 + 8, y0 + s - 8)
        }
        g.dispose()
    }
}
