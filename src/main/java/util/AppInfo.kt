package util

import android.content.Context
import android.content.pm.PackageInfo

import com.ixnezo.carlifevehicle.application.MainApplication

/** The application and its package info. */
object AppInfo {
    fun context(): Context = MainApplication.instance!!

    /** null when the package manager fails. */
    val packageInfo: Lazy<PackageInfo?> = lazy {
        runCatching { context().packageManager.getPackageInfo(context().packageName, 0) }.getOrNull()
    }
}
