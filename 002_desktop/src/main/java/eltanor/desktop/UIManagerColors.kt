package eltanor.desktop

import java.awt.Color
import javax.swing.UIManager

/** Look & feel color reader; falls back to white. */
internal object UIManagerColors {
    /**
     * getColor returns null when the look and feel lacks the key.
     */
    fun getText(): Color = UIManager.getColor("Label.foreground") ?: Color.WHITE
}
