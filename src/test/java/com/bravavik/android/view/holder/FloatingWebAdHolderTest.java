package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravavik.android.SdkTestRule;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.view.FloatWebView;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.PopupActivityDialog;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.MessageData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating web widget of FoxNativeAdHelper's floating holder and its page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWebAdHolderTest {
    @Rule
    public SdkTestRule sdk = new SdkTestRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> seen = new ArrayList<>();
    private Activity host;
    private ViewGroup content;

    @After
    public void restoreData() {
        SdkTestRule.serve(SdkTestRule.ADS);
    }

    private final FoxFloatingWebHolder.FloatingWebAdLoadListener listener = new FoxFloatingWebHolder.FloatingWebAdLoadListener() {
        @Override public void onLoadSuccess() { seen.add("onLoadSuccess"); }
        @Override public void onLoadFailed(int code, String failedMsg) { seen.add("onLoadFailed " + code); }
        @Override public void onAdClick() { seen.add("onAdClick"); }
        @Override public void onCloseClick() { seen.add("onCloseClick"); }
        @Override public void onAdActivityClose(String rewordmsg) { seen.add("onAdActivityClose"); }
        @Override public void onAdMessage(MessageData message) { seen.add("onAdMessage"); }
    };

    /** Starts the SDK and the host screen, and loads the widget over it. */
    private FoxFloatingWebHolder load() {
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", "").isEmpty();
            }
        });
        host = Robolectric.buildActivity(Activity.class).setup().get();
        content = host.findViewById(android.R.id.content);
        FoxFloatingWebHolder holder = FoxNativeAdHelper.getFoxFloatingWebHolder();
        holder.setFloatingHost(host);
        holder.loadFloatingWebAd(13, "user-1", "10", "", "", "", listener);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(FloatWebView.class) != null;
            }
        });
        return holder;
    }

    /** The last view of this class laid over the host's content. */
    @SuppressWarnings("unchecked")
    private <T extends View> T child(Class<T> type) {
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).getClass() == type) {
                return (T) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The widget page calls the SDK's JavaScript interface. */
    private static void page(FloatWebView web, String method, String... json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("TAHandler");
        Method call = bridge.getClass().getMethod(method, json.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) json);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void fetchedEntryPageOverTheHostOpensTheActivityPopupAndCloses() throws Exception {
        FoxFloatingWebHolder holder = load();
        String base = SdkTestRule.server().baseUrl();
        assertEquals(1, SdkTestRule.server().requests("/sdk/put/hoverUpgradeSckUrl").size());
        assertEquals(base + "/files/floating.html", FoxBaseSPUtils.getInstance().getString("floating_web_ad_url", ""));
        FloatWebView web = child(FloatWebView.class);
        String entry = shadowOf(web).getLastLoadedUrl();
        assertTrue(entry, entry.startsWith(base + "/files/floating.html?adslotId=13&userId=user-1&appKey=demo-app-key&"));
        assertTrue(entry, entry.contains("slotSceneType=13&left=10"));
        assertFalse(web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        page(web, "reportEntrancePosition", "{\"left\":70,\"top\":70,\"width\":25,\"height\":12}");
        page(web, "reportClosePosition", "{\"left\":90,\"top\":64,\"width\":6,\"height\":5}");
        page(web, "reportEntranceData", "{\"reportClickUrl\":\"" + base + "/log/click?slot=13\","
                + "\"getActivityUrl\":\"" + base + "/files/floating-popup.json?actId=7&actMd=m7\"}");
        assertTrue(seen.contains("onLoadSuccess"));
        View mask = child(View.class);
        ImageView close = child(ImageView.class);
        assertEquals(content.getWidth() * 25 / 100, mask.getLayoutParams().width);
        assertEquals(content.getWidth() * 70 / 100, ((ViewGroup.MarginLayoutParams) mask.getLayoutParams()).leftMargin);
        assertNotNull(close.getDrawable());
        SdkTestRule.await("/files/floating-popup.json", 1);

        holder.hide();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());
        holder.show();
        assertEquals(View.VISIBLE, mask.getVisibility());

        tap(mask);
        assertTrue(seen.contains("onAdClick"));
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(PopupActivityDialog.class) != null;
            }
        });
        assertEquals(base + "/files/landing.html?from=floating",
                shadowOf(child(PopupActivityDialog.class).getWebView()).getLastLoadedUrl());
        assertEquals("13", SdkTestRule.await("/log/click", 1).get(0).param("slot"));
        assertNull(shadowOf(sdk.app).getNextStartedActivity());

        assertTrue(holder.goBack());
        assertNull(child(PopupActivityDialog.class));
        assertTrue(seen.contains("onAdActivityClose"));
        assertFalse(holder.goBack());

        close.performClick();
        assertTrue(seen.contains("onCloseClick"));
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        holder.destroy();
    }

    @Test
    public void entryPageFromTheConfigAndAnActivityThatOpensTheLandingPage() throws Exception {
        SdkTestRule.serveWith(tmp.getRoot(), "config", "{\"webSckUrl\": \"{host}/files/floating.html?from=config\"}");

        FoxFloatingWebHolder holder = load();
        String base = SdkTestRule.server().baseUrl();
        assertTrue(SdkTestRule.server().requests("/sdk/put/hoverUpgradeSckUrl").isEmpty());
        FloatWebView web = child(FloatWebView.class);
        String entry = shadowOf(web).getLastLoadedUrl();
        assertTrue(entry, entry.startsWith(base + "/files/floating.html?from=config&adslotId=13&userId=user-1&appKey=demo-app-key&"));

        page(web, "reportEntrancePosition", "{\"left\":70,\"top\":70,\"width\":25,\"height\":12}");
        page(web, "reportEntranceData", "{\"reportClickUrl\":\"" + base + "/log/click?slot=13\","
                + "\"getActivityUrl\":\"" + base + "/files/floating-landing.json?actId=7&actMd=m7\"}");
        View mask = child(View.class);
        tap(mask);
        SdkTestRule.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sdk.app).peekNextStartedActivity() != null;
            }
        });
        Intent landing = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(FoxActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(base + "/files/landing.html?from=floating", landing.getStringExtra("BUNDLE_KEY_URL"));
        assertEquals(13, landing.getIntExtra("BUNDLE_KEY_FROM", 0));

        page(web, "reportClosePosition", "{\"left\":90,\"top\":64,\"width\":6,\"height\":5}");
        page(web, "closeViewHide");
        assertNull(child(ImageView.class));
        page(web, "close");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());
        holder.destroy();
    }

    @Test
    public void loadFailsWithoutInitNetworkOrHost() {
        FoxFloatingWebHolder holder = FoxNativeAdHelper.getFoxFloatingWebHolder();
        holder.loadFloatingWebAd(13, "user-1", "", "", "", "", listener);
        FoxSDK.init(sdk.app, SdkTestRule.APP_KEY, SdkTestRule.APP_SECRET);
        holder.loadFloatingWebAd(13, "user-1", "", "", "", "", listener);
        shadowOf((ConnectivityManager) sdk.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        holder.loadFloatingWebAd(13, "user-1", "", "", "", "", listener);
        assertEquals("[onLoadFailed 401, onLoadFailed 205, onLoadFailed 500]", seen.toString());
        assertTrue(SdkTestRule.server().requests("/sdk/put/hoverUpgradeSckUrl").isEmpty());
    }
}
