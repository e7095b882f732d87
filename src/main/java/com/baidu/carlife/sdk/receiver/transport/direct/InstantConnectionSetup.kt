/*
 * Registers for Wi-Fi Direct connection-change broadcasts and starts peer discovery. It reports
 * the phone only once a group is formed with the phone as owner. The report waits until discovery
 * has been stopped, whether that stop succeeds, fails or throws. It runs on a new thread, since
 * the broadcast arrives on the main thread. connect and terminate share the instance lock and may
 * be repeated, because the registered flag and the kept channel stop double registration and
 * re-initialisation.
 */
package com.baidu.carlife.sdk.receiver.transport.direct

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Looper
import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.operations.DiscoverPeersOperation
import com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.operations.StopPeerDiscoverOperation
import com.baidu.carlife.sdk.util.Logger

/**
 * The Wi-Fi Direct half of direct mode: discovers peers and waits for a group whose owner is the
 * phone; the owner's address is handed to the callback, off the main thread.
 */
class InstantConnectionSetup(private val context: CarLifeContext, private val callback: Callback) {

    interface Callback {
        fun onDeviceConnected(address: String)
    }

    /**
     * Set by connect(); null until then, in which case stopDiscovery runs its follow-up at once.
     */
    private var manager: WifiP2pManager? = null
    private var channel: WifiP2pManager.Channel? = null
    /**
     * Guards against registering the receiver twice on repeated connect() calls and against
     * unregistering it when it was never registered.
     */
    private var registered = false

    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            onConnectionInfo(intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO))
        }
    }

    private fun onConnectionInfo(info: WifiP2pInfo?) {
        val owner = info?.groupOwnerAddress?.hostAddress
        // Ignores broadcasts with no group, groups this device owns and groups with no owner
        // address.
        if (info == null || !info.groupFormed || info.isGroupOwner || owner == null) return
        // The callback gets its own thread so whatever the callback does on connect does not block
        // the main looper.
        stopDiscovery { Thread({ callback.onDeviceConnected(owner) }, "WifiDirectConnect").start() }
    }

    /** Stops peer discovery, then runs [then] whether or not the stop went through. */
    private fun stopDiscovery(then: () -> Unit) {
        val m = manager ?: return then()
        val ch = channel ?: return then()
        try {
            StopPeerDiscoverOperation(m, ch).execute(object : WifiP2pManager.ActionListener {
                override fun onSuccess() = then()

                override fun onFailure(reason: Int) = then()
            })
        } catch (e: RuntimeException) {
            Logger.e("CarLife_SDK", "WifiDirect stopPeerDiscovery failed ", e)
            then()
        }
    }

    @Synchronized
    fun connect() {
        val app = context.applicationContext
        val m = app.getSystemService(Context.WIFI_P2P_SERVICE) as? WifiP2pManager
        if (m == null) {
            context.onConnectionPrompt("该设备不支持WiFi直连")
            return
        }
        // The channel from the first connect() is reused; its callbacks arrive on the main looper.
        val ch = channel ?: m.initialize(app, Looper.getMainLooper(), null)
        manager = m
        channel = ch
        if (!registered) {
            val filter = IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            // From API 33 the receiver is registered as not exported, so only the system and this
            // app can deliver to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                app.registerReceiver(connectionReceiver, filter)
            }
            registered = true
        }
        try {
            // A failure to start discovery is only logged; the receiver stays registered and a
            // later group formation is still handled.
            DiscoverPeersOperation(m, ch).execute(object : WifiP2pManager.ActionListener {
                override fun onSuccess() = Logger.d("CarLife_SDK", "WifiDirect discoverPeers started")

                override fun onFailure(reason: Int) = Logger.e("CarLife_SDK", "WifiDirect discoverPeers failed ", reason)
            })
        } catch (e: RuntimeException) {
            Logger.e("CarLife_SDK", "WifiDirect discoverPeers failed ", e)
        }
    }

    @Synchronized
    fun terminate() {
        if (registered) {
            context.applicationContext.unregisterReceiver(connectionReceiver)
            registered = false
        }
        // Manager and channel are kept, so a later connect() reuses them.
        stopDiscovery {}
    }
}
