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
        PhoneStandIn().start().use { phone ->
            Kit.link(phone)
            val app = shadowOf(controller.get().application)
            assertTrue(Kit.await {
                Kit.idle(500)
                generateSequence { app.nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }
            })
        }
    }
}
