package app

import com.ixnezo.carlifevehicle.activity.EmptyActivity
import com.ixnezo.carlifevehicle.service.MainService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import phone.PhoneStandIn

/** Job 2: EmptyActivity starts MainService, says so and finishes; the service starts the link. */
@RunWith(RobolectricTestRunner::class)
class EmptyActivityTest {
    @Test
    fun startsTheServiceAndFinishes() {
        val activity = Robolectric.buildActivity(EmptyActivity::class.java).setup().get()
        Kit.idle()

        assertTrue(MainService::class.java.name in Kit.startedServices())
        assertEquals("CarLife已启动", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // MainService, run as the system would, starts the receiver's transport: the phone links.
        PhoneStandIn().start().use { Kit.link(it) }
    }
}
