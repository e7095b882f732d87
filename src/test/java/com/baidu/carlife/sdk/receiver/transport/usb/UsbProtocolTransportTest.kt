/*
 * Checks the USB transport of CarLifeReceiver with shadow classes that record what crosses the
 * wire. RecordingUsbConnection logs every control request and the length of every bulk write, and
 * keeps the last connection that claimed an interface; RecordingUsbManager logs permission
 * requests. The records live in companion objects shared by all instances, so setUp clears them
 * before each test. Tests add devices with two bulk endpoints to Robolectric's USB manager, build
 * a receiver with an MTU of 4, and wait for the link to change as devices are added, removed or
 * given permission.
 */
package com.baidu.carlife.sdk.receiver.transport.usb

import android.app.Application
import android.app.PendingIntent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import android.os.Build
import com.baidu.carlife.protobuf.CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.receiver.CarLifeReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Robolectric's connection, recording the control requests (answering protocol 2 to 51) and the bulk pieces. */
@Implements(UsbDeviceConnection::class)
class RecordingUsbConnection : ShadowUsbDeviceConnection() {
    @Implementation
    override fun controlTransfer(type: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int {
        // Request 51 is answered by writing 2 into the first byte, the protocol version the
        // transport reads back.
        if (request == 51) buffer!![0] = 2
        // Request 52 is logged with its index and string; length - 1 leaves out the buffer's last
        // byte, so an empty string arrives as a length of one.
        controls.add(if (request == 52) "52:$index:" + String(buffer!!, 0, length - 1) else "$request")
        return length
    }

    @Implementation
    override fun claimInterface(intf: UsbInterface, force: Boolean) = super.claimInterface(intf, force).also { last = this }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        // Only the length is recorded; the data still goes through the shadow so it can be read
        // from outgoingDataStream.
        pieces.add(length)
        return super.bulkTransfer(endpoint, buffer, length, timeout)
    }

    companion object {
        val controls = CopyOnWriteArrayList<String>()
        val pieces = CopyOnWriteArrayList<Int>()
        /**
         * Volatile because the transport may set it on another thread while the test thread reads
         * it.
         */
        @Volatile var last: RecordingUsbConnection? = null
    }
}

@Implements(UsbManager::class)
class RecordingUsbManager : ShadowUsbManager() {
    @Implementation
    fun requestPermission(device: UsbDevice, pi: PendingIntent) { requested.add(device.deviceName) }

    companion object { val requested = CopyOnWriteArrayList<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [RecordingUsbConnection::class, RecordingUsbManager::class])
class UsbProtocolTransportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val usb = shadowOf(app.getSystemService(UsbManager::class.java))
    private var receiver: CarLifeReceiver? = null

    @Before
    fun setUp() {
        RecordingUsbConnection.controls.clear()
        RecordingUsbConnection.pieces.clear()
        RecordingUsbManager.requested.clear()
    }

    @After
    fun tearDown() {
        receiver?.terminate()
    }

    private fun receiver(type: Int) =
        CarLifeReceiver(app, "id", "key", mutableMapOf("CONNECT_TYPE" to type, "USB_MTU" to 4), emptyMap()).also { receiver = it }

