package app

import com.ixnezo.carlifevehicle.activity.MainActivity

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import phone.PhoneStandIn

/** Job 11: a link that comes up while MainActivity is in the background brings it forward. */
@RunWith(RobolectricTestRunner::class)
class RelaunchTest {
    @Test
    fun theLinkBringsMainActivityForward() {
        val controller = Kit.main()
        controller.pause().stop()
        Kit.idle(4000) // the head unit has been up a while: no launch within 4 s of another (or of boot)
        PhoneStandIn().start().use { phone ->
            Kit.link(phone)
            Thread.sleep(100)
            Kit.idle(1200) // the first try runs 1 s after the link came up, before the retries
            val app = shadowOf(controller.get().application)
            assertTrue(generateSequence { app.nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name })
        }
    }
}
