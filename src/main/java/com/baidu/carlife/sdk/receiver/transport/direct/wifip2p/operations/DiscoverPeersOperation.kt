/*
 * Starts Wi-Fi P2P peer discovery on the given channel as one WifiP2pOperation step.
 */
package com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.operations

import android.net.wifi.p2p.WifiP2pManager

import com.baidu.carlife.sdk.receiver.transport.direct.wifip2p.WifiP2pOperation

class DiscoverPeersOperation(
    private val wifiP2pManager: WifiP2pManager,
    private val channel: WifiP2pManager.Channel
) : WifiP2pOperation {

    override fun execute(listener: WifiP2pManager.ActionListener) {
        // The caller's listener goes straight to the framework, so the caller gets success or
        // failure exactly as the framework reports it.
        wifiP2pManager.discoverPeers(channel, listener)
    }
}
