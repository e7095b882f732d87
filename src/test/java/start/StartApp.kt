/*
 * Boots the app once under Robolectric with a PhoneStandIn on loopback, then prints the toast,
 * screen text, dialog text and link state instead of asserting anything. The main looper is
 * advanced by hand with run. After each activity starts, the services the app started are
 * collected and driven through create and startCommand. A loop then keeps announcing until
 * FeipHome.feipConn() turns true or ten seconds pass.
 */
package start

import android.app.Service
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.baidu.carlife.sdk.receiver.CarLife
import com.ixnezo.carlifevehicle.activity.EmptyActivity
import com.ixnezo.carlifevehicle.activity.MainActivity
import com.ixnezo.carlifevehicle.feip.FeipHome

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import phone.PhoneStandIn

import java.time.Duration

/**
 * The start (README): boots the app under Robolectric with the phone stand-in on loopback, starts EmptyActivity and
 * MainActivity, runs the started services as the system would, and prints what is on screen and the link state.
 * Not part of the test run; started by `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun runStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedService takes each intent off the queue as it is read, so the sequence ends
        // once none is left, including services started while earlier ones run.
        generateSequence { app.nextStartedService }.forEach {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(it.component!!.className) as Class<Service>
            // Each service is started with flags 0 and start id 1.
            Robolectric.buildService(type, it).create().startCommand(0, 1)
        }
    }

    /**
     * Collects the text of shown TextViews depth first, turning newlines into spaces and dropping
     * blank texts; hidden or missing views give nothing.
     */
    private fun texts(v: View?): List<String> = when {
        v == null || !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString().replace("\n", " ")).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        PhoneStandIn().start().use { phone ->
            Robolectric.buildActivity(EmptyActivity::class.java).setup()
            run(100)
            println("[start] toast: ${ShadowToast.getTextOfLatestToast()}")
            runStartedServices()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            runStartedServices()
            run(1500)
            println("[start] on screen: ${texts(main.window.decorView)}")
            println("[start] dialog: ${texts(ShadowDialog.getLatestDialog()?.window?.decorView)}")

            val end = System.currentTimeMillis() + 10000
            while (!FeipHome.feipConn() && System.currentTimeMillis() < end) {
                // Announces only when the phone has not linked within 100 ms, so a phone that is
                // already linked is left alone.
                if (!phone.awaitLinked(100)) phone.announce()
                run(100)
            }
            // The extra time lets work posted after the link run before the state is printed.
            run(1500)
            val receiver = CarLife.receiver()
            println("[start] link: connected=${receiver.isConnected()} type=${receiver.getConnectionType()} " +
                "phone linked=${phone.awaitLinked(0)} overlay shown=${FeipHome.getRootLayer() != null}")
        }
    }
}
