/*
 * Hosts the main Compose screen and routes input through the app's handlers. onCreate sets up the
 * system bars, asks for the notification permission when it is missing, starts the main service
 * and installs MainScreen.content in a ComposeView. Touch events pass through FeipHome, and key
 * events are checked against KeyDispatcher bindings before normal dispatch. onStart and onStop
 * publish the started instance and a foreground flag in the companion for other code to read.
 * Stored display settings are applied on focus changes or through fullScreen.
 */
package com.ixnezo.carlifevehicle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.savedstate.ViewTreeSavedStateRegistryOwner

import callback.PermissionCallback

import com.baidu.carlife.sdk.util.Logger
import com.baidu.carlifevehicle.R
import com.ixnezo.carlifevehicle.feip.ExtraUi
import com.ixnezo.carlifevehicle.feip.FeipHome
import com.ixnezo.carlifevehicle.service.BaseService
import com.ixnezo.carlifevehicle.service.MainService

import core.KeyAction
import core.KeyDispatcher

import display.DisplaySettings
import display.DisplaySettingsApplier

import kotlinx.coroutines.flow.MutableStateFlow

import launcher.MainServiceLauncher

import layout.ContentLayout

import screen.MainScreen

import support.PermissionRequest

import systembars.SystemBars

import util.AppInfo

class MainActivity : Activity() {
    companion object {
        @JvmField
        val foregroundState = MutableStateFlow(false)

        /**
         * Non-null only between onStart and onStop, when it holds the started activity.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: MainActivity? = null
    }

    //region Activity事件
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBars.setup(this)

        // A request is made only when the permission is not yet granted; PermissionCallback
        // handles the result.
        val permission = BaseService.postNotificationPermission
        if (!permission.isGranted(AppInfo.context(), true)) {
            val request = PermissionRequest(this)
            // 确保该权限只出现一次且位于列表末尾
            val permissions = request.permissions
            permissions.remove(permission)
            permissions.add(permission)
            request.request(PermissionCallback(23))
        }

        MainService.INITIAL_STATE
        MainServiceLauncher.start()

        // These params are used only when a new view has to be set.
        val layoutParams = ContentLayout.params
        val previousView = window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // A ComposeView already at the content root is reused with fresh content. Any other view,
        // or none, leads to a new view being created and set.
        var composeView = previousView as? ComposeView
        if (composeView != null) {
            // A null parent context makes the view take its composition context from its window
            // rather than from an enclosing composition.
            composeView.setParentCompositionContext(null)
            composeView.setContent(MainScreen.content)
        } else {
            // 新建视图，并为 decorView 补上缺失的 ViewTree 所有者
            composeView = ComposeView(this)
            composeView.setParentCompositionContext(null)
            composeView.setContent(MainScreen.content)
            // ComposeView looks up lifecycle, view-model store and saved-state owners on the view
            // tree; each is set on decorView only when absent, so owners already present are kept.
            window.decorView.let {
                if (ViewTreeLifecycleOwner.get(it) == null) {
                    ViewTreeLifecycleOwner.set(it, this)
                }
                if (ViewTreeViewModelStoreOwner.get(it) == null) {
                    it.setTag(R.id.view_tree_view_model_store_owner, this)
                }
                if (ViewTreeSavedStateRegistryOwner.get(it) == null) {
                    it.setTag(R.id.view_tree_saved_state_registry_owner, this)
                }
            }
            setContentView(composeView, layoutParams)
        }
        // Runs on every onCreate, after the content is in place.
        ExtraUi.showDisclaimer(this)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // FeipHome sees every touch first; its return value is ignored, so the event always
        // continues to normal dispatch.
        FeipHome.onMotion(this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        var result = false
        if (KeyDispatcher.isMapped(keyCode, false)) {
            val binding2 = KeyDispatcher.binding(keyCode, 2)
            val binding1 = KeyDispatcher.binding(keyCode, 1)
            val binding0 = KeyDispatcher.binding(keyCode, 0)
            // The event counts as consumed if any binding at levels 2, 1 or 0 consumes it; for
            // example, a key whose only binding is at level 0 and consumes gives true, so super is
            // skipped.
            result = (binding2 != null && binding2.consumes) ||
                (binding1 != null && binding1.consumes) ||
                (binding0 != null && binding0.consumes)
            // Every mapped key is dispatched whether or not it is consumed; unmapped keys go only
            // to super.
            KeyDispatcher.dispatch(event, KeyAction(keyCode, 0))
        }

        return result || super.dispatchKeyEvent(event)
    }

    override fun onStart() {
        super.onStart()

        instance = this
        foregroundState.value = true

        Logger.d("CarLife_Vehicle", "【主要活动】应用前台")
    }

    override fun onStop() {
        super.onStop()

        instance = null
        foregroundState.value = false

        Logger.d("CarLife_Vehicle", "【主要活动】应用后台")
    }

    /** Re-reads the stored display mode (TOOLBAR_SET) and applies it to the window. */
    fun fullScreen() {
        // Loading must come first so that state.value holds the stored mode when it is applied.
        DisplaySettings.load()
        DisplaySettingsApplier.apply(this, DisplaySettings.state.value)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val config = DisplaySettings.state.value
        // With hidden system bars, the flags are written on every focus change, gained or lost;
        // otherwise the settings are reapplied only when focus is gained.
        if (config.hideSystemBars) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = 2062
        } else if (hasFocus) {
            DisplaySettingsApplier.apply(this, DisplaySettings.state.value)
        }
    }
    //endregion
}
