package eltanor.desktop

import eltanor.core.AlertKind
import eltanor.core.AppSettings
import eltanor.core.ChampionTemplate
import eltanor.core.FrameUpdate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics
import java.awt.RenderingHints
import java.awt.Rectangle
import java.awt.geom.Ellipse2D
import java.awt.image.BufferedImage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

class MonitorControllerTest {
    /** A 320×320 minimap with [icon]'s central part as a portrait inside a red ring at (220, 170). */
    private fun minimap(icon: BufferedImage) = BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB).also {
        val g = it.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color(30, 60, 40)
        g.fillRect(0, 0, 320, 320)
        // The portrait circle (radius 11.5) shows the icon's central part at zoom 0.74.
        val side = 11.5 / 0.74 * 2
        g.clip = Ellipse2D.Double(220 - 11.5, 170 - 11.5, 23.0, 23.0)
        g.drawImage(icon, (220 - side / 2).toInt(), (170 - side / 2).toInt(), side.toInt(), side.toInt(), null)
        g.clip = null
        g.color = Color(225, 25, 30)
        g.stroke = BasicStroke(3f)
        g.draw(Ellipse2D.Double(220 - 13.0, 170 - 13.0, 26.0, 26.0))
        g.dispose()
    }

    @Test
    fun `the controller captures a window's minimap and reports the jungler with an appearance alert`() {
        val icon = ImageIO.read(ClasspathAssets.read("champions/icons/LeeSin.png")!!.inputStream())
        val shot = minimap(icon)
        val window = JWindow()
        SwingUtilities.invokeAndWait {
            window.contentPane = object : JComponent() {
                override fun paintComponent(g: Graphics) { g.drawImage(shot, 0, 0, null) }
            }
            window.setBounds(100, 100, 320, 320)
            window.isVisible = true
        }
        Thread.sleep(1000)
        val updates = LinkedBlockingQueue<FrameUpdate>()
        val output = AlertOutput().apply { voiceEnabled = false; soundsEnabled = false }
        val controller = MonitorController(ScreenCapture(), output) { u, e -> u?.let(updates::add); e?.printStackTrace() }
        val template = ChampionTemplate.fromIcon("LeeSin", ScreenCapture.toRgb(ScreenCapture.toBuffered(icon)))
        try {
            controller.start(Rectangle(100, 100, 320, 320), AppSettings(fps = 10), template)
            assertTrue(controller.running)
            var seen: FrameUpdate? = null
            while (seen == null) {
                val u = updates.poll(10, TimeUnit.SECONDS) ?: break
                if (u.alerts.isNotEmpty()) seen = u
            }
            val u = seen!!
            assertTrue(u.status.visible)
            assertEquals(AlertKind.APPEARED, u.alerts.single().kind)
            assertEquals(220.0 / 320, u.analysis.jungler!!.x, 0.02)
        } finally {
            controller.stop()
            output.close()
            SwingUtilities.invokeAndWait { window.dispose() }
        }
        assertFalse(controller.running)
    }
}
