package com.transsion.security.aosp.hap.base.interstore

import java.security.KeyStore

/**
 * The key store of the hap crypto manager: each entry is saved under its alias together with the
 * key type (kind) it was made for.
 */
interface HapKeyStore {
    fun getEntry(alias: String, parameter: KeyStore.ProtectionParameter?): KeyStore.Entry?

    fun put(alias: String, kind: Int, entry: KeyStore.Entry, protParam: KeyStore.ProtectionParameter)

    fun getBlob(alias: String): StoredBlob?
}
