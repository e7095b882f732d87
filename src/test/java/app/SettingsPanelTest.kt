/*
 * Opens the settings panel dialog and checks that each control stores its preference and takes
 * effect. panelOf picks the last showing dialog that contains 设置. view and select fetch controls
 * by resource id and choose spinner entries. SettingsPanelTest opens the panel with the gear and
 * closes it with its back button or the back key. SettingsFormTest opens it by setting
 * SettingsState and reopens it to get a new form built from the stored values. Each form test
 * starts and destroys its own MainActivity.
 */
package app

import android.app.Dialog
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner

import com.baidu.carlife.sdk.receiver.CarLife
import com.baidu.carlifevehicle.R
import com.baidu.carlifevehicle.audioplayer.audiotrackmanager.AudioTrackManagerDualNormal
import com.ixnezo.carlifevehicle.activity.MainActivity
import com.ixnezo.carlifevehicle.feip.FeipHome

import display.DisplayConfig

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import util.Preferences

import screen.SettingsState

/** The shown settings panel. */
private fun panelOf(): Dialog = ShadowDialog.getShownDialogs()
    .last { it.isShowing && Kit.byText(it.window!!.decorView, "设置") != null }

/**
 * The !! throws at once when the id is missing from the dialog, instead of failing later on first
 * use.
 */
private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)!!

/**
 * The idle lets the selection callback, delivered through the main looper, run before the caller
 * reads preferences.
 */
private fun Dialog.select(id: Int, position: Int) {
    view<Spinner>(id).setSelection(position)
    Kit.idle(50)
}

/** Job 7: ⚙ opens the settings panel; its back button and the back key close it. */
@RunWith(RobolectricTestRunner::class)
class SettingsPanelTest {
    /**
     * Closed means the dialog is dismissed, the shared state is cleared and the overlay is visible
     * again.
     */
    private fun assertClosed(panel: Dialog) {
        assertFalse(panel.isShowing)
        assertFalse(SettingsState.state.value.shown)
        assertEquals(View.VISIBLE, Kit.overlay()!!.visibility)
    }

    private fun gear(): Dialog {
        // The first idle lets pending overlay work finish, and the one after the click lets the
        // state change open the dialog.
        Kit.idle(500)
        Kit.click(Kit.overlay(), "⚙")
        Kit.idle(300)
        return panelOf()
    }

    @Test
    fun gearOpensThePanelAndBackClosesIt() {
        val activity = Kit.main().get()
        var panel = gear()
        assertTrue(SettingsState.state.value.shown)
        // While the panel is up, the overlay stays attached but invisible.
        assertEquals(View.INVISIBLE, Kit.overlay()!!.visibility)
        for (text in listOf("关于", "软件介绍 · 免责声明", "查看")) assertNotNull(Kit.byText(panel.window!!.decorView, text))
        panel.view<View>(R.id.ib_left).performClick()
        Kit.idle(300)
        assertClosed(panel)

        panel = gear()
        // Back is sent as a full down and up pair, as a real key press delivers it.
        panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Kit.idle(300)
        assertClosed(panel)
    }
}

