package com.baidu.carlife.sdk.util

import android.util.Log

/**
 * The SDK's log: each call joins its parts into one line for android.util.Log; a Throwable part is
 * written with its stack. Lines below [level] (an android.util.Log priority) are dropped.
 */
object Logger {
    @Volatile
    var level = Log.DEBUG

    fun d(tag: String, vararg parts: Any?) = write(Log.DEBUG, tag, parts)

    fun w(tag: String, vararg parts: Any?) = write(Log.WARN, tag, parts)

    fun e(tag: String, vararg parts: Any?) = write(Log.ERROR, tag, parts)

    private fun write(priority: Int, tag: String, parts: Array<out Any?>) {
        if (priority < level) return
        val line = parts.joinToString("") { if (it is Throwable) "\n" + Log.getStackTraceString(it) else it.toString() }
        Log.println(priority, tag, line)
    }
}
