package com.transsion.security.aosp.hap.base.interstore

/**
 * Every method suspends; callers outside a coroutine wrap them in runBlocking.
 */
interface InterStoreApi {
    suspend fun store(key: String, value: ByteArray)

    suspend fun load(key: String): ByteArray?

    suspend fun remove(fromEngineName: String)

    suspend fun move(fromEngineName: String, toEngineName: String)

    suspend fun clearAll(): List<String>

    suspend fun exists(engineName: String): String?
}
