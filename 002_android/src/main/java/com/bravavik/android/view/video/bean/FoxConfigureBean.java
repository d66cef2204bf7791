/*
 * Two-field data holder for an int silence value and a URL; each accessor reads or writes its
 * field directly, and silence is 0 and url null until set.
 */
package com.bravavik.android.view.video.bean;

import com.meituan.robust.ChangeQuickRedirect;

public class FoxConfigureBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private int silence;
    private String url;

    public int getSilence() {
        return silence;
    }

    public void setSilence(int silence) {
        this.silence = silence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
