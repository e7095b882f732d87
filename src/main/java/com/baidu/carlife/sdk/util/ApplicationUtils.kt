/*
 * Resolves the name of the running process, trying the platform API on Android P and later, then a
 * reflective call into ActivityThread, then this pid among the running app processes.
 * isMainProcess compares that name to the package name, so an empty result counts as not main.
 */
package com.baidu.carlife.sdk.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

fun Context.currentProcess(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName()
    }
    try {
        val clazz = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
        val method = clazz.getDeclaredMethod("currentProcessName")
        method.isAccessible = true
        // A null or non-String result falls through to the pid lookup below, as does any thrown
        // error.
        val result = method.invoke(null)
        if (result is String) {
            return result
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    val pid = android.os.Process.myPid()
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    val process = manager?.runningAppProcesses?.find { it.pid == pid }
    return process?.processName ?: ""
}

fun Context.isMainProcess(): Boolean {
    return currentProcess() == packageName
}
