/*
 * Publishes in a shared flow whether the system has bound this accessibility service; the service
 * reacts to no events.
 */
package com.ixnezo.carlifevehicle.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

import kotlinx.coroutines.flow.MutableStateFlow

/** The app's accessibility service; enabledState tells whether the system has bound it. */
class AccessService : AccessibilityService() {
    companion object {
        /**
         * One flow shared by every instance. It starts false, so readers see false until the
         * system connects the service.
         */
        @JvmField
        val enabledState = MutableStateFlow(false)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        enabledState.value = true
    }

    override fun onUnbind(intent: Intent?): Boolean {
        enabledState.value = false
        return super.onUnbind(intent)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
