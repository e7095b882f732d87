/*
 * Links the head unit to a phone over USB by polling UsbManager on a watcher thread. The watcher
 * requests permission once per device and switches permitted devices into accessory mode. It opens
 * the first device that already reports accessory ids and, while a link is up, only checks that
 * the device is still present. The opened link sits in an AtomicReference. read() consumes it
 * through a stream built on UsbRequest, write() sends bulk transfers, and whichever of a read
 * failure, a vanished device or terminate() takes the link releases it. The instance lock orders
 * terminate() against the watcher's final step of setting a new link.
 */
package com.baidu.carlife.sdk.receiver.transport.usb

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.internal.transport.ProtocolTransport
import com.baidu.carlife.sdk.receiver.CarLifeReceiver
import com.baidu.carlife.sdk.util.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

/**
 * transport for the wired connection: the phone as a USB device in Android Open Accessory mode.
 * A watcher thread polls UsbManager's device list: it asks for permission, switches a device into
 * accessory mode, links an accessory device and ends the link once that device is gone.
 */
class UsbProtocolTransport(
    private val carLifeContext: CarLifeContext,
    connectionListener: ProtocolTransport.ConnectionListener
) : ProtocolTransport(carLifeContext, connectionListener) {

    companion object {
        private const val TAG = "CarLife_SDK"
        /**
         * A device counts as already in accessory mode only with this vendor id and a product id
         * in this range.
         */
        private const val ACCESSORY_VENDOR_ID = 0x18D1
        private val ACCESSORY_PRODUCT_IDS = 0x2D00..0x2D05
        private const val ACCESSORY_GET_PROTOCOL = 51
        private const val ACCESSORY_SEND_STRING = 52
        private const val ACCESSORY_START = 53
        /**
         * Chunk size for reads and writes when the receiver's features have no "USB_MTU" entry.
         */
        private const val DEFAULT_USB_MTU = 16384
        /**
         * Timeout for every control and bulk transfer.
         */
        private const val TRANSFER_TIMEOUT_MS = 1000
        private const val POLL_INTERVAL_MS = 500L
    }

    /** An opened accessory: its connection, claimed interface, bulk endpoints and read request. */
    private inner class Link(
        val device: UsbDevice,
        val connection: UsbDeviceConnection,
        val usbInterface: UsbInterface,
        val outEndpoint: UsbEndpoint,
        val request: UsbRequest
    ) {
        /**
         * The single-byte read goes through the array read, so each byte still takes a full USB
         * request.
         */
        val input = object : InputStream() {
            override fun read(): Int {
                val one = ByteArray(1)
                return if (read(one, 0, 1) < 0) -1 else one[0].toInt() and 0xFF
            }

            // Queues one request for at most min(len, mtu) bytes and blocks in requestWait. The
            // byte count is taken from the buffer position, and flip lets exactly that many bytes
            // be copied into b at off. CarLifeMessage.readFrom uses readFully, which repeats this
            // call until a header or payload is complete.
            override fun read(b: ByteArray, off: Int, len: Int): Int {
                val buffer = ByteBuffer.allocate(minOf(len, mtu))
                @Suppress("DEPRECATION")
                if (!request.queue(buffer, buffer.capacity()) || connection.requestWait() !== request) {
                    throw IOException("USB read failed")
                }
                val count = buffer.position()
                buffer.flip()
                buffer.get(b, off, count)
                return count
            }
        }

        fun release() {
            // The request is closed before the interface is released and the connection closed.
            request.close()
            connection.releaseInterface(usbInterface)
            connection.close()
        }
    }

    /**
     * Null while no accessory is linked; the poll loop, read failures and terminate() all go
     * through this reference.
     */
    private val link = AtomicReference<Link?>()

    /**
     * The watcher keeps running only while it is the thread held here, so nulling it ends the
     * loop.
     */
    @Volatile
    private var usbConnectThread: UsbConnectThread? = null

    private val usbManager: UsbManager
        get() = carLifeContext.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Looked up on each use; a context that is not a CarLifeReceiver always gets the default.
     */
    private val mtu: Int
        get() = (carLifeContext as? CarLifeReceiver)?.features?.get("USB_MTU") ?: DEFAULT_USB_MTU

    inner class UsbConnectThread : Thread("UsbConnectThread") {
        /** Devices already asked for permission, and devices already tried (switched or failed to open). */
        private val asked = HashSet<String>()
        private val tried = HashSet<String>()

        override fun run() {
            while (usbConnectThread === this) {
                try {
                    poll()
                } catch (e: Exception) {
                    Logger.e(TAG, "USB poll error: ", e)
                }
                // An interrupt that arrives during poll leaves the flag set, so this sleep throws
                // at once and the loop ends.
                try { sleep(POLL_INTERVAL_MS) } catch (_: InterruptedException) { break }
            }
        }

        private fun poll() {
            val devices = usbManager.deviceList
            val current = link.get()
            // While linked, polling only watches for the linked device leaving the list and
            // touches no other device.
            if (current != null) {
                if (current.device.deviceName !in devices) {
                    Logger.d(TAG, "USB device detached: ", current.device.deviceName)
                    closeLink(current)
                }
                return
            }
            // Devices that left the list are forgotten, so one that reappears under the same name
            // is asked and tried again.
            asked.retainAll(devices.keys)
            tried.retainAll(devices.keys)
            for (device in devices.values) {
                val name = device.deviceName
                if (!usbManager.hasPermission(device)) {
                    // Permission is requested once per device name; a later poll that sees
                    // hasPermission true goes on to try it.
                    if (asked.add(name)) requestPermission(device)
                } else if (name !in tried) {
                    if (isAccessory(device)) {
                        // A successful open ends this poll. A failed open falls through, so the
                        // device is marked tried and not opened again.
                        if (openLink(device)) return
                    } else {
                        // After switching, the phone reappears as a new device with accessory ids,
                        // which is not yet in tried.
                        switchToAccessory(device)
                    }
                    tried.add(name)
                }
            }
        }
    }

    private fun isAccessory(device: UsbDevice) =
        device.vendorId == ACCESSORY_VENDOR_ID && device.productId in ACCESSORY_PRODUCT_IDS

    private fun requestPermission(device: UsbDevice) {
        Logger.d(TAG, "USB permission request: ", device.deviceName)
        val ctx = carLifeContext.applicationContext
        // The intent is limited to this app's package. It is mutable so the system can add the
        // device and grant extras.
        val intent = Intent(ctx.packageName + ".USB_PERMISSION").setPackage(ctx.packageName)
        usbManager.requestPermission(device, PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_MUTABLE))
    }

    /** Sends the Android Open Accessory requests; the device comes back as a new accessory device. */
    private fun switchToAccessory(device: UsbDevice) {
        val connection = usbManager.openDevice(device) ?: return
        try {
            val version = ByteArray(2)
            val read = connection.controlTransfer(UsbConstants.USB_DIR_IN or UsbConstants.USB_TYPE_VENDOR,
                ACCESSORY_GET_PROTOCOL, 0, 0, version, version.size, TRANSFER_TIMEOUT_MS)
            // The version comes back little-endian: bytes [2, 0] give protocol 2.
            val protocol = (version[1].toInt() and 0xFF shl 8) or (version[0].toInt() and 0xFF)
            // Fewer than 2 bytes or protocol 0 means the device has no accessory mode.
            if (read < version.size || protocol < 1) {
                Logger.d(TAG, "USB device without accessory mode: ", device.deviceName)
                return
            }
            val out = UsbConstants.USB_DIR_OUT or UsbConstants.USB_TYPE_VENDOR
            // Strings are sent by index 0 to 5 as the accessory protocol orders them:
            // manufacturer, model, description, version, URI, serial.
            val identity = arrayOf(Build.MANUFACTURER, Build.MODEL, "Head unit", "1.0", "", "0")
            identity.forEachIndexed { index, text ->
                val bytes = (text + "\u0000").toByteArray()
                connection.controlTransfer(out, ACCESSORY_SEND_STRING, 0, index, bytes, bytes.size, TRANSFER_TIMEOUT_MS)
            }
            // After START the device drops off the bus and comes back as an accessory.
            connection.controlTransfer(out, ACCESSORY_START, 0, 0, null, 0, TRANSFER_TIMEOUT_MS)
            Logger.d(TAG, "USB device asked into accessory mode: ", device.deviceName)
        } finally {
            connection.close()
        }
    }

    /** Opens an accessory device, claims the interface with both bulk endpoints and attaches the link. */
    private fun openLink(device: UsbDevice): Boolean {
        // Uses the first interface that has both a bulk IN and a bulk OUT endpoint.
        for (i in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(i)
            val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
            val inEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN } ?: continue
            val outEndpoint = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT } ?: continue
            val connection = usbManager.openDevice(device) ?: return false
            val request = UsbRequest()
            // Claims with force true, so a kernel driver bound to the interface is detached.
            if (!connection.claimInterface(usbInterface, true) || !request.initialize(connection, inEndpoint)) {
                connection.close()
                return false
            }
            synchronized(this) {
                // Shares the lock with terminate(): if terminate already ran, the watcher is no
                // longer current, and the opened connection is closed instead of becoming the
                // link.
                if (usbConnectThread !== Thread.currentThread()) return false.also { request.close(); connection.close() }
                link.set(Link(device, connection, usbInterface, outEndpoint, request))
            }
            Logger.d(TAG, "USB onConnectionAttached: ", device.deviceName)
            // Called after the link is set, so the reader started by the listener finds it in
            // read().
            onConnectionAttached()
            return true
        }
        Logger.w(TAG, "USB accessory without bulk endpoints: ", device.deviceName)
        return false
    }

    /** Ends [current] if it is still the link: tells the listener first, then releases it. */
    private fun closeLink(current: Link) {
        // Only one of the concurrent closers wins the compareAndSet, so the listener is told once
        // and release runs once.
        if (!link.compareAndSet(current, null)) return
        onConnectionDetached()
        current.release()
    }

    override fun connect() {
        Logger.d(TAG, "UsbProtocolTransport connect")
        // No second watcher is started while one runs.
        if (usbConnectThread == null) {
            // assigned before it starts: the watcher runs only while it is usbConnectThread
            UsbConnectThread().also { usbConnectThread = it }.start()
        }
    }

    /**
     * Listen and ready do nothing for USB; the watcher thread does all the linking.
     */
    override fun listen() {}

    override fun ready() {}

    override fun read(): CarLifeMessage {
        val current = link.get() ?: throw IOException("not connected")
        try {
            return CarLifeMessage.readFrom(current.input)
        } catch (e: Exception) {
            // Any failure drops the link, so the watcher goes back to looking for devices.
            closeLink(current)
            throw e
        }
    }

    /** Writes the framed message through bulkTransfer in pieces of at most USB_MTU bytes. */
    override fun write(message: CarLifeMessage) {
        val current = link.get() ?: throw IOException("not connected")
        val bytes = ByteArrayOutputStream().also { message.writeTo(it) }.toByteArray()
        // Locking the link keeps pieces from concurrent writers from interleaving. Example with
        // mtu 16384 and a 40000-byte frame: pieces of 16384, 16384 and 7232 bytes. A short send
        // moves offset by the bytes actually sent.
        synchronized(current) {
            var offset = 0
            while (offset < bytes.size) {
                val piece = bytes.copyOfRange(offset, minOf(bytes.size, offset + mtu))
                val sent = current.connection.bulkTransfer(current.outEndpoint, piece, piece.size, TRANSFER_TIMEOUT_MS)
                if (sent <= 0) throw IOException("USB write failed")
                offset += sent
            }
        }
    }

    override fun terminate() {
        Logger.d(TAG, "UsbProtocolTransport terminate")
        synchronized(this) {
            // Done under the same lock as openLink's final step, so no link is set after this
            // point.
            usbConnectThread?.interrupt()
            usbConnectThread = null
        }
        link.getAndSet(null)?.release()
        // The listener is told of a detach even when no link was up.
        onConnectionDetached()
    }
}
