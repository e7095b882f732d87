/*
 * Converts integers to and from big-endian bytes, with the most significant byte first at the
 * lowest offset.
 */
package com.baidu.carlife.sdk.util

/**
 * 字节转换工具
 * 负责 Int/Short 与 ByteArray 之间的转换
 */

fun Int.fillByteArray(array: ByteArray, offset: Int = 0, byteSize: Int = 4) {
    val length = byteSize - 1
    // For byteSize 2 and value 0x1234, shift starts at 8 and writes 0x12 then 0x34; bytes above
    // byteSize are dropped.
    var shift = length * Byte.SIZE_BITS
    for (i in 0..length) {
        val num = this shr shift
        val byte = num and 0xff
        array[offset + i] = byte.toByte()
        shift -= Byte.SIZE_BITS
    }
}

/**
 * Byte转Int
 */
fun ByteArray.toInt(offset: Int = 0): Int =
    (this[offset].toInt() and 0xff shl 24)
        .or(this[offset + 1].toInt() and 0xff shl 16)
        .or(this[offset + 2].toInt() and 0xff shl 8)
        .or(this[offset + 3].toInt() and 0xff)

/**
 * Byte转Short
 */
fun ByteArray.toShort(offset: Int = 0): Int {
    // Yields an unsigned value from 0 to 65535 as an Int, not a Short.
    return (this[offset].toInt() and 0xff shl (Byte.SIZE_BITS)).or(this[offset + 1].toInt() and 0xff)
}
