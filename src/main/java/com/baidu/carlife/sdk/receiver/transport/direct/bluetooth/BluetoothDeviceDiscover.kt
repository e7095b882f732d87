/*
 * Finds a phone over Bluetooth by opening RFCOMM sockets to bonded devices one at a time on a
 * single background thread. It tries devices that already report a connection first. The first
 * socket that connects is wrapped in a BluetoothCommunicator and reported through Callback. If no
 * device connects, a new round runs three seconds later until stopped. Each startScan gives its
 * round its own AtomicBoolean, so a stopped round never sees a later round's flag, and connect and
 * stopScan share the object lock.
 */
package com.baidu.carlife.sdk.receiver.transport.direct.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.transport.communicator.BluetoothCommunicator
import com.baidu.carlife.sdk.internal.transport.communicator.Communicator
import com.baidu.carlife.sdk.util.BluetoothUtils
import com.baidu.carlife.sdk.util.Logger
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 蓝牙设备发现 / 连接工具
 *
 * 逐个尝试与已配对设备建立 RFCOMM 连接，成功后通过 [Callback] 通知。
 */
class BluetoothDeviceDiscover(

    private val context: CarLifeContext,
    private val callback: Callback? = null
) : Communicator.Callbacks {

    /** 内部扫描回调 */
    interface ScanCallback {
        fun onFound(phoneIp: String)
        fun onFinished()
    }

    /**
     * 对外扫描事件回调：连接成功
     */
    interface Callback {
        /**
         * Runs on the scan executor thread, after connectedCommunicator has already been set.
         */
        fun onDeviceConnected(communicator: BluetoothCommunicator)
    }

    /** 扫描状态：每次 startScan 换上新的一个，旧的一轮只看到自己已停止 */
    @Volatile
    private var isScanning = AtomicBoolean(false)

    /** 正在连接的 socket */
    @Volatile
    private var connectingSocket: BluetoothSocket? = null

    /** 已连接的蓝牙通道 */
    private var connectedCommunicator: BluetoothCommunicator? = null

    // 单线程扫描执行器
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 尝试建立 RFCOMM 连接
     */
    @Throws(IOException::class)
    private fun connect(device: BluetoothDevice, isScanning: AtomicBoolean): BluetoothSocket {
        // Every attempt creates a new socket for this fixed service UUID.
        val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        val socket = device.createRfcommSocketToServiceRecord(uuid)

        // stopScan holds this same lock, so it either sees the published socket and closes it, or
        // this check throws before any blocking connect starts.
        synchronized(this) {
            if (!isScanning.get()) {
                // 已停止扫描，不再发起连接
                throw IOException("Scan stopped before connect")
            }
            connectingSocket = socket
        }

        try {
            Logger.d("CarLife_SDK", "【蓝牙扫描】正在连接: ${device.name} ...")
            // Blocks until connected or failed. A stopScan that closes connectingSocket makes this
            // throw IOException, which is how a stop interrupts an attempt.
            socket.connect()
            return socket
        } catch (e: IOException) {
            try {
                // The failed socket is closed so it does not linger, then the error is rethrown so
                // performScan decides whether to try the next device or stop.
                socket.close()
            } catch (ignore: Exception) {
            }
            throw e
        }
    }

    /**
     * 扫描执行
     */
    private fun performScan(isScanning: AtomicBoolean) {
        Logger.d("CarLife_SDK", "【蓝牙扫描】开始新一轮扫描")

        // When Bluetooth is not ready, no device is tried, but the reset and retry below still
        // run.
        var isBtReady = BluetoothUtils.enableBluetooth(context.applicationContext)
        if (!isBtReady) {
            Logger.e("CarLife_SDK", "【蓝牙扫描】蓝牙未开启，扫描结束")
        } else {
            val pairedDevices = BluetoothUtils.getBondedDevices(context.applicationContext)

            if (pairedDevices.isNullOrEmpty()) {
                Logger.d("CarLife_SDK", "【蓝牙扫描】无配对设备")
            } else {
                // 取出处于已连接状态的设备
                val connectedDevices = ArrayList<BluetoothDevice>()
                for (device in pairedDevices) {
                    if (BluetoothUtils.isDeviceConnected(device)) {
                        connectedDevices.add(device)
                    }
                }
                
                // 如果没有已连接的设备，就遍历所有配对设备
                val targetDevices = if (connectedDevices.isNotEmpty()) connectedDevices else pairedDevices

                for (device in targetDevices) {
                    // Checked before each device, so a stop that happens between attempts ends the
                    // loop.
                    if (!isScanning.get()) {
                        Logger.d("CarLife_SDK", "【蓝牙扫描】已停止，退出循环")
                        break
                    }
                    try {
                        val socket = connect(device, isScanning)
                        // 连接成功
                        Logger.d("CarLife_SDK", "【蓝牙扫描】连接成功: ${device.name}")
                        val communicator = BluetoothCommunicator(socket, this)
                        connectedCommunicator = communicator
                        // 执行回调
                        callback?.onDeviceConnected(communicator)
                        // 连接成功后跳出遍历
                        break   
                    } catch (e: IOException) {
                        // After a stop, this IOException is expected because the socket was
                        // closed, so the remaining devices are skipped.
                        if (!isScanning.get()) {
                            Logger.w("CarLife_SDK", "【蓝牙扫描】连接被中断 (${device.name})")
                            break
                        }
                        Logger.e("CarLife_SDK", "【蓝牙扫描】连接失败 (${device.name}): ${e.message}")
                        // 失败：继续尝试下一台
                    }
                }
            }
        }

        // 本轮扫描结束，重置状态
        val scanning = isScanning.getAndSet(false)
        connectingSocket = null
        Logger.d("CarLife_SDK", "【蓝牙扫描】扫描流程结束")

        // 未停止时重新进入扫描状态（已连接时保持它，stopScan 仍会断开通道），
        // 未连接时 3 秒后开始下一轮扫描
        if (scanning && isScanning.compareAndSet(false, true) && connectedCommunicator == null) {
            Logger.d("CarLife_SDK", "【蓝牙扫描】未连接成功，3秒后重试")
            // The sleep holds the single executor thread, so a startScan during these three
            // seconds waits in the queue behind it.
            executor.execute {
                try {
                    Thread.sleep(3000L)
                } catch (ignore: InterruptedException) {
                }
                performScan(isScanning)
            }
        }
    }

    /**
     * 读取 IP 响应数据流
     */
    private fun readIpFromSocket(socket: BluetoothSocket): String {
        return try {
            val inputStream = socket.inputStream
            val buffer = ByteArray(1024)
            val bytesRead = inputStream.read(buffer)
            if (bytesRead > 0) {
                String(buffer, 0, bytesRead, Charsets.UTF_8)
            } else {
                ""
            }
        } catch (e: Exception) {
            Logger.e("CarLife_SDK", "【蓝牙扫描】读取IP失败: ${e.message}")
            ""
        }
    }

    /**
     * Each communicator receives this object at construction. Clearing the reference here keeps
     * stopScan from terminating a finished channel, but it does not restart scanning.
     */
    override fun onTerminated(channel: Int) {
        connectedCommunicator = null
    }

    fun startScan() {
        // Stops the previous round first, so that round's flag reads false and it ends without
        // scheduling a retry.
        stopScan()
        val scanning = AtomicBoolean(true)
        isScanning = scanning
        executor.execute { performScan(scanning) }
    }

    // Takes connect()'s lock, so a stop cannot fall between its scanning check and its socket.
    @Synchronized
    fun stopScan() {
        // Only a call that sees the current flag as true acts, so repeated stops are no-ops.
        if (isScanning.compareAndSet(true, false)) {
            Logger.d("CarLife_SDK", "【蓝牙扫描】收到停止指令，正在中断...")
            try {
                connectingSocket?.close()
            } catch (e: Exception) {
                Logger.e("CarLife_SDK", "【蓝牙扫描】关闭Socket异常: ${e.message}")
            }
            connectingSocket = null
            
            // 断开已连接的 communicator
            connectedCommunicator?.terminate()
            connectedCommunicator = null
        }
    }
}
