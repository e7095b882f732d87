package app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnezo.carlifevehicle.activity.MainActivity
import com.ixnezo.carlifevehicle.feip.FeipHome
import com.ixnezo.carlifevehicle.service.MainService

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import phone.PhoneStandIn

import java.time.Duration

/** What the app tests share: running the main looper, finding views, waiting on other threads. */
object Kit {
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** MainActivity started and resumed, with the home overlay built on it. */
    fun main(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(300) }

    fun overlay(): ViewGroup? = FeipHome.getRootLayer()

    /** The first view under [root] whose text is [text]. */
    fun byText(root: View?, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) byText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Clicks the view showing [text] (or its clickable parent) and runs what the click posts. */
    fun click(root: View?, text: String) {
        var v: View? = byText(root, text) ?: throw AssertionError("no view shows $text")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        idle(50)
    }

    /** Waits up to [ms] of real time for [check], running the main looper meanwhile. */
    fun await(ms: Long = 5000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            idle(20)
            Thread.sleep(20)
        }
        return check()
    }

    /** The class names of the services started so far. */
    fun startedServices(): List<String> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        return generateSequence { app.nextStartedService }.map { it.component!!.className }.toList()
    }

    /** Runs MainService as the system would, then lets [phone] announce itself until the app shows it linked. */
    fun link(phone: PhoneStandIn) {
        Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 8000
        while (!phone.awaitLinked(200) && System.currentTimeMillis() < end) phone.announce()
        if (!await { FeipHome.feipConn() }) throw AssertionError("the phone stand-in did not link")
    }

    fun decorOf(a: Activity): ViewGroup = a.window.decorView as ViewGroup
}
