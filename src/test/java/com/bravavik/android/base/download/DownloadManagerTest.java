package com.bravavik.android.base.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.download.broadcast.NotificationBroadCast;
import com.bravavik.android.view.base.FoxSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The integrated download's notification: its text per state and its tap. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();

    @Test
    public void notificationTextFollowsTheStateAndItsTapGoesToTheReceiver() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE));
        String url = SdkTestRule.server().baseUrl() + "/files/demo.apk";
        String[][] states = {{"50", "false", "正在下载"}, {"50", "true", "暂停下载"}, {"100", "false", "立即安装"}, {"200", "false", "立即打开"}};
        for (String[] state : states) {
            DownloadManager.getInstance().showNotification(url, "com.bravavik.android.demo", "", Integer.parseInt(state[0]), Boolean.parseBoolean(state[1]), "1001", true);
            Notification shown = notifications.getNotification(1);
            assertEquals(state[2], shown.extras.getString(Notification.EXTRA_TITLE));
        }
        Notification shown = notifications.getNotification(1);
        assertEquals("点击领取福利", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(shown.contentIntent).isBroadcast());
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(sdk.app, NotificationBroadCast.class), tap.getComponent());
        assertEquals(url, tap.getStringExtra("url"));

        DownloadManager.getInstance().showNotification(url, "com.bravavik.android.demo", "", 100, false, "1001", false);
        assertNull(notifications.getNotification(1));
    }
}
