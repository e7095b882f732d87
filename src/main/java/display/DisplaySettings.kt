package display

import android.view.View

import kotlinx.coroutines.flow.MutableStateFlow

import util.Preferences

/**
 * One display mode: toolbarMode is the stored TOOLBAR_SET, the index of an entry of
 * SettingFragment's toolbar spinner (0..8); flags are that entry's system-UI flags.
 */
data class DisplayConfig(val toolbarMode: Int) {
    @Suppress("DEPRECATION")
    val flags: Int
        get() = when (toolbarMode) {
            0, 2 -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            4 -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            5 -> View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            6 -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            7 -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            else -> View.SYSTEM_UI_FLAG_VISIBLE
        }

    @Suppress("DEPRECATION")
    val hideSystemBars: Boolean
        get() = flags and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
}

/** The current display mode. */
object DisplaySettings {
    @JvmField
    val state = MutableStateFlow(DisplayConfig(1))

    /** Reads the stored TOOLBAR_SET (default 1) into state. */
    fun load() {
        state.value = DisplayConfig(Preferences.getInt(1, "TOOLBAR_SET"))
    }
}
