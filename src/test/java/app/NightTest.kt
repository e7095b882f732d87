/*
 * Picks a day mode from the overlay's menu and checks what it changes. pick reaches the menu
 * button by its position in the gear's bar, checks the three options and clicks one. Night stores
 * 2 under day_mode, gives the cover a crossfading drawable and shows the one MeteorView. Day hides
 * the MeteorView again.
 */
package app

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ixnezo.carlifevehicle.feip.MeteorView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: the night button's menu, stored; night crossfades the cover and shows the meteors. */
@RunWith(RobolectricTestRunner::class)
class NightTest {
    private fun pick(label: String) {
        // The gear label's grandparent is the button bar, and the menu button is its fourth child,
        // so reordering the bar breaks this lookup.
        val bar = Kit.byText(Kit.overlay(), "⚙")!!.parent.parent as ViewGroup
        bar.getChildAt(3).performClick()
        Kit.idle()
        val menu = Kit.overlay()!!.findViewWithTag<View>("feip_home_popup")
        for (l in listOf("自动", "白天", "夜间")) assertNotNull(Kit.byText(menu, l))
        Kit.click(menu, label)
    }

    @Test
    fun nightAndDay() {
        val activity = Kit.main().get()
        val root = Kit.overlay()!!
        // single fails unless exactly one direct child of the overlay is a MeteorView.
        val meteor = (0 until root.childCount).map { root.getChildAt(it) }.single { it is MeteorView }

        pick("夜间")
        assertEquals(2, activity.getSharedPreferences("feip_extra", Context.MODE_PRIVATE).getInt("day_mode", -1))
        // The cover image is the overlay's first child.
        assertTrue((root.getChildAt(0) as ImageView).drawable is TransitionDrawable)
        assertEquals(View.VISIBLE, meteor.visibility)

        pick("白天")
        assertEquals(View.GONE, meteor.visibility)
    }
}
