package support

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/** One Android permission by name. */
data class Permission(val name: String) {
    /** Whether the app holds it; without checkRuntime it counts as held. */
    fun isGranted(context: Context, checkRuntime: Boolean): Boolean =
        !checkRuntime || ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
}
