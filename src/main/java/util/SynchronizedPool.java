/*
 * Serializes acquire and release on one private lock, so the duplicate check and insert in
 * BoundedPool run without interleaving across threads.
 */
package util;

public class SynchronizedPool extends BoundedPool {
    private final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
