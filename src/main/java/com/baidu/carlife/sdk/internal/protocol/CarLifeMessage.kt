package com.baidu.carlife.sdk.internal.protocol

import com.baidu.carlife.sdk.internal.protocol.decoder.PayloadDecoderFactory
import com.baidu.carlife.sdk.util.fillByteArray
import com.baidu.carlife.sdk.util.toInt
import com.baidu.carlife.sdk.util.toShort
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * One framed message: an 8-byte header (payload length in 2 bytes, 2 bytes zero, service type in
 * 4 bytes, all big-endian) followed by the payload.
 */
class CarLifeMessage(val serviceType: Int, val payload: ByteArray) {

    /** The payload parsed by its service type's decoder, or null for a type with no decoder. */
    fun decode(): Any? = PayloadDecoderFactory.decoderOf(serviceType)?.decode(payload, 0, payload.size)

    fun writeTo(out: OutputStream) {
        val header = ByteArray(HEADER_SIZE)
        payload.size.fillByteArray(header, 0, 2)
        serviceType.fillByteArray(header, 4, 4)
        out.write(header)
        out.write(payload)
        out.flush()
    }

    override fun toString() = "CarLifeMessage(serviceType=$serviceType, length=${payload.size})"

    companion object {
        const val HEADER_SIZE = 8

        fun readFrom(input: InputStream): CarLifeMessage {
            val data = DataInputStream(input)
            val header = ByteArray(HEADER_SIZE)
            data.readFully(header)
            val payload = ByteArray(header.toShort(0))
            data.readFully(payload)
            return CarLifeMessage(header.toInt(4), payload)
        }
    }
}
