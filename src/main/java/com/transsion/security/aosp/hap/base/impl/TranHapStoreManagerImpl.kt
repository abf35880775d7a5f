/*
 * Implements IStoreManager by checking authStatus.checkAuthorized first on every call, then
 * forwarding to one of two InterStoreApi delegates and waiting on each suspend call with
 * runBlocking. Location 1 selects secureDelegate and location 2 selects persistDelegate. Any other
 * location makes remove do nothing and getKeys return an empty list. Persistent-store operations
 * also require checkPersistAuthorized before a delegate is touched. Save methods record the name
 * and value through usageDelegate before writing.
 */
package com.transsion.security.aosp.hap.base.impl

import android.content.Context
import com.transsion.security.aosp.hap.base.interstore.InterStoreApi
import hyperion.hap.IStoreManager
import kotlinx.coroutines.runBlocking
import support.AuthStatus
import support.UsageStore

/**
 * IStoreManager接口的具体实现类
 * */
class TranHapStoreManagerImpl(
    private val context: Context,
    private val authStatus: AuthStatus,
    private val usageDelegate: UsageStore,
    val secureDelegate: InterStoreApi,
    val persistDelegate: InterStoreApi
) : IStoreManager {

    private val tag = "TranHapStoreManagerImpl"
    
    // location: 1 = secure store, 2 = persistent store
    override fun getKeys(location: Int): List<String> {
        authStatus.checkAuthorized()
        
        // The persist check runs before the dispatch, so location 2 is gated before
        // persistDelegate is reached; location 1 and unknown values get only the base check.
        when(location){
            2->{
                authStatus.checkPersistAuthorized()
            }
            else ->{}
        }
        
        return when(location){
            1->{
                runBlocking {
                    secureDelegate.clearAll()
                }
            }
            
            2->{
                runBlocking {
                    persistDelegate.clearAll()
                }
            }
            
            else ->{
                // Unknown locations, for example 0 or 3, yield an empty list rather than an
                // exception.
                emptyList()
            }
        }
    }

    override fun loadByteArray(name: String): ByteArray? {
        authStatus.checkAuthorized()
        // runBlocking holds the calling thread until the delegate's suspend call completes, so
        // every delegate-backed method here is synchronous to its caller.
        return runBlocking {
            secureDelegate.load(name)
        }
    }

    override fun loadFile(name: String, toPath: String) {
        authStatus.checkAuthorized()
        // NotImplementedError is reached only after checkAuthorized returns normally.
        throw NotImplementedError()
    }

    override fun loadString(name: String): String? {
        authStatus.checkAuthorized()
        
        return runBlocking {
            secureDelegate.exists(name)
        }
    }

    override fun loadStringPersist(name: String): String? {
        authStatus.checkAuthorized()
        authStatus.checkPersistAuthorized()
        
        return runBlocking {
            persistDelegate.exists(name)
        }
    }

    override fun remove(name: String, location: Int) {
        authStatus.checkAuthorized()
        
        when(location){
            2->{
                authStatus.checkPersistAuthorized()
            }
            else ->{}
        }
        
        when(location){
            1->{
                runBlocking {
                    secureDelegate.remove(name)
                }
            }
            
            2->{
                runBlocking {
                    persistDelegate.remove(name)
                }
            }
            
            else ->{
                //NoOp
            }
        }
    }

    override fun saveByteArray(name: String, value: ByteArray) {
        authStatus.checkAuthorized()
        // The byte array goes in the fourth recordUsage slot, with the two middle slots null, and
        // is recorded before the store call.
        usageDelegate.recordUsage(arrayOf(name),null, null, arrayOf(value))
        
        runBlocking {
            secureDelegate.store(name, value)
        }
    }

    override fun saveFile(name: String, fromPath: String) {
        authStatus.checkAuthorized()
        throw NotImplementedError()
    }

    override fun saveString(name: String, value: String) {
        authStatus.checkAuthorized()
        usageDelegate.recordUsage(arrayOf(name), arrayOf(value))
        
        runBlocking {
            secureDelegate.move(name, value)
        }
    }

    override fun saveStringPersist(name: String, value: String) {
        authStatus.checkAuthorized()
        authStatus.checkPersistAuthorized()
        // Persistent strings use the third recordUsage slot, while saveString passes its value in
        // the second, so the slot records which kind of write occurred.
        usageDelegate.recordUsage(arrayOf(name), null, arrayOf(value))
        authStatus.updatePersistKeys(getKeys(2))
        
        runBlocking {
            persistDelegate.move(name, value)
        }
    }
}
