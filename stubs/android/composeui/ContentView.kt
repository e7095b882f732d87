/*
 * Stand-in for Compose's ComposeView (served only as an AAR): a FrameLayout that shows composed
 * content; setContent clears it and runs the content with a composer that adds views to it.
 */
package composeui

import android.content.Context
import android.widget.FrameLayout

import f1.s_2

class ContentView(context: Context) : FrameLayout(context) {
    private var parentContext: Any? = null

    fun setParentCompositionContext(parent: Any?) {
        parentContext = parent
    }

    fun setContent(content: (s_2, Int) -> Any?) {
        removeAllViews()
        content(s_2(this), 0)
    }
}
