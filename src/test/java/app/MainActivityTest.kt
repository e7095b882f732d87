/*
 * Starts MainActivity and checks its screen, its permission request, its foreground flag and the
 * system UI flags it applies. The content is one ComposeView. The start asks only for the
 * notification permission. foregroundState is true once resumed and false after stop. The
 * DisplaySettings mode is applied when window focus changes.
 */
package app

import android.Manifest
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView

import com.ixnezo.carlifevehicle.activity.MainActivity

import display.DisplayConfig
import display.DisplaySettings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3: the main screen, the notification permission, foregroundState and the display mode on focus. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheMainScreenAndTracksTheForeground() {
        val controller = Kit.main()
        val activity = controller.get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(content is ComposeView && content.childCount == 1)
        // Robolectric records requestPermissions as an activity started for result, with the
        // platform's permission action and a names extra.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.action)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        assertTrue(MainActivity.foregroundState.value)

        // The display mode is applied on focus; a mode that hides the bars keeps them hidden on any focus change.
        DisplaySettings.state.value = DisplayConfig(1)
        activity.onWindowFocusChanged(true)
        // With mode 1 the decor view gets exactly that config's flags.
        assertEquals(DisplayConfig(1).flags, activity.window.decorView.systemUiVisibility)
        DisplaySettings.state.value = DisplayConfig(4)
        activity.onWindowFocusChanged(false)
        // For mode 4 the expected value is a fixed literal, checked after focus is lost rather
        // than gained.
        assertEquals(2062, activity.window.decorView.systemUiVisibility)

        controller.pause().stop()
        assertFalse(MainActivity.foregroundState.value)
    }
}
