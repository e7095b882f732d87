/*
 * Passes the application context from AppInfo to FeipBoot.start.
 */
package launcher

import com.ixnezo.carlifevehicle.feip.FeipBoot

import util.AppInfo

/** Starts MainService. */
object MainServiceLauncher {
    fun start() {
        FeipBoot.start(AppInfo.context())
    }
}
