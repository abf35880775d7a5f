/*
 * Provides the ICryptoManager key operations (generate, import, remove, export, encrypt, decrypt,
 * sign, verify) on top of a HapKeyStore holding key entries and an InterStoreApi tracking aliases.
 * Each cryptographic call looks up the alias entry in ks. The stored blob's kind selects an
 * AlgorithmRegistry spec, and the entry type together with the spec name then picks the cipher
 * path. Symmetric calls expect their IV, and for GCM their AAD, packed at the end of the input;
 * processWithTag and processWithAad split them off. Asymmetric keys are stored with a self-signed
 * certificate, which supplies the public key for encryption, verification and export.
 */
package com.transsion.security.aosp.hap.base.impl

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection
import com.transsion.security.aosp.hap.base.AlgorithmNames
import com.transsion.security.aosp.hap.base.AlgorithmRegistry
import com.transsion.security.aosp.hap.base.TranConstantsTmp
import com.transsion.security.aosp.hap.base.interstore.HapKeyStore
import com.transsion.security.aosp.hap.base.interstore.InterStoreApi
import crypto.CryptoUtils
import crypto.ImportTag
import hyperion.hap.ICryptoManager
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.ContentSigner
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import support.AuthStatus
import support.UsageStore

/**
 * Each overridden operation calls authStatus.check() before touching any key, and generation and
 * import record the alias in usageDelegate. Key material lives in ks, while alias existence and
 * removal go through mStore, so both must stay consistent for generateKey's existence check to
 * work.
 */
