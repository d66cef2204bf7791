/*
 * A process-wide event bus: observers are stored in one static map under a string key, and sendMsg
 * records an event, payload and key, then calls update on every observer whose registered key
 * appears within the sent key. The shared map outlives any instance. Each method first offers its
 * arguments to PatchProxy and, when that reports the call as supported, returns without running
 * its own body.
 */
package com.bravavik.android.view.video.utils;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.view.util.FoxEventObserver;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

public class FoxListenerManager<T> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Static, so every FoxListenerManager sees the same observers; a key holds at most one
     * observer.
     */
    private static HashMap<Object, FoxEventObserver> observerHashMap = new HashMap();
    private static volatile FoxListenerManager mManager = null;
    /**
     * Last sent event, payload and key, overwritten by each sendMsg and read by notifyAlls.
     */
    private String mEvent;
    private T mMsg;
    private String mKey;

    /**
     * Lazily builds the single instance; the method is synchronized, so concurrent first calls
     * create only one.
     */
    public static synchronized FoxListenerManager getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1106, new Class[0], FoxListenerManager.class);
        if (proxy.isSupported) {
            return (FoxListenerManager) proxy.result;
        }
        if (mManager == null) {
            mManager = new FoxListenerManager();
        }
        return mManager;
    }

    public void sendMsg(String event, T msg, String key) {
        if (PatchProxy.proxy(new Object[]{event, msg, key}, this, changeQuickRedirect, false, 1107, new Class[]{String.class, Object.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Stored before notifying because notifyAlls reads mEvent and mMsg from these fields
        // rather than taking them as parameters.
        mEvent = event;
        mMsg = msg;
        mKey = key;
        notifyAlls(mKey);
    }

    public void registrationObserver(String key, FoxEventObserver foxListenerObserver) {
        if (PatchProxy.proxy(new Object[]{key, foxListenerObserver}, this, changeQuickRedirect, false, 1108, new Class[]{String.class, FoxEventObserver.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (!(observerHashMap == null || foxListenerObserver == null)) {
                // put replaces any observer already under this key; a null observer is ignored.
                observerHashMap.put(key, foxListenerObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregistrationObserver(String key, FoxEventObserver foxListenerObserver) {
        if (PatchProxy.proxy(new Object[]{key, foxListenerObserver}, this, changeQuickRedirect, false, 1109, new Class[]{String.class, FoxEventObserver.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Removal is by key only; the passed observer must be non-null but is not compared
            // with the stored one.
            if (!(observerHashMap == null || observerHashMap.size() <= 0 || !observerHashMap.containsKey(key) || foxListenerObserver == null)) {
                observerHashMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearObserverHashMap() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1110, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (null != observerHashMap) {
                observerHashMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notifies every observer whose registered key is contained in the given key.
    private void notifyAlls(String key) {
        if (PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 1111, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // An empty key or an empty map notifies no one.
            if (!DeviceInfoUtils.isStringEmpty(key) && observerHashMap != null && observerHashMap.size() != 0) {
                for (Map.Entry<Object, FoxEventObserver> entry : observerHashMap.entrySet()) {
                    // Substring match: sending key "video_play" reaches observers registered as
                    // "video", "play" or "video_play", but not one registered as "audio". A null
                    // registered key makes contains throw, and the catch then ends the loop for
                    // the remaining observers.
                    if (key.contains((String) entry.getKey()) && entry.getValue() != null) {
                        entry.getValue().update(mEvent, mMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
