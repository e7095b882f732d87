package com.ixnezo.carlifevehicle.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.baidu.carlife.sdk.receiver.CarLife

/** Starts the receiver's transport, so that the head unit looks for the phone. */
class MainService : Service() {
    companion object {
        /** The idle state; reading it only loads the class. */
        @JvmField
        val INITIAL_STATE = 0
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        CarLife.receiver().connect()
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
