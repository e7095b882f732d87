/*
 * Stand-in for the phone: the phone-side peer of the link, on this machine's loopback. A TCP
 * server on 127.0.0.1:7240 that accepts the head unit, reads and writes framed messages through
 * the project's own CarLifeMessage and records what it receives; it announces itself by one UDP
 * datagram to 127.0.0.1:7999, as a phone on the car's hotspot does. Used by tests and the start.
 */
package phone

import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

class PhoneStandIn : AutoCloseable {
    private val server = ServerSocket()
    private val links = CopyOnWriteArrayList<Socket>()
    private val messages = CopyOnWriteArrayList<CarLifeMessage>()

    /** What the head unit has sent, oldest first. */
    val received: List<CarLifeMessage> get() = messages.toList()

    fun start(): PhoneStandIn {
        server.reuseAddress = true
        server.bind(InetSocketAddress(LOOPBACK, PORT))
        Thread({
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                links.add(socket)
                Thread({ readFrom(socket) }, "PhoneStandInReader").apply { isDaemon = true }.start()
            }
        }, "PhoneStandInAccept").apply { isDaemon = true }.start()
        return this
    }

    private fun readFrom(socket: Socket) {
        try {
            val input = socket.getInputStream()
            while (true) messages.add(CarLifeMessage.readFrom(input))
        } catch (e: IOException) {
            links.remove(socket)
            try { socket.close() } catch (_: IOException) { }
        }
    }

    /** Tells the head unit where the phone is, as one UDP datagram to its broadcast port. */
    fun announce() {
        DatagramSocket().use {
            val data = "carlife".toByteArray()
            it.send(DatagramPacket(data, data.size, LOOPBACK, ANNOUNCE_PORT))
        }
    }

    /** True once a head unit holds a connection open, within [timeoutMs]. */
    fun awaitLinked(timeoutMs: Long): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (links.isNotEmpty()) return true
            Thread.sleep(20)
        }
        return links.isNotEmpty()
    }

    /** Writes [message] to the newest connection. */
    fun send(message: CarLifeMessage) {
        val socket = links.lastOrNull() ?: throw IOException("no head unit connected")
        message.writeTo(socket.getOutputStream())
    }

    /** Closes every connection, as a phone that goes away. */
    fun dropLink() {
        for (socket in links) try { socket.close() } catch (_: IOException) { }
        links.clear()
    }

    override fun close() {
        dropLink()
        server.close()
    }

    companion object {
        const val PORT = 7240
        const val ANNOUNCE_PORT = 7999
        val LOOPBACK: InetAddress = InetAddress.getByName("127.0.0.1")
    }
}
