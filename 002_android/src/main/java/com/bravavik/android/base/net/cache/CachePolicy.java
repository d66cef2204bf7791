/*
 * Enumerates how a network request may combine with a local cache, from network only to cache
 * first then network.
 */
package com.bravavik.android.base.net.cache;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * 描述： 缓存策略
 */
public enum CachePolicy {
    DEFAULT,//默认缓存策略，即普通的请求网络
    NO_CACHE,//只请求网络,不使用缓存
    REQUEST_FAILED_READ_CACHE, //请求网络失败后,读取缓存
    IF_NONE_CACHE_REQUEST, //如果缓存不存在才请求网络,否则使用缓存
    FIRST_CACHE_THEN_REQUEST, //先使用缓存,不管是否存在,仍然请求网络
    ;


    public static ChangeQuickRedirect changeQuickRedirect;
}
