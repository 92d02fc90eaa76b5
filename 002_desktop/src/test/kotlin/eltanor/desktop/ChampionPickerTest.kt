package eltanor.desktop

import eltanor.core.Champion
import eltanor.core.ChampionCatalog
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JTextField

class ChampionPickerTest {
    @Test
    fun `searching by accent-free name or id filters, and picking reports the champion`() {
        val picked = ArrayList<Champion>()
        val picker = ChampionPicker { picked.add(it) }
        val champions = ChampionCatalog(Files.createTempDirectory("cache").toFile(), ClasspathAssets).load(online = false)
        picker.setChampions(champions, "LeeSin")
        assertEquals(listOf("LeeSin"), picked.map { it.id })

        val search = picker.getComponent(0) as JTextField
        @Suppress("UNCHECKED_CAST")
        val list = (picker.getComponent(1) as JScrollPane).viewport.view as JList<Champion>
        fun shown() = (0 until list.model.size).map { list.model.getElementAt(it).name }
        search.text = "kha zix"
        assertEquals(listOf("Kha'Zix"), shown())
        search.text = "masteryi"
        assertEquals(listOf("Maestro Yi"), shown())
        list.selectedIndex = 0
        assertEquals("MasterYi", picked.last().id)
        search.text = ""
        assertEquals(champions.size, shown().size)
        assertEquals("MasterYi", list.selectedValue.id)
    }
}
