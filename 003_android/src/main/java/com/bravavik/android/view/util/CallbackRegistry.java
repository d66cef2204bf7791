/*
 * A process-wide registry that forwards a named data item to observers keyed by URL. putData
 * stores the name, data and URL on the singleton, then notifies every observer whose key occurs
 * inside that URL. The observer map is static, so all instances share it.
 */
package com.bravavik.android.view.util;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry<T> {
    /**
     * One observer per key: a second addListener with the same URL replaces the first.
     */
    private static HashMap<Object, FoxEventObserver> listeners =  new HashMap<Object, FoxEventObserver>();
    private static volatile CallbackRegistry instance = null;

    private String name;
    private T data;
    private String url;

    //多线程获取单例
    public static synchronized CallbackRegistry getInstance(){
        if (instance == null){
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public void putData(String name, T data, String url) {
        this.name = name;
        this.data = data;
        this.url = url;
        // The fields are set before notifying, so observers read the new values, and the values
        // from the last call stay stored.
        notifyListeners(this.url);
    }

    public void addListener(String url, FoxEventObserver listener) {
        try {
            if (listeners != null && listener != null) {
                listeners.put(url, listener);
            }
        } catch (Exception e){
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void removeListener(String url, FoxEventObserver listener) {
        try {
            if (listeners != null && listeners.size() > 0 && listeners.containsKey(url) && listener != null) {
                // Removes by URL alone; the passed listener is only checked for null and is not
                // compared with the stored one.
                listeners.remove(url);
            }
        } catch (Exception e){
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        try {
            if (null != listeners) {
                listeners.clear();
            }
        } catch (Exception e){
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    private void notifyListeners(String url) {
        try {
            if (DeviceInfoUtils.isStringEmpty(url) || listeners == null || listeners.size() == 0) return;
            for (Map.Entry<Object, FoxEventObserver> entry : listeners.entrySet()) {
                if (url.contains((String) entry.getKey())) {
                    if (entry.getValue() != null) {
                        entry.getValue().update(name, data);
                    }
                }
            }

        } catch (Exception e){
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
}
