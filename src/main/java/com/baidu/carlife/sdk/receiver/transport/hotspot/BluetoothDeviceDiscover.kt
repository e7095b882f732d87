/*
 * Finds a bonded phone over Bluetooth and reads the phone's IP address from an RFCOMM connection.
 * startScan stops any earlier round, installs a fresh scanning flag and queues performScan on a
 * single background thread. performScan picks the target devices and tries connect on each in
 * turn. It reads the IP from the first socket that connects and reports it through ScanCallback.
 * stopScan clears the flag and closes the socket being connected, so a blocked connect fails;
 * connect and stopScan share the object's lock.
 */
package com.baidu.carlife.sdk.receiver.transport.hotspot

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context

import com.baidu.carlife.sdk.util.BluetoothUtils
import com.baidu.carlife.sdk.util.Logger

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 发现蓝牙设备并连接获取手机ip
 */
object BluetoothDeviceDiscover {

    /**
     * The RFCOMM socket connects to the service record registered under this UUID on the phone.
     */
    private const val BT_SERVER_UUID = "f3a2c7b1-9d4e-4c8a-8b6f-2e7d9c5a1b42"
    /**
     * With one thread, a new round's performScan starts only after the previous round returns.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 每次 startScan 换上新的一个，旧的一轮只看到自己已停止，也清不掉新一轮的标志
    @Volatile
    private var isScanning = AtomicBoolean(false)

    // 当前正在连接的 socket，以支持随时强制关闭
    @Volatile
    private var connectingSocket: BluetoothSocket? = null


    /**
     * onFound receives the text read from the phone, and only when it is non-empty. onFinished
     * marks the end of a round.
     */
    interface ScanCallback {
        fun onFound(phoneIp: String)
        fun onFinished()
    }

    /**
     * 核心连接逻辑
     */
    private fun connect(device: BluetoothDevice, isScanning: AtomicBoolean): BluetoothSocket {
        val tmpSocket =
            device.createRfcommSocketToServiceRecord(
                UUID.fromString(BT_SERVER_UUID)
            )

        // This block uses the same monitor as the @Synchronized stopScan. Either the stop comes
        // first and this throws, or the socket is published first and stopScan can close it.
        synchronized(this) {
            if (!isScanning.get()) {
                throw IOException("Scan stopped before connect")
            }
            connectingSocket = tmpSocket
        }

        try {
            // 尝试连接（阻塞）
            Logger.d("CarLife_SDK", "【蓝牙扫描】正在连接: ${device.name} ...")
            // This call blocks until the socket connects or until stopScan closes tmpSocket, which
            // makes it throw IOException.
            tmpSocket.connect()
            return tmpSocket
        } catch (e: IOException) {
            try {
                tmpSocket.close()
            } catch (ignore: Exception) {
            }
            throw e
        }
    }


    private fun performScan(context: Context, callback: ScanCallback, isScanning: AtomicBoolean) {
        Logger.d("CarLife_SDK", "【蓝牙扫描】开始新一轮扫描")

        if (!BluetoothUtils.enableBluetooth(context)) {
            Logger.e("CarLife_SDK", "【蓝牙扫描】蓝牙未开启，扫描结束")
            callback.onFinished()
            isScanning.set(false)
            return
        }

        // 获取配对过的设备
        val bondedDevices = BluetoothUtils.getBondedDevices(context)

        if (bondedDevices.isEmpty()) {
            Logger.d("CarLife_SDK", "【蓝牙扫描】无配对设备")
            callback.onFinished()
            isScanning.set(false)
            return
        }

        val connectedDevices = bondedDevices.filter { device ->
            BluetoothUtils.isDeviceConnected(device)
        }
        // Example: with three bonded devices and one currently connected, only that one is tried.
        // With none connected, all three are tried in order.
        val targetDevices = if (connectedDevices.isEmpty()) {
            bondedDevices
        } else {
            connectedDevices
        }

        // 遍历处理设备
        for (device in targetDevices) {
            // The flag is checked before each device, so a stop between attempts skips the
            // remaining devices.
            if (!isScanning.get()) {
                Logger.d("CarLife_SDK", "【蓝牙扫描】已停止，退出循环")
                break
            }
            try {
                val socket = connect(device, isScanning)
                Logger.d("CarLife_SDK", "【蓝牙扫描】连接成功: ${device.name}")
                val ip = readIpFromSocket(socket)
                if (ip.isNotEmpty()) {
                    callback.onFound(ip)
                }
                try {
                    socket.close()
                } catch (e: Exception) {
                }

                // The round ends after the first socket that connects, even if the read returned
                // nothing.
                break
            } catch (e: IOException) {
                // 检查失败原因是否为“停止”导致的，如果是，则直接退出循环
                if (!isScanning.get()) {
                    Logger.w("CarLife_SDK", "【蓝牙扫描】连接被中断 (${device.name})")
                    break
                }

                // 如果不是用户主动停止的，那就是真的连接失败
                Logger.e("CarLife_SDK", "【蓝牙扫描】连接失败 (${device.name}): ${e.message}")
            }
        }

        isScanning.set(false)
        connectingSocket = null // 清理引用
        Logger.d("CarLife_SDK", "【蓝牙扫描】扫描流程结束")
        callback.onFinished()
    }


    /**
     * Takes a single read of at most 1024 bytes and decodes it as UTF-8. It returns an empty
     * string when no bytes arrive or the read throws.
     */
    private fun readIpFromSocket(socket: BluetoothSocket): String {
        try {
            val bt = socket.inputStream
            val buffer = ByteArray(1024)
            val n = bt.read(buffer)
            if (n > 0) {
                return String(buffer, 0, n, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            Logger.e("CarLife_SDK", "【蓝牙扫描】读取IP失败: ${e.message}")
        }
        return ""
    }


    fun startScan(context: Context, callback: ScanCallback) {
        // Ends the previous round first, so its flag is false before the new one is installed.
        stopScan()

        // This object is passed straight to performScan, so the round keeps reading its own flag
        // rather than the field.
        val scanning = AtomicBoolean(true)
        isScanning = scanning
        executor.execute { performScan(context, callback, scanning) }
    }

    // Takes connect()'s lock, so a stop cannot fall between its scanning check and its socket.
    @Synchronized
    fun stopScan() {
        // compareAndSet makes a repeated stop, or a stop after the round has already ended, do
        // nothing.
        if (isScanning.compareAndSet(true, false)) {
            Logger.d("CarLife_SDK", "【蓝牙扫描】收到停止指令，正在中断...")

            // 主动关闭当前连接的 Socket
            // 这会让正在阻塞的 connect() 立即抛出 IOException
            try {
                connectingSocket?.close()
            } catch (e: Exception) {
                Logger.e("CarLife_SDK", "【蓝牙扫描】关闭Socket异常: ${e.message}")
            }
            connectingSocket = null
        }
    }
}
