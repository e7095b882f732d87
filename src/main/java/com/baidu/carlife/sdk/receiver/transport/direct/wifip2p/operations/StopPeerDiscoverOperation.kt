/*
 * Stops Wi-Fi P2P peer discovery as a WifiP2pOperation by wrapping the caller's listener in its
 * own.
 */
package com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.operations

import android.net.wifi.p2p.WifiP2pManager

import com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.WifiP2pOperation
import com.baidu.carlife.sdk.util.Logger

class StopPeerDiscoverOperation(
    private val wifiP2pManager: WifiP2pManager,
    private val channel: WifiP2pManager.Channel
) : WifiP2pOperation {

    override fun execute(listener: WifiP2pManager.ActionListener) {
        wifiP2pManager.stopPeerDiscovery(channel, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                listener.onSuccess()
            }

            // A failure is only logged and then passed on to the caller as success, so code
            // waiting on this step carries on either way.
            override fun onFailure(error: Int) {
                Logger.d("CarLife_SDK", "StopPeerDiscoverOperation onFailure ", error)
                listener.onSuccess()
            }
        })
    }
}
