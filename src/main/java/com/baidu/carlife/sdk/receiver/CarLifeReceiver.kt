/*
 * Runs one transport at a time, picked by the connect type, and reports link state through
 * attached, which each transport's attach and detach callbacks set and clear. Each attach starts a
 * reader thread that logs every incoming message, tries to decode it and passes the raw message to
 * onMessage. When a read fails, the reader drops the link and terminates that transport. It calls
 * connect() on the same transport again only if it is still the running one. The lock on this
 * instance orders connect, setConnectType, terminate and the reader's failure path.
 */
package com.baidu.carlife.sdk.receiver

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.internal.transport.ProtocolTransport
import com.baidu.carlife.sdk.receiver.transport.direct.DirectProtocolTransport
import com.baidu.carlife.sdk.receiver.transport.hotspot.HotspotProtocolTransport
import com.baidu.carlife.sdk.receiver.transport.usb.UsbProtocolTransport
import com.baidu.carlife.sdk.util.Logger

/**
 * The head unit's side of the link: runs the transport of the chosen connect type (5 hotspot,
 * 9 direct, 2 wired), reads and decodes the phone's messages while a transport is attached and
 * starts looking again once the link breaks.
 */
class CarLifeReceiver internal constructor(
    override val applicationContext: Context,
    val appId: String,
    val appKey: String,
    val features: MutableMap<String, Int>,
    private val configs: Map<String, Any>,
) : CarLifeContext, ProtocolTransport.ConnectionListener {

    /**
     * Read once from features; any value other than 9 or 2 (for example 5 or 7) gives the hotspot
     * transport.
     */
    private var connectionType = features["CONNECT_TYPE"] ?: 5

    /**
     * The transport started by connect(); cleared by terminate() before it stops, which is how the
     * reader tells a deliberate stop from a broken link.
     */
    @Volatile
    private var transport: ProtocolTransport? = null

    /**
     * The transport whose link is up; it can differ from transport, and only a detach from this
     * same object clears it.
     */
    @Volatile
    private var attached: ProtocolTransport? = null

    /** Each decoded message from the phone, after it is logged. */
    @Volatile
    var onMessage: ((CarLifeMessage) -> Unit)? = null

    override val connectionState: Int
        get() = if (attached != null) 1 else 0

    @Suppress("UNCHECKED_CAST")
    override fun <T> getConfig(key: String, default: T): T {
        val value = configs[key] ?: return default
        // The default picks the conversion: with default 0, a stored "42" gives 42, 3.7 gives 3
        // and "abc" gives 0; any other default type returns the stored value cast unchecked.
        return when (default) {
            is Int -> (value as? Number)?.toInt() ?: value.toString().toIntOrNull() ?: default
            is String -> value.toString()
            else -> value
        } as T
    }

    override fun onConnectionPrompt(message: String) {
        Logger.d(TAG, "prompt: ", message)
        // Toasts must be shown on the main thread, so transports may prompt from any thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /** Starts the transport of the current type when none runs. */
    @Synchronized
    fun connect() {
        // A second connect while a transport runs does nothing, even if the connect type changed.
        if (transport != null) return
        val t = when (connectionType) {
            9 -> DirectProtocolTransport(this, this)
            2 -> UsbProtocolTransport(this, this)
            else -> HotspotProtocolTransport(this, this)
        }
        transport = t
        t.connect()
    }

    @Synchronized
    fun setConnectType(type: Int) {
        // Stopping first clears transport, without which connect() would return early and keep the
        // old transport.
        terminate()
        connectionType = type
        connect()
    }

    fun getConnectionType(): Int = connectionType

    fun isConnected(): Boolean = attached != null

    /** Stops the running transport; nothing looks for the phone again until connect(). */
    @Synchronized
    fun terminate() {
        val t = transport ?: return
        // Cleared before t.terminate() so a reader failing during the stop sees transport !== t
        // and does not reconnect.
        transport = null
        t.terminate()
        if (attached === t) attached = null
    }

    fun send(message: CarLifeMessage) {
        // Writes on the caller's thread; throws while no link is attached.
        val t = attached ?: throw IllegalStateException("not connected")
        t.write(message)
    }

    override fun onConnectionAttached(transport: ProtocolTransport) {
        // Set before the reader starts, so its loop condition holds on the first check.
        attached = transport
        Logger.d(TAG, "connection attached: ", transport.javaClass.simpleName)
        Thread({ readLoop(transport) }, "CarLifeReader").start()
    }

    override fun onConnectionDetached(transport: ProtocolTransport) {
        // A late detach from an old transport leaves a newer link alone; the reader of the old one
        // ends at its next loop check or when its read throws.
        if (attached === transport) attached = null
        Logger.d(TAG, "connection detached: ", transport.javaClass.simpleName)
    }

    private fun readLoop(t: ProtocolTransport) {
        try {
            while (attached === t) {
                val message = t.read()
                // A decode failure is logged in place of the decoded value and the loop goes on.
                val decoded = try { message.decode() } catch (e: Exception) { e }
                Logger.d(TAG, "received ", message, ": ", decoded)
                onMessage?.invoke(message)
            }
        } catch (e: Exception) {
            Logger.w(TAG, "read failed: ", e.message)
            synchronized(this) {
                // Another path already dropped this link (terminate or a detach), so there is
                // nothing to restart.
                if (attached !== t) return
                attached = null
                t.terminate()
                // Reconnects only when t is still the running transport; after terminate()
                // transport is null and the receiver stays idle.
                if (transport === t) t.connect()
            }
        }
    }

    companion object {
        private const val TAG = "CarLife_SDK"
    }
}
