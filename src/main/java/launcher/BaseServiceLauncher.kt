/*
 * Starts BaseService as a foreground service, which obliges it to call startForeground soon after
 * starting.
 */
package launcher

import android.content.Intent

import com.ixnezo.carlifevehicle.service.BaseService

import util.AppInfo

/** Starts BaseService in the foreground. */
object BaseServiceLauncher {
    fun start() {
        val context = AppInfo.context()
        context.startForegroundService(Intent(context, BaseService::class.java))
    }
}
