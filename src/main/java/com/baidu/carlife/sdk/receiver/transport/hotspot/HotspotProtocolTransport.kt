/*
 * Turns a configured discovery mode into a wireless link to the phone. connect starts a background
 * loop that runs until a connection is reported or the running flag is cleared. Each pass it
 * learns the phone's IP in one of three ways: a scan of a configured address's subnet, Bluetooth
 * discovery, or UDP broadcasts on a fixed port. The IP goes to WirlessConnector, and on success
 * onConnectionAttached signals the link, after which read and write pass straight to that
 * connector. The running flag, the UDP socket and the thread reference are shared between the loop
 * thread and whoever calls terminate.
 */
package com.baidu.carlife.sdk.receiver.transport.hotspot

import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.internal.transport.ProtocolTransport
import com.baidu.carlife.sdk.receiver.transport.wirless.WirlessConnector
import com.baidu.carlife.sdk.util.Logger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance holds at most one loop thread and one UDP socket; connect starts a thread only
 * while wifiConnectThread is null.
 */
class HotspotProtocolTransport(private val carLifeContext: CarLifeContext, connectionListener: ProtocolTransport.ConnectionListener) : ProtocolTransport(carLifeContext, connectionListener) {
    
    companion object {
        /**
         * A longer datagram is cut to this size by DatagramSocket, and only the sender's address
         * is ever read from it.
         */
        private const val RECEIVE_BUFFER_SIZE = 1024

        private const val BROADCAST_WIFI_PORT = 7999

        /**
         * Used as the pause after errors and between scan rounds, as the UDP receive timeout, and
         * times ten (10 seconds) when the manual IP is missing or malformed.
         */
        private const val SCAN_RETRY_DELAY_MS = 1000

    }

    val wirlessConnector = WirlessConnector()
    
    private var socket: DatagramSocket? = null
    private var wifiConnectThread: WifiConnectThread? = null
    /**
     * Set by connect and cleared by terminate or stopConnect; the loop checks it on each pass and
     * exits once it is cleared.
     */
    private val isRunning = AtomicBoolean(false)
    
    private var receiveBuf = ByteArray(RECEIVE_BUFFER_SIZE)
    val ipv4Regex = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$".toRegex()
    
    /**
     * Any nonzero state on the context counts as connecting or connected, which makes the loop
     * stop.
     */
    private fun isConnecting(): Boolean = carLifeContext.connectionState != 0
    
