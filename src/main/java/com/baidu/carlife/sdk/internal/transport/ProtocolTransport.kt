package com.baidu.carlife.sdk.internal.transport

import com.baidu.carlife.sdk.CarLifeContext
import com.baidu.carlife.sdk.internal.protocol.CarLifeMessage

/**
 * Base of the ways to reach the phone. A transport finds the phone after connect(), tells its
 * listener once the link is up and once it is gone, and moves framed messages while linked.
 */
abstract class ProtocolTransport(val context: CarLifeContext, private val listener: ConnectionListener) {

    interface ConnectionListener {
        fun onConnectionAttached(transport: ProtocolTransport)

        fun onConnectionDetached(transport: ProtocolTransport)
    }

    abstract fun connect()

    abstract fun listen()

    abstract fun ready()

    abstract fun read(): CarLifeMessage

    abstract fun write(message: CarLifeMessage)

    abstract fun terminate()

    fun onConnectionAttached() = listener.onConnectionAttached(this)

    fun onConnectionDetached() = listener.onConnectionDetached(this)
}
