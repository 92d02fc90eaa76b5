/*
 * Places a search field above a single-selection list of champions. Each edit to the field
 * refilters the full list into the list model, and selecting a row calls onSelect. setChampions
 * replaces the full list and can preselect a champion by id, while filtering keeps the current
 * selection whenever the selected champion still matches.
 */
package eltanor.desktop

import eltanor.core.Champion
import java.awt.BorderLayout
import java.awt.Component
import java.text.Normalizer
import javax.swing.BorderFactory
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** Buscador de campeon con seleccion unica. */
class ChampionPicker(
    private val onSelect: (Champion) -> Unit,
) : JPanel(BorderLayout(0, 6)) {
    private val search = JTextField()
    private val model = DefaultListModel<Champion>()
    private val list = JList(model)
    /**
     * Holds the unfiltered champions; the model only holds the matches for the current query.
     */
    private var all: List<Champion> = emptyList()

    init {
        isOpaque = false
        search.putClientProperty("JTextField.placeholderText", "Buscar campeón…")
        search.putClientProperty("JTextField.showClearButton", true)
        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        list.visibleRowCount = 5
        list.cellRenderer = object : ListCellRenderer<Champion> {
            private val base = DefaultListCellRenderer()
            override fun getListCellRendererComponent(
                l: JList<out Champion>, value: Champion?,
                index: Int, isSelected: Boolean, cellHasFocus: Boolean,
            ): Component = base.getListCellRendererComponent(l, value?.name ?: "", index, isSelected, cellHasFocus)
        }
        list.addListSelectionListener {
            // Intermediate events are skipped so onSelect fires once per settled selection; it
            // also fires when filter or setChampions sets the index in code.
            if (!it.valueIsAdjusting) list.selectedValue?.let(onSelect)
        }
        search.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = filter()
            override fun removeUpdate(e: DocumentEvent) = filter()
            override fun changedUpdate(e: DocumentEvent) = filter()
        })
        add(search, BorderLayout.NORTH)
        add(JScrollPane(list).apply { border = BorderFactory.createEmptyBorder() }, BorderLayout.CENTER)
    }

    fun setChampions(champions: List<Champion>, selectedId: String?) {
        all = champions
        filter()
        if (selectedId != null) {
            // Preselection only happens if the id survives the current filter; otherwise the
            // selection stays as filter restored it.
            val idx = (0 until model.size).firstOrNull { model[it].id == selectedId }
            if (idx != null) {
                list.selectedIndex = idx
                list.ensureIndexIsVisible(idx)
            }
        }
    }

    private fun filter() {
        val q = normalize(search.text)
        val selected = list.selectedValue
        model.clear()
        all.filter {
            // A champion matches on its accent-stripped name or its lowercased id, and an empty
            // query keeps every champion.
            q.isEmpty() || normalize(it.name).contains(q) || it.id.lowercase().contains(q)
        }.forEach(model::addElement)
        if (selected != null) {
            val idx = (0 until model.size).firstOrNull { model[it].id == selected.id }
            if (idx != null) list.selectedIndex = idx
        }
    }

    /**
     * Lowercases, decomposes, and then drops combining marks and any character outside a-z0-9, so
     * "Nunu & Willump" becomes "nunuwillump".
     */
    private fun normalize(s: String): String =
        Normalizer.normalize(s.lowercase().trim(), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9]"), "")
}
