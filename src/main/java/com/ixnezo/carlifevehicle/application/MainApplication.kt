/*
 * Application entry point: outside the :phoenix process it initializes the CarLife receiver SDK
 * from stored preferences, loads optional feature modules through ServiceLoader, launches a
 * startup coroutine and starts the access and base services. Module setup runs only when loading
 * succeeds and no two modules share a name. Every value passed to CarLife.init is read once here,
 * with the defaults given in each Preferences call.
 */
package com.ixnezo.carlifevehicle.application

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log

import com.baidu.carlife.sdk.receiver.CarLife
import com.baidu.carlife.sdk.util.Logger
import com.ixnezo.carlifevehicle.service.AccessService
import com.ixnezo.carlifevehicle.service.BaseService

import core.AppScope
import core.ModuleLambdas
import core.StartupTask

import feature.OptionModule

import kotlinx.coroutines.launch

import launcher.AccessServiceLauncher
import launcher.BaseServiceLauncher

import util.AppInfo
import util.Preferences

import java.util.ServiceLoader

/**
 * 主Application
 */
class MainApplication : Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: MainApplication? = null
    }

    override fun onCreate() {
        super.onCreate()

        // This is assigned before the process check, so instance is set in the :phoenix process
        // too.
        instance = this

        // 在 :phoenix 进程中不做初始化
        val pid = Process.myPid()
        // A null process list is treated as empty, so initialization then goes ahead.
        for (processInfo in (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses ?: listOf()) {
            if (processInfo.pid == pid && processInfo.processName.endsWith(":phoenix")) {
                return
            }
        }

        // Preferences.getInt takes the default first and the key second, while getString takes the
        // key first.
        CarLife.init(
            AppInfo.context(),
            "APP_ID_PLACEHOLDER",
            "APP_KEY_PLACEHOLDER",
            mapOf(
                "USB_MTU" to Preferences.getInt(16384, "USB_MTU"),
                "I_FRAME_INTERVAL" to Preferences.getInt(300, "I_FRAME_INTERVAL"),
                "CONNECT_TYPE" to Preferences.getInt(5, "CONNECT_TYPE"),
                "VOICE_WAKEUP" to Preferences.getInt(1, "VOICE_WAKEUP"),
                "VOICE_MIC" to Preferences.getInt(1, "VOICE_MIC"),
                "AUDIO_TRANSMISSION_MODE" to Preferences.getInt(0, "AUDIO_TRANSMISSION_MODE"),
                "BLUETOOTH_AUTO_PAIR" to Preferences.getInt(1, "BLUETOOTH_AUTO_PAIR"),
                "AAC_SUPPORT" to Preferences.getInt(0, "AAC_SUPPORT"),
                "MUSIC_HUD" to Preferences.getInt(0, "MUSIC_HUD"),
            ),
            mapOf(
                "CONFIG_LOG_LEVEL" to (if (Preferences.getBoolean("TEST_LOGS_SAVE", true)) Log.DEBUG else Log.ERROR),
                "CONFIG_CONNECT_TIMEOUT" to Preferences.getInt(10, "CONFIG_CONNECT_TIMEOUT"),
                "CONFIG_TARGET_IP_GET" to Preferences.getInt(0, "CONFIG_TARGET_IP_GET"),
                "CONFIG_TARGET_IP_ADDRESS" to Preferences.getString("CONFIG_TARGET_IP_ADDRESS", ""),
                "CONFIG_WIFI_DIRECT_BLE" to Preferences.getInt(1, "CONFIG_WIFI_DIRECT_BLE"),
                "CONFIG_WIFI_DIRECT_NAME" to Preferences.getString("CONFIG_WIFI_DIRECT_NAME", ""),
                "CONFIG_WIFI_DIRECT_GROUP" to Preferences.getInt(0, "CONFIG_WIFI_DIRECT_GROUP"),
            ),
        )
        // Falls back to "未知版本" when no package info is available.
        Logger.d("CarLife_Vehicle", "【初始配置】初始化: v${AppInfo.packageInfo.value?.versionName ?: "未知版本"}")

        // 加载模块
        val modules: List<OptionModule> = runCatching {
            // runCatching wraps the whole pipeline, including the lazy iteration, so any failure
            // while loading, filtering or removing duplicates yields an empty list and no module
            // is set up; distinctBy keeps the first module for each key.
            ServiceLoader.load(OptionModule::class.java)
                .asSequence()
                .filter(ModuleLambdas(4))
                .distinctBy(ModuleLambdas.moduleKey)
                .toList()
        }.getOrElse {
            Logger.e("OptionLoader", "模块加载失败: ${it.message}")
            emptyList()
        }

        // name 重复时不初始化任何模块
        val duplicate = modules.groupBy { it.name }.filter { it.value.size > 1 }.entries.firstOrNull()
        val enabledModules = if (duplicate != null) {
            Logger.e(
                "CarLife_Vehicle",
                "${OptionModule::class.simpleName} 中 name 重复：'${duplicate.key}'，模块：" +
                    duplicate.value.joinToString(transform = ModuleLambdas.moduleLabel)
            )
            emptyList()
        } else {
            modules
        }
        // Modules are set up in ServiceLoader order.
        for (module in enabledModules) {
            module.setup()
        }

        // launch returns at once, so the services below start without waiting for StartupTask.
        AppScope.scope.launch(block = StartupTask(2, null))

        AccessService.enabledState
        AccessServiceLauncher.start()
        BaseService.postNotificationPermission
        BaseServiceLauncher.start()
    }
}
