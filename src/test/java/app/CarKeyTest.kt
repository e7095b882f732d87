package app

import android.content.Intent
import android.view.KeyEvent

import com.baidu.carlife.protobuf.CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import phone.PhoneStandIn

/** Job 16: the voice and call keys reach the linked phone as hard keys; other keys take the default path. */
@RunWith(RobolectricTestRunner::class)
class CarKeyTest {
    /**
     * Keeps only service type 425992, which the decoder table maps to CarlifeCarHardKeyCode, and
     * decodes each payload to its keycode.
     */
    private fun hardKeys(phone: PhoneStandIn) =
        phone.received.filter { it.serviceType == 425992 }.map { CarlifeCarHardKeyCode.parseFrom(it.payload).keycode }

    @Test
    fun keysAndBroadcastsReachThePhone() {
        val activity = Kit.main().get()
        PhoneStandIn().start().use { phone ->
            Kit.link(phone)
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // Both down and up are consumed, yet one code is expected, so a whole press sends
                // a single hard key.
                assertTrue(activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_VOICE_ASSIST)))
            }
            assertTrue(Kit.await { hardKeys(phone) == listOf(0x21) })

            RuntimeEnvironment.getApplication().sendBroadcast(Intent("ecarx.intent.action.ECARX_KEY_RCALL_EVENT"))
            assertTrue(Kit.await { hardKeys(phone) == listOf(0x21, 0x2) })

            // A letter key is not consumed; the sleep gives any stray send time to arrive before
            // the list is checked as unchanged.
            assertFalse(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)))
            Thread.sleep(200)
            assertEquals(listOf(0x21, 0x2), hardKeys(phone))
        }
    }
}
