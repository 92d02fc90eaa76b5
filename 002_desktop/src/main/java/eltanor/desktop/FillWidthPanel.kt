package eltanor.desktop

import java.awt.Dimension
import java.awt.LayoutManager
import javax.swing.JPanel

/** Panel cuyo alto maximo se ajusta al contenido y cuyo ancho maximo no tiene limite. */
internal class FillWidthPanel(layout: LayoutManager) : JPanel(layout) {
    /**
     * A parent layout may stretch it to any width, but never above its preferred height.
     */
    override fun getMaximumSize() = Dimension(Int.MAX_VALUE, preferredSize.height)
}
