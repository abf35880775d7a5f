// Stand-in for the maker's push SDK settings store (com.transsion.push.config.PushRepository). The
// push server sets these values; there is none here, so they live in memory and answer the
// caller's default until set.
package com.transsion.push.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushRepository {
    private static final PushRepository INSTANCE = new PushRepository();

    private final Map<String, Boolean> values = new ConcurrentHashMap<>();

    public static PushRepository getInstance() {
        return INSTANCE;
    }

    public boolean getSpValue(String key, boolean defaultValue) {
        Boolean value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public void putSpValue(String key, boolean value) {
        values.put(key, value);
    }
}
