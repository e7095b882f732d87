/*
 * Checks under Robolectric that MainApplication, attached by hand to a plain host application,
 * starts from settings stored beforehand. It checks the receiver's connection type, the display
 * mode, a single crash-catcher install and the start of BaseService.
 */
package app

import android.app.Application
import android.content.Context

import com.baidu.carlife.sdk.receiver.CarLife
import com.ixnezo.carlifevehicle.application.MainApplication
import com.ixnezo.carlifevehicle.service.BaseService

import display.DisplaySettings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

import java.io.File

/** Job 1: the app starts from the stored settings (a plain host application, so they are stored first). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStartTest {
    @Test
    fun startsFromStoredSettings() {
        val host = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the values are stored before the app is created.
        host.getSharedPreferences("carlife_vehicle_settings", Context.MODE_PRIVATE).edit()
            .putInt("CONNECT_TYPE", 9).putInt("TOOLBAR_SET", 4).commit()

        val app = MainApplication()
        // attach is a hidden Application method, so reflection gives the app the host as its base
        // context; onCreate then runs as the system would call it.
        ReflectionHelpers.callInstanceMethod<Any>(app, "attach", ClassParameter.from(Context::class.java, host))
        app.onCreate()

        assertEquals(9, CarLife.receiver().getConnectionType())
        // Waited for with Kit.await rather than read once, since the stored mode 4 may reach the
        // state after onCreate returns.
        assertTrue(Kit.await { DisplaySettings.state.value.toolbarMode == 4 })
        val crash = File(app.getExternalFilesDir(null) ?: app.filesDir, "crash.txt").readText()
        // One match in the crash file means the feip module's setup ran once.
        assertEquals("the feip module is set up once", 1, Regex("CrashCatcher installed").findAll(crash).count())
        assertEquals(BaseService::class.java.name, shadowOf(host).nextStartedService.component!!.className)
    }
}
