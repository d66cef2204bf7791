// Stand-in for the popup library that the SDK carried inside its own packages, written from the
// SDK's calls: a FrameLayout that inflates getImplLayoutId() into itself, and that show() lays
// full size over the Activity's content (android.R.id.content), dimmed if asked. It calls
// onCreate() on the first show, then onShow() and the callback; dismiss() takes it off again and
// calls onDismiss() and the callback. Back, taps outside the content and taps on the content
// dismiss it as the PopupInfo options say.
package com.bravavik.android.base.util.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private static final int SHADOW_COLOR = 0x7F000000;

    /** The options XPopup.Builder.asCustom() gave; defaults when the view is shown without one. */
    public PopupInfo popupInfo = new PopupInfo();

    private final View contentView;
    private boolean created;
    private boolean showing;
    private Window resizedWindow;
    private int savedSoftInputMode;

    public BasePopupView(Context context) {
        super(context);
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, this, false);
            LayoutParams params = (LayoutParams) contentView.getLayoutParams();
            if (params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                params.gravity = Gravity.CENTER;
            }
            addView(contentView);
        } else {
            contentView = null;
        }
    }

    /** The layout that makes the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** The content inflated from getImplLayoutId(), a direct child of this view. */
    public View getPopupContentView() {
        return contentView;
    }

    /** Called once, on the first show, before onShow(). */
    protected void onCreate() {
    }

    /** Called each time the popup has been laid over the Activity. */
    protected void onShow() {
    }

    /** Called each time the popup has been taken off the Activity. */
    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    /** Lays the popup over its Activity's content; does nothing if it shows already. */
    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (showing || activity == null || activity.isFinishing()) {
            return this;
        }
        Window window = activity.getWindow();
        ViewGroup host = window.getDecorView().findViewById(android.R.id.content);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        host.addView(this, params != null ? params
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        if (popupInfo.moveUpToKeyboard) {
            resizedWindow = window;
            savedSoftInputMode = window.getAttributes().softInputMode;
            window.setSoftInputMode((savedSoftInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (popupInfo.isRequestFocus) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        if (!created) {
            created = true;
            onCreate();
        }
        onShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow();
        }
        if (popupInfo.autoOpenSoftInput) {
            EditText field = findEditText(this);
            if (field != null) {
                field.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return this;
    }

    /** Takes the popup off its Activity; does nothing if it does not show. */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (resizedWindow != null) {
            resizedWindow.setSoftInputMode(savedSoftInputMode);
            resizedWindow = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss();
        }
    }

    /** Back that neither a child nor onKeyDown took dismisses the popup if allowed, else goes on. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && showing && popupInfo.dismissOnBackPressed) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    /** Taps that no child took end here: the screen below the popup gets none of them. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && showing) {
            Rect content = new Rect();
            if (contentView != null) {
                contentView.getHitRect(content);
            }
            boolean inside = content.contains((int) event.getX(), (int) event.getY());
            if (inside ? popupInfo.autoDismiss : popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText field = findEditText(group.getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }
}
