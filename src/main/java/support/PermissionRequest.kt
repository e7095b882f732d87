package support

import android.app.Activity
import android.app.Fragment

/** Asks an activity for the permissions in the list that the app does not hold yet. */
class PermissionRequest(private val activity: Activity) {
    val permissions: MutableList<Permission> = mutableListOf()

    /** The callback gets true when every permission in the list is granted. */
    fun request(callback: (Boolean) -> Unit) {
        val missing = permissions.filter { !it.isGranted(activity, true) }.map { it.name }
        if (missing.isEmpty()) {
            callback(true)
            return
        }
        val fragment = ResultFragment()
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    /** A headless fragment that receives the result. */
    @Suppress("DEPRECATION")
    class ResultFragment : Fragment() {
        var callback: ((Boolean) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            callback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED })
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    private companion object {
        const val TAG = "permission_request"
        const val REQUEST_CODE = 23
    }
}
