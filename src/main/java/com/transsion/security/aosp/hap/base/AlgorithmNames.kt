package com.transsion.security.aosp.hap.base

/**
 * The algorithm of each key type of the hap crypto manager (see [AlgorithmRegistry]). The AES names
 * are the cipher transformations the manager runs; the others tell the key kinds apart.
 */
class AlgorithmNames {
    companion object DEFAULT {
        fun aesGcm() = "AES/GCM/NoPadding"
        fun aesCbc() = "AES/CBC/PKCS7Padding"
        fun rsaOaep() = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"
        fun rsaEcb() = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
        fun hmac() = "HmacSHA256"
        fun ecdsa() = "SHA256withECDSA"

        fun name1020() = aesGcm()
        fun name1021() = aesCbc()
        fun name1030() = rsaOaep()
        fun name1031() = rsaEcb()
        fun name1050() = hmac()
        fun name1060() = "SHA256withRSA"
        fun name1061() = ecdsa()
    }
}
