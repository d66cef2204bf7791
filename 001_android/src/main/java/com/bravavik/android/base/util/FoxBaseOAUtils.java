/*
 * Looks up the device OAID by reflection on the com.bun classes, trying up to three sets of class
 * names, and caches the result both in a static field and in FoxBaseSPUtils under
 * tuia_sdk_app_oaid. getOAID returns the memory cache, then the stored value, and otherwise calls
 * getOAIDReflect and blocks on a fresh one-count latch for at most 1500 ms. The latch is released
 * by the listener's OnSupport callback, by running out of attempts, or by a timer task that sleeps
 * 1500 ms, whichever comes first. A value that arrives after the wait is still stored and returned
 * by later calls.
 */
package com.bravavik.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 获取oaid工具类
 */
public class FoxBaseOAUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = "FoxBaseOAUtils";

    /**
     * Not final: getOAIDReflect switches these names after a reflection failure, and the switch
     * stays in effect for later calls.
     */
    private static String IIdentifierListener = "com.bun.miitmdid.core.IIdentifierListener";
    private static String IdSupplier = "com.bun.miitmdid.supplier.IdSupplier";

    /**
     * Memory cache, where empty means not yet known. The listener may set it after getOAID has
     * already returned.
     */
    private static String oaid = "";
    /**
     * The latch is replaced on every getOAID call. The handler and the timers count down the latch
     * that was current when they were created.
     */
    private static CountDownLatch countDownLatch;

    /**
     * Backs the reflected listener proxy. On OnSupport it reads the id from the supplier object
     * when the first argument is true, persists a non-empty id, and counts down in every case,
     * including when the lookup throws; every call returns null.
     */
    static class OAIDListenerHandler implements InvocationHandler {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Captured at construction, so a late callback cannot release the latch of a newer getOAID
         * call.
         */
        private final CountDownLatch latch = countDownLatch;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{proxy, method, args}, this, changeQuickRedirect, false, 1027, new Class[]{Object.class, Method.class, Object[].class}, Object.class);
            if (proxyResult.isSupported) {
                return proxyResult.result;
            }
            try {
                if ("OnSupport".equals(method.getName())) {
                    // args[0] is the support flag and args[1] the supplier object; getOAID is
                    // looked up on whichever IdSupplier name is current.
                    if ((Boolean) args[0]) {
                        oaid = (String) Class.forName(IdSupplier).getDeclaredMethod("getOAID").invoke(args[1]);
                        if (!StringUtil.isEmpty(oaid)) {
                            FoxBaseSPUtils.getInstance().setString("tuia_sdk_app_oaid", oaid);
                        }
                    }
                    latch.countDown();
                }
            } catch (Exception e) {
                latch.countDown();
            }
            return null;
        }
    }

    /**
     * step counts the remaining attempts, starting at 3 from getOAID. Each failure decrements it
     * and recurses, and the failure that brings it to 0 counts down countDownLatch, so getOAID
     * does not wait for a callback that will never come.
     */
    private static void getOAIDReflect(final Context context, int step) {
        if (PatchProxy.proxy(new Object[]{context, new Integer(step)}, null, changeQuickRedirect, true, 1025, new Class[]{Context.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (step <= 0) {
                return;
            }
            // JLibrary.InitEntry is called for every name set except the interfaces one.
            if (!IdSupplier.equals("com.bun.miitmdid.interfaces.IdSupplier")) {
                Class<?> jLibraryClass = Class.forName("com.bun.miitmdid.core.JLibrary");
                Method initEntityMethod = jLibraryClass.getDeclaredMethod("InitEntry", Context.class);
                initEntityMethod.invoke(null, context);
            }
            Class<?> idListenerClass = Class.forName(IIdentifierListener);

            OAIDListenerHandler idListenerHandler = new OAIDListenerHandler();
            //利用反射构造IIdentifierListener代理
            Object idListenerProxy = Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class[]{idListenerClass},
                    idListenerHandler
            );
            //调用MdidSdkHelper.InitSdk初始化
            Class<?> managerClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Method getOaidMethod = managerClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, idListenerClass);
            int result = (int) getOaidMethod.invoke(null, context, true, idListenerProxy);
            //失败
            if (result != 1008614) {
                // Any InitSdk result other than this code counts as a failure and retries with the
                // same names; each retry builds a new proxy and schedules its own timer.
                step--;
                getOAIDReflect(context, step);
                //异常回调无结果,补充countDown
                if (step == 0) {
                    countDownLatch.countDown();
                }
            }
            // The timer releases the latch that is current at this point even if the listener
            // never fires, which caps how long getOAID waits.
            final CountDownLatch timerLatch = countDownLatch;
            v.b().execute(new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1026, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // 1.5s内未获取到OAID则结束等待
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
                    timerLatch.countDown();
                }
            });
        } catch (Exception e) {
            //反射异常时换用其他类名重新尝试
            IIdentifierListener = "com.bun.supplier.IIdentifierListener";
            IdSupplier = "com.bun.supplier.IdSupplier";
            // Trace: a failure at step 3 switches to the com.bun.supplier names for step 2, and a
            // failure at step 2 switches to the interfaces names for step 1. A failure at step 1
            // sets the com.bun.supplier names again, and the call with step 0 returns at once, so
            // the latch is counted down here.
            if (step == 2) {
                IIdentifierListener = "com.bun.miitmdid.interfaces.IIdentifierListener";
                IdSupplier = "com.bun.miitmdid.interfaces.IdSupplier";
            }
            step--;
            getOAIDReflect(context, step);
            //异常回调无结果,补充countDown
            if (step == 0) {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * 获取 oaid
     */
    public static synchronized String getOAID(final Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1024, new Class[]{Context.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            // The latch is created before the cache checks; synchronized keeps concurrent lookups
            // from sharing or replacing each other's latch.
            countDownLatch = new CountDownLatch(1);
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
            // Falls back to the value the listener persisted earlier; getString returns an empty
            // string both when the key is absent and when preferences are unavailable.
            oaid = FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "");
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
            getOAIDReflect(context, 3);
            try {
                // await returns after a countdown or after 1500 ms. Its result is ignored, so on a
                // timeout the method returns whatever oaid holds at that moment.
                countDownLatch.await(1500, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
            }
            return oaid;
        } catch (Exception e) {
        }
        return "";
    }
}
