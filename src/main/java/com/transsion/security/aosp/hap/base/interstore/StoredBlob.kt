/*
 * Serialises a record as a big-endian int length of main, main's bytes, the kind int, an int
 * length of extra and extra's bytes, and parses the same layout back.
 */
package com.transsion.security.aosp.hap.base.interstore

import java.nio.ByteBuffer

/**
 * Binary record of a length-prefixed main payload, a kind and optional extra bytes.
 */
class StoredBlob internal constructor(val kind: Int, val main: ByteArray, private val extra: ByteArray? = null) {

    companion object Parser {

        /**
         * A zero or negative extra length gives a null extra, so an empty extra array comes back
         * as null after a round trip. Truncated data throws BufferUnderflowException.
         */
        fun parse(data: ByteArray): StoredBlob {
            val bb = ByteBuffer.wrap(data)
            val pplen = bb.int
            val pp = ByteArray(pplen)
            bb.get(pp)
            val kind = bb.int
            val extraLen = bb.int
            val extra = if (extraLen > 0) {
                val ex = ByteArray(extraLen)
                bb.get(ex)
                ex
            } else {
                null
            }
            return StoredBlob(kind, pp, extra)
        }
    }

    fun toBytes(): ByteArray {
        val extraLen = extra?.size ?: 0
        // The size is three ints plus both payloads. For example, a 16-byte main with no extra
        // gives 4+16+4+4 = 28.
        val cap = 4 + main.size + 4 + 4 + extraLen
        val bb = ByteBuffer.allocate(cap)
        bb.putInt(main.size)
        bb.put(main)
        bb.putInt(kind)
        bb.putInt(extraLen)
        extra?.let { bb.put(it) }
        return bb.array()
    }

}
