/*
 * Defines one Wi-Fi P2P step that reports its outcome through an ActionListener.
 */
package com.baidu.carlife.sdk.receiver.transport.direct.wifip2p

import android.net.wifi.p2p.WifiP2pManager

interface WifiP2pOperation {
    fun execute(listener: WifiP2pManager.ActionListener)
}
