package util;

/**
 * Fixed-capacity LIFO store of objects. It has no locking of its own.
 */
public abstract class BoundedPool implements Pool {
    private final Object[] items;
    private int size;

    public BoundedPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxSize];
    }

    /**
     * Returns {@code true} if an object is already in the pool.
     *
     * <p>
     *
     * Effectively, this means that it is within the first {@code size} items of {@code items}.
     */
    private boolean contains(Object object) {
        // Compares by identity, not equals, and scans all pooled items on every release.
        for (int i = 0; i < size; i++) {
            if (items[i] == object) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean release(Object instance) {
        // A double release throws instead of storing the instance twice, which would hand it to
        // two callers.
        if (contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }

        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        return false;
    }

    @Override
    public Object acquire() {
        if (size > 0) {
            size--;
            Object instance = items[size];
            // Clears the slot so the pool holds no reference to an object it has handed out.
            items[size] = null;
            return instance;
        }
        return null;
    }
}
