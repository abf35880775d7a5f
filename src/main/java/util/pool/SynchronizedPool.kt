/*
 * Wraps BoundedPool's acquire and release in one private lock, so the duplicate check and the
 * stack update happen as one step across threads.
 */
package util.pool

/**
 * 同步对象池
 */
class SynchronizedPool<T : Any>(maxPoolSize: Int) : BoundedPool<T>(maxPoolSize) {
    private val lock = Any()

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
