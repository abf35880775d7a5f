package com.transsion.security.aosp.hap.base.auth.impl

import com.transsion.security.aosp.hap.base.TranConstantsTmp
import com.transsion.security.aosp.hap.base.interstore.HapKeyStore
import com.transsion.security.aosp.hap.base.interstore.InterStoreApi
import com.transsion.security.aosp.hap.base.interstore.StoredBlob
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import kotlinx.coroutines.runBlocking

/**
 * Keeps every entry as a serialized single-entry BC key store inside the backing store.
 * @param mStore backing byte store
 */
class TranHapKeyStoreLite constructor(private val mStore: InterStoreApi) : HapKeyStore {
    // Rebuilds the key store from the saved blob and reads the entry back.
    override fun getEntry(alias:String,
                          parameter: KeyStore.ProtectionParameter?): KeyStore.Entry? {
        return runBlocking {
            val params = getBlob(alias)
            val payload = params?.main ?: return@runBlocking null
            val keyStore = KeyStore.getInstance(TranConstantsTmp.keyStoreType(),
                    "BC")
            keyStore.load(ByteArrayInputStream(payload), null)
            // This must be the same password put uses, or the entry cannot be read back.
            val pp = KeyStore.PasswordProtection(password.toCharArray())
            keyStore.getEntry(alias, pp)
        }
    }

    // Serializes a fresh key store holding only this entry and saves it under the alias.
    override fun put(alias: String, kind: Int, entry: KeyStore.Entry, protParam: KeyStore.ProtectionParameter) {

        val keyStore = KeyStore.getInstance(TranConstantsTmp.keyStoreType(),
                "BC")

        // Loading with a null stream creates an empty key store. Entries cannot be set until the
        // store is loaded.
        keyStore.load(null, null)

        val pp = KeyStore.PasswordProtection(password.toCharArray())
        keyStore.setEntry(alias, entry, pp)
        val sbOut = ByteArrayOutputStream()
        keyStore.store(sbOut, null)
        val payload = sbOut.toByteArray()
        // The kind is saved next to the serialized store, so getBlob returns both.
        val keyBuf = StoredBlob(kind, payload).toBytes()
        runBlocking {
            mStore.store(alias, keyBuf)
        }
    }

    // Loads and parses the saved blob, or null when nothing is stored.
    override fun getBlob(alias: String): StoredBlob? {
        // This blocks the calling thread until the backing store finishes.
        val buf = runBlocking {
            mStore.load(alias)
        }
        // Nothing is parsed when the alias has no saved bytes.
        return buf?.run {
            StoredBlob.parse(buf)
        }
    }

    private val password = "TranCryptoKeyStoreLite"
}