class TranHapCryptoManagerV2Impl(context: Context,
                                 private val authStatus: AuthStatus,
                                 private val usageDelegate: UsageStore,
                                 val mStore: InterStoreApi,
                                 private val ks: HapKeyStore,
                                 private val asn1Helper: ImportTag) : ICryptoManager {

    private val tag = "TranHapCryptoManagerImpl"
    private var ready: Boolean = true

    /**
     * Splits input into a payload and a trailing 16-byte block, then calls r with (buffer, offset
     * 0, payload length, trailer); the AES-CBC paths use the trailer as IV. Example: a 48-byte
     * input gives a payload of bytes 0..31 (length 32) and an IV of bytes 32..47. Inputs under 16
     * bytes are rejected, and exactly 16 bytes gives an empty payload.
     */
    private fun processWithTag(bs: ByteArray, r: (ByteArray, Int, Int, ByteArray)->Unit) {
        if(bs.size < 16) throw IllegalArgumentException("incorrect argument size!")
        val tag = bs.copyOfRange(bs.size - 16, bs.size)
        r(bs, 0, bs.size - 16, tag)
    }

    // sanity check: input data size
    private fun processWithAad(bs: ByteArray, s: (ByteArray, Int, Int, ByteArray, ByteArray)->Unit) {
        // Expected layout is payload | aad | 12-byte IV | 1 length byte. Example: 40 bytes ending
        // in 5 gives lastIdx 39, IV bytes 27..38, aadStart 22, AAD bytes 22..26 and a 22-byte
        // payload at 0..21. Inputs must be at least 13 bytes.
        val lastIdx = bs.size -1
        if(lastIdx < 12) throw IllegalArgumentException("incorrect argument size!")
        val aadSize = bs[lastIdx]
        if(aadSize > Byte.MAX_VALUE || aadSize < Byte.MIN_VALUE) throw IllegalArgumentException("incorrect size of aad[\${Byte.MIN_VALUE} - \${Byte.MAX_VALUE}")

        val iv = bs.copyOfRange(lastIdx - 12, lastIdx)
        // The length byte is a signed Kotlin Byte, so the AAD must be 0..127 bytes for the offsets
        // to fall before the IV.
        val aadStart = lastIdx -12 -aadSize
        val aad = bs.copyOfRange(aadStart, lastIdx -12)
        s(bs, 0, aadStart, aad, iv)
    }

    /**
     * Blocks the calling thread until mStore.remove finishes; only the mStore record is removed
     * here, not the ks entry.
     */
    private fun removeKeyInternal(alias: String) = runBlocking {
        authStatus.check()

        mStore.remove(alias)
    }

    /**
     * Returns whatever mStore.clearAll() yields; generateKey and importKey use the same call's
     * result as the collection of existing aliases.
     */
    override fun aliases() = runBlocking {
        authStatus.check()
        mStore.clearAll()
    }

    /**
     * Builds a certificate valid from now until one year later, with identical subject and issuer
     * and the current epoch milliseconds as serial. It exists only so a private key can be wrapped
     * in a KeyStore.PrivateKeyEntry, which needs a certificate chain.
     */
    fun createSelfSignedCertificate(keyPair: KeyPair): X509Certificate {
        val calendar: Calendar = Calendar.getInstance()
        val notBefore = calendar.time
        calendar.add(Calendar.YEAR, 1)
        val notAfter = calendar.time

        // 构建证书信息
        val v3CertGen: X509v3CertificateBuilder =
            JcaX509v3CertificateBuilder(
                X500Name("CN=TranHap Self Signed Certificate"),
                BigInteger.valueOf(System.currentTimeMillis()),
                notBefore,
                notAfter,
                X500Name("CN=TranHap Self Signed Certificate"),
                keyPair.public
            ) // 获取自签名证书的主题和签发者信息
        // The signature algorithm follows the private key: RSA signs with SHA256withRSA and EC
        // with SHA256withECDSA; any other key algorithm throws before a certificate is built.
        val s = if(keyPair.private.algorithm == "RSA") "SHA256withRSA" else if (keyPair.private.algorithm == "EC") {
            "SHA256withECDSA"
        } else {
            throw IllegalArgumentException("Unsupported key algorithm: " + keyPair.private.algorithm)
        }

        val signer: ContentSigner = JcaContentSignerBuilder( s)
            .build(keyPair.private)

        val X509Builder = JcaX509CertificateConverter()
        return X509Builder.getCertificate(v3CertGen.build(signer))
    }

    fun getKeyStore() = ks

    /**
     * Returns null when the alias has no entry or blob, when the entry is neither secret nor
     * private, or when the registry name has no decrypt path. The blob's kind, not the entry's own
     * algorithm, decides which branch runs.
     */
    override fun decrypt(alias: String, input: ByteArray): ByteArray? {
        authStatus.check()

        val keyEntry = ks.getEntry(alias, null) ?: return null

        val blob = ks.getBlob(alias) ?: return null
        val algSpec = AlgorithmRegistry.getAlgorithm(blob.kind)

        when(keyEntry) {
            is KeyStore.SecretKeyEntry -> {
                return try {
                    when(algSpec.name) {
                        AlgorithmNames.aesCbc() -> {
                            val cipher = Cipher.getInstance(algSpec.name)
                            var ret: ByteArray? = null
                            // Input is ciphertext followed by the 16-byte IV used at encryption;
                            // PKCS7 padding is removed by the cipher.
                            processWithTag(input) { bs, s, e, iv  ->
                                cipher.init(Cipher.DECRYPT_MODE, keyEntry.secretKey,
                                    IvParameterSpec(iv)
                                )

                                ret = cipher.doFinal(bs, s, e)
                            }

                            ret
                        }
                        AlgorithmNames.aesGcm() -> {
                            val cipher = Cipher.getInstance(algSpec.name)

                            var ret: ByteArray? = null
                            // Input is ciphertext with its 16-byte GCM tag, then AAD, IV and the
                            // AAD length byte; doFinal authenticates the tag against the AAD
                            // before returning plaintext.
                            processWithAad(input){ bs, s, e, aad, iv ->
                                cipher.init(Cipher.DECRYPT_MODE, keyEntry.secretKey,
                                    GCMParameterSpec( 128, iv)
                                )

                                cipher.updateAAD(aad)
                                ret = cipher.doFinal(bs, s, e)
                            }
                            ret
                        }
                        else-> null
                    }
                }catch (e: ArrayIndexOutOfBoundsException ) {
                    // Only ArrayIndexOutOfBoundsException from the input splitting or cipher calls
                    // is turned into IllegalArgumentException; other exceptions propagate
                    // unchanged.
                    throw IllegalArgumentException("incorrect argument size!")
                }
            }
            is KeyStore.PrivateKeyEntry -> {
                // RSA decryption uses the stored private key; the registry name picks OAEP or ECB
                // handling in CryptoUtils.
                return when(algSpec.name) {
                    AlgorithmNames.rsaOaep()-> CryptoUtils.rsaOaepDecrypt(keyEntry.privateKey, input)
                    AlgorithmNames.rsaEcb() -> CryptoUtils.rsaEcbDecrypt(keyEntry.privateKey, input)
                    else ->null
                }
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Mirrors decrypt's lookup and input layouts, but the returned ciphertext does not contain the
     * IV or AAD. Callers must append them in the same layout to decrypt later.
     */
    override fun encrypt(alias: String, input: ByteArray): ByteArray? {
        authStatus.check()

        val keyEntry = ks.getEntry(alias, null) ?: return null

        val blob = ks.getBlob(alias) ?: return null
        val algSpec = AlgorithmRegistry.getAlgorithm(blob.kind)

        when(keyEntry) {
            is KeyStore.SecretKeyEntry -> {
                return try {
                    when(algSpec.name) {
                        AlgorithmNames.aesCbc() -> {
                            val cipher = Cipher.getInstance(algSpec.name)
                            var ret: ByteArray? = null

                            processWithTag(input) { bs, s, e, iv ->
                                cipher.init(Cipher.ENCRYPT_MODE, keyEntry.secretKey,
                                    IvParameterSpec(iv)
                                )

                                ret = cipher.doFinal(bs, s, e)

                            }
                            ret
                        }
                        AlgorithmNames.aesGcm() -> {

                            val cipher = Cipher.getInstance(algSpec.name)
                            var ret: ByteArray? = null
                            processWithAad(input) { bs, s, e, aad, iv ->
                                cipher.init(Cipher.ENCRYPT_MODE, keyEntry.secretKey,
                                    GCMParameterSpec(128, iv)
                                )
                                cipher.updateAAD(aad)

                                // With a 128-bit tag length, the JCA GCM cipher appends a 16-byte
                                // tag, so output is plaintext length plus 16.
                                ret = cipher.doFinal(bs, s, e)
                            }
                            ret
                        }
                        else-> null
                    }
                }catch(ex: ArrayIndexOutOfBoundsException) {
                    throw IllegalArgumentException("incorrect argument size!")
                }
            }
            is KeyStore.PrivateKeyEntry -> {
                return when(algSpec.name) {
                    // Encryption uses the public key from the self-signed certificate stored at
                    // generation, because the entry holds no separate public key.
                    AlgorithmNames.rsaOaep()-> CryptoUtils.rsaOaepEncrypt(keyEntry.certificate.publicKey, input)
                    AlgorithmNames.rsaEcb() -> CryptoUtils.rsaEcbEncrypt(keyEntry.certificate.publicKey, input)
                    else ->null
                }
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Returns the encoded certificate of a private-key entry, so only public material leaves the
     * store. Secret-key entries and missing aliases both give null.
     */
    override fun exportKey(alias: String) = runBlocking {
        authStatus.check()

        getKeyStore().getEntry(alias, null).let {
            when(it) {
                is KeyStore.PrivateKeyEntry -> return@runBlocking it.certificate.encoded
                else -> return@runBlocking null
            }
        }
    }

    /**
     * Stores a new key under alias for the algorithm registered under type. Any alias already
     * present is left untouched, and registry names with no branch below store nothing.
     */
    override fun generateKey(alias: String, type: Int) {
        authStatus.check()
        usageDelegate.record(alias)
        // This early return is why updateKey has to remove the alias before calling here.
        val isExists = runBlocking { mStore.clearAll().contains(alias)}
        if(isExists){
            return
        }

        when(AlgorithmRegistry.getAlgorithm(type).name) {
            AlgorithmNames.aesGcm() -> {
                val generator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, TranConstantsTmp.provider)

                // The key size comes from the registry spec for type, so the same type always
                // yields the same AES length.
                generator.init(AlgorithmRegistry.getAlgorithm(type).keySize)

                getKeyStore().put(alias, type,
                    KeyStore.SecretKeyEntry(generator.generateKey()),
                    KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .run {
                            // Turning off randomized encryption lets callers supply their own IV,
                            // which the trailing-IV input layout relies on.
                            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                .setRandomizedEncryptionRequired(false)
                                .build()
                        })
            }

            AlgorithmNames.aesCbc() -> {
                val generator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, TranConstantsTmp.provider)

                val params = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(false) // iv由应用自己管理.
                    .setKeySize(AlgorithmRegistry.getAlgorithm(type).keySize)
                    .build()

                generator.init(AlgorithmRegistry.getAlgorithm(type).keySize)

                getKeyStore().put(alias, type,
                    KeyStore.SecretKeyEntry(generator.generateKey()),
                    KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .run {
                            setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setRandomizedEncryptionRequired(false)
                                .build()
                        })
            }
            AlgorithmNames.hmac() -> {
                val generator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                    TranConstantsTmp.provider
                )

                generator.init(AlgorithmRegistry.getAlgorithm(type).keySize)

                getKeyStore().put(alias, type,
                    KeyStore.SecretKeyEntry(generator.generateKey()),
                    KeyProtection.Builder ( KeyProperties.PURPOSE_SIGN).run {
                        build()
                    })
            }
            AlgorithmNames.ecdsa() -> {
                val g = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, TranConstantsTmp.provider)
                g.initialize(
                    ECGenParameterSpec("secp256r1")
                )

                val kp = g.genKeyPair()

                // The generated key pair is saved as a private-key entry with a one-element
                // self-signed chain, restricted to SHA-256 signing and verification.
                getKeyStore().put(alias, type,
                    KeyStore.PrivateKeyEntry(kp.private,
                        arrayOf(createSelfSignedCertificate(kp))),
                    KeyProtection.Builder(KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
                        .run {
                            setDigests(KeyProperties.DIGEST_SHA256)
                            build()
                        })
            }
            AlgorithmNames.rsaOaep() -> {
                val g = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    TranConstantsTmp.provider
                )
                g.initialize(
                    AlgorithmRegistry.getAlgorithm(type).keySize
                )
                val kp = g.genKeyPair()

                // RSA-OAEP keys are limited to OAEP padding with SHA-1 digests and may also wrap
                // keys.
                getKeyStore().put(alias, type,
                    KeyStore.PrivateKeyEntry(kp.private,
                        arrayOf(createSelfSignedCertificate(kp))),
                    KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_WRAP_KEY)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA1)
                        .run {
                            build()
                        }
                )
            }

            AlgorithmNames.rsaEcb() -> {
                val g = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    TranConstantsTmp.provider
                )
                g.initialize(
                    AlgorithmRegistry.getAlgorithm(type).keySize
                )
                val kp = g.genKeyPair()

                // Differs from the OAEP branch only in adding ECB block mode and allowing SHA-256
                // instead of SHA-1.
                getKeyStore().put(alias, type,
                    KeyStore.PrivateKeyEntry(kp.private,
                        arrayOf(createSelfSignedCertificate(kp))),
                    KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_WRAP_KEY)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .run {
                            build()
                        }
                )
            }

        }
    }

    /**
     * Returns the AAD bytes that importKey's GCM decryption must match for the given tag type.
     */
    override fun getImportKeyAAD(type: Int): ByteArray {
        authStatus.check()
        return asn1Helper.getTagBytes(type)
    }

    /**
     * Unwraps a key in two stages: the RSA key at decryptKeyalias decrypts encryptedTmpKey into a
     * temporary AES key, which then AES-GCM-decrypts encryptedKey. As in generateKey, an alias
     * that already exists is silently skipped.
     */
    override fun importKey(
        alias: String,
        type: Int,
        decryptKeyalias: String, // 加密明文key的公钥
        encryptedTmpKey: ByteArray, // 加密tempkey的ciphertext
        encryptedKey: ByteArray, // 加密原始key的ciphertext
        iv: ByteArray, // 加密原始key的iv
        aad: ByteArray, // 加密原始key的aad
        tag: ByteArray // 加密原始key的tag
    ) {
        authStatus.check()
        usageDelegate.record(alias)
        val isExists = runBlocking { mStore.clearAll().contains(alias)}
        if(isExists){
            return
        }
        // The unwrapping alias must hold a private-key entry; a secret-key alias would skip the
        // RSA decryption paths.
        val keyEntry = ks.getEntry(decryptKeyalias, null)
            ?: throw IllegalArgumentException("specified key not exist!!")
        if(keyEntry !is KeyStore.PrivateKeyEntry)
            throw IllegalArgumentException("specified key type not correct!!")

        // decrypt picks RSA-OAEP or ECB from decryptKeyalias's own registry kind. If it returns
        // null, the SecretKeySpec constructor throws IllegalArgumentException. The tag is appended
        // because the JCA GCM cipher expects ciphertext followed by tag. Type 1050 selects AAD for
        // type 2, and every other type selects AAD for type 1.
        val rawKey = CryptoUtils.aesGcmDecrypt(SecretKeySpec(decrypt(decryptKeyalias,encryptedTmpKey),
            "AES"),
            encryptedKey + tag,
            getImportKeyAAD(if (type == 1050) 2 else 1), iv)
        val name = AlgorithmRegistry.getAlgorithm(type).name
        // Only a registry name equal to "mac", compared case-insensitively, keeps its own name as
        // the key algorithm; every other name imports the raw bytes as an AES key.
        val alg = if(!name.equals("mac", true)) {
            "AES"
        } else {
            name
        }

        // The imported key allows encrypt, decrypt and sign, with both CBC/PKCS7 and
        // GCM/no-padding, so either symmetric path in encrypt and decrypt accepts it.
        ks.put(alias, type,
            KeyStore.SecretKeyEntry(SecretKeySpec(rawKey,
                alg)),
            KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN)
                .run {
                    setBlockModes(KeyProperties.BLOCK_MODE_CBC, KeyProperties.BLOCK_MODE_GCM).
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7, KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false) // app自己管理iv
                        .build()
                }
        )
    }

    /**
     * authStatus.check runs twice, here and again inside removeKeyInternal.
     */
    override fun removeKey(alias: String) {
        authStatus.check()

        removeKeyInternal(alias)
    }

    /**
     * Returns null for a missing entry or blob, an unsupported name, or an entry type that does
     * not match the algorithm.
     */
    override fun sign(alias: String, input: ByteArray): ByteArray? {
        authStatus.check()
        val keyEntry = ks.getEntry(alias, null) ?: return null

        val blob = ks.getBlob(alias) ?: return null
        val algSpec = AlgorithmRegistry.getAlgorithm(blob.kind)

        return when(algSpec.name) {
            // Registry names "AES" and hmac both sign with HMAC over the secret key, so imported
            // AES-named keys can produce MACs.
            AlgorithmNames.hmac(), "AES" -> {
                if(keyEntry !is KeyStore.SecretKeyEntry)
                    return null

                CryptoUtils.hmacSign(keyEntry.secretKey, input)
            }

            AlgorithmNames.ecdsa() -> {
                if(keyEntry !is KeyStore.PrivateKeyEntry)
                    return null

                CryptoUtils.ecdsaSign(keyEntry.privateKey, input)
            }

            else ->null
        }
    }

    /**
     * Usage is recorded twice, once here and once inside generateKey.
     */
    override fun updateKey(alias: String, type: Int) {
        authStatus.check()
        usageDelegate.record(alias)

        // Removal must come first; otherwise generateKey finds the alias in mStore and returns
        // without creating a new key.
        removeKey(alias)
        generateKey(alias, type)
    }

    /**
     * Any lookup failure or mismatch yields false instead of throwing.
     */
    override fun verify(alias: String, input: ByteArray, signature: ByteArray): Boolean {
        authStatus.check()
        val keyEntry = ks.getEntry(alias, null) ?: return false
        val blob = ks.getBlob(alias) ?: return false
        val algSpec = AlgorithmRegistry.getAlgorithm(blob.kind)

        return when(algSpec.name) {
            // Unlike sign, only the hmac name is verified here; a key registered as "AES" returns
            // false.
            AlgorithmNames.hmac() -> {
                if(keyEntry !is KeyStore.SecretKeyEntry)
                    return false

                CryptoUtils.hmacVerify(keyEntry.secretKey, input, signature)
            }

            AlgorithmNames.ecdsa() -> {
                if (keyEntry !is KeyStore.PrivateKeyEntry)
                    return false

                // ECDSA verification uses the public key from the certificate stored with the
                // private key.
                CryptoUtils.ecdsaVerify(keyEntry.certificate.publicKey, input, signature)
            }
            else -> false
        }
    }
}
