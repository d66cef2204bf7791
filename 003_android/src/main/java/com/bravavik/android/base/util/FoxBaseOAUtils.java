/*
 * Returns a device identifier, trying first the in-memory value, then the value saved in
 * preferences. Only when both are empty does it query an identifier library through reflection and
 * wait up to 1.5 s for its callback. getOAIDReflect loads the library classes by name, switching
 * to other class-name sets on failure over up to three attempts. It registers a dynamic proxy
 * whose handler stores the value in the static field and in preferences. The shared countDownLatch
 * links the waiting caller to the proxy callback, the retry paths and a 1.5 s timer, any of which
 * can release it.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.bravavik.android.base.util.crash.CrashHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FoxBaseOAUtils {
    private static final String TAG = "FoxBaseOAUtils";
    /**
     * Result shared by getOAID and the proxy handler; an empty string means not yet known.
     */
    private static String oaid = "";
    /**
     * These names are rewritten by the catch in getOAIDReflect, so later attempts and later calls
     * use the replacement names.
     */
    private static String identifierListenerClass = "com.bun.miitmdid.core.IIdentifierListener";
    private static String idSupplierClass = "com.bun.miitmdid.supplier.IdSupplier";
    private static CountDownLatch countDownLatch;

    /**
     * 获取oaid
     */
    public static synchronized String getOAID(Context context) {
        try {
            // A new latch on every call. Callbacks and timers count down the latch that was
            // current when they were set up.
            countDownLatch = new CountDownLatch(1);
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
            // A value saved by an earlier callback is reused without touching the library.
            oaid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "");
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
            getOAIDReflect(context, 3);
            try {
                // If nothing counts down within 1.5 s, the call returns whatever oaid holds,
                // possibly empty, and a late callback can still fill it for the next call.
                countDownLatch.await(1500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
            }
        } catch (Exception e) {
            // Any failure yields an empty string without caching it.
            return "";
        }
        return oaid;
    }


    private static void getOAIDReflect(final Context context, final int num) {
        try {
            // num counts the attempts left; getOAID starts at 3.
            if (num <= 0) {
                return;
            }
            final int requestOaidSuccess = 1008614;
            // The init entry class is loaded only for the first two name sets; the interfaces set
            // skips it.
            if (!idSupplierClass.equals("com.bun.miitmdid.interfaces.IdSupplier")) {
                Class<?> clazzJLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
                Method initEntry = clazzJLibrary.getDeclaredMethod("InitEntry", Context.class);
                initEntry.invoke(null, context);
            }

            final Class<?> clazzIdentifierListener = Class.forName(identifierListenerClass);
            // Created after getOAID replaced the latch, so the handler counts down the latch this
            // call awaits.
            InvocationHandler handler = new OaidInvocationHandler();
            Object iIdentifierListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{clazzIdentifierListener}, handler);

            final Class<?> clazzMdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method initSdk = clazzMdidSdkHelper.getDeclaredMethod("InitSdk", Context.class, boolean.class, clazzIdentifierListener);
            Integer errorCode = (Integer) initSdk.invoke(null, context, true, iIdentifierListener);
            // Any other return code retries with the same names, and when that retry was the last
            // one the latch is released at once.
            if (errorCode != requestOaidSuccess) {
                getOAIDReflect(context, num - 1);
                if (num - 1 == 0) {
                    countDownLatch.countDown();
                }
            }
            //1.5秒后释放等待，防止回调迟迟不来
            final CountDownLatch latch = countDownLatch;
            // Every attempt that reaches this point, retries included, starts its own timer;
            // countDown on a latch already at zero does nothing.
            FoxBaseThreadUtils.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        CrashHandler.reportCachedError(e);
                    }
                    latch.countDown();
                }
            });
        } catch (Exception e) {
            // On failure, attempt 3 switches to the supplier names and attempt 2 to the interfaces
            // names before retrying.
            identifierListenerClass = "com.bun.supplier.IIdentifierListener";
            idSupplierClass = "com.bun.supplier.IdSupplier";
            // With num 2, these names are tried by the last attempt.
            if (num == 2) {
                identifierListenerClass = "com.bun.miitmdid.interfaces.IIdentifierListener";
                idSupplierClass = "com.bun.miitmdid.interfaces.IdSupplier";
            }
            getOAIDReflect(context, num - 1);
            // After the last retry the latch is released so getOAID does not wait out the timeout.
            if (num - 1 == 0) {
                countDownLatch.countDown();
            }
        }
    }


    static class OaidInvocationHandler implements InvocationHandler {
        /**
         * Captured at construction, so a later getOAID call replacing the static latch does not
         * redirect this handler.
         */
        private final CountDownLatch latch = countDownLatch;

        public OaidInvocationHandler() {
        }


        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                final String methodName = method.getName();
                // Only the OnSupport callback is handled; other proxy methods return null without
                // touching the latch.
                if ("OnSupport".equals(methodName)) {
                    // args[0] is the support flag and args[1] the supplier object the identifier
                    // is read from.
                    boolean isSupport = (boolean) args[0];
                    if (isSupport) {
                        Object idSupplier = args[1];
                        Class<?> clazzIdSupplier = Class.forName(idSupplierClass);
                        Method getOAID = clazzIdSupplier.getDeclaredMethod("getOAID");
                        String oaid = (String) getOAID.invoke(idSupplier);
                        FoxBaseOAUtils.oaid = oaid;
                        // Only a non-empty value is saved, so an empty result leads to a fresh
                        // query on a later call.
                        if (!DeviceInfoUtils.isStringEmpty(FoxBaseOAUtils.oaid)) {
                            FoxBaseSPUtils.getInstance().setString("tuia_sdk_app_oaid", oaid);
                        }

                    }
                    latch.countDown();
                }
            } catch (Exception e) {
                // A reflection failure still releases the waiting caller.
                latch.countDown();
            }
            return null;
        }
    }
}
