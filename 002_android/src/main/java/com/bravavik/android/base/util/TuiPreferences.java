/*
 * Keeps one process-wide handle to the private "tui_base" SharedPreferences and reads and writes
 * string and boolean entries through it. getInstance creates the handle once with double-checked
 * locking on the class. The getters fall back to fixed values when preferences could not be opened
 * or a read fails, so callers such as BuryPointReporter get a value instead of an exception.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavik.android.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Lazily created singleton around the SDK's shared preferences.
 */
public class TuiPreferences {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * volatile so a thread that sees a non-null instance in the first check also sees the
     * preferences field written before publication.
     */
    private static volatile TuiPreferences instance;
    private SharedPreferences preferences;

    public static TuiPreferences getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 259, new Class[0], TuiPreferences.class);
        if (proxy.isSupported) {
            return (TuiPreferences) proxy.result;
        }
        try {
            if (null == instance) {
                synchronized (TuiPreferences.class) {
                    if (null == instance) {
                        // The instance is published only after preferences is set. If
                        // getSharedPreferences throws, the singleton keeps null preferences and is
                        // never created again, so the getters return their fallbacks.
                        TuiPreferences created = new TuiPreferences();
                        try {
                            created.preferences = AppContext.getContext().getSharedPreferences("tui_base", Context.MODE_PRIVATE);
                        } finally {
                            instance = created;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Even after a failure while opening preferences, the published instance is returned, with
        // null preferences.
        return instance;
    }

    public String getString(String key, String defaultValue) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, defaultValue}, this, changeQuickRedirect, false, 260, new Class[]{String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            // Without preferences this returns "" rather than defaultValue, and the catch path
            // does the same.
            if (preferences == null) return "";
            return preferences.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public TuiPreferences putString(String key, String value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 261, new Class[]{String.class, String.class}, TuiPreferences.class);
        if (proxy.isSupported) {
            return (TuiPreferences) proxy.result;
        }
        try {
            // If preferences is null the NullPointerException is caught and printed and the write
            // is dropped; commit writes synchronously on the calling thread.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // The boolean default is passed to the patch check boxed as a Byte of 1 or 0.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Byte(defaultValue ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 262, new Class[]{String.class, Boolean.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        try {
            // Missing preferences or a read error give false regardless of defaultValue, so
            // getBoolean(k, true) returns false in those cases.
            if (preferences == null) return false;
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
