/*
 * Sends a non-connectable BLE advertisement that carries a fixed service UUID, with a prefix of
 * the local Bluetooth name as service data in the scan response. startAdvertising runs its config,
 * permission, Bluetooth-state and hardware checks on the caller's thread, then builds and submits
 * the advertisement on an IO coroutine. The stored AdvertiseCallback is the shared handle: start
 * stores it before the system call, and stopAdvertising snapshots it and passes it to the system
 * stop. The failure callback, the exception handlers and the matching stop's cleanup clear it. The
 * optional Callback is notified on success, on failure, when the config disables advertising and
 * when the device lacks BLE advertising support.
 */
package com.baidu.carlife.sdk.receiver.transport.direct.bluetooth

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.ParcelUuid
import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.util.BluetoothUtils
import com.baidu.carlife.sdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID

class BluetoothLeAdvertiser(
    private val context: CarLifeContext,
    private val callback: Callback? = null
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later start and stop
     * calls.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var isAdvertising = false

    /**
     * Non-null from the moment a start is submitted until a failure, an exception or the matching
     * stop's cleanup clears it; the system needs this same object to stop that advertisement.
     */
    private var advertiseCallback: AdvertiseCallback? = null

    /**
     * Looked up anew on every access; when it is null, the start and stop calls below are skipped
     * and no AdvertiseCallback method runs.
     */
    private val bluetoothLeAdvertiser: android.bluetooth.le.BluetoothLeAdvertiser?
        get() = BluetoothUtils.getLeAdvertiser(context.applicationContext)

    fun startAdvertising() {
        // The default is 1, so a missing setting means enabled; only a stored 0 turns advertising
        // off.
        val isEnabled = context.getConfig("CONFIG_WIFI_DIRECT_BLE", 1) != 0
        if (!isEnabled) {
            Logger.e(TAG, "【连接广播】蓝牙广播未开启")
            callback?.isAdvertising()
            return
        }

        if (BluetoothUtils.hasBluetoothPermission(context.applicationContext).not()) {
            Logger.e(TAG, "【连接广播】蓝牙广播权限未授权")
            context.onConnectionPrompt("蓝牙广播权限未授权")
            return
        }

        if (BluetoothUtils.enableBluetooth(context.applicationContext).not()) {
            Logger.e(TAG, "【连接广播】蓝牙未开启")
            context.onConnectionPrompt("蓝牙未开启")
            return
        }

        if (BluetoothUtils.isBleAdvertiserSupported(context.applicationContext).not()) {
            Logger.e(TAG, "【连接广播】该设备不支持BLE广播")
            context.onConnectionPrompt("该设备不支持BLE广播")
            callback?.isAdvertising()
            return
        }

        // The method returns before the advertisement is submitted; the outcome arrives later
        // through the AdvertiseCallback below.
        scope.launch {
            if (advertiseCallback != null) {
                Logger.w(TAG, "【连接广播】检测到遗留的 Callback，正在强制停止旧广播...")
                // This stop runs in its own coroutine, so its cleanup may finish after the new
                // callback is stored below; it then leaves the new callback in place.
                stopAdvertising()
            }
            
            // Low latency and high power favour fast discovery, and a timeout of 0 leaves the
            // advertisement running until it is stopped.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false).setTimeout(0).build()

            // The primary packet holds only the TX power level and the 128-bit UUID; the name goes
            // into the scan response.
            val data = AdvertiseData.Builder()
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(ParcelUuid(BLUETOOTH_LE_UUID)).build()

            val bluetoothName = BluetoothUtils.getBluetoothName(context.applicationContext)
            val nameBytes = bluetoothName.toByteArray(charset = Charsets.UTF_8)
            // The scan response carries at most the first 13 bytes of the UTF-8 name: with the
            // 128-bit UUID and the field's 2-byte header that fills the 31-byte legacy limit. A cut
            // may split a multi-byte character, so the receiver gets a byte prefix, not a whole
            // name. A 20-byte name sends bytes 0..12, a 5-byte name sends all 5.
            val scanResponse = AdvertiseData.Builder()
                .addServiceData(ParcelUuid(BLUETOOTH_LE_UUID), nameBytes.copyOfRange(0, minOf(nameBytes.size, 13)))
                .build()

            // This local name shadows the class's callback property, which is why the listener is
            // reached through this@BluetoothLeAdvertiser.
            val callback = object : AdvertiseCallback() {
                override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                    super.onStartSuccess(settingsInEffect)
                    isAdvertising = true
                    context.onConnectionPrompt("连接广播已启动")
                    this@BluetoothLeAdvertiser.callback?.isAdvertising()
                    Logger.d(TAG, "【连接广播】连接广播已启动: Obj=${this.hashCode()}")
                }

                override fun onStartFailure(errorCode: Int) {
                    super.onStartFailure(errorCode)
                    isAdvertising = false
                    // Clearing the handle here keeps a later start from trying to stop an
                    // advertisement that never began.
                    advertiseCallback = null
                    val reason = when (errorCode) {
                        ADVERTISE_FAILED_DATA_TOO_LARGE -> "数据包过大(Data too large)"
                        ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "广播实例过多(Too many advertisers)"
                        ADVERTISE_FAILED_ALREADY_STARTED -> "已启动(Already started)"
                        ADVERTISE_FAILED_INTERNAL_ERROR -> "内部错误(Internal error)"
                        ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "不支持(Unsupported)"
                        else -> "未知错误($errorCode)"
                    }
                    this@BluetoothLeAdvertiser.callback?.isAdvertising()
                    Logger.e(TAG, "【连接广播】广播启动失败: $reason")
                }
            }

            try {
                Logger.d(TAG, "【连接广播】开始请求 startAdvertising...")
                
                // 先保存回调，再发起系统调用
                this@BluetoothLeAdvertiser.advertiseCallback = callback
                
                bluetoothLeAdvertiser?.startAdvertising(settings, data, scanResponse, callback)
            } catch (e: SecurityException) {
                Logger.e(TAG, "【连接广播】启动异常(权限不足): ${e.message}")
                this@BluetoothLeAdvertiser.advertiseCallback = null
            } catch (e: Exception) {
                Logger.e(TAG, "【连接广播】启动异常(其他): ${e.message}", e)
                this@BluetoothLeAdvertiser.advertiseCallback = null
            }
        }
    }

    fun stopAdvertising() {
        // Without permission it returns at once and leaves the stored callback and the flag
        // unchanged.
        if (BluetoothUtils.hasBluetoothPermission(context.applicationContext).not()) {
            Logger.e(TAG, "【连接广播】停止失败：缺少权限")
            return
        }

        // The snapshot makes the coroutine stop exactly this advertisement, even if a new start
        // replaces the field in the meantime.
        val callbackToStop = advertiseCallback
        if (callbackToStop == null) {
            Logger.d(TAG, "【连接广播】当前无正在进行的广播，无需停止")
            isAdvertising = false
            return
        }

        scope.launch {
            try {
                Logger.d(TAG, "【连接广播】执行 stopAdvertising: Obj=${callbackToStop.hashCode()}")
                bluetoothLeAdvertiser?.stopAdvertising(callbackToStop)
            } catch (e: Exception) {
                Logger.e(TAG, "【连接广播】停止广播异常: ${e.message}")
            } finally {
                // A start made meanwhile has stored its own callback; that one is kept.
                if (advertiseCallback === callbackToStop) {
                    advertiseCallback = null
                    isAdvertising = false
                }
                Logger.d(TAG, "【连接广播】广播已清理完毕")
            }
        }
    }

    /**
     * isAdvertising carries no value: it only signals that a start attempt has ended, so a
     * listener cannot tell success from failure through it.
     */
    interface Callback {
        fun isAdvertising()
    }

    companion object {
        /**
         * The same UUID tags the advertisement and keys the service data in the scan response, so
         * a scanner filtering on it also receives the name prefix.
         */
        private val BLUETOOTH_LE_UUID = UUID.fromString("c62857aa-6ca1-4ac4-8842-3ca71aef6765")
        private const val TAG = "CarLife_SDK"
    }
}
