/*
 * Starts the desktop app by installing the dark FlatLaf theme and then opening the main window on
 * the Swing event thread.
 */
package eltanor.desktop

import com.formdev.flatlaf.FlatDarkLaf
import javax.swing.SwingUtilities

/** Arranque: tema oscuro y ventana principal en el hilo de eventos. */
fun main() {
    FlatDarkLaf.setup()
    SwingUtilities.invokeLater { MainWindow().isVisible = true }
}
