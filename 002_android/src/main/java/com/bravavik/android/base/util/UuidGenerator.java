/*
 * Makes tracking ids that begin with a short event-type code. A random UUID plus the current time
 * in milliseconds is passed through StringHelper.encode, and the first characters of the result
 * are replaced by the code.
 */
package com.bravavik.android.base.util;

import android.text.TextUtils;

import com.bravavik.android.base.model.EventType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.UUID;

public class UuidGenerator {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String generateId(String eventType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{eventType},null,changeQuickRedirect,true,243,new Class[]{String.class}, java.lang.String.class);
        if(result.isSupported){
            return (java.lang.String) result.result;
        }
        // Codes must be 1 to 4 characters long; anything else is replaced by the code of
        // EventType.UNKNOWN.
        if (TextUtils.isEmpty(eventType) || eventType.length() > 4) {
            eventType = EventType.UNKNOWN.getCode();
        }

        // Measured after the fallback, so the count of replaced characters matches the code
        // actually used. For example, code "ab" over encoded "x9Q7" gives "abQ7".
        int prefixLength = eventType.length();
        String trackingId = "";

        try {
            trackingId = UUID.randomUUID().toString();
            trackingId += System.currentTimeMillis();

            trackingId = StringHelper.encode(trackingId);
            // the event type replaces the same number of leading characters
            trackingId = eventType + trackingId.substring(prefixLength, trackingId.length());
        } catch (Exception ignored) {

        }

        // After an exception, whatever was built so far is returned. That is the raw UUID plus
        // time if encode throws, or the encoded text without the code if it is shorter than the
        // code.
        return trackingId;
    }
}