    inner class WifiConnectThread : Thread("WifiConnectThread") {
        private var lastPrompt: String? = null

        override fun run() {
            while (isRunning.get() && !isInterrupted) {
                try {
                    // Once a link exists, stopConnect clears the running flag and halts both
                    // scanners, so the thread ends.
                    if (isConnecting()) {
                        stopConnect()
                        break
                    }
                    
                    // Read on every pass, so a changed setting applies on the next iteration: 1
                    // selects the subnet scan, 2 Bluetooth, and anything else UDP. The scanners
                    // not chosen are stopped first, so at most one runs.
                    val targetIpGet = context.getConfig("CONFIG_TARGET_IP_GET", 0)
                    if (targetIpGet != 1) HotspotLanScanner.stopScan()
                    if (targetIpGet != 2) BluetoothDeviceDiscover.stopScan()

                    when (targetIpGet) {
                        1 -> handleManualIpScan()
                        2 -> handleBluetoothScan()
                        else -> handleUdpListening()
                    }
                } catch (e: Exception) {
                    // A failed pass is logged and followed by a one-second pause, so a repeating
                    // error does not spin the loop.
                    Logger.e("CarLife_SDK", "Loop Error: ${e.message}")
                    try { sleep(SCAN_RETRY_DELAY_MS.toLong()) } catch (_: InterruptedException) { }
                }
            }
        }

        private fun handleManualIpScan() {
            val ipAddress = context.getConfig("CONFIG_TARGET_IP_ADDRESS", "")
            if (ipAddress.isEmpty()) {
                showPrompt("请先设置IP地址")
                sleep(SCAN_RETRY_DELAY_MS * 10L)
                return
            }
            
            if (ipAddress.matches(ipv4Regex)) {
                showPrompt("正在扫描网段 ${ipAddress.substringBeforeLast(".")}.(1-254)")
                // The latch blocks this thread until the scan reports its first found IP or its
                // end; the flag lets only the first of those count it down.
                val latch = CountDownLatch(1)
                val finished = AtomicBoolean(false)
                HotspotLanScanner.startScan(ipAddress, object : HotspotLanScanner.ScanCallback {
                    override fun onFound(ip: String) {
                        showPrompt("扫描到IP: $ip")
                        try {
                            // True means the link is up; stopping the scan then keeps later
                            // onFound calls from starting another connection.
                            if (wirlessConnector.startConnect(ip)) {
                                onConnectionAttached()
                                HotspotLanScanner.stopScan()
                            }
                        } catch (e: Exception) {
                            showPrompt("连接失败")
                        }
                        if (finished.compareAndSet(false, true)) latch.countDown()
                    }
                    override fun onFinished() {
                        if (finished.compareAndSet(false, true)) latch.countDown()
                    }
                })
                latch.await()
            } else {
                showPrompt("IP地址不合法: $ipAddress")
                sleep(SCAN_RETRY_DELAY_MS * 10L)
                return
            }
            // Without a connection, waits one second before the next pass starts a fresh round.
            if (!isConnecting() && isRunning.get()) sleep(SCAN_RETRY_DELAY_MS.toLong())
        }

        private fun handleBluetoothScan() {
            showPrompt("正在请求蓝牙Socket连接")
            val latch = CountDownLatch(1)
            val finished = AtomicBoolean(false)
            BluetoothDeviceDiscover.startScan(context.applicationContext, object : BluetoothDeviceDiscover.ScanCallback {
                override fun onFound(phoneIp: String) {
                    // The Bluetooth peer sends the IP as text, so it is checked against the same
                    // pattern before any connect attempt.
                    if (phoneIp.matches(ipv4Regex)) {
                        showPrompt("收到蓝牙Socket消息: $phoneIp")
                        try {
                            if (wirlessConnector.startConnect(phoneIp)) {
                                onConnectionAttached()
                                BluetoothDeviceDiscover.stopScan()
                            }
                        } catch (e: Exception) {
                            showPrompt("连接失败")
                        }
                    } else {
                        showPrompt("收到蓝牙Socket消息: IP地址不合法")
                    }
                    if (finished.compareAndSet(false, true)) latch.countDown()
                }
                override fun onFinished() { if (finished.compareAndSet(false, true)) latch.countDown() }
            })
            // If interrupted while waiting, the scan is stopped and the interrupt flag is set
            // again.
            try { latch.await() } catch (_: InterruptedException) { BluetoothDeviceDiscover.stopScan(); currentThread().interrupt() }
            if (!isConnecting() && isRunning.get()) sleep(SCAN_RETRY_DELAY_MS.toLong())
        }

        private fun handleUdpListening() {
            // The socket is created on first use and again after a SocketException or terminate
            // has set it to null.
            if (socket == null || socket!!.isClosed) {
                showPrompt("UDP广播监听中")
                // The receive below then wakes each second, so the loop sees a mode change.
                try { socket = DatagramSocket(BROADCAST_WIFI_PORT).apply { soTimeout = SCAN_RETRY_DELAY_MS } } 
                catch (e: Exception) { 
                    Logger.e("CarLife_SDK", "Create Socket Failed: ${e.message}")
                    sleep(SCAN_RETRY_DELAY_MS.toLong())
                    return 
                }
            }
            
            val packet = DatagramPacket(receiveBuf, receiveBuf.size)
            try {
                socket?.receive(packet)
                // The datagram is dropped if a connection appeared or terminate ran during the
                // wait.
                if (isConnecting() || !isRunning.get()) return
                
                // Only the sender's address is used: whoever broadcasts to this port is taken as
                // the phone to connect to.
                val remoteIp = packet.address?.hostAddress
                if (!remoteIp.isNullOrEmpty()) {
                    showPrompt("收到UDP广播: $remoteIp")
                    Logger.d("CarLife_SDK", "收到 UDP 广播: $remoteIp")
                    try { 
                        if (wirlessConnector.startConnect(remoteIp)) {
                            onConnectionAttached()
                        }
                    } catch (e: Exception) {
                        showPrompt("连接失败")
                    }
                }
            } catch (_: SocketTimeoutException) {
                // ignore
            } catch (e: SocketException) {
                // Closing the socket in terminate also lands here; the flag is already cleared
                // then, so nothing is logged or reset. Otherwise the null socket is rebuilt on the
                // next pass.
                if (isRunning.get()) {
                    Logger.w("CarLife_SDK", "Socket exception: ${e.message}")
                    socket = null
                }
            }
        }

        
        /**
         * Runs on the loop thread or on terminate's caller; it does not close the UDP socket.
         */
        fun stopConnect() {
            isRunning.set(false)
            HotspotLanScanner.stopScan()
            BluetoothDeviceDiscover.stopScan()
        }
        
        /**
         * Skips repeats, so passes that run every second do not send the context the same prompt
         * again and again.
         */
        fun showPrompt(msg: String) {
            if (lastPrompt != msg) { carLifeContext.onConnectionPrompt(msg); lastPrompt = msg }
        }
    }
    
    /**
     * Because terminate nulls the thread reference, a later connect starts a new thread.
     */
    override fun connect() {
        Logger.d("CarLife_SDK", "WirlessProtocolTransport connect listener")
        isRunning.set(true)
        if (wifiConnectThread == null) {
            wifiConnectThread = WifiConnectThread().also { it.start() }
        }
    }
    
    override fun terminate() {
        Logger.d("CarLife_SDK", "WirlessProtocolTransport terminate")
        // Clearing the flag first lets the loop and its socket error handler see the shutdown;
        // closing the socket afterwards wakes a blocked receive. The thread is not joined.
        isRunning.set(false)
        wirlessConnector.terminate()
        BluetoothDeviceDiscover.stopScan()
        HotspotLanScanner.stopScan()
        wifiConnectThread?.stopConnect()
        wifiConnectThread = null
        try { socket?.close() } catch (e: Exception) { Logger.e("CarLife_SDK", "Socket close error: ${e.message}") } finally { socket = null }
        onConnectionDetached()
    }
    
    override fun ready() {}
    
    override fun listen() {}
    
    /**
     * Both calls depend on WirlessConnector having connected.
     */
    override fun read(): CarLifeMessage {
        return wirlessConnector.read()
    }
    
    override fun write(message: CarLifeMessage) {
        wirlessConnector.write(message)
    }
}
