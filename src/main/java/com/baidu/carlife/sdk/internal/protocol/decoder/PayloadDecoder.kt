package com.baidu.carlife.sdk.internal.protocol.decoder

/** Parses the slice [offset], [length] of a message payload. */
fun interface PayloadDecoder<T> {
    fun decode(payload: ByteArray, offset: Int, length: Int): T
}
