/*
 * Stand-in for Compose's ComposeView (served only as an AAR): a FrameLayout that shows composed
 * content; setContent clears it and runs the content with a composer that adds views to it.
 */
package androidx.compose.ui.platform

import android.content.Context
import android.widget.FrameLayout

import androidx.compose.runtime.Composer

class ComposeView(context: Context) : FrameLayout(context) {
    private var parentContext: Any? = null

    fun setParentCompositionContext(parent: Any?) {
        parentContext = parent
    }

    fun setContent(content: (Composer, Int) -> Any?) {
        removeAllViews()
        content(Composer(this), 0)
    }
}
