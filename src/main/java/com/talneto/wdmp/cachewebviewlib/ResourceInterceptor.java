/*
 * Single-method contract that takes a resource URL and returns a boolean decision for it.
 */
package com.talneto.wdmp.cachewebviewlib;

/**
 * 资源拦截器
 */
public interface ResourceInterceptor {


    boolean interceptor(String url);

}
