/*
 * Cache modes compared by ordinal in HttpCacheInterceptor, so reordering the constants changes
 * behaviour.
 */
package com.talneto.wdmp.cachewebviewlib;

public enum CacheType {

    NORMAL,

    FORCE

}
