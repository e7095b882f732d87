/*
 * Shows the disclaimer dialog on a fresh install and checks both answers. The dialog is posted
 * after a delay. Agreeing stores a version under disclaimer_ver in feip_extra, so a later launch
 * opens no new dialog. Refusing kills the process.
 */
package app

import android.content.Context
import android.os.Process

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/** Job 9: the disclaimer on a fresh install. */
@RunWith(RobolectricTestRunner::class)
class DisclaimerTest {
    @Test
    fun agreeingStoresItForGood() {
        val activity = Kit.main().get()
        // Setup alone shows nothing; the dialog needs the one-second idle.
        assertNull(ShadowDialog.getLatestDialog())
        Kit.idle(1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(Kit.byText(dialog.window!!.decorView, "免责声明"))

        Kit.click(dialog.window!!.decorView, "同意并继续")
        assertFalse(dialog.isShowing)
        assertEquals("45", activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE).getString("disclaimer_ver", null))
        Kit.main()
        Kit.idle(2000)
        // The latest dialog is still the dismissed one, so the relaunch opened no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun disagreeingEndsTheApp() {
        Kit.main()
        Kit.idle(1000)
        Kit.click(ShadowDialog.getLatestDialog().window!!.decorView, "不同意")
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
