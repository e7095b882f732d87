/*
 * Scans the subnet of a seed IPv4 address for a host that accepts TCP connections on the wireless
 * connector port, probing suffixes 1 to 254 nearest-first. startScan cancels any earlier scan,
 * then starts one coroutine on the IO dispatcher that runs an async probe per suffix, with at most
 * 64 connects at once. The shared isFound flag lets one successful probe report and cancel the
 * rest. onFinished is called only when nothing was found.
 */
package com.baidu.carlife.sdk.receiver.transport.hotspot

import com.baidu.carlife.sdk.receiver.transport.wirless.WirlessConnector
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 局域网快速扫描工具
 * 1. 智能排序：优先扫描种子IP附近的地址，范围 [1, 254]。
 * 2. 熔断机制：发现便停。
 */
object HotspotLanScanner {
    private const val TARGET_PORT = WirlessConnector.PORT  //目标端口
    /**
     * Connect timeout in milliseconds. If every host times out, 254 probes at 64 at a time take
     * about four rounds, roughly 800 ms.
     */
    private const val SCAN_TIMEOUT = 200
    private const val MAX_CONCURRENCY = 64 //最大并发量

    interface ScanCallback {
        fun onFound(ip: String)
        fun onFinished()
    }

    private var scanJob: Job? = null
    private val isFound = AtomicBoolean(false)

    /**
     * 开始扫描
     * @param seedIp 种子IP (用于确定网段)
     */
    fun startScan(seedIp: String?, callback: ScanCallback) {
        stopScan()

        if (seedIp.isNullOrEmpty()) {
            callback.onFinished()
            return
        }

        // 1. 确定网段前缀 (例如 "192.168.49.")
        val lastDotIndex = seedIp.lastIndexOf('.')
        if (lastDotIndex == -1) {
            callback.onFinished()
            return
        }
        // A seed ending in .10 gives targets 10, 9, 11, 8, 12 and so on, because the stable sort
        // keeps ties in ascending order. If the suffix is not a number, the centre falls back to
        // 1.
        val prefix = seedIp.substring(0, lastDotIndex + 1)

        // 2. 智能排序
        // 把 seedIp 作为中心点，计算 1-254 每个数字离中心点有多远
        // 距离近的排前面
        val seedSuffix = try { seedIp.substring(lastDotIndex + 1).toInt() } catch (e: Exception) { 1 }
        
        // 生成 1..254 的列表并按距离排序
        val sortedTargets = (1..254).sortedBy { abs(it - seedSuffix) }

        isFound.set(false)
        
        // 3. 开启协程调度
        // ATOMIC: a stop before the scan is dispatched still runs it to its finally and onFinished.
        scanJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.ATOMIC) {
            val semaphore = Semaphore(MAX_CONCURRENCY)
            val jobs = sortedTargets.map { suffix ->
                async {
                    // Probes that are already waiting for a permit still do this check, so once a
                    // host is found they skip their connect.
                    if (isFound.get() || !isActive) return@async

                    val fullIp = prefix + suffix
                    
                    semaphore.withPermit {
                        if (checkPortOpen(fullIp)) {
                            // 原子操作：只允许第一个找到的线程触发 onFound
                            if (isFound.compareAndSet(false, true)) {
                                try { callback.onFound(fullIp) } catch (e: Exception) { e.printStackTrace() }
                                // 发现后立即结束所有协程
                                this@launch.cancel() 
                            }
                        }
                    }
                }
            }
            // After a find, the cancel makes awaitAll throw, and the exception is swallowed here.
            // A stopScan before any find still reaches onFinished.
            try {
                // 等待所有任务完成（或被取消）
                jobs.awaitAll()
            } catch (e: CancellationException) {
            } finally {
                // 结束时如果没找到
                if (!isFound.get()) {
                    try { callback.onFinished() } catch (e: Exception) { e.printStackTrace() }
                }
            }
        }
    }

    fun stopScan() {
        // 取消扫描协程
        scanJob?.cancel()
        scanJob = null
    }

    /**
     * Any failure to connect, whether refused, unreachable or timed out, returns false, and the
     * socket is always closed.
     */
    private fun checkPortOpen(ip: String): Boolean {
        var socket: Socket? = null
        return try {
            socket = Socket()
            socket.connect(InetSocketAddress(ip, TARGET_PORT), SCAN_TIMEOUT)
            true
        } catch (e: Exception) {
            false
        } finally {
            try { socket?.close() } catch (_: Exception) {}
        }
    }
}
