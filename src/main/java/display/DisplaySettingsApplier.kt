package display

import android.app.Activity

/** Sets an activity window's system-UI flags for a display mode. */
object DisplaySettingsApplier {
    fun apply(activity: Activity, config: DisplayConfig) {
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = config.flags
    }
}
