package systembars

import android.app.Activity

import display.DisplaySettings
import display.DisplaySettingsApplier

/** Applies the current display mode to a new activity. */
object SystemBars {
    fun setup(activity: Activity) {
        DisplaySettingsApplier.apply(activity, DisplaySettings.state.value)
    }
}
