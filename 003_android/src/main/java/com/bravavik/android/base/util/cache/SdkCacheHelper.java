/*
 * Wraps the CacheStore named tm_sdk_cache; both calls swallow exceptions, so a failed read returns
 * an empty string and a failed write is dropped.
 */
package com.bravavik.android.base.util.cache;

/***
 * sdk基础缓存
 */
public class SdkCacheHelper {
    public static void putCache(String key,String value) {
        try {
            CacheStore.open("tm_sdk_cache").put(key,value);
        }catch (Exception e){

        }
    }
    public static String getCache(String key){
        try {
            return CacheStore.open("tm_sdk_cache").get(key);
        }catch (Exception e){
            return "";
        }
    }
}
