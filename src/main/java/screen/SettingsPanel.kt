/*
 * Keeps a settings dialog over the main activity in step with SettingsState. While the pane is
 * attached, follow opens or dismisses the dialog as shown changes, and a dialog closed on its own
 * sets shown back to false. open builds the dialog: the settings form with an about row below it.
 */
package screen

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import androidx.compose.runtime.Composer

import com.baidu.carlifevehicle.fragment.SettingFragment
import com.ixnezo.carlifevehicle.feip.AboutClick
import com.ixnezo.carlifevehicle.feip.AboutTitle
import com.ixnezo.carlifevehicle.feip.AboutTrail
import com.ixnezo.carlifevehicle.feip.PanelSkin
import com.ixnezo.carlifevehicle.feip.PanelWindow

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The settings panel: a dialog on the main activity, shown while SettingsState's shown is true.
 * Its content is the settings form with the about row below it; closing it (back) clears shown.
 */
object SettingsPanel {
    /** Opens and closes the panel with the state while [pane] is attached to the activity's window. */
    fun follow(pane: View) {
        pane.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // A main-thread scope, so the collector can create and dismiss dialogs directly.
            private val scope = MainScope()
            private var job: Job? = null
            private var dialog: Dialog? = null

            override fun onViewAttachedToWindow(v: View) {
                job = scope.launch {
                    // The StateFlow delivers its current value first, so a panel already marked
                    // shown opens on attach.
                    SettingsState.state.collect {
                        if (!it.shown) {
                            // The dismiss listener runs later, after dialog has been cleared, so
                            // closed skips this dismissal.
                            dialog?.dismiss()
                            dialog = null
                        } else if (dialog == null) {
                            dialog = open(pane.context as Activity).apply { setOnDismissListener(::closed) }
                        }
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                job?.cancel()
                // Here dialog is still set when closed runs, so detaching also sets shown to
                // false.
                dialog?.dismiss()
            }

            /** Closed by itself (back): the state follows. */
            private fun closed(closing: DialogInterface) {
                // Only the dismissal of the dialog still held changes the state.
                if (dialog !== closing) return
                dialog = null
                SettingsState.state.value = SettingsState.withShown(SettingsState.state.value, false)
            }
        })
    }

    private fun open(activity: Activity): Dialog {
        // At density 2, the 36 dp top padding becomes 72 px and the 12 dp row padding 24 px.
        val d = activity.resources.displayMetrics.density
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(0xFFFFFFFF.toInt())
        // Room at the top for the skin pill and the drag bar.
        column.setPadding(0, (36 * d).toInt(), 0, 0)
        // The activity's inflater makes BaseFragment's cast of the inflater's context to Activity
        // hold.
        val form = SettingFragment.getInstance().onCreateView(LayoutInflater.from(activity), column, null)
        // Height 0 with weight 1 gives the form the space the about row leaves.
        column.addView(form, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val row = LinearLayout(activity)
        row.gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * d).toInt()
        row.setPadding(pad, pad, pad, pad)
        row.setBackgroundColor(0xFFE8EAF6.toInt())
        val title = LinearLayout(activity)
        title.orientation = LinearLayout.VERTICAL
        // The title and the trail each draw into their own LinearLayout through a Composer; the
        // title takes the remaining width.
        AboutTitle().invoke(Composer(title), 0)
        row.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val trail = LinearLayout(activity)
        trail.gravity = Gravity.CENTER_VERTICAL
        AboutTrail().invoke(Composer(trail), 0)
        row.addView(trail)
        row.setOnClickListener { AboutClick().invoke() }
        column.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val panel = Dialog(activity)
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE)
        panel.setContentView(column)
        panel.show()
        PanelWindow.apply(panel)
        PanelSkin.apply(panel)
        return panel
    }
}
