/*
 * Wraps a single SharedPreferences file, opened from the SDK context on the first getInstance
 * call, behind a lazily created singleton with typed getters and setters. All methods swallow
 * exceptions. Getters return false, 0 or an empty string, not the caller's default, when
 * preferences are missing or reading fails. Setters return this so calls can be chained. Writes go
 * through apply, so they are stored asynchronously.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.util.crash.CrashHandler;

public class FoxBaseSPUtils {

    /**
     * volatile so the double-checked creation below publishes a fully set instance to other
     * threads.
     */
    private static volatile FoxBaseSPUtils mInstance;

    private SharedPreferences mSp;


    /**
     * 获取单实例对象
     */
    public static FoxBaseSPUtils getInstance() {
        try {
            if (null == mInstance) {
                synchronized (FoxBaseSPUtils.class) {
                    if (null == mInstance) {
                        FoxBaseSPUtils instance = new FoxBaseSPUtils();
                        // If opening preferences throws, finally still publishes the instance with
                        // mSp null and the outer catch swallows the error, so later calls reuse
                        // that instance and never reopen.
                        try {
                            instance.mSp = FoxBaseSdk.getContext().getSharedPreferences("tui_base", Context.MODE_PRIVATE);
                        } finally {
                            mInstance = instance;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mInstance;
    }


    /**
     * A stored value of another type makes SharedPreferences throw ClassCastException, which also
     * ends in the empty-string fallback.
     */
    public String getString(String key, String defaultValue) {
        try {
            if (mSp == null) {
                return "";
            }
            return mSp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * mSp is not checked here; when it is null, edit throws, the catch swallows it and the write
     * is dropped.
     */
    public FoxBaseSPUtils setString(String key, String value) {
        try {
            SharedPreferences.Editor mEditor = mSp.edit();
            mEditor.putString(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (mSp == null) {
                return false;
            }
            return mSp.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public FoxBaseSPUtils setBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor mEditor = mSp.edit();
            mEditor.putBoolean(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Failures are reported to the crash handler as well as printed.
     */
    public long getLong(String key, long defaultValue) {
        try {
            if (mSp == null) {
                return 0L;
            }
            return mSp.getLong(key, defaultValue);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return 0L;
    }

    public FoxBaseSPUtils setLong(String key, long value) {
        try {
            SharedPreferences.Editor mEditor = mSp.edit();
            mEditor.putLong(key, value);
            mEditor.apply();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return this;
    }

    public int getInt(String key, int defaultValue) {
        try {
            if (mSp == null) {
                return 0;
            }
            return mSp.getInt(key, defaultValue);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();;
        }
        return 0;
    }

    public FoxBaseSPUtils setInt(String key, int value) {
        try {
            SharedPreferences.Editor mEditor = mSp.edit();
            mEditor.putInt(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * False also when preferences are unavailable or the lookup fails, so false does not prove the
     * key is absent.
     */
    public boolean containsKey(String key) {
        try {
            if (mSp == null) {
                return false;
            }
            return mSp.contains(key);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        return false;
    }

    /**
     * Failures are reported but not printed; like the setters, the removal is applied
     * asynchronously.
     */
    public void remove(String key) {
        try {
            SharedPreferences.Editor mEditor = mSp.edit();
            mEditor.remove(key);
            mEditor.apply();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

}
