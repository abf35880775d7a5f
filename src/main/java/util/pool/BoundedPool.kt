/*
 * Keeps up to maxPoolSize released objects in a fixed array used as a stack, so acquire hands back
 * the most recently released one. It does no locking of its own; SynchronizedPool adds that.
 */
package util.pool

/**
 * 限量对象池
 */
open class BoundedPool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val pool: Array<Any?>
    private var size = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    private fun isInPool(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Checks identity by linear scan, and releasing an object already in the pool throws
        // IllegalStateException.
        check(!isInPool(instance)) { "Already in the pool!" }
        // A full pool returns false and keeps no reference to instance.
        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T
            // Clearing the slot keeps the pool from holding objects that have been acquired.
            pool[lastPooledIndex] = null
            size--
            return instance
        }
        return null
    }
}
