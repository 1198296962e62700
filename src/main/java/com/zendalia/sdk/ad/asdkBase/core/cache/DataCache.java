/*
 * Stores and returns byte arrays by url; ImageLoadHelper backs it with MemoryDataCache.
 */
package com.zendalia.sdk.ad.asdkBase.core.cache;

/**
 * Cache of byte data keyed by url.
 */
public interface DataCache {

    byte[] get(String url);

    void put(String url, byte[] data);

    void clear();

}
