package layout

import android.view.ViewGroup

/** Layout params of the activity's content view. */
object ContentLayout {
    val params: ViewGroup.LayoutParams
        get() = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
