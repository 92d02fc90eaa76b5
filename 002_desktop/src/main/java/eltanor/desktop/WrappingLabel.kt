package eltanor.desktop

import javax.swing.JLabel

/** Simple JLabel that wraps its text (HTML trick) at a given pixel width. */
class WrappingLabel(text: String, private val widthPx: Int = 290) : JLabel() {
    init {
        setText(text) // use our override so wrapping applies from the start
    }

    override fun setText(text: String?) {
        // An existing html wrapper is stripped so wrapping never nests; null becomes empty.
        val t = (text ?: "").removePrefix("<html>").removeSuffix("</html>")
        super.setText("<html><div style='width:${widthPx}px'>$t</div></html>")
    }
}
