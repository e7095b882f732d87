/*
 * Turns on AccessService by editing the secure accessibility settings, which needs
 * WRITE_SECURE_SETTINGS; without that permission it only logs and returns.
 */
package launcher

import android.Manifest
import android.content.ComponentName
import android.provider.Settings

import com.baidu.carlife.sdk.util.Logger
import com.ixnezo.carlifevehicle.service.AccessService

import support.Permission

import util.AppInfo

/**
 * Adds AccessService to the enabled accessibility services when the app holds
 * WRITE_SECURE_SETTINGS; otherwise the user enables it in the system settings.
 */
object AccessServiceLauncher {
    fun start() {
        val context = AppInfo.context()
        if (!Permission(Manifest.permission.WRITE_SECURE_SETTINGS).isGranted(context, true)) {
            Logger.d("CarLife_Vehicle", "【无障碍】需在系统设置中开启")
            return
        }
        val name = ComponentName(context, AccessService::class.java).flattenToString()
        val resolver = context.contentResolver
        // The setting is a colon-separated list of flattened component names; null is read as
        // empty.
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
        // Returning when the name is already listed keeps repeated calls from adding duplicates.
        if (enabled.split(':').contains(name)) return
        // An empty list takes the name alone, so no leading colon is written.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            if (enabled.isEmpty()) name else "$enabled:$name")
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
    }
}
