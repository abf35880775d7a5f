/*
 * Wraps another InterStoreApi so that values are passed through ByteCipher.encrypt before they
 * reach it and through ByteCipher.decrypt after loading. remove and clearAll pass straight
 * through. An AES key in the Android keystore is created once: the class tries at construction and
 * again before each write, with a volatile flag and a lock guarding the check. A write silently
 * drops the value when encryption returns null.
 */
package com.transsion.security.aosp.hap.base.interstore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import com.transsion.security.aosp.hap.base.KeystoreAliases
import com.transsion.security.aosp.hap.base.TranConstantsTmp
import java.security.KeyStore
import javax.crypto.KeyGenerator

/**
 * Store that encrypts values before passing them to [plainStore] and decrypts them on load.
 */
class TranCipherStore(private val plainStore: InterStoreApi) : InterStoreApi {

    /**
     * Works with the synchronized block in ensureKey as a double check. Volatile makes a true set
     * under the lock visible to later unlocked reads.
     */
    @Volatile
    private var keyReady = false

    init {
        try {
            ensureKey()
        } catch (e: Exception) {
            // Construction never fails on keystore errors. store and move call ensureKey again,
            // and errors raised there propagate to the caller.
            Log.e("TranCipherStore", "Keystore not worked rarely: ${e.message}")
        }
    }

    /**
     * Lazily creates the AES key in the keystore if it does not exist yet.
     */
    private fun ensureKey() {
        if (keyReady) return
        synchronized(this) {
            if (keyReady) return
            val ks = KeyStore.getInstance(TranConstantsTmp.keyStoreProvider)
            ks.load(null)
            if (ks.containsAlias(KeystoreAliases.cipherKeyAlias)) {
                keyReady = true
                return
            }
            // CBC mode with PKCS7 padding, and randomized encryption is not required, which lets
            // callers supply their own IV.
            val spec = KeyGenParameterSpec.Builder(
                KeystoreAliases.cipherKeyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(256)
                .build()
            val keyGen =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, TranConstantsTmp.keyStoreProvider)
            keyGen.init(spec)
            // keyReady is not set after generation. The next call finds the alias through
            // containsAlias and sets it then.
            keyGen.generateKey()
        }
    }


    override suspend fun store(name: String, blob: ByteArray) {
        ensureKey()
        val cf = ByteCipher.encrypt(blob)
        cf ?: return
        plainStore.store(name, cf)
    }


    override suspend fun load(name: String): ByteArray? {
        plainStore.load(name).let {
            // The loaded value, possibly null, goes straight to ByteCipher.decrypt, and a null
            // result from it is returned as null.
            val cf = ByteCipher.decrypt(it)
            cf ?: return null
            return cf
        }
    }


    override suspend fun remove(name: String) {
        plainStore.remove(name)
    }

    /**
     * Strings are stored as UTF-8 bytes through store. So exists and load share one
     * namespace.
     */
    override suspend fun move(name1: String, name2: String) {
        ensureKey()
        // name2 becomes the encrypted value stored under name1, and exists later decodes it as
        // UTF-8.
        val cf = ByteCipher.encrypt(name2.toByteArray(Charsets.UTF_8))
        cf ?: return
        plainStore.store(name1, cf)
    }


    override suspend fun clearAll() = plainStore.clearAll()

    override suspend fun exists(alias: String): String? {
        val cfg = plainStore.load(alias)
        return ByteCipher.decrypt(cfg)?.let {
            String(it, charset = Charsets.UTF_8)
        }
    }


}
