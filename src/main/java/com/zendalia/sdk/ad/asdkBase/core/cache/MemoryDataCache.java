package com.zendalia.sdk.ad.asdkBase.core.cache;

import android.util.LruCache;

import com.zendalia.sdk.ad.asdkBase.common.utils.KeyUtil;

/**
 * In-memory cache of byte data keyed by the MD5 of the url.
 */
public class MemoryDataCache implements DataCache {

    private LruCache<String, byte[]> cache;

    public MemoryDataCache() {
        // The budget is one eighth of the heap limit, counted in bytes and at most
        // Integer.MAX_VALUE. For example, a 256 MB limit gives 33554432 bytes.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, byte[]>(maxSize) {

            protected int lengthOf(String key, byte[] value) {
                return value.length;
            }

            @Override
            protected int sizeOf(String key, byte[] value) {
                // Each entry weighs its byte length, so the LRU limit bounds the total bytes held,
                // not the number of entries.
                return lengthOf(key, value);
            }

        };
    }

    @Override
    public byte[] get(String url) {
        // Both get and put hash the url through toKey, so any lookup must use the same url string
        // as the put.
        return cache.get(toKey(url));
    }

    @Override
    public void put(String url, byte[] data) {
        cache.put(toKey(url), data);
    }

    private String toKey(String url) {
        return KeyUtil.getMD5(url);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

}
