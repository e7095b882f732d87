/*
 * Restarts the app: it arms an alarm that relaunches MainActivity half a second later, then kills
 * the current process.
 */
package launcher

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Process
import android.os.SystemClock

import com.ixnezo.carlifevehicle.activity.MainActivity

import util.AppInfo

/** Restarts the app: MainActivity is scheduled to start again shortly and the process ends. */
object AppRestarter {
    @JvmStatic
    fun restart() {
        val context = AppInfo.context()
        val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pending = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarms = context.getSystemService(AlarmManager::class.java)
        // The alarm must be set before the kill, since nothing runs after killProcess.
        // ELAPSED_REALTIME does not wake a sleeping device, so the alarm fires once the device
        // wakes.
        alarms!!.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, pending)
        Process.killProcess(Process.myPid())
    }
}