/** Jobs 7 and 8: the form stores each setting; the panel's skin pill and drag bar; the about row. */
@RunWith(RobolectricTestRunner::class)
class SettingsFormTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * A getter, so it always reads through the activity set in start.
     */
    private val prefs get() = activity.getSharedPreferences("carlife_vehicle_settings", Context.MODE_PRIVATE)

    @Before
    fun start() {
        controller = Kit.main()
        activity = controller.get()
    }

    @After
    fun end() {
        // Each test ends its own activity, so the next test starts from a new one.
        controller.pause().stop().destroy()
    }

    /** Opens the panel as ⚙ does, through the settings state. */
    private fun open(): Dialog {
        // Setting the state is what the gear does, so no overlay click is needed.
        SettingsState.state.value = SettingsState.withShown(SettingsState.state.value, true)
        Kit.idle(300)
        return panelOf()
    }

    /**
     * Closes the panel with its back button and opens it again, which builds a new form from the
     * stored preferences.
     */
    private fun reopen(panel: Dialog): Dialog {
        panel.view<View>(R.id.ib_left).performClick()
        Kit.idle(300)
        return open()
    }

    @Test
    fun choicesAndFieldsStoreTheirKeys() {
        var panel = open()
        // The wired choice sets Android to 1 and iPhone to -1, the home mode to wired and the
        // receiver to type 2; the Wi-Fi choice swaps all three.
        panel.view<View>(R.id.connection_usb_aoa).performClick()
        assertEquals(1, prefs.getInt("CONNECT_TYPE_ANDROID", 0))
        assertEquals(-1, prefs.getInt("CONNECT_TYPE_IPHONE", 0))
        assertEquals("wired", FeipHome.feipMode())
        assertTrue(Kit.await { CarLife.receiver().getConnectionType() == 2 })
        panel.view<View>(R.id.connection_wifi).performClick()
        assertEquals(-1, prefs.getInt("CONNECT_TYPE_ANDROID", 0))
        assertEquals(1, prefs.getInt("CONNECT_TYPE_IPHONE", 0))
        assertEquals("hotspot", FeipHome.feipMode())
        assertTrue(Kit.await { CarLife.receiver().getConnectionType() == 5 })

        panel.view<View>(R.id.starting_yes).performClick()
        panel.view<View>(R.id.pullupvehicle_yes).performClick()
        assertTrue(prefs.getBoolean("STARTING", false) && prefs.getBoolean("PULL_UP_VEHICLE", false))
        panel.view<View>(R.id.starting_no).performClick()
        assertFalse(prefs.getBoolean("STARTING", true))

        val tts = panel.view<EditText>(R.id.tts_channel_edit)
        // The field shows 3 when nothing is stored; a number is stored as a string, and clearing
        // the field removes the key.
        assertEquals("3", tts.text.toString())
        tts.setText("5")
        assertEquals("5", prefs.getString("AUDIO_TRACK_STREAM_TYPE", null))
        tts.setText("")
        assertFalse(prefs.contains("AUDIO_TRACK_STREAM_TYPE"))
        val usbClick = panel.view<EditText>(R.id.usbclick_timeout_edit)
        usbClick.setText("2000")
        // The timeout is stored as a long, not as the field's text.
        assertEquals(2000L, prefs.getLong("USB_AUTO_CLICK", 0))
        usbClick.setText("")
        assertFalse(prefs.contains("USB_AUTO_CLICK"))

        panel.view<View>(R.id.button_usbsbhl).performClick()
        // With no USB device attached, the button only shows a toast and stores nothing.
        assertEquals("没有USB设备接入,无需忽略", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.contains("USBSBHLPID"))
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, null, null, "1.0",
            arrayOf(), null, false, false, false, false, false).build(IUsbSerialReader.Default())
        shadowOf(activity.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        panel.view<View>(R.id.button_usbsbhl).performClick()
        // Vendor 0x1234 and product 0x5678 are stored in decimal, each followed by a comma, so the
        // keys hold a comma-ended list.
        assertEquals("${0x5678},", prefs.getString("USBSBHLPID", null))
        assertEquals("${0x1234},", prefs.getString("USBSBHLVID", null))
        // A tap on a new form, built with the ids stored, removes them.
        panel = reopen(panel)
        panel.view<View>(R.id.button_usbsbhl).performClick()
        assertFalse(prefs.contains("USBSBHLPID") || prefs.contains("USBSBHLVID"))
    }

    @Test
    fun spinnersStoreTheirKeys() {
        var panel = open()
        panel.select(R.id.media_tts_set, 3)
        assertEquals(3, prefs.getInt("MEDIA_TTS_SET", 0))
        // The choice also reaches the audio manager's static field at once.
        assertEquals(3, AudioTrackManagerDualNormal.MEDIATTSSET)
        panel.select(R.id.toolbar_set, 4)
        assertEquals(4, prefs.getInt("TOOLBAR_SET", 0))
        @Suppress("DEPRECATION")
        assertEquals(DisplayConfig(4).flags, activity.window.decorView.systemUiVisibility)
        panel.select(R.id.mic_select, 0)
        panel.select(R.id.ypcsfs_select, 1)
        assertEquals(0, Preferences.getInt(1, "VOICE_MIC"))
        assertEquals(1, Preferences.getInt(0, "AUDIO_TRANSMISSION_MODE"))
        // The transmission mode is also handed to the receiver as a feature.
        assertEquals(1, CarLife.receiver().features["AUDIO_TRANSMISSION_MODE"])
        // Positions 0, 1 and 2 give rates 0, 30 and 60; starting at position 2 means each write
        // changes the stored value.
        for ((position, rate) in listOf(2 to 60, 0 to 0, 1 to 30)) {
            panel.select(R.id.rate_set, position)
            assertEquals(rate, prefs.getInt("FRAME_RATE", -1))
        }
        panel.select(R.id.backbutton_set, 1)
        assertEquals(1, prefs.getInt("BACKBUTTONSET", 0))

        // A new form shows the stored choices (the frame rate of 30 as its second entry).
        panel = reopen(panel)
        // The stored rate of 30 comes back as position 1.
        assertEquals(1, panel.view<Spinner>(R.id.rate_set).selectedItemPosition)
        assertEquals(4, panel.view<Spinner>(R.id.toolbar_set).selectedItemPosition)
    }

    @Test
    fun skinPillDragBarAndAbout() {
        var panel = open()
        // Tapping 夜间 switches the pill's label to 白天.
        Kit.click(panel.window!!.decorView, "夜间")
        assertNotNull(Kit.byText(panel.window!!.decorView, "白天"))
        // Night inverts the panel's grey: black comes out white and white comes out black.
        val layer = View::class.java.getDeclaredField("mLayerPaint").apply { isAccessible = true }
            .get(panel.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as Paint
        val m = ColorMatrix().also { (layer.colorFilter as ColorMatrixColorFilter).getColorMatrix(it) }.array
        assertEquals(255f, m[4], 0.5f)
        // With an offset of 255 and the red row summing to -1, black becomes 0·(-1)+255=255 and
        // white becomes 255·(-1)+255=0.
        assertEquals(0f, (m[0] + m[1] + m[2]) * 255 + m[4], 0.5f)
        panel = reopen(panel)
        // The skin choice outlives the form.
        assertNotNull(Kit.byText(panel.window!!.decorView, "白天"))

        // The panel's window holds the panel, then the drag bar, then the pill.
        val bar = panel.findViewById<ViewGroup>(android.R.id.content).getChildAt(1)
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        val before = panel.window!!.attributes.x
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160f, 140f, 0))
        // A 60 px move in x shifts the window by 60; y is not checked.
        assertEquals(before + 60, panel.window!!.attributes.x)

        Kit.click(panel.window!!.decorView, "关于")
        val about = ShadowDialog.getLatestDialog()
        // About opens its own dialog on top of the panel, closed by its 知道了 button.
        assertTrue(about !== panel && about.isShowing)
        Kit.click(about.window!!.decorView, "知道了")
        assertFalse(about.isShowing)
    }
}
