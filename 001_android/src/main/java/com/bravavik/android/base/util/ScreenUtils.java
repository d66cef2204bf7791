package com.bravavik.android.base.util;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.bravavik.android.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Reads display size, density and orientation from the application context. Width and height query
 * the window manager's default display. From API 17 they report the full physical size including
 * system bars, and before that the size usable by the app. Both return -1 when no window manager
 * is available. Density and orientation come from the context's resources.
 */
public final class ScreenUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1066, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // "window" is the Context.WINDOW_SERVICE key. A null service gives -1, which callers must
        // treat as unknown rather than as a size.
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService("window");
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        // On a 1080x2340 display with a navigation bar, getRealSize reports the full 2340 height,
        // while getSize would report that minus the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1067, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService("window");
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        // The size follows the current rotation, so in landscape the values from getScreenWidth
        // and getScreenHeight swap.
        return point.y;
    }

    /**
     * Density is the dp-to-pixel scale: at 3.0, 16dp is 48 pixels.
     */
    public static float getDensity() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1070, new Class[0], Float.TYPE);
        return proxy.isSupported ? ((Float) proxy.result).floatValue() : AppContext.getContext().getResources().getDisplayMetrics().density;
    }


    public static boolean isPortrait() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1079, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        Configuration configuration = AppContext.getContext().getResources().getConfiguration();
        // Landscape and undefined orientations both return false.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
