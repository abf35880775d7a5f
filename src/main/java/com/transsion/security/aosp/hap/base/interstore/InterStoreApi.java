package com.transsion.security.aosp.hap.base.interstore;

import coroutines.Continuation;

/**
 * Every method takes a Continuation as its last argument and returns a plain Object, so callers
 * cast the result themselves.
 */
public interface InterStoreApi {
    Object store(String key, byte[] value, Continuation continuation);

    Object load(String key, Continuation continuation);

    Object remove(String fromEngineName, Continuation continuation);

    Object move(String fromEngineName, String toEngineName, Continuation continuation);

    Object clearAll(Continuation continuation);

    Object exists(String engineName, Continuation continuation);
}
