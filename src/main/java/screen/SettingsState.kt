package screen

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the settings panel is shown; state is the one shared value. */
class SettingsState(@JvmField val shown: Boolean) {
    companion object {
        @JvmField
        val state = MutableStateFlow(SettingsState(false))

        @JvmStatic
        fun withShown(state: SettingsState, shown: Boolean) = SettingsState(shown)
    }
}
