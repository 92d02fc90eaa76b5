package eltanor.desktop

import java.awt.Dimension
import java.awt.Rectangle
import javax.swing.JPanel
import javax.swing.Scrollable

/** Scrollable panel that always matches the viewport width, so wide content
 *  does not force a horizontal scrollbar. */
internal class WidthTrackingPanel : JPanel(), Scrollable {
    override fun getPreferredScrollableViewportSize(): Dimension = preferredSize
    override fun getScrollableUnitIncrement(
        visibleRect: Rectangle,
        orientation: Int,
        direction: Int
    ): Int = 16
    /**
     * A block scroll moves one visible page.
     */
    override fun getScrollableBlockIncrement(
        visibleRect: Rectangle,
        orientation: Int,
        direction: Int
    ): Int = visibleRect.height
    /**
     * The viewport forces the panel to its own width, so content wraps and no horizontal scrollbar
     * appears.
     */
    override fun getScrollableTracksViewportWidth(): Boolean = true
    /**
     * Height may exceed the viewport, so vertical scrolling still works.
     */
    override fun getScrollableTracksViewportHeight(): Boolean = false
}
