/*
 * Tracks the soft keyboard by measuring how far a window's bottom lies below its visible display
 * frame. Global layout listeners on the content frame compare each measurement with the previous
 * one. On a change they either report the height to a KeyboardHeightListener or add it to the
 * content child's bottom padding. Gaps no larger than status plus navigation bar height count as
 * zero. releaseInputMethodViews clears InputMethodManager references to a window's views through
 * reflection.
 */
package com.bravavik.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/**
 * Utilities for keyboard.
 */
public class KeyboardUtils {

    /**
     * 切换虚拟键盘显示状态
     */
    public static void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                FoxBaseUtils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Zero flags request a plain toggle: the keyboard is shown if hidden and hidden if shown.
        imm.toggleSoftInput(0, 0);
    }

    /**
     * The last gap small enough to count as system bars; it is subtracted from later keyboard gaps
     * and is shared by every window measured.
     */
    private static int lastInvisibleHeight = 0;

    /**
     * 获取当前软键盘高度
     *
     * @return invisible height
     */
    private static int getDecorInvisibleHeight(@NonNull final Window window) {
        final View decorView = window.getDecorView();
        final Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);

        Log.d("KeyboardUtils", "getDecorViewInvisibleHeight: "
                + (decorView.getBottom() - outRect.bottom));

        int value = Math.abs(decorView.getBottom() - outRect.bottom);
        int navBarHeight = getNavigationBarHeight();
        int statusBarHeight = getStatusBarHeight();

        // Example: with a 72px status bar and 96px navigation bar, a 96px gap is stored as the
        // baseline and reported as 0. A later 900px gap returns 900 - 96 = 804.
        if (value <= navBarHeight + statusBarHeight) {
            lastInvisibleHeight = value;
            return 0;
        }

        return value - lastInvisibleHeight;
    }

    public static void addKeyboardListener(@NonNull final Activity activity,
                                           @NonNull final KeyboardHeightListener listener) {
        addKeyboardListener(activity.getWindow(), listener);
    }

    /**
     * 增加View树观察 监听 键盘的弹起状态
     */
    public static void addKeyboardListener(@NonNull final Window window,
                                           @NonNull final KeyboardHeightListener listener) {
        try {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window within the screen, so its bottom can
            // be compared with the visible frame.
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            final FrameLayout androidContent = window.findViewById(Window.ID_ANDROID_CONTENT);
            // A one-element array lets the anonymous listener update the last height. It is seeded
            // with the current height, so only later changes are reported.
            final int[] heights = {getDecorInvisibleHeight(window)};
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int value = getDecorInvisibleHeight(window);
                    if (heights[0] != value) {
                        listener.onKeyboardHeightChanged(value);
                        heights[0] = value;
                    }
                }
            };
            androidContent.getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener);
            // unregisterSoftInputChangedListener reads tag key -8. A second registration
            // overwrites the tag, so only the newest listener can be removed that way.
            androidContent.setTag(-8, layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void adjustContentPadding(@NonNull final Activity activity) {
        if (activity == null) return;
        adjustContentPadding(activity.getWindow());
    }

    /**
     * 软键盘高度变化时，调整content view的底部padding
     */
    public static void adjustContentPadding(@NonNull final Window window) {
        try {

            FrameLayout androidContent = window.findViewById(Window.ID_ANDROID_CONTENT);
            // If the content frame has no child, the resulting exception is caught below and no
            // listener is added.
            final View contentView = androidContent.getChildAt(0);
            // The original bottom padding is captured once, so each adjustment is the original
            // plus the keyboard height rather than a running sum.
            final int paddingBottom = contentView.getPaddingBottom();
            final int[] heights = {getContentInvisibleHeight(window)};

            androidContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int value = getContentInvisibleHeight(window);

                        //布局发送了改变
                        if (heights[0] != value) {
                            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop()
                                    , contentView.getPaddingRight(), paddingBottom + getDecorInvisibleHeight(window));
                            heights[0] = value;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getDecorInvisibleHeight, but measures the content frame and keeps no baseline. Gaps up
     * to the bar heights read 0; larger gaps are returned whole.
     */
    private static int getContentInvisibleHeight(Window window) {
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        if (contentView == null) {
            return 0;
        }

        final Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);

        Log.d("KeyboardUtils", "getContentViewInvisibleHeight: "
                + (contentView.getBottom() - outRect.bottom));

        int value = Math.abs(contentView.getBottom() - outRect.bottom);
        int statusBarHeight = getStatusBarHeight();
        int navigationBarHeight = getNavigationBarHeight();

        if (value <= statusBarHeight + navigationBarHeight) {
            return 0;
        }
        return value;
    }

    /**
     * Clears the InputMethodManager's internal view references that belong to the
     * given activity's window.
     */
    public static void releaseInputMethodViews(@NonNull final Activity activity) {
        releaseInputMethodViews(activity.getWindow());
    }

    public static void releaseInputMethodViews(@NonNull final Window window) {
        InputMethodManager imm = (InputMethodManager)
                FoxBaseUtils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // These are private InputMethodManager field names. A field missing on the running
        // platform, or refused by reflection, throws and is skipped by the empty catch.
        String[] fieldNames = {"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : fieldNames) {
            try {
                Field declaredField = InputMethodManager.class.getDeclaredField(fieldName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                Object aField = declaredField.get(imm);
                if (!(aField instanceof View)) {
                    continue;
                }

                View fieldView = (View) aField;
                // Only views whose root matches this window's root are cleared; references into
                // other windows stay.
                if (fieldView.getRootView() == window.getDecorView().getRootView()) {
                    declaredField.set(imm, null);
                }
            } catch (final Throwable t) {
            }
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = FoxBaseUtils.getApp().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private static int getNavigationBarHeight() {
        Resources resources = FoxBaseUtils.getApp().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        // An identifier of 0 means the platform defines no navigation_bar_height, so the height
        // stays 0.
        if (resourceId != 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 移除键盘监听: takes off the listener that addKeyboardListener keeps under tag key -8.
     */
    public static void unregisterSoftInputChangedListener(@NonNull final Activity activity) {
        View androidContent = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        if (androidContent == null) {
            return;
        }
        Object tag = androidContent.getTag(-8);
        // After removal the tag is cleared, so repeated calls do nothing.
        if (tag instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            androidContent.getViewTreeObserver()
                    .removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) tag);
            androidContent.setTag(-8, null);
        }
    }

    /**
     * Listener for soft keyboard height changes.
     */
    public static interface KeyboardHeightListener {
        /**
         * Receives getDecorInvisibleHeight's value: 0 when only the bars are hidden, otherwise the
         * gap minus the stored baseline.
         */
        void onKeyboardHeightChanged(int keyboardHeight);
    }
}
