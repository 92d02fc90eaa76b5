/*
 * Runs the main window, where the user picks the enemy jungler, sets game and alert options, marks
 * the minimap region on screen, and starts or stops monitoring; it then shows each processed frame
 * and its alerts. Slow work such as loading the catalog, decoding an icon into a template and
 * one-off previews runs on a single daemon background thread. The results of that work, and the
 * controller's frame callbacks, are posted back to the Swing event thread with invokeLater.
 * Settings are an immutable value that is replaced with copy on each UI change, pushed to the
 * output, preview and controller, and persisted together with the region. Monitoring starts only
 * once both a champion template and a region exist.
 */
package eltanor.desktop

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.Rectangle
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.io.ByteArrayInputStream
import java.time.LocalTime
import java.util.concurrent.Executors
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities
import javax.swing.Timer

import eltanor.core.Alert
import eltanor.core.AlertLevel
import eltanor.core.Champion
import eltanor.core.ChampionCatalog
import eltanor.core.ChampionTemplate
import eltanor.core.FrameUpdate
import eltanor.core.Role
import eltanor.core.Sensitivity
import eltanor.core.Side
import eltanor.core.SpanishMessages

class MainWindow : JFrame("LoL Gank Alert") {

    /**
     * A single worker thread runs tasks in the order they are submitted. It is a daemon thread, so
     * it does not keep the JVM alive after the window is disposed.
     */
    private val bg = Executors.newSingleThreadExecutor { Thread(it, "background").apply { isDaemon = true } }
    private val catalog = ChampionCatalog(AppDirs.cache, ClasspathAssets)
    private val output = AlertOutput()
    private val capture = ScreenCapture()
    /**
     * The controller may call this from its own thread, so the call is moved onto the event thread
     * before onFrame touches any Swing component.
     */
    private val controller = MonitorController(capture, output) { update, error ->
        SwingUtilities.invokeLater { onFrame(update, error) }
    }

    /**
     * Loaded once at construction and replaced as a whole by updateSettings and
     * onChampionSelected, never changed in place.
     */
    private var settings = SettingsStore.load()
    /**
     * Stays null until the chosen champion's icon has been turned into a template; toggle refuses
     * to start while it is null.
     */
    private var template: ChampionTemplate? = null
    /**
     * The region is stored in SettingsStore separately from the settings value, and persist writes
     * both.
     */
    private var region: Rectangle? = SettingsStore.region

    // UI components
    private val badge = ChampionBadge()
    private val championLabel = JLabel("Elige al jungla enemigo")
    private val catalogStatus = WrappingLabel("Cargando campeones…", 230).apply {
        font = font.deriveFont(12f); foreground = Color(0xA0, 0xAA, 0xB4)
    }
    private val picker = ChampionPicker(this::onChampionSelected)
    private val roleCombo = JComboBox(Role.values())
    /**
     * The leading null entry means no fixed side; onFrame marks this case with " (auto)".
     */
    private val sideCombo = JComboBox(arrayOf<Side?>(null, Side.BLUE, Side.RED))
    private val sensitivityCombo = JComboBox(Sensitivity.values())
    /**
     * Filled in buildUi with one entry per screen, in the same order as ScreenCapture.screens(),
     * so its index also selects the capture device.
     */
    private val screenCombo = JComboBox<String>()
    private val regionLabel = small("")
    private val voiceCheck = JCheckBox("Voz", settings.voice)
    private val soundCheck = JCheckBox("Pitidos", settings.sounds)
    private val zoneCheck = JCheckBox("Anunciar cambios de zona", settings.announceZoneChanges)
    private val missingCheck = JCheckBox("Avisar cuando desaparece (10 s)", settings.announceMissing)
    /**
     * Applied directly to the window and not stored in settings, so it is not remembered between
     * runs.
     */
    private val onTopCheck = JCheckBox("Ventana siempre visible")
    private val voiceStatus = small("")

    private val startButton = JButton("Iniciar")
    private val preview = MinimapPreview()
    private val statusLabel = JLabel("Detenido")
    private val statsLabel = WrappingLabel(" ", 420).apply { font = font.deriveFont(12f); foreground = Color(0xA0, 0xAA, 0xB4) }
    /**
     * The newest alert sits at index 0; addLog keeps at most 50 entries.
     */
    private val logModel = DefaultListModel<String>()
    private val timeFmt = java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")

