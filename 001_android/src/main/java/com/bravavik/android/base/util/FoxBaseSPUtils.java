/*
 * Keeps a single lazily built wrapper around one SharedPreferences file and offers typed get and
 * set pairs for String, boolean, long and int. Getters return the stored value, or the caller's
 * default when the key is absent, but a fixed fallback of an empty string, false or 0 when the
 * file could not be opened or the read throws. Setters write one key per call with commit, print
 * any exception instead of throwing it, and return this so calls can be chained.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavik.android.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * sp 管理工具类
 */
public class FoxBaseSPUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    // 单例
    private static volatile FoxBaseSPUtils mInstance;
    // sp
    private SharedPreferences mSp;


    /**
     * 获取单例
     *
     * @return 单例
     */
    public static FoxBaseSPUtils getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1057, new Class[0], FoxBaseSPUtils.class);
        if (proxyResult.isSupported) {
            return (FoxBaseSPUtils) proxyResult.result;
        }
        try {
            // Double-checked locking: the unlocked check keeps later calls free of the lock, and
            // because mInstance is volatile, the mSp value set before it is visible to every
            // thread that sees the instance.
            if (null == mInstance) {
                synchronized (FoxBaseSPUtils.class) {
                    if (null == mInstance) {
                        FoxBaseSPUtils instance = new FoxBaseSPUtils();
                        // All values live in the private "tui_base" file. If this line throws,
                        // mInstance is still set, so it is never retried and every getter
                        // returns its fixed fallback.
                        try {
                            instance.mSp = AppContext.getContext().getSharedPreferences("tui_base", Context.MODE_PRIVATE);
                        } finally {
                            mInstance = instance;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception from opening the file arrives here after the finally block has already
            // published the instance, so the caller still gets a non-null instance whose mSp is
            // null.
            e.printStackTrace();
        }
        return mInstance;
    }

    /**
     * 获取String
     */
    public String getString(String key, String defaultValue) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, defaultValue}, this, changeQuickRedirect, false, 1058, new Class[]{String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            // Returns an empty string here rather than defaultValue; for example, getString("k",
            // "x") gives an empty string when the file could not be opened.
            if (mSp == null) {
                return "";
            }
            // Returns defaultValue when the key is absent. A key stored with another type makes
            // SharedPreferences throw ClassCastException, which ends in the empty-string fallback
            // below.
            return mSp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 存储String
     */
    public FoxBaseSPUtils setString(String key, String value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 1059, new Class[]{String.class, String.class}, FoxBaseSPUtils.class);
        if (proxyResult.isSupported) {
            return (FoxBaseSPUtils) proxyResult.result;
        }
        try {
            // commit writes synchronously, and its boolean result is dropped. When mSp is null,
            // edit() throws, the exception is printed and nothing is stored.
            SharedPreferences.Editor edit = mSp.edit();
            edit.putString(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 获取boolean
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Byte(defaultValue ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1060, new Class[]{String.class, Boolean.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        try {
            // The fallback is false even when defaultValue is true.
            if (mSp == null) {
                return false;
            }
            return mSp.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 存储boolean
     */
    public FoxBaseSPUtils setBoolean(String key, boolean value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Byte(value ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1061, new Class[]{String.class, Boolean.TYPE}, FoxBaseSPUtils.class);
        if (proxyResult.isSupported) {
            return (FoxBaseSPUtils) proxyResult.result;
        }
        try {
            // Same write path as setString: a synchronous commit, failures that are only printed,
            // and this returned for chaining.
            SharedPreferences.Editor edit = mSp.edit();
            edit.putBoolean(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 获取long
     */
    public long getLong(String key, long defaultValue) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Long(defaultValue)}, this, changeQuickRedirect, false, 1062, new Class[]{String.class, Long.TYPE}, Long.TYPE);
        if (proxyResult.isSupported) {
            return ((Long) proxyResult.result).longValue();
        }
        try {
            // Returns 0, not defaultValue, when preferences are unavailable: getLong("t", -1)
            // yields 0 in that case, while a missing key in an open file yields -1.
            if (mSp == null) {
                return 0;
            }
            return mSp.getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 存储long
     */
    public FoxBaseSPUtils setLong(String key, long value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Long(value)}, this, changeQuickRedirect, false, 1063, new Class[]{String.class, Long.TYPE}, FoxBaseSPUtils.class);
        if (proxyResult.isSupported) {
            return (FoxBaseSPUtils) proxyResult.result;
        }
        try {
            // Each setter opens its own editor and commits a single key, so a chain of set calls
            // makes one separate disk write per call.
            SharedPreferences.Editor edit = mSp.edit();
            edit.putLong(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 获取int
     */
    public int getInt(String key, int defaultValue) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Integer(defaultValue)}, this, changeQuickRedirect, false, 1064, new Class[]{String.class, Integer.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return ((Integer) proxyResult.result).intValue();
        }
        try {
            // Like getLong: 0 when preferences are missing or the read fails, and defaultValue
            // only for an absent key.
            if (mSp == null) {
                return 0;
            }
            return mSp.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 存储int
     */
    public FoxBaseSPUtils setInt(String key, int value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key, new Integer(value)}, this, changeQuickRedirect, false, 1065, new Class[]{String.class, Integer.TYPE}, FoxBaseSPUtils.class);
        if (proxyResult.isSupported) {
            return (FoxBaseSPUtils) proxyResult.result;
        }
        try {
            // A key written here as an int and later read with getLong or getString throws inside
            // that getter, which then returns its fallback.
            SharedPreferences.Editor edit = mSp.edit();
            edit.putInt(key, value);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
