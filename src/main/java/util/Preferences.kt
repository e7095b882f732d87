/*
 * Reads typed settings from the private file that CustomConfUtil writes.
 */
package util

import android.content.Context
import android.content.SharedPreferences

/** The app's settings store, the same file as CustomConfUtil. */
object Preferences {
    const val FILE = "carlife_vehicle_settings"

    private fun prefs(): SharedPreferences = AppInfo.context().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * The default comes first here, unlike in the other getters.
     */
    fun getInt(default: Int, key: String): Int = prefs().getInt(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)

    /**
     * A stored null falls back to default, so the result is never null.
     */
    fun getString(key: String, default: String): String = prefs().getString(key, default) ?: default
}
