/*
 * Runs as a foreground service that shows one ongoing low-importance notification, and returns
 * START_STICKY so the system restarts it after a kill.
 */
package com.ixnezo.carlifevehicle.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.baidu.carlifevehicle.R

import support.Permission

/** Keeps the app's ongoing notification in the foreground. */
class BaseService : Service() {
    companion object {
        /**
         * Showing notifications needs this runtime permission on Android 13 and later; this
         * service does not check it.
         */
        @JvmField
        val postNotificationPermission = Permission(Manifest.permission.POST_NOTIFICATIONS)

        private const val CHANNEL = "carlife_vehicle"
        private const val NOTIFICATION_ID = 1
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel again with the same id does not add a second one, so each start
        // command may repeat this.
        manager!!.createNotificationChannel(NotificationChannel(CHANNEL, "CarLife", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("CarLife")
            .setOngoing(true)
            .build()
        // Must run soon after startForegroundService, which is how BaseServiceLauncher starts it,
        // or the system stops the app.
        startForeground(NOTIFICATION_ID, notification)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
