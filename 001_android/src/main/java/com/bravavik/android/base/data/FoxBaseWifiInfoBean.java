/*
 * Holds the details of one Wi-Fi network as a mutable value object, filled in through its
 * four-argument constructor.
 */
package com.bravavik.android.base.data;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Wi-Fi network info: SSID (network name), BSSID (router MAC),
 * capabilities (encryption) and level (signal strength).
 */
public class FoxBaseWifiInfoBean {
    /**
     * Robust hook field, unused by this class's own code.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The fields are public as well as having accessors, so code can change them directly without
     * going through the setters.
     */
    public String SSID;
    public String BSSID;
    public String capabilities;
    public int level;

    /**
     * The only constructor, so every instance needs all four values up front; the strings are
     * stored as given, including null.
     */
    public FoxBaseWifiInfoBean(String SSID, String BSSID, String capabilities, int level) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.capabilities = capabilities;
        this.level = level;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
