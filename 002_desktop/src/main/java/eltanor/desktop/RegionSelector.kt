package eltanor.desktop

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsDevice
import java.awt.Rectangle
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.KeyStroke

/** Selección del minimapa: diálogo modal sobre la pantalla con la captura, donde se arrastra un rectángulo. */
object RegionSelector {
    /**
     * Muestra [shot] a pantalla completa sobre [device]; soltar el ratón acepta el rectángulo
     * arrastrado, Escape cancela con null. El resultado está en coordenadas de esa pantalla.
     */
    fun select(owner: JFrame, device: GraphicsDevice, shot: BufferedImage): Rectangle? {
        val bounds = device.defaultConfiguration.bounds
        val dialog = JDialog(owner, "Seleccionar minimapa", true)
        dialog.isUndecorated = true
        var result: Rectangle? = null
        var from: java.awt.Point? = null
        var to: java.awt.Point? = null
        fun drag(): Rectangle? {
            val a = from ?: return null
            val b = to ?: return null
            return Rectangle(minOf(a.x, b.x), minOf(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y))
        }
        val canvas = object : JComponent() {
            override fun paintComponent(g0: Graphics) {
                val g = g0 as Graphics2D
                // On a scaled display the shot is larger than the screen's logical size.
                g.drawImage(shot, 0, 0, width, height, null)
                g.color = Color(0, 0, 0, 90)
                g.fillRect(0, 0, width, height)
                g.color = Color.WHITE
                g.drawString("Arrastra un rectángulo alrededor del minimapa · Esc para cancelar", 20, 30)
                drag()?.let {
                    g.drawImage(shot, it.x, it.y, it.x + it.width, it.y + it.height,
                        it.x * shot.width / width, it.y * shot.height / height,
                        (it.x + it.width) * shot.width / width, (it.y + it.height) * shot.height / height, null)
                    g.color = Color(235, 60, 50)
                    g.stroke = BasicStroke(2f)
                    g.draw(it)
                }
            }
        }
        val mouse = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) { from = e.point; to = e.point; canvas.repaint() }
            override fun mouseDragged(e: MouseEvent) { to = e.point; canvas.repaint() }
            override fun mouseReleased(e: MouseEvent) {
                to = e.point
                val r = drag()
                if (r != null && r.width > 0 && r.height > 0) {
                    result = Rectangle(bounds.x + r.x, bounds.y + r.y, r.width, r.height)
                    dialog.dispose()
                }
            }
        }
        canvas.addMouseListener(mouse)
        canvas.addMouseMotionListener(mouse)
        canvas.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel")
        canvas.actionMap.put("cancel", object : javax.swing.AbstractAction() {
            override fun actionPerformed(e: java.awt.event.ActionEvent) { dialog.dispose() }
        })
        dialog.contentPane = canvas
        dialog.bounds = bounds
        dialog.isVisible = true
        return result
    }
}
