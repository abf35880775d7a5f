package com.transsion.security.aosp.hap.base

/**
 * Aliases of the platform key store entries the hap code makes.
 */
object KeystoreAliases {
    /** The AES key that encrypts every value of the hap store (TranCipherStore). */
    const val cipherKeyAlias = "tran_hap_cipher_key"
}
