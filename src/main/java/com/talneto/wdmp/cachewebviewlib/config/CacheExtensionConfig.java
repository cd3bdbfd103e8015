/*
 * Keeps the set of file extensions to cache, stored without dots and in lowercase, so
 * addExtension(".JS") makes isCache("js") true; a null extension is never cached.
 */
package com.talneto.wdmp.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Set;

/**
 * 需要缓存的资源后缀
 */
public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.replace(".", "").toLowerCase());
        return this;
    }

    public boolean isCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase());
    }
}
