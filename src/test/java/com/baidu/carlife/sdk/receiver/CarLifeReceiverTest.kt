/*
 * Exercises CarLifeReceiver end to end under Robolectric against a PhoneStandIn that is started
 * before each test and closed after it. The tests cover the hotspot, manual-address, UDP,
 * Bluetooth and direct ways of finding the phone. Each test builds a receiver through the receiver
 * helper, which stores it so tearDown can terminate it before the phone closes, then polls with
 * await until a link state or a toast appears. Bluetooth tests prepare a bonded device and feed
 * the phone's reply into Robolectric's RFCOMM socket, and the LAN and Bluetooth scanners are also
 * driven directly.
 */
package com.baidu.carlife.sdk.receiver

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.baidu.carlife.protobuf.CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.receiver.transport.hotspot.BluetoothDeviceDiscover
import com.baidu.carlife.sdk.receiver.transport.hotspot.HotspotLanScanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import phone.PhoneStandIn
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarLifeReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = PhoneStandIn()
    /**
     * Holds only the latest receiver, so a test that builds several must terminate the earlier
     * ones itself, as the manual-address test does.
     */
    private var receiver: CarLifeReceiver? = null

    @Before
    fun setUp() {
        phone.start()
    }

    @After
    fun tearDown() {
        try {
            // Terminate runs inside try so the phone is still closed if terminate throws.
            receiver?.terminate()
        } finally {
            phone.close()
        }
    }

    /**
     * The connect type goes into the mutable map and every config pair into the second map; the
     * result is recorded in receiver for tearDown.
     */
    private fun receiver(type: Int, vararg configs: Pair<String, Any>) =
        CarLifeReceiver(app, "id", "key", mutableMapOf("CONNECT_TYPE" to type), mapOf(*configs)).also { receiver = it }

    /**
     * Polls the condition every 20 ms for up to 8 seconds, running pending main-looper work
     * between polls so toasts and posted callbacks happen; once the deadline passes, the assert
     * fails and names what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Bluetooth on and permitted, with one bonded device. */
    private fun bondedDevice(): BluetoothDevice {
        // Permission comes first because BluetoothUtils, as UtilTest shows, reports no bonded
        // devices without BLUETOOTH_CONNECT.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // The returned device becomes the adapter's only bonded device, so a scan finds exactly
        // this one.
        return adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(adapter).setBondedDevices(setOf(it)) }
    }

    /**
     * Builds a message carrying a hard-key protobuf with the given keycode; the checks in both
     * directions compare only that keycode.
     */
    private fun hardKey(code: Int) =
        CarLifeMessage(425992, CarlifeCarHardKeyCode.newBuilder().setKeycode(code).build().toByteArray())

    @Test
    fun hotspotAnnouncementLinksAndMessagesFlowBothWays() {
        // Goes through CarLife.init and CarLife.receiver() so that path is covered too; the result
        // is still stored for tearDown.
        val r = CarLife.run {
            init(app, "id", "key", mapOf("CONNECT_TYPE" to 5), mapOf("CONFIG_LOG_LEVEL" to 3))
            receiver()
        }.also { receiver = it }
        val got = LinkedBlockingQueue<CarLifeMessage>()
        r.onMessage = { got.add(it) }
        r.connect()
        // announce is repeated on every poll because the receiver may not be listening yet when an
        // earlier announcement goes out.
        await("UDP link") { phone.announce(); r.isConnected() }

        phone.send(hardKey(0x21))
        // poll returns null after 5 seconds, and the !! then fails the test instead of letting it
        // hang.
        val message = got.poll(5, TimeUnit.SECONDS)!!
        assertEquals(0x21, (message.decode() as CarlifeCarHardKeyCode).keycode)

        r.send(hardKey(0x2))
        await("message at the phone") { phone.received.isNotEmpty() }
        assertEquals(0x2, CarlifeCarHardKeyCode.parseFrom(phone.received[0].payload).keycode)

        // After the drop the receiver must notice the loss and link again on a fresh announcement,
        // without another connect call.
        phone.dropLink()
        await("link to drop") { !r.isConnected() }
        await("relink after the drop") { phone.announce(); r.isConnected() }
    }

    @Test
    fun manualAddressIsScannedOnItsSubnetAndBadAddressesArePrompted() {
        // With CONFIG_TARGET_IP_GET set to 1 the address comes from CONFIG_TARGET_IP_ADDRESS; the
        // link and the toast naming hosts 1-254 show that the whole 127.0.0.x subnet is scanned,
        // not just .9.
        val r = receiver(5, "CONFIG_TARGET_IP_GET" to 1, "CONFIG_TARGET_IP_ADDRESS" to "127.0.0.9")
        r.connect()
        await("scan link") { r.isConnected() }
        await("scan prompt") { ShadowToast.showedToast("正在扫描网段 127.0.0.(1-254)") }
        // Terminated here because the next receiver call replaces the stored one.
        r.terminate()

        // With no address the receiver shows a prompt instead of linking; an octet of 300 gives a
        // different prompt that names the bad address.
        receiver(5, "CONFIG_TARGET_IP_GET" to 1).connect()
        await("empty address prompt") { ShadowToast.showedToast("请先设置IP地址") }
        receiver!!.terminate()
        receiver(5, "CONFIG_TARGET_IP_GET" to 1, "CONFIG_TARGET_IP_ADDRESS" to "300.1.2.3").connect()
        await("invalid address prompt") { ShadowToast.showedToast("IP地址不合法: 300.1.2.3") }
    }

    @Test
    fun udpListeningNoticesTheModeChanging() {
        val configs = mutableMapOf<String, Any>("CONFIG_TARGET_IP_GET" to 0)
        // configs is kept and changed after connect, so the receiver must read the map while
        // running rather than only at construction.
        CarLifeReceiver(app, "id", "key", mutableMapOf("CONNECT_TYPE" to 5), configs).also { receiver = it }.connect()
        await("UDP prompt") { ShadowToast.showedToast("UDP广播监听中") }
        // Switching to 1 with no address set moves the receiver from UDP listening to the
        // empty-address prompt.
        configs["CONFIG_TARGET_IP_GET"] = 1
        await("empty address prompt") { ShadowToast.showedToast("请先设置IP地址") }
    }

    @Test
    fun lanScanCoversTheWholeSubnetAndFinishesWhenNothingAnswers() {
        // Returns the scanner's first event, either an answering address or "finished", or null
        // after 10 seconds.
        fun scan(seed: String?): String? {
            val result = LinkedBlockingQueue<String>()
            HotspotLanScanner.startScan(seed, object : HotspotLanScanner.ScanCallback {
                override fun onFound(ip: String) { result.add(ip) }
                override fun onFinished() { result.add("finished") }
            })
            return result.poll(10, TimeUnit.SECONDS)
        }
        // Seeded with .254, the scan still reaches .1 on the same subnet, where the phone answers.
        assertEquals("127.0.0.1", scan("127.0.0.254"))
        // Nothing answers on 127.0.1.x, so the scan must end by itself; an unparsable seed or null
        // must also end with onFinished rather than hang.
        assertEquals("finished", scan("127.0.1.1"))
        assertEquals("finished", scan("no-address"))
        assertEquals("finished", scan(null))
    }

    @Test
    fun addressReadOverBluetoothLinksAndNonAddressIsPrompted() {
        val device = bondedDevice()
        // Robolectric hands out one RFCOMM socket: what is fed into it is what the phone replies.
        val feeder = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).inputStreamFeeder

        // The reply is fed before connect so it is already waiting when the receiver reads the
        // socket.
        feeder.write("not-an-ip".toByteArray())
        receiver(5, "CONFIG_TARGET_IP_GET" to 2).connect()
        await("invalid reply prompt") { ShadowToast.showedToast("收到蓝牙Socket消息: IP地址不合法") }
        // The closed socket is dropped; the next round gets a fresh one, which carries an address.
        ShadowBluetoothDevice.reset()
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).inputStreamFeeder.write("127.0.0.1".toByteArray())
        await("bluetooth link") { receiver!!.isConnected() }
    }

    @Test
    fun aNewBluetoothScanIsNotEndedByTheOneItReplaces() {
        val device = bondedDevice()
        fun scan(found: LinkedBlockingQueue<String>) = BluetoothDeviceDiscover.startScan(app, object : BluetoothDeviceDiscover.ScanCallback {
            override fun onFound(phoneIp: String) { found.add(phoneIp) }
            override fun onFinished() {}
        })
        // The first scan connects, then waits for the phone's reply while the second one starts.
        val first = device.createRfcommSocketToServiceRecord(UUID.randomUUID())
        // The first scan's queue is thrown away; only the second scan's results are checked.
        scan(LinkedBlockingQueue())
        await("the first scan to connect") { first.isConnected }
        ShadowBluetoothDevice.reset()
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).inputStreamFeeder.write("127.0.0.1".toByteArray())
        val found = LinkedBlockingQueue<String>()
        try {
            scan(found)
            // The first socket's late reply must not reach the second scan, which must report its
            // own address.
            shadowOf(first).inputStreamFeeder.write("127.0.0.2".toByteArray())
            assertEquals("127.0.0.1", found.poll(8, TimeUnit.SECONDS))
        } finally {
            // Stopping the scan keeps Bluetooth work from this test running into the next one.
            BluetoothDeviceDiscover.stopScan()
        }
    }

    @Test
    fun directModeAdvertisesThenLinksToTheGroupOwner() {
        // Both permissions and the LE feature are set before the receiver is built, and the
        // adapter is switched on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        // 16 UTF-8 bytes: the scan response still fits 31 bytes
        adapter.name = "Car head unit 01"
        val r = receiver(5)
        // Switching to type 9 after construction must take effect at once, as getConnectionType
        // shows.
        r.setConnectType(9)
        assertEquals(9, r.getConnectionType())
        await("advertising, then peer discovery") {
            // Exactly one advertisement request plus a receiver registered for P2P connection
            // changes shows that advertising has started and peer discovery is waiting.
            shadowOf(adapter.bluetoothLeAdvertiser).advertisementRequestCount == 1 &&
                shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION) }
        }

        // A formed group where the receiver is not the owner, so it must connect to the group
        // owner's address, here loopback where the phone listens.
        val info = WifiP2pInfo().apply {
            groupFormed = true
            isGroupOwner = false
            groupOwnerAddress = InetAddress.getByName("127.0.0.1")
        }
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info))
        await("direct link") { r.isConnected() }
    }
}
