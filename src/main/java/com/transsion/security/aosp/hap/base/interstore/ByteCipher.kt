package com.transsion.security.aosp.hap.base.interstore

import com.transsion.security.aosp.hap.base.KeystoreAliases
import com.transsion.security.aosp.hap.base.TranConstantsTmp
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * AES-CBC with the store key of the platform key store ([KeystoreAliases.cipherKeyAlias]). Each
 * value gets a fresh IV, kept as the last 16 bytes of the ciphertext.
 */
object ByteCipher {
    private const val IV_SIZE = 16

    private fun cipher(mode: Int, iv: ByteArray): Cipher {
        val ks = KeyStore.getInstance(TranConstantsTmp.keyStoreProvider)
        ks.load(null)
        val key = ks.getKey(KeystoreAliases.cipherKeyAlias, null) as SecretKey
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(mode, key, IvParameterSpec(iv))
        return cipher
    }

    fun encrypt(data: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        return cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data) + iv
    }

    /**
     * Null in gives null out; data not made by [encrypt] with the same key throws.
     */
    fun decrypt(data: ByteArray?): ByteArray? {
        data ?: return null
        val iv = data.copyOfRange(data.size - IV_SIZE, data.size)
        return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, 0, data.size - IV_SIZE)
    }
}
