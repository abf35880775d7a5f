/*
 * Builds pools that create objects on demand and mark poolable objects with their recycled state.
 * createPool wraps a fixed-size SynchronizedPool in LoggingPool with a resetter that does nothing.
 * LoggingPool delegates storage to the wrapped pool and adds creation, resetting and state
 * tracking around each call.
 */
package util;

import android.util.Log;

import pool.PoolStateFlag;

public abstract class FactoryPools {

    private static final Resetter DEFAULT_RESETTER = new Resetter() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    private static Pool withDefaultResetter(Pool pool, Factory factory) {
        return newPool(pool, factory, DEFAULT_RESETTER);
    }

    private static Pool newPool(Pool pool, Factory factory,
            Resetter resetter) {
        return new LoggingPool(pool, factory, resetter);
    }

    public static Pool createPool(int size, Factory factory) {
        return withDefaultResetter(new SynchronizedPool(size), factory);
    }

    public interface Poolable {
        /**
         * Returns the state holder that is updated whenever the object is
         * released to or acquired from a pool.
         */
        PoolStateFlag getStateHolder();
    }

    /**
     * Allows classes to reset obj before it is re-pooled.
     */
    public interface Resetter {
        /**
         * Resets {@code obj} to be re-used.
         */
        void reset(Object obj);
    }

    public interface Factory {
        Object create();
    }

    private static final class LoggingPool implements Pool {
        private final Pool pool;
        private final Factory factory;
        private final Resetter resetter;

        LoggingPool(Pool pool, Factory factory,
                Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(Object object) {
            // The flag is set before reset and before the inner release, so it reads true even
            // when a full pool returns false and does not keep the object.
            if (object instanceof Poolable) {
                ((Poolable) object).getStateHolder().setRecycled(true);
            }
            resetter.reset(object);
            return pool.release(object);
        }

        @Override
        public Object acquire() {
            Object result = pool.acquire();
            // An empty inner pool falls back to the factory; the new instance is logged only when
            // verbose logging is enabled for the FactoryPools tag.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Cleared for both reused and newly created objects.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateHolder().setRecycled(false);
            }
            return result;
        }
    }
}
