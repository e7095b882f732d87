package util

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Toasts, shown on the main thread. */
object Messages {
    /** kind 0 shows a short toast, any other kind a long one. */
    fun show(kind: Int, text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppInfo.context(), text, if (kind == 0) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
        }
    }
}
