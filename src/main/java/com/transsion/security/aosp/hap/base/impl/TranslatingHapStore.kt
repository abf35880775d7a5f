/*
 * Forwards every key-management and storage call to a delegate held as Any, casting it at call
 * time to ICryptoManager or IStoreManager, whichever interface declares the method. Each call runs
 * inside a try block, so a delegate that lacks the needed interface fails there with
 * ClassCastException and takes the same error path as any failure inside the delegate. Caught
 * exceptions are passed through the translator first. throwOnError then decides whether the
 * translated exception is thrown or only logged, with null, false or nothing returned instead.
 * Only Exception subclasses are caught, so Errors escape untranslated.
 */
package com.transsion.security.aosp.hap.base.impl

import android.content.Context
import android.util.Log
import com.transsion.security.aosp.hap.base.ExceptionTranslator
import hyperion.hap.ICryptoManager
import hyperion.hap.IStoreManager

/**
 * One instance implements both interfaces, so a single delegate object can serve both crypto and
 * store calls. throwOnError is fixed at construction and applies the same way to every method.
 */
class TranslatingHapStore(
    private val context: Context,
    private val translator: ExceptionTranslator,
    private val delegate: Any,
    private val verbose: Boolean = false,
    val throwOnError: Boolean
) : IStoreManager, ICryptoManager {


    /**
     * Tag for every Log.e call made when throwOnError is false.
     */
    private val logTag = "HapInstr"

    override fun aliases(): List<String>? {
        // When throwOnError is false, a null result covers two cases: the delegate returned null,
        // or the call failed and was logged.
        return try {
            (delegate as ICryptoManager).aliases()
        } catch (t: Exception) {
            // Translation happens before the mode check. The caller therefore receives the
            // translated exception when throwing, and the log shows its toString otherwise.
            val ex = translator.translate(t)
            // throw has type Nothing, so the if expression takes the else branch's value as the
            // method's return value.
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun decrypt(alias: String?, ciphertext: ByteArray?): ByteArray? {
        return try {
            (delegate as ICryptoManager).decrypt(alias, ciphertext)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun encrypt(alias: String?, plaintext: ByteArray?): ByteArray? {
        return try {
            (delegate as ICryptoManager).encrypt(alias, plaintext)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun exportKey(alias: String?): ByteArray? {
        return try {
            (delegate as ICryptoManager).exportKey(alias)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun generateKey(
        alias: String, flag: Int
    ) {
        // Methods returning Unit give the caller no failure signal when throwOnError is false. The
        // only trace is the log line.
        try {
            (delegate as ICryptoManager).generateKey(alias, flag)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun getImportKeyAAD(keystoreFlag: Int): ByteArray? {
        return try {
            (delegate as ICryptoManager).getImportKeyAAD(keystoreFlag)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun getKeys(flag: Int): List<String>? {
        // Store methods such as this one cast to IStoreManager. A delegate implementing only
        // ICryptoManager therefore fails here, while the crypto calls still work.
        return try {
            (delegate as IStoreManager).getKeys(flag)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun importKey(
        alias: String,
        keystoreFlag: Int,
        decryptKeyAlias: String,
        encryptedTmpKey: ByteArray,
        encryptedKey: ByteArray,
        iv: ByteArray,
        aad: ByteArray,
        tag: ByteArray

    ) {
        // All eight arguments pass through unchanged and in declared order. The wrapper does not
        // validate the key material or its lengths.
        try {
            (delegate as ICryptoManager).importKey(
                alias, keystoreFlag, decryptKeyAlias, encryptedTmpKey, encryptedKey, iv, aad, tag
            )
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun loadByteArray(name: String): ByteArray? {
        return try {
            (delegate as IStoreManager).loadByteArray(name)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun loadFile(name: String, toPath: String) {
        // If loadFile fails, nothing is cleaned up here, and toPath is left as the delegate left
        // it.
        try {
            (delegate as IStoreManager).loadFile(name, toPath)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun loadString(name: String): String? {
        return try {
            (delegate as IStoreManager).loadString(name)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    override fun loadStringPersist(name: String): String? {
        return try {
            (delegate as IStoreManager).loadStringPersist(name)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    /**
     * name and flag pass straight through, and any meaning of flag is left to the delegate.
     */
    override fun remove(name: String, flag: Int) {
        try {
            (delegate as IStoreManager).remove(name, flag)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun removeKey(alias: String) {
        try {
            (delegate as ICryptoManager).removeKey(alias)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun saveByteArray(name: String, value: ByteArray) {
        try {
            (delegate as IStoreManager).saveByteArray(name, value)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun saveFile(name: String, fromPath: String) {
        // fromPath is handed to the delegate as is. This wrapper neither reads nor checks the
        // file.
        try {
            (delegate as IStoreManager).saveFile(name, fromPath)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun saveString(name: String, value: String) {
        try {
            (delegate as IStoreManager).saveString(name, value)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun saveStringPersist(name: String, value: String) {
        try {
            (delegate as IStoreManager).saveStringPersist(name, value)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun sign(alias: String?, data: ByteArray?): ByteArray? {
        // On a logged failure the wrapper itself substitutes null, not an empty array.
        return try {
            (delegate as ICryptoManager).sign(alias, data)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                null
            }
        }
    }

    /**
     * Like generateKey, this forwards alias and flag to the crypto side and, when not throwing,
     * reduces any failure to a log line.
     */
    override fun updateKey(
        alias: String, flag: Int
    ) {
        try {
            (delegate as ICryptoManager).updateKey(alias, flag)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
            }
        }
    }

    override fun verify(alias: String?, data: ByteArray?, signature: ByteArray?): Boolean {
        // When not throwing, a failure yields false, which the caller cannot tell apart from a
        // signature the delegate rejected.
        return try {
            (delegate as ICryptoManager).verify(alias, data, signature)
        } catch (t: Exception) {
            val ex = translator.translate(t)
            if (throwOnError) throw ex else {
                Log.e(logTag, ex.toString())
                false
            }
        }
    }
}