    /**
     * Builds a device with one vendor-specific interface holding a bulk IN endpoint (0x81) and a
     * bulk OUT endpoint (0x01).
     */
    private fun device(name: String, vendor: Int, product: Int): UsbDevice {
        val bulk = UsbConstants.USB_ENDPOINT_XFER_BULK
        val intf = UsbInterface(0, 0, null, 0xFF, 0xFF, 0).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x81, bulk, 512, 0), UsbEndpoint(0x01, bulk, 512, 0)))
        }
        val config = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(intf)) }
        return UsbDevice.Builder("/dev/bus/usb/001/$name", vendor, product, 0, 0, 0, null, null, "1.0",
            arrayOf(config), null, false, false, false, false, false).build(IUsbSerialReader.Default())
    }

    /**
     * Unlike the receiver tests, this await only sleeps between polls and gives up after 5
     * seconds.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun hardKey(code: Int) =
        CarLifeMessage(425992, CarlifeCarHardKeyCode.newBuilder().setKeycode(code).build().toByteArray())

    @Test
    fun accessoryDeviceLinksAndMessagesFlowBothWaysInMtuPieces() {
        // The second argument grants permission up front; as this test shows, vendor 0x18D1 with
        // product 0x2D00 links without the control handshake.
        usb.addOrUpdateUsbDevice(device("002", 0x18D1, 0x2D00), true)
        val r = receiver(5)
        val got = LinkedBlockingQueue<CarLifeMessage>()
        r.onMessage = { got.add(it) }
        // setConnectType(2) alone starts the USB link here; connect is never called.
        r.setConnectType(2)
        await("USB link") { r.isConnected() }
        val phone = RecordingUsbConnection.last!!

        // Writes a whole frame into the connection's incoming data, as the phone would send it.
        phone.writeIncomingData(ByteArrayOutputStream().also { hardKey(0x21).writeTo(it) }.toByteArray())
        assertEquals(0x21, (got.poll(5, TimeUnit.SECONDS)!!.decode() as CarlifeCarHardKeyCode).keycode)

        r.send(hardKey(0x2))
        assertEquals(0x2, CarlifeCarHardKeyCode.parseFrom(CarLifeMessage.readFrom(phone.outgoingDataStream).payload).keycode)
        // The reply frame is ten bytes, eight of header and two of payload, so with an MTU of 4 it
        // goes out as 4, 4 and 2.
        assertEquals(listOf(4, 4, 2), RecordingUsbConnection.pieces)
    }

    @Test
    fun otherDeviceIsAskedIntoAccessoryModeAndLinkedOnlyWhenItComesBack() {
        val phone = device("003", 0x1234, 0x5678)
        usb.addOrUpdateUsbDevice(phone, true)
        val r = receiver(2).apply { connect() }
        // Waits for request 53, the last one of the handshake.
        await("accessory start") { "53" in RecordingUsbConnection.controls }
        val strings = listOf(Build.MANUFACTURER, Build.MODEL, "Head unit", "1.0", "", "0")
        // The handshake is 51, then six 52 strings with indexes 0 to 5, then 53; manufacturer and
        // model come from Build, and index 4 is empty.
        assertEquals(listOf("51") + strings.mapIndexed { i, s -> "52:$i:$s" } + "53", RecordingUsbConnection.controls)
        // After a pause there must still be no link, because a device that was only asked to
        // switch is not linked.
        Thread.sleep(600)
        assertFalse(r.isConnected())

        usb.removeUsbDevice(phone)
        // The device comes back under a new path with product 0x2D01 and links with no further
        // control request, so the count stays at eight.
        usb.addOrUpdateUsbDevice(device("004", 0x18D1, 0x2D01), true)
        await("link in accessory mode") { r.isConnected() }
        assertEquals(8, RecordingUsbConnection.controls.size)
    }

    @Test
    fun deviceWithoutPermissionIsAskedForItAndNotLinked() {
        val phone = device("005", 0x18D1, 0x2D00)
        usb.addOrUpdateUsbDevice(phone, false)
        val r = receiver(2).apply { connect() }
        await("permission request") { RecordingUsbManager.requested.isNotEmpty() }
        // Waiting past the request checks that it is made exactly once and that no link follows.
        Thread.sleep(600)
        assertEquals(listOf(phone.deviceName), RecordingUsbManager.requested)
        assertFalse(r.isConnected())

        // Granting permission to the same device must be picked up without a new connect.
        usb.addOrUpdateUsbDevice(phone, true)
        await("link once granted") { r.isConnected() }
    }

    @Test
    fun detachEndsTheLinkAndTheTransportWaitsAgain() {
        val phone = device("006", 0x18D1, 0x2D00)
        usb.addOrUpdateUsbDevice(phone, true)
        val r = receiver(2).apply { connect() }
        await("USB link") { r.isConnected() }

        // Removing the device must end the link, and the transport must then wait and link again
        // when the device returns.
        usb.removeUsbDevice(phone)
        await("link to end") { !r.isConnected() }
        usb.addOrUpdateUsbDevice(phone, true)
        await("link again") { r.isConnected() }
    }
}
