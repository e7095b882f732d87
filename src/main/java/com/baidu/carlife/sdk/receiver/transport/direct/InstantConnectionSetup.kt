package com.baidu.carlife.sdk.receiver.transport.direct

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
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

    private var manager: WifiP2pManager? = null
    private var channel: WifiP2pManager.Channel? = null
    private var registered = false

    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            val info = intent.getParcelableExtra<WifiP2pInfo>(WifiP2pManager.EXTRA_WIFI_P2P_INFO) ?: return
            val owner = info.groupOwnerAddress
            if (!info.groupFormed || info.isGroupOwner || owner == null) return
            val m = manager ?: return
            val ch = channel ?: return
            StopPeerDiscoverOperation(m, ch).execute(object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    Thread({ callback.onDeviceConnected(owner.hostAddress ?: return@Thread) }, "WifiDirectConnect").start()
                }

                override fun onFailure(reason: Int) {}
            })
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
        val ch = channel ?: m.initialize(app, Looper.getMainLooper(), null)
        manager = m
        channel = ch
        if (!registered) {
            app.registerReceiver(connectionReceiver, IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))
            registered = true
        }
        DiscoverPeersOperation(m, ch).execute(object : WifiP2pManager.ActionListener {
            override fun onSuccess() = Logger.d("CarLife_SDK", "WifiDirect discoverPeers started")

            override fun onFailure(reason: Int) = Logger.e("CarLife_SDK", "WifiDirect discoverPeers failed ", reason)
        })
    }

    @Synchronized
    fun terminate() {
        if (registered) {
            context.applicationContext.unregisterReceiver(connectionReceiver)
            registered = false
        }
        val m = manager ?: return
        val ch = channel ?: return
        StopPeerDiscoverOperation(m, ch).execute(object : WifiP2pManager.ActionListener {
            override fun onSuccess() {}

            override fun onFailure(reason: Int) {}
        })
    }
}
