/*
 * Checks small utilities: big-endian byte conversion, CarLifeMessage framing, the main-process
 * check, and the permission and adapter rules in BluetoothUtils. The framing test fixes the wire
 * layout the transports rely on: a two-byte payload length, two zero bytes, a four-byte service
 * type, then the payload.
 */
package com.baidu.carlife.sdk.util

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bitConverterIsBigEndianAndUnsigned() {
        val bytes = ByteArray(6)
        // With a length of 2 only the low two bytes, 3 and 4, are written; the call at offset 2
        // writes all four by default.
        0x01020304.fillByteArray(bytes, 0, 2)
        0x7F80FFFE.fillByteArray(bytes, 2)
        assertArrayEquals(byteArrayOf(3, 4, 0x7F, 0x80.toByte(), 0xFF.toByte(), 0xFE.toByte()), bytes)
        assertEquals(0x7F80FFFE, bytes.toInt(2))
        // 0xFF 0xFE reads as 65534, not -2, so the short is read unsigned.
        assertEquals(65534, bytes.toShort(4))
    }

    @Test
    fun framesCarryLengthAndTypeAndAShortFrameIsRefused() {
        val out = ByteArrayOutputStream()
        CarLifeMessage(0x00068008, byteArrayOf(9, 8, 7)).writeTo(out)
        // Payload length 3 fills the first two bytes, then come two zero bytes, then the type
        // 0x00068008 as four bytes, then the payload.
        assertArrayEquals(byteArrayOf(0, 3, 0, 0, 0, 6, 0x80.toByte(), 8, 9, 8, 7), out.toByteArray())

        val read = CarLifeMessage.readFrom(ByteArrayInputStream(out.toByteArray()))
        assertEquals(0x00068008, read.serviceType)
        assertArrayEquals(byteArrayOf(9, 8, 7), read.payload)
        // Cutting off the last byte leaves the payload one byte short, which must raise
        // EOFException rather than return a shorter payload.
        val cut = out.toByteArray().copyOf(10)
        try {
            CarLifeMessage.readFrom(ByteArrayInputStream(cut))
            throw AssertionError("a cut frame was read")
        } catch (expected: EOFException) {
        }
    }

    @Test
    fun applicationRunsInItsMainProcess() {
        assertEquals(app.packageName, app.currentProcess())
        assertTrue(app.isMainProcess())
    }

    @Test
    fun bluetoothNeedsPermissionAndAnEnabledAdapter() {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // With permission denied, every call reports failure and the bonded set comes back empty
        // rather than null.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertFalse(BluetoothUtils.hasBluetoothPermission(app))
        assertFalse(BluetoothUtils.enableBluetooth(app))
        assertTrue(BluetoothUtils.getBondedDevices(app).isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // Switched off, Android hands out an empty bonded set, not null.
        shadowOf(adapter).setBondedDevices(emptySet())
        // Permitted but switched off, with no bonded devices, counts as not available.
        assertFalse(BluetoothUtils.isBluetoothAvailable(app))
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(adapter).setEnabled(true)
        assertEquals(setOf(device), BluetoothUtils.getBondedDevices(app))
        // Being bonded is not enough to count as connected; only the device's connected flag
        // changes the answer.
        assertFalse(BluetoothUtils.isDeviceConnected(device))
        shadowOf(device).setConnected(true)
        assertTrue(BluetoothUtils.isDeviceConnected(device))
        // The state string is the state name followed by its number in brackets; 12 is
        // BluetoothAdapter.STATE_ON.
        assertEquals("ON (12)", BluetoothUtils.getBluetoothStateString(adapter.state))
    }
}
