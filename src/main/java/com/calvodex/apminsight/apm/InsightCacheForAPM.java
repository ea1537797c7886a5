package com.calvodex.apminsight.apm;

import java.util.concurrent.ConcurrentHashMap;

/** The in-memory cache of APM insight values (keyed by cache key). */
public class InsightCacheForAPM {

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
