package screen

import android.widget.FrameLayout

import androidx.compose.runtime.Composer

import layout.ContentLayout

/** The main activity's composed content. */
object MainScreen {
    @JvmField
    val content: (Composer, Int) -> Unit = { composer, _ ->
        // A dark full-size pane, where the phone's picture goes.
        val pane = FrameLayout(composer.group.context)
        pane.setBackgroundColor(0xFF101418.toInt())
        composer.group.addView(pane, ContentLayout.params)
        // The settings panel, shown while SettingsState.state.value.shown is true.
        SettingsPanel.follow(pane)
    }
}
