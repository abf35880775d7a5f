/*
 * Stores released instances for reuse and hands them back on acquire.
 */
package util;

public interface Pool {

    boolean release(Object instance);

    Object acquire();
}
