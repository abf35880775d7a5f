package com.transsion.security.aosp.hap.base

import java.nio.charset.Charset

/**
 * Providers and encodings of the hap key store: keys the manager keeps itself are made by the
 * software provider and saved as BKS stores; the key that encrypts the store lives in the
 * platform key store. Stored bytes travel as ISO-8859-1 strings, which map each byte to one char.
 */
object TranConstantsTmp {
    const val provider = "BC"
    const val keyStoreProvider = "AndroidKeyStore"
    val ISO88591: Charset = Charsets.ISO_8859_1

    fun keyStoreType() = "BKS"
}
