/*
 * Builds an explicit intent for MainService from the application context, new on each call.
 */
package support

import android.content.Intent

import com.ixnezo.carlifevehicle.service.MainService

import util.AppInfo

/** The intent that starts MainService. */
class LazyInitializer(private val id: Int) : () -> Intent {
    override fun invoke(): Intent = Intent(AppInfo.context(), MainService::class.java)
}
