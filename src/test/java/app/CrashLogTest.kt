/*
 * Checks the crash log written by the app's default uncaught-exception handler, calling the
 * handler directly on the test thread. An app exception is written under a crash header, but an
 * exception whose stack shows a CarLife SDK receiver frame leaves its message out of the log.
 */
package app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.io.File

/** Job 12: crash.txt gets the start marker and each crash; crashes from the SDK are shielded. */
@RunWith(RobolectricTestRunner::class)
class CrashLogTest {
    @Test
    fun crashesAreLogged() {
        val app = RuntimeEnvironment.getApplication()
        // Uses filesDir when getExternalFilesDir returns null.
        val log = File(app.getExternalFilesDir(null) ?: app.filesDir, "crash.txt")
        assertTrue(log.readText().contains("CrashCatcher installed"))
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!

        handler.uncaughtException(Thread.currentThread(), IllegalStateException("app fault"))
        assertTrue(log.readText().let { it.contains("===== CRASH") && it.contains("app fault") })

        val sdkFault = IllegalStateException("sdk fault")
        // Only this stack frame's class name sets the SDK fault apart from the first crash.
        sdkFault.stackTrace = arrayOf(StackTraceElement("com.baidu.carlife.sdk.receiver.CarLifeReceiver", "connect", "x.kt", 1))
        handler.uncaughtException(Thread.currentThread(), sdkFault)
        assertFalse(log.readText().contains("sdk fault"))
    }
}
