/*
 * Holds at most one TCP socket to the phone, opened with a timeout and no Nagle delay. read and
 * write frame CarLifeMessages on that socket.
 */
package com.baidu.carlife.sdk.receiver.transport.wirless

import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** The TCP link to the phone on port 7240. */
class WirlessConnector {
    @Volatile
    private var socket: Socket? = null

    /** Connects to [ip]; returns true once linked and throws when the phone cannot be reached. */
    fun startConnect(ip: String): Boolean {
        // The new socket is connected before the old one is closed, so a failed attempt leaves an
        // existing link in place.
        val s = Socket()
        try {
            s.connect(InetSocketAddress(ip, PORT), CONNECT_TIMEOUT_MS)
            s.tcpNoDelay = true
        } catch (e: IOException) {
            s.close()
            throw e
        }
        terminate()
        socket = s
        return true
    }

    /**
     * Blocks until a whole frame has arrived.
     */
    fun read(): CarLifeMessage = CarLifeMessage.readFrom(linked().getInputStream())

    fun write(message: CarLifeMessage) {
        val s = linked()
        // Locking on the socket keeps frames from concurrent writers whole.
        synchronized(s) { message.writeTo(s.getOutputStream()) }
    }

    fun terminate() {
        // Close errors are dropped; the link counts as gone either way.
        try { socket?.close() } catch (_: IOException) { }
        socket = null
    }

    private fun linked(): Socket = socket ?: throw IOException("not connected")

    companion object {
        const val PORT = 7240
        private const val CONNECT_TIMEOUT_MS = 3000
    }
}
