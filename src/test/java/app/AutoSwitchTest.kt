/*
 * Checks how the app picks a connection mode while no phone is linked, using Robolectric's USB and
 * Wi-Fi shadows. device builds a fake UsbDevice by reflection whose one configuration carries the
 * given interface classes. Both tests register devices in the shared shadowed UsbManager. The
 * first test runs the main looper until the home mode turns wired and the receiver's connection
 * type follows. The second calls the private pick method directly for each USB and Wi-Fi state.
 */
package app

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Parcelable

import com.baidu.carlife.sdk.receiver.CarLife
import com.ixnezo.carlifevehicle.feip.AutoSwitch
import com.ixnezo.carlifevehicle.feip.FeipHome

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** Job 10: the auto switch while unlinked, and the rules it picks a mode by. */
@RunWith(RobolectricTestRunner::class)
class AutoSwitchTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the application's UsbManager; devices added or removed here are the attached
     * devices the code under test sees.
     */
    private val usb = shadowOf(app.getSystemService(UsbManager::class.java))

    /** A USB device whose one configuration has an interface of each of [classes]. */
    private fun device(name: String, vararg classes: Int): UsbDevice {
        // Only the interface classes differ between devices built here; every other
        // UsbConfiguration and UsbInterface argument is the same each time.
        val config = UsbConfiguration(1, "c", 0, 0)
        config.setInterfaces(classes.map { UsbInterface(0, 0, "i", it, 0, 0) }.toTypedArray<Parcelable>())
        val b = java.lang.Boolean.TYPE
        // The constructor is reached through ReflectionHelpers, so each argument is paired with
        // its exact parameter class; a wrong count or order fails only at run time, not at compile
        // time.
        return ReflectionHelpers.callConstructor(UsbDevice::class.java, from(String::class.java, name),
            from(Integer.TYPE, 1), from(Integer.TYPE, 2), from(Integer.TYPE, 0), from(Integer.TYPE, 0), from(Integer.TYPE, 0),
            from(String::class.java, "m"), from(String::class.java, "p"), from(String::class.java, "1"),
            from(Array<UsbConfiguration>::class.java, arrayOf(config)),
            from(IUsbSerialReader::class.java, object : IUsbSerialReader.Stub() { override fun getSerial(p: String?) = "1" }),
            from(b, false), from(b, false), from(b, false), from(b, false), from(b, false))
    }

    @Test
    fun anAttachedPhonePicksWiredAfterTheHoldOffsAndTheModeIsRequestedAgain() {
        Kit.main()
        // 0xff is the USB vendor-specific interface class; a device offering it is what makes pick
        // answer wired, as pickRules also shows.
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0xff), true)
        // Three seconds of looper time is not enough: the mode is still hotspot, so the switch to
        // wired does not happen on attach.
        Kit.idle(3000)
        assertEquals("hotspot", FeipHome.feipMode())
        // Kit.await polls in real time, and each check advances the looper a further second until
        // the mode flips.
        assertTrue(Kit.await { Kit.idle(1000); FeipHome.feipMode() == "wired" })
        // In these tests connection type 2 goes with wired, 5 with hotspot and 9 with direct.
        assertTrue(Kit.await { CarLife.receiver().getConnectionType() == 2 })

        // Forcing type 5 while the phone stays attached checks that wired is requested again.
        CarLife.receiver().setConnectType(5)
        assertTrue(Kit.await { Kit.idle(500); CarLife.receiver().getConnectionType() == 2 })
    }

    @Test
    fun pickRules() {
        // pick is private, so it is reached by reflection; invoking it with a null receiver works
        // only because it is static.
        val pick = AutoSwitch::class.java.getDeclaredMethod("pick", Context::class.java).apply { isAccessible = true }
        // Returns the mode name pick chose, or null when it chose none.
        fun pick() = pick.invoke(null, app) as String?

        val stick = device("/dev/bus/usb/001/003", 8)
        // Class 8 is USB mass storage; this stick stays attached through the checks below.
        usb.addOrUpdateUsbDevice(stick, true)
        assertNotEquals("a mass-storage device is no phone", "wired", pick())
        usb.addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 8, 0xff), true)
        assertEquals("wired", pick())
        // Only the combined device is removed; the stick stays, so the Wi-Fi checks run with no
        // phone-like device on USB.
        usb.removeUsbDevice(device("/dev/bus/usb/001/004"))

        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        // A visible network named like a Wi-Fi Direct group makes pick answer direct.
        wifi.setScanResults(listOf(ScanResult().apply { SSID = "DIRECT-ab-Phone" }))
        assertEquals("direct", pick())
        val info = ShadowWifiInfo.newInstance()
        // The SSID is quoted, as WifiInfo reports it; being connected to this network makes pick
        // answer hotspot even though the DIRECT- scan result is still present.
        shadowOf(info).setSSID("\"My iPhone\"")
        wifi.setConnectionInfo(info)
        assertEquals("hotspot", pick())
    }
}
