/*
 * Drives the home overlay's buttons and the gestures that open the settings. The back-arrow
 * popup's restart button schedules an alarm back to MainActivity and kills the process. Its exit
 * button runs under a security manager that turns System.exit into an exception. Each of the three
 * ways into the settings is checked the same way through SettingsState: the overlay hides while
 * the panel is shown and returns once the state is cleared.
 */
package app

import android.app.AlarmManager
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import com.ixnezo.carlifevehicle.activity.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

import screen.SettingsState

/** Jobs 5 and 7: the exit popup, the home button and the three ways into the settings. */
@RunWith(RobolectricTestRunner::class)
class HomeButtonsTest {
    @Test
    fun exitPopupRestartsAndEnds() {
        val activity = Kit.main().get()
        Kit.click(Kit.overlay(), "←")
        val popup = Kit.overlay()!!.findViewWithTag<View>("feip_home_popup")
        assertNotNull(Kit.byText(popup, "退出"))

        Kit.click(popup, "重启")
        // The restart alarm is read back from the shadowed AlarmManager, and its pending intent
        // must target MainActivity.
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        assertEquals(MainActivity::class.java.name, shadowOf(alarm!!.operation).savedIntent.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        // Clears the killed flag so the next assertion shows that exit killed the process as well.
        ShadowProcess.reset()
        Kit.click(Kit.overlay(), "←")
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) {}
        })
        try {
            Kit.click(Kit.overlay(), "退出")
        } finally {
            // The manager is removed even when the click throws, so later code runs without it.
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        Kit.click(Kit.overlay(), "⌂")
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    /**
     * Idles first so the overlay is ready, then checks the shared state and the overlay's
     * visibility, and closes by writing a hidden state directly rather than through the panel.
     */
    private fun assertSettingsOpenThenClosed(open: () -> Unit) {
        Kit.idle(500)
        open()
        Kit.idle(300)
        assertTrue(SettingsState.state.value.shown)
        assertEquals(View.INVISIBLE, Kit.overlay()!!.visibility)
        SettingsState.state.value = SettingsState(false)
        Kit.idle(300)
        assertEquals(View.VISIBLE, Kit.overlay()!!.visibility)
    }

    @Test
    fun gearLongPressAndThreeFingersOpenTheSettings() {
        val activity = Kit.main().get()
        assertSettingsOpenThenClosed { Kit.click(Kit.overlay(), "⚙") }
        assertSettingsOpenThenClosed { Kit.overlay()!!.performLongClick() }
        assertSettingsOpenThenClosed {
            // The two events are 60 dp apart, scaled to pixels by the screen density.
            val dy = 60 * activity.resources.displayMetrics.density
            for (y in listOf(100f, 100f + dy)) activity.dispatchTouchEvent(threeFingers(y))
        }
    }

    /**
     * Three pointers 100 px apart at height y; two such events differing only in y make a downward
     * three-finger drag.
     */
    private fun threeFingers(y: Float): MotionEvent {
        val props = Array(3) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(3) { MotionEvent.PointerCoords().apply { x = 100f + 100 * it; this.y = y } }
        val t = SystemClock.uptimeMillis()
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 3, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
