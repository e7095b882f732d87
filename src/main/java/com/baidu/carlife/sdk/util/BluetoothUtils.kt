/*
 * Wraps the Bluetooth adapter for capability, availability and permission checks, plus a few
 * lookups. Every check obtains the adapter through getAdapter, which prefers the BluetoothManager
 * service and falls back to the default adapter. isBleAdvertiserSupported builds on
 * isBleSupported, and getBondedDevices is gated by isBluetoothAvailable, which in turn requires
 * hasBluetoothPermission. These methods report problems by returning false, null or an empty set
 * rather than by throwing. getBluetoothName runs on the IO dispatcher and bounds its wait for the
 * adapter name.
 */
package com.baidu.carlife.sdk.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * 蓝牙工具类
 * 封装 BluetoothAdapter/BLE 广播，提供权限检查、BLE 支持检测等工具方法。
 */
object BluetoothUtils {
    private const val TAG = "CarLife_SDK"

    /* =========================================================================
     * 核心基础设施 (Infrastructure)
     * ========================================================================= */

    /**
     * 检查设备是否支持 BLE (Bluetooth Low Energy)
     */
    fun isBleSupported(context: Context): Boolean {
        val applicationContext = context.applicationContext
        // 1. 标准检查
        if (applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true
        }

        // 2. 补充检查
        try {
            // When the package manager does not declare the feature, a non-null LE scanner is
            // accepted as support instead. A null adapter, a null scanner or any exception counts
            // as unsupported.
            val adapter = getAdapter(context)
            if (adapter != null && adapter.bluetoothLeScanner != null) {
                Logger.w(TAG, "【蓝牙工具】系统声明不支持BLE，但检测到 Scanner 可用，判定为支持")
                return true
            }
        } catch (e: Exception) {
            Logger.e(TAG, "【蓝牙工具】BLE能力探测失败: ${e.message}")
        }

        Logger.e(TAG, "【蓝牙工具】设备确实不支持 BLE")
        return false
    }

    /**
     * 检查设备是否支持 BLE 广播 (Advertising)
     * 
     * 注意：即使 isMultipleAdvertisementSupported 不为 true，
     * 仍以能否获取到 BluetoothLeAdvertiser 为准
     */
    fun isBleAdvertiserSupported(context: Context): Boolean {
        // 1. 基础检查：如果不支持BLE，一定无广播能力
        if (!isBleSupported(context)) {
            return false
        }

        // The adapter is fetched again because isBleSupported does not return it. No adapter means
        // no advertising.
        val adapter = getAdapter(context)
        if (adapter == null) {
            return false
        }

        // 2. 辅助判断
        if(!adapter.isMultipleAdvertisementSupported) {
            // This branch and the one below both return whether an advertiser object exists. The
            // multiple-advertisement flag therefore does not change the result.
            return adapter.bluetoothLeAdvertiser != null
        }

        // 3. 如果系统声称支持，去实际获取对象来验证
        return adapter.bluetoothLeAdvertiser != null
    }

    /**
     * 检查蓝牙是否可用 (硬件已启用 + 权限已获取)
     */
    fun isBluetoothAvailable(context: Context): Boolean {

        val adapter = getAdapter(context)
        if (adapter == null) {
            // 压根没有蓝牙硬件
            Logger.e(TAG, "【蓝牙工具】设备无蓝牙硬件")
            return false
        }

        // Checked before the isEnabled probe because getBondedDevices needs BLUETOOTH_CONNECT on
        // Android 12 and later.
        if (!hasBluetoothPermission(context)) {
            Logger.e(TAG, "【蓝牙工具】缺少蓝牙权限，视为不可用")
            return false
        }


        if (!adapter.isEnabled) {
            // isEnabled 为 false 时，通过获取配对列表探测蓝牙实际是否可用
            try {
                Logger.w(TAG, "【蓝牙工具】系统报告 isEnabled=false，尝试行为探测...")

                // A non-empty bonded-device set while isEnabled is false is taken as proof the
                // radio is really on; null, empty (what a switched-off adapter returns) or an
                // exception means unavailable.
                if (!adapter.getBondedDevices().isNullOrEmpty()) {
                    // 能拿到非空的配对列表，视为蓝牙实际可用
                    Logger.w(TAG, "【蓝牙工具】探测成功！检测到配对列表引用，蓝牙实际已开启")
                    return true
                }
            } catch (e: Exception) {
                Logger.e(TAG, "【蓝牙工具】探测失败: ${e.message}")
                return false
            }
            return false
        }

        return true
    }

