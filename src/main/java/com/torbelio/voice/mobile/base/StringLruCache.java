/*
 * Process-wide string cache: one lazily created instance wraps an LruCache whose capacity is an
 * eighth of the maximum heap and whose entry size is the value's character count, so least
 * recently used entries are evicted once the total exceeds that limit.
 */
package com.torbelio.voice.mobile.base;

import android.support.v4.util.LruCache;

/**
 * 字符串缓存类
 */
public class StringLruCache {

    private LruCache<String, String> cache = null;

    private static StringLruCache instance = null;

    private StringLruCache() {
        //获取最大缓存
        long maxMemory = Runtime.getRuntime().maxMemory();
        // One eighth of the maximum heap, in the units sizeOf returns. With a
        // 268435456-byte heap that is 33554432.
        int cacheMemory = (int) (maxMemory / 8);
        cache = new LruCache<String, String>(cacheMemory) {
            //返回多少资源
            @Override
            protected int sizeOf(String key, String value) {
                return valueLength(key, value);
            }
        };
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized StringLruCache getInstance() {
        if (instance == null) {
            instance = new StringLruCache();
        }
        return instance;
    }

    protected int valueLength(String key, String value) {
        // Only the value is measured, in chars; keys add nothing to the total.
        return value.length();
    }

    public String put(String key, String value) {
        return cache.put(key, value);
    }

    public String get(String key) {
        return cache.get(key);
    }
}
