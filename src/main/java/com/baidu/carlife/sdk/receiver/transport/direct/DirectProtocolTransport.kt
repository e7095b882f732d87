/*
 * Runs a direct connection: connect() starts Bluetooth LE advertising, the isAdvertising()
 * callback then starts the instant connection setup, and onDeviceConnected() opens a wireless link
 * to the reported address. Once that link starts, the connection is attached to the base transport
 * and advertising stops. Message reads and writes go straight to the wireless connector.
 * terminate() stops each component and then reports the connection as detached.
 */
package com.baidu.carlife.sdk.receiver.transport.direct

import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage
import com.baidu.carlife.sdk.internal.transport.ProtocolTransport
import com.baidu.carlife.sdk.receiver.transport.direct.bluetooth.BluetoothLeAdvertiser
import com.baidu.carlife.sdk.receiver.transport.wirless.WirlessConnector
import com.baidu.carlife.sdk.util.Logger
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * transport for direct connection
 */
class DirectProtocolTransport(
    private val mCarLifeContext: CarLifeContext,
    connectionListener: ProtocolTransport.ConnectionListener
) : ProtocolTransport(mCarLifeContext, connectionListener),
    BluetoothLeAdvertiser.Callback,
    InstantConnectionSetup.Callback {

    private val mWirelessConnector = WirlessConnector()
    private val isConnectFlag = AtomicBoolean(false)
    private val bluetoothLeAdvertiser = BluetoothLeAdvertiser(context, this)
    private val mInstantConnectionSetup = InstantConnectionSetup(
        mCarLifeContext,
        this
    )

    // any state other than idle counts as a connection in progress
    private val isConnecting: Boolean
        get() = mCarLifeContext.connectionState != 0

    override fun connect() {
        bluetoothLeAdvertiser.startAdvertising()
        Logger.d(
            "CarLife_SDK",
            "InstantProtocolTransport connect"
        )
    }

    /**
     * Callback hook: instant connection setup starts only here, so it runs after connect() has
     * asked the advertiser to start.
     */
    override fun isAdvertising() {
        mInstantConnectionSetup.connect()
    }

    override fun listen() {}

    override fun onDeviceConnected(address: String) {
        // A device is ignored unless the context's connection state is idle (0), so a second
        // report cannot start a parallel link.
        if (!isConnecting) {
            try {
                // The connection is attached only when startConnect returns true. On false, or on
                // an exception (logged and swallowed), advertising keeps running.
                if (mWirelessConnector.startConnect(address)) {
                    Logger.d(
                        "CarLife_SDK",
                        "WifiDirect onConnectionAttached"
                    )
                    onConnectionAttached()
                    bluetoothLeAdvertiser.stopAdvertising()
                }
            } catch (e: Exception) {
                Logger.e(
                    "CarLife_SDK",
                    "wifi getByName exception ",
                    e
                )
            }

        }
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun read(): CarLifeMessage = mWirelessConnector.read()

    override fun ready() {}

    override fun terminate() {
        Logger.d(
            "CarLife_SDK",
            "InstantProtocolTransport terminate"
        )
        isConnectFlag.set(false)
        bluetoothLeAdvertiser.stopAdvertising()
        mInstantConnectionSetup.terminate()
        mWirelessConnector.terminate()
        // Detach is reported only after the advertiser, setup and connector have all been
        // terminated.
        onConnectionDetached()
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun write(message: CarLifeMessage) {
        mWirelessConnector.write(message)
    }
}