    /**
     * 获取蓝牙适配器
     */
    fun getAdapter(context: Context): BluetoothAdapter? {
        val applicationContext = context.applicationContext
        // Returns null only when both the manager service and the default adapter are absent.
        return (applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
            ?: BluetoothAdapter.getDefaultAdapter()
    }


    /**
     * 开启蓝牙
     *
     * 需要权限:
     * ```xml
     * <uses-permission android:name="android.permission.BLUETOOTH_CONNECT" />
     * ```
     *
     * @return 是否成功发起开启请求 (false 表示无权限或无硬件)
     */
    fun enableBluetooth(context: Context): Boolean {
        // Returns false without touching the adapter when permission or hardware is missing. An
        // adapter that is already enabled returns true without sending a request.
        if (!hasBluetoothPermission(context)) return false
        val adapter = getAdapter(context) ?: return false
        if (!adapter.isEnabled) {
            Logger.d(TAG, "【蓝牙工具】请求开启蓝牙...")
            // The result says whether the turn-on request was accepted, not that the radio is on
            // yet. The state change arrives asynchronously.
            return adapter.enable()
        }
        return true
    }


    /**
     * 获取蓝牙连接状态的可读字符串 (仅用于调试日志)
     */
    fun getBluetoothStateString(state: Int): String {
        // Adapter power states and connection states share this one mapping. Any other value is
        // shown with its raw number.
        return when (state) {
            BluetoothAdapter.STATE_OFF -> "OFF (10)"
            BluetoothAdapter.STATE_TURNING_ON -> "TURNING_ON (11)"
            BluetoothAdapter.STATE_ON -> "ON (12)"
            BluetoothAdapter.STATE_TURNING_OFF -> "TURNING_OFF (13)"
            BluetoothAdapter.STATE_DISCONNECTED -> "DISCONNECTED (0)"
            BluetoothAdapter.STATE_CONNECTING -> "CONNECTING (1)"
            BluetoothAdapter.STATE_CONNECTED -> "CONNECTED (2)"
            BluetoothAdapter.STATE_DISCONNECTING -> "DISCONNECTING (3)"
            else -> "UNKNOWN ($state)"
        }
    }

    /**
     * 通过反射检查设备是否已连接
     */
    fun isDeviceConnected(device: BluetoothDevice): Boolean {
        return try {
            // isConnected is looked up by name at runtime. A missing method, an invocation failure
            // or a null or non-Boolean result all end in the catch and report false.
            val method = device.javaClass.getMethod("isConnected")
            method.invoke(device) as Boolean
        } catch (e: Exception) {
            Logger.e(TAG, "【蓝牙工具】反射检查连接状态失败: ${e.message}")
            false
        }
    }

    /* =========================================================================
     * 权限管理 (Permissions)
     * ========================================================================= */

    /**
     * 检查蓝牙连接权限
     * Android 12+ 需要 BLUETOOTH_CONNECT
     */
    fun hasBluetoothPermission(context: Context): Boolean {
        // Below Android 12, no runtime check is made and the permission is treated as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        }
        return true
    }



    /* =========================================================================
     * 高级获取 (Advanced Getters) - Suspend & Blocking
     * ========================================================================= */

    /**
     * 获取本机蓝牙名称 (Kotlin 协程版本)
     *
     * 获取 adapter.name 时增加 1秒 超时控制，超时或失败时返回系统设备名。
     */
    suspend fun getBluetoothName(context: Context): String {
        // sysName is the fallback value. It is the global device-name setting on API 25 and later,
        // and otherwise the brand and model joined by a space.
        val sysName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(
                context.contentResolver,
                Settings.Global.DEVICE_NAME
            )
        } else {
            Build.BRAND + " " + Build.MODEL
        }
        return withContext(Dispatchers.IO) {
            try {
                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                // Waits at most 1000 ms for the adapter name, read on another thread so a blocked
                // read cannot hold this one; a null name, a timeout or a missing manager all fall
                // back to sysName.
                CompletableFuture.supplyAsync {
                    bluetoothManager?.adapter?.name
                }.get(1000, TimeUnit.MILLISECONDS) ?: sysName
            } catch (e: Exception) {
                // A TimeoutException, an InterruptedException or an ExecutionException wrapping a
                // failed read lands here. On a timeout, the supplier task is not cancelled and may
                // still finish in the background.
                sysName
            }
        }
    }

    /**
     * Returns null when there is no adapter, or when the adapter gives no advertiser, for example
     * while Bluetooth is off.
     */
    fun getLeAdvertiser(context: Context): BluetoothLeAdvertiser? {
        val adapter = getAdapter(context)
        return adapter?.bluetoothLeAdvertiser
    }


    /**
     * 获取已配对的设备列表
     *
     * @return 如果蓝牙不可用或获取失败，返回空集合
     */
    fun getBondedDevices(context: Context): Set<BluetoothDevice> {

        // The availability check covers missing hardware, missing permission and a disabled
        // adapter that has no bonded devices. The query below runs only when those checks pass.
        if (!isBluetoothAvailable(context)) {
            return emptySet()
        }

        return try {
            // A null set from the adapter, or an exception such as a SecurityException, becomes an
            // empty set.
            getAdapter(context)?.bondedDevices ?: emptySet()
        } catch (e: Exception) {
            Logger.e(TAG, "【蓝牙工具】获取配对列表失败: ${e.message}")
            emptySet()
        }
    }
}