    init {
        // DISPOSE_ON_CLOSE makes windowClosed fire, and the listener below relies on that event to
        // stop monitoring and save.
        defaultCloseOperation = DISPOSE_ON_CLOSE
        // Window/taskbar icon.
        javaClass.getResource("/eltanor/desktop/icon64.png")?.let {
            // If the resource is missing, the window keeps the default icon.
            iconImage = javax.imageio.ImageIO.read(it)
        }
        contentPane = buildUi()
        pack()
        minimumSize = Dimension(820, 680)
        // Setting the size after pack overrides the packed size, and the minimum size stops the
        // user from shrinking the window below it.
        size = Dimension(900, 760)
        setLocationRelativeTo(null)
        // This runs after buildUi, because it sets selections on components that must already
        // exist and be filled.
        bindSettings()
        refreshRegionLabel()
        loadCatalog()

        addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) {
                // Stops capture first, so no more frames reach the output, then closes the output
                // and saves settings and region.
                controller.stop(); output.close(); persist()
            }
        })

        // Refresca el estado de las voces instaladas después de un ratito.
        Timer(1500) { refreshVoiceStatus() }.apply { isRepeats = false; start() }
        // While the speech engine has no voice name the label reads "iniciando", so a second,
        // later check gives it time to show the final voice.
        Timer(5000) { refreshVoiceStatus() }.apply { isRepeats = false; start() }
    }

    private fun buildUi(): JComponent {
        val left = WidthTrackingPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS); isOpaque = false
        }

        // --- 1. Jungla enemigo ---
        left.add(section("1 · Jungla enemigo", JPanel(BorderLayout(0, 8)).apply {
            isOpaque = false
            add(JPanel(BorderLayout(10, 0)).apply {
                isOpaque = false
                add(badge, BorderLayout.WEST)
                add(JPanel().apply {
                    isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS)
                    championLabel.font = championLabel.font.deriveFont(Font.BOLD, 15f)
                    add(championLabel); add(catalogStatus)
                }, BorderLayout.CENTER)
            }, BorderLayout.NORTH)
            picker.preferredSize = Dimension(300, 170)
            add(picker, BorderLayout.CENTER)
        }))

        // --- 2. Tu partida ---
        roleCombo.renderer = labelRenderer { (it as? Role)?.let { r -> SpanishMessages.roleLabel(r) } ?: "" }
        sideCombo.renderer = labelRenderer { SpanishMessages.sideLabel(it as Side?) }
        left.add(section("2 · Tu partida", form(
            "Tu rol" to roleCombo,
            "Tu lado" to sideCombo
        )))

        // --- 3. Minimapa ---
        val selectBtn = JButton("Seleccionar minimapa…").apply { addActionListener { selectRegion() } }
        val devices = ScreenCapture.screens()
        devices.forEachIndexed { i, d ->
            val b = d.defaultConfiguration.bounds
            // The label uses a one-based number, so the second screen at 1920×1080 is shown as
            // "Pantalla 2 (1920×1080)".
            screenCombo.addItem("Pantalla ${i + 1} (${b.width}×${b.height})")
        }
        left.add(section("3 · Minimapa", JPanel().apply {
            isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS)
            // The screen chooser appears only with more than one screen; with a single screen the
            // combo stays at index 0.
            if (devices.size > 1) add(row(JLabel("Pantalla del juego"), screenCombo))
            add(row(selectBtn)); add(row(regionLabel))
        }))

        // --- Alertas ---
        sensitivityCombo.renderer = labelRenderer {
            when (it as? Sensitivity) {
                // The null branch covers a null value passed to the renderer.
                null -> ""
                Sensitivity.LOW -> "Baja (menos falsas alarmas)"
                Sensitivity.NORMAL -> "Normal"
                Sensitivity.HIGH -> "Alta (detecta más)"
            }
        }
        val testBtn = JButton("Probar alerta").apply {
            addActionListener {
                // Plays through the same output as real alerts, so it follows the current voice
                // and sound switches and names the lane for the saved role.
                output.emit(AlertLevel.DANGER, SpanishMessages.nearLane(SpanishMessages.lane(settings.role)))
            }
        }
        left.add(section("Alertas", JPanel().apply {
            isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS)
            add(row(voiceCheck, soundCheck, testBtn))
            add(row(zoneCheck)); add(row(missingCheck))
            add(row(JLabel("Sensibilidad"), sensitivityCombo))
            add(row(voiceStatus))
        }))

        // The glue takes up spare height so the sections stay packed at the top of the column.
        left.add(Box.createVerticalGlue())

        // --- Start + preview ---
        startButton.apply {
            font = font.deriveFont(Font.BOLD, 16f); preferredSize = Dimension(300, 44)
            putClientProperty("JButton.buttonType", "roundRect")
            background = Color(0x2E, 0xA0, 0x43); foreground = Color.WHITE
            addActionListener { toggle() }
        }
        statusLabel.font = statusLabel.font.deriveFont(Font.BOLD, 17f)
        val log = JList(logModel).apply { visibleRowCount = 6 }
        val right = JPanel(BorderLayout(0, 10)).apply {
            isOpaque = false
            add(JPanel(BorderLayout(0, 8)).apply {
                isOpaque = false
                add(startButton, BorderLayout.NORTH)
                add(preview, BorderLayout.CENTER)
            }, BorderLayout.CENTER)
            add(JPanel().apply {
                isOpaque = false; layout = BoxLayout(this, BoxLayout.Y_AXIS)
                add(row(statusLabel)); add(row(statsLabel))
                add(JScrollPane(log).apply {
                    preferredSize = Dimension(300, 130); alignmentX = 0f
                    border = BorderFactory.createTitledBorder("Últimas alertas")
                })
                add(row(onTopCheck))
            }, BorderLayout.SOUTH)
        }

        val hint = WrappingLabel(
            "Juega en modo <b>Sin bordes</b> o <b>Ventana</b>: en pantalla completa exclusiva la captura puede salir negra. " +
                "La app solo mira la pantalla (como OBS); no toca el juego.</html>", 600
        ).apply { font = font.deriveFont(12f); foreground = Color(0xA0, 0xAA, 0xB4) }

        // The settings sections form a scrolling column on the left; the start button, preview,
        // status and log fill the centre, and the hint runs along the bottom.
        return JPanel(BorderLayout(14, 10)).apply {
            border = BorderFactory.createEmptyBorder(14, 14, 12, 14)
            add(JScrollPane(left).apply {
                border = BorderFactory.createEmptyBorder()
                preferredSize = Dimension(390, 640)
                // With the horizontal scroll bar disabled, the left column has to fit the viewport
                // width instead of scrolling sideways.
                horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
                verticalScrollBar.unitIncrement = 16
            }, BorderLayout.WEST)
            add(right, BorderLayout.CENTER)
            add(hint, BorderLayout.SOUTH)
        }
    }

    // --- Wiring -------------------------------------------------------------

    private fun bindSettings() {
        // Selections are set before any listeners are attached, so restoring saved values does not
        // trigger updateSettings or a save.
        roleCombo.selectedItem = settings.role
        sideCombo.selectedItem = settings.side
        sensitivityCombo.selectedItem = settings.sensitivity
        preview.setRole(settings.role)
        // Si la región guardada cae en otra pantalla, seleccionarla en el combo.
        screenCombo.selectedIndex = region?.let { ScreenCapture.screens().indexOf(ScreenCapture.deviceFor(it)).coerceAtLeast(0) } ?: 0

        val changed = { updateSettings() }
        roleCombo.addActionListener { changed() }
        sideCombo.addActionListener { changed() }
        sensitivityCombo.addActionListener { changed() }
        listOf(voiceCheck, soundCheck, zoneCheck, missingCheck).forEach { it.addActionListener { changed() } }
        // Only this check box changes the window directly instead of going through updateSettings.
        onTopCheck.addActionListener { isAlwaysOnTop = onTopCheck.isSelected }

        // These mirror the loaded settings once at startup, because updateSettings runs only after
        // a change.
        output.voiceEnabled = settings.voice
        output.soundsEnabled = settings.sounds
    }

    private fun updateSettings() {
        // The role and sensitivity combos hold only enum values, so those casts are non-null; the
        // side combo can hold null, so its cast is nullable.
        settings = settings.copy(
            role = roleCombo.selectedItem as Role,
            side = sideCombo.selectedItem as Side?,
            sensitivity = sensitivityCombo.selectedItem as Sensitivity,
            voice = voiceCheck.isSelected,
            sounds = soundCheck.isSelected,
            announceZoneChanges = zoneCheck.isSelected,
            announceMissing = missingCheck.isSelected
        )
        output.voiceEnabled = settings.voice
        output.soundsEnabled = settings.sounds
        preview.setRole(settings.role)
        // The controller receives the new settings even while it is running, so changes take
        // effect without a restart.
        controller.applySettings(settings)
        persist()
    }

    private fun persist() {
        // The region is written together with the settings, so both are saved on every persist
        // call.
        SettingsStore.region = region
        SettingsStore.save(settings)
    }

    private fun loadCatalog() {
        bg.execute {
            // runCatching keeps a download or parse failure on the worker thread from escaping;
            // the result is then read on the event thread.
            val result = runCatching { catalog.load() }
            SwingUtilities.invokeLater {
                result.onSuccess { list ->
                    picker.setChampions(list, settings.championId)
                    // A catalog with no version shows "?".
                    catalogStatus.text = "${list.size} campeones · Data Dragon ${catalog.version ?: "?"} (${catalog.source})"
                }.onFailure {
                    catalogStatus.text = "Sin conexión: no se pudo bajar la lista de campeones"
                    catalogStatus.foreground = Color(0xFF, 0x78, 0x64)
                }
            }
        }
    }

    private fun onChampionSelected(c: Champion) {
        // The name and id are shown and saved immediately, while decoding the icon and building
        // the template happen in the background.
        championLabel.text = c.name
        settings = settings.copy(championId = c.id, championName = c.name)
        persist()
        bg.execute {
            val result = runCatching {
                // ImageIO.read returns null for data it cannot decode, and error() turns that into
                // a failure that reaches onFailure.
                val img = catalog.iconBytes(c.id).let { javax.imageio.ImageIO.read(ByteArrayInputStream(it)) }
                    ?: error("PNG inválido")
                // The template is built from the icon converted to an RGB buffered image.
                val tmpl = ChampionTemplate.fromIcon(c.id, ScreenCapture.toRgb(ScreenCapture.toBuffered(img)))
                img to tmpl
            }
            SwingUtilities.invokeLater {
                // Results are applied only if this champion is still the current pick. For
                // example, if A is picked and then B, A's result posts after settings already hold
                // B's id, so it is dropped and cannot overwrite B.
                result.onSuccess { (img, tmpl) ->
                    if (settings.championId == c.id) {
                        badge.image = img; template = tmpl; controller.setTemplate(tmpl)
                    }
                }.onFailure {
                    // Clearing the template makes toggle refuse to start until an icon loads. A
                    // failure for an older pick is ignored.
                    if (settings.championId == c.id) {
                        badge.image = null; template = null
                        championLabel.text = "${c.name} (sin ícono: revisa tu conexión)"
                    }
                }
            }
        }
    }

    private fun refreshRegionLabel() {
        // The region is shown as its size and top-left corner in screen pixels.
        regionLabel.text = region?.let { "Región: ${it.width}×${it.height} px en (${it.x}, ${it.y})" }
            ?: "Aún no seleccionas el minimapa."
    }

    /**
     * Stops monitoring and asks the user to confirm, then minimizes the window, takes a screenshot
     * after a three-second countdown, lets the user mark the minimap on it, and restarts
     * monitoring if it was running, whether or not a region was chosen.
     */
    private fun selectRegion() {
        val screens = ScreenCapture.screens()
        // getOrNull falls back to the first screen when the combo has no valid selection, such as
        // index -1.
        val device = screens.getOrNull(screenCombo.selectedIndex) ?: screens.first()
        val wasRunning = controller.running
        controller.stop()

        // The timer ticks once per second; the title shows 2, then 1, and on the third tick
        // seconds reaches 0, the capture runs and the title is restored.
        var seconds = 3
        val timer = Timer(1000, null)
        val oldTitle = title
        timer.addActionListener {
            seconds--
            title = "Captura en $seconds…"
            if (seconds <= 0) {
                timer.stop()
                title = oldTitle
                // A failed capture gives null, which leads to the error dialog below.
                val shot = runCatching { capture.capture(device.defaultConfiguration.bounds) }.getOrNull()
                // The window is restored and brought forward before any dialog opens, so the
                // selector or the error is not hidden behind the game.
                extendedState = JFrame.NORMAL; toFront()
                if (shot == null) {
                    JOptionPane.showMessageDialog(this, "No se pudo capturar la pantalla.", "Error", JOptionPane.ERROR_MESSAGE)
                    // toggle starts monitoring again here because the controller was stopped
                    // above.
                    if (wasRunning) toggle()
                    return@addActionListener
                }
                // If the selector returns null, the old region is kept.
                RegionSelector.select(this, device, shot)?.let { r ->
                    region = r; persist(); refreshRegionLabel()
                    // Shows a one-off preview of the new crop, because monitoring may not be
                    // running to refresh the preview.
                    previewRegionOnce(r)
                }
                if (wasRunning) toggle()
            }
        }
        // The dialog is modal, so the window minimizes and the countdown starts only after the
        // user accepts.
        JOptionPane.showMessageDialog(this, "Al aceptar, esta ventana se minimiza y en 3 segundos se toma una captura.\nDeja League of Legends visible en pantalla (en partida o herramienta de práctica).", "Seleccionar minimapa", JOptionPane.INFORMATION_MESSAGE)
        extendedState = JFrame.ICONIFIED
        timer.start()
    }

    /** Muestra el recorte en el panel de vista previa. */
    private fun previewRegionOnce(r: Rectangle) {
        bg.execute {
            // A failed capture is passed on as a null image.
            val img = runCatching { capture.capture(r) }.getOrNull()
            SwingUtilities.invokeLater { preview.showImage(img, "") }
        }
    }

    private fun toggle() {
        // When monitoring is running, this stops it and resets the button and status label;
        // otherwise it tries to start.
        if (controller.running) {
            controller.stop()
            startButton.text = "Iniciar"
            startButton.background = Color(0x2E, 0xA0, 0x43)
            statusLabel.text = "Detenido"; statusLabel.foreground = UIManagerColors.getText()
            return
        }
        // The properties are copied into locals so the null checks below smart-cast them.
        val r = region
        val tmpl = template
        when {
            // The template is checked before the region, so a user missing both sees the champion
            // warning first.
            tmpl == null -> warn("Primero elige al jungla enemigo (y espera a que cargue su ícono).")
            r == null -> warn("Primero selecciona dónde está el minimapa en tu pantalla.")
            else -> {
                controller.start(r, settings, tmpl)
                startButton.text = "Detener"; startButton.background = Color(0xC8, 0x3C, 0x32)
                statusLabel.text = "Buscando a ${settings.championName ?: "el jungla"}…"
                // The log is cleared on each start, so it lists only alerts from the current run.
                logModel.clear()
            }
        }
    }

    private fun onFrame(update: FrameUpdate?, error: Throwable?) {
        // Frames that were posted before a stop but arrive after it are ignored.
        if (!controller.running) return
        if (error != null) {
            // On a capture error the status shows the message and the frame is skipped.
            statusLabel.text = "Error de captura: ${error.message}"; statusLabel.foreground = Color(0xFF, 0x78, 0x64); return
        }
        if (update == null) return
        preview.show(update.analysis)
        val st = update.status
        val name = settings.championName ?: "Jungla"
        if (st.visible && st.zone != null) {
            statusLabel.text = "$name visible: ${SpanishMessages.zone(st.zone!!, update.side)}"
            statusLabel.foreground = Color(0xFF, 0xC8, 0x46)
        } else {
            // Compares lastSeenMs with the monotonic clock in milliseconds and divides by 1000
            // with truncation. For example, now 125000 and last seen 118500 give 6500 ms, shown as
            // 6 s.
            val ago = st.lastSeenMs?.let { (System.nanoTime() / 1_000_000 - it) / 1000 }
            statusLabel.text = if (ago == null) "$name no visto aún" else "$name no visible (hace $ago s)"
            statusLabel.foreground = UIManagerColors.getText()
        }
        val side = update.side?.let { when (it) { Side.BLUE -> "azul"; Side.RED -> "rojo" } } ?: "?"
        // Produces text such as "12.3 fps · 45 ms por frame · lado azul (auto) · 3 enemigos
        // visibles", counting only enemies whose icon coverage is at least 0.85.
        statsLabel.text = "%.1f fps · %d ms por frame · lado %s%s · %d enemigos visibles".format(
            controller.measuredFps, update.analysis.elapsedMs, side,
            if (settings.side == null) " (auto)" else "",
            update.analysis.enemies.count { it.icon.coverage >= 0.85 }
        )
        // Each alert is inserted at the top in turn, so the last alert of a frame ends up first in
        // the list.
        update.alerts.forEach { addLog(it) }
    }

    private fun addLog(a: Alert) {
        val mark = when (a.level) { AlertLevel.DANGER -> "⚠"; AlertLevel.WARNING -> "●"; AlertLevel.INFO -> "·" }
        logModel.add(0, "${LocalTime.now().format(timeFmt)}  $mark ${a.text}")
        // Trims from the end, so the oldest entries are dropped once the list grows past 50.
        while (logModel.size > 50) logModel.remove(logModel.size - 1)
    }

    private fun refreshVoiceStatus() {
        val sp = output.speech
        voiceStatus.text = when {
            // A null voice name is taken to mean the speech engine has not finished starting.
            sp.voiceName == null -> "Voz: iniciando…"
            sp.hasSpanishVoice -> "Voz: ${sp.voiceName}"
            else -> "Voz: ${sp.voiceName}. <b>No hay voz en español</b>: instálala en " +
                "Configuración → Hora e idioma → Voz."
        }
    }

    private fun warn(msg: String) =
        JOptionPane.showMessageDialog(this, msg, "LoL Gank Alert", JOptionPane.WARNING_MESSAGE)

    // --- Layout helpers -----------------------------------------------------

    private fun section(title: String, content: JComponent): JComponent =
        FillWidthPanel(BorderLayout()).apply {
            isOpaque = false; alignmentX = 0f
            // The outer empty border leaves a 10-pixel gap below each section, and the inner
            // border adds the title plus padding around the content.
            border = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 10, 0),
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(title),
                    BorderFactory.createEmptyBorder(4, 8, 8, 8)
                )
            )
            add(content, BorderLayout.CENTER)
        }

    /**
     * Places each label and component pair on its own grid row; only the component column has
     * weight, so it takes all extra width.
     */
    private fun form(vararg rows: Pair<String, JComponent>): JComponent =
        JPanel(GridBagLayout()).apply {
            isOpaque = false
            rows.forEachIndexed { i, (label, comp) ->
                add(JLabel(label), GridBagConstraints().apply {
                    gridx = 0; gridy = i; anchor = GridBagConstraints.WEST; insets = Insets(3, 0, 3, 10)
                })
                add(comp, GridBagConstraints().apply {
                    gridx = 1; gridy = i; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; insets = Insets(3, 0, 3, 0)
                })
            }
        }

    private fun row(vararg comps: JComponent): JComponent =
        FillWidthPanel(FlowLayout(FlowLayout.LEFT, 6, 3)).apply {
            // A zero X alignment keeps rows flush left inside the vertical box layouts that hold
            // them.
            isOpaque = false; alignmentX = 0f
            comps.forEach { add(it) }
        }

    private fun labelRenderer(text: (Any?) -> String): ListCellRenderer<Any?> {
        // One shared default renderer draws every cell, and each value is first turned into text,
        // so the normal selection and focus styling is kept.
        val base = DefaultListCellRenderer()
        return ListCellRenderer { list, value, index, sel, focus ->
            base.getListCellRendererComponent(list, text(value), index, sel, focus)
        }
    }

    /**
     * Builds the small grey wrapping label used for secondary notes such as the region and voice
     * status.
     */
    private fun small(text: String) = WrappingLabel(text).apply { font = font.deriveFont(12f); foreground = Color(0xA0, 0xAA, 0xB4) }
}
