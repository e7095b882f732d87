/*
 * Launch-only activity: on creation it sets up the system bars, starts the main service through
 * MainServiceLauncher, shows a "CarLife started" message and closes itself at once, so it never
 * presents any content.
 */
package com.ixnezo.carlifevehicle.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ixnezo.carlifevehicle.service.MainService

import launcher.MainServiceLauncher

import support.LazyInitializer

import systembars.SystemBars

import util.Messages

// 仅用于启动APP
class EmptyActivity : Activity() {
    companion object {
        @JvmField
        val mainServiceIntent = lazy(LazyInitializer(13))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBars.setup(this)

        MainService.INITIAL_STATE
        MainServiceLauncher.start()
        Messages.show(0, "CarLife已启动")

        // Finishing right after the launch leaves nothing of this activity on screen; onNewIntent
        // below only passes to the superclass.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
}
