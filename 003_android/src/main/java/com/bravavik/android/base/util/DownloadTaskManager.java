package com.bravavik.android.base.util;

import com.liulishuo.okdownload.UnifiedListenerManager;

/**
 * The one okdownload listener manager of the SDK, so that a download dialog opened again for the
 * same task attaches to the running download instead of starting another.
 */
public class DownloadTaskManager {
    private static volatile UnifiedListenerManager listenerManager;

    public static UnifiedListenerManager getInstance() {
        if (listenerManager == null) {
            synchronized (DownloadTaskManager.class) {
                if (listenerManager == null) {
                    listenerManager = new UnifiedListenerManager();
                }
            }
        }
        return listenerManager;
    }
}
