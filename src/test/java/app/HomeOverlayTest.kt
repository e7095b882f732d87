/*
 * Follows the home overlay through mode changes and a phone link. The overlay hangs directly on
 * the activity's decor view. A mode button changes the receiver's connection type, the stored mode
 * and the status text. A link removes the overlay until the link drops, and then it is attached
 * again.
 */
package app

import android.content.Context

import com.baidu.carlife.sdk.receiver.CarLife

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import phone.PhoneStandIn

/** Job 4: the home overlay while unlinked: the mode buttons, the status text, leaving and coming back with the link. */
@RunWith(RobolectricTestRunner::class)
class HomeOverlayTest {
    @Test
    fun modeButtonsAndTheLink() {
        val activity = Kit.main().get()
        val root = Kit.overlay()!!
        // The overlay sits directly in the decor view, above the activity's content.
        assertSame(Kit.decorOf(activity), root.parent)
        for (label in listOf("有线", "热点", "直连")) assertNotNull(Kit.byText(root, label))
        assertNotNull(Kit.byText(root, "请打开车机或手机热点及蓝牙"))

        Kit.click(root, "直连")
        assertTrue(Kit.await { CarLife.receiver().getConnectionType() == 9 })
        // The chosen mode is stored under mode in feip_home.
        assertEquals("direct", activity.getSharedPreferences("feip_home", Context.MODE_PRIVATE).getString("mode", null))
        assertTrue(Kit.await { Kit.byText(Kit.overlay(), "请打开车机与手机的 WLAN 和蓝牙") != null })

        Kit.click(Kit.overlay(), "热点")
        assertTrue(Kit.await { CarLife.receiver().getConnectionType() == 5 })
        PhoneStandIn().start().use { phone ->
            Kit.link(phone)
            // Idling inside the check lets the removal posted on the main looper run.
            assertTrue(Kit.await { Kit.idle(300); Kit.overlay() == null })
            // Checks that the tagged root has left the window, not just the FeipHome reference.
            assertNull(Kit.decorOf(activity).findViewWithTag("feip_home_root"))

            phone.dropLink()
            assertTrue(Kit.await { Kit.overlay()?.parent === Kit.decorOf(activity) })
        }
    }
}
