package com.bravavik.android.view.util;

/**
 * Receives the events that CallbackRegistry hands on: key "key_ad_clos" with the String the
 * landing page returned, "key_ad_message" with a MessageData, "key_activity_example" with the
 * FoxActivity.
 */
public interface FoxEventObserver {
    void update(String key, Object data);
}
