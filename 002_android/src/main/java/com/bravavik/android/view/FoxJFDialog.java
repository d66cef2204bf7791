/*
 * Shows a dialog with an image from a package bean and a pulsing button, and reports what the user
 * does with it. Callers build it with newInstance, passing a Bundle filled under the key
 * constants, and show it with showAllowingStateLoss. onCreateView inflates the layout, wires the
 * click listeners, copies the arguments into fields, logs a load event and starts the pulse. A tap
 * on the container logs an event, shows a toast, and queues two delayed steps on mHandler: a call
 * to DeviceInfoUtils.skipToWechat and a second toast. onDestroy cancels anything still queued, and
 * logUpload turns the stored argument fields into one report map for every event.
 */
package com.bravavik.android.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.util.ViewReportUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.base.util.ViewAnimUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

public class FoxJFDialog extends DialogFragment {
    /**
     * Every method first passes this field and its own index to PatchProxy.proxy, and returns
     * early when the result reports isSupported, so a redirect set here can stand in for any
     * method body. Each method and each listener uses a different index.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Keys for the newInstance Bundle, read back in initData. INFO_DATA holds a Serializable
     * FoxPackageBaen and the other keys hold Strings.
     */
    public static final String INFO_DATA = "dialog_info_data";
    public static final String JF_TUIAID = "jf_tuiaid";
    public static final String JF_URL = "jf_url";
    public static final String JF_PROMOTE_URL = "jf_promote_url";
    public static final String JF_SLOT_ID = "jf_slot_id";
    public static final int OPERATE_TYPE = 2;


    private TextView mTvId;
    private FoxImageView mFivTitle;
    private TextView mTvToWechat;
    private Button mBtnClose;
    private LinearLayout mLlcontainer;

    /**
     * Stays null when the Bundle has no INFO_DATA entry. The click handler then falls back to
     * empty id and description strings.
     */
    private FoxPackageBaen mFoxPackageBaen;
    /**
     * The String fields are filled in initData and only read by logUpload. They stay null if the
     * arguments are missing.
     */
    private String mTuiaId;
    private String mUrl;
    private String mSlotId;
    private String mPromoteUrl;
    /**
     * Created in onCreate and shared by the delayed runnables of the container click. Its queue is
     * cleared in onDestroy.
     */
    private Handler mHandler;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 682, new Class[]{Bundle.class}, Dialog.class);
        if (patchProxyResult.isSupported) {
            return (Dialog) patchProxyResult.result;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 683, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the framework calls onCreateDialog, or the style and
        // no-title setting would not reach the dialog.
        setStyle(STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
        // The Handler binds to the thread that runs onCreate, so the delayed runnables later run
        // on that same thread.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{inflater, container, bundle}, this, changeQuickRedirect, false, 684, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (patchProxyResult.isSupported) {
            return (View) patchProxyResult.result;
        }
        // attachToRoot is false because the DialogFragment attaches the returned view to the
        // dialog itself.
        View view = inflater.inflate(R.layout.fox_dialog_jf, container, false);
        this.mTvId = view.findViewById(R.id.tv_jf_id);
        this.mTvToWechat = view.findViewById(R.id.btn_jf_to_wechat);
        this.mBtnClose = view.findViewById(R.id.btn_jf_close);
        this.mFivTitle = view.findViewById(R.id.fiv_jf_title);
        this.mLlcontainer = view.findViewById(R.id.ll_jf_container);
        // initData needs mFivTitle to be found first, because it loads the image into it.
        // Listeners are set before initData, but they only read the fields when a click happens.
        initListener();
        initData();
        startAnimation();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false, 685, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public static FoxJFDialog newInstance(Bundle bundle) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{bundle}, null, changeQuickRedirect, true, 686, new Class[]{Bundle.class}, FoxJFDialog.class);
        if (patchProxyResult.isSupported) {
            return (FoxJFDialog) patchProxyResult.result;
        }
        FoxJFDialog foxJFDialog = new FoxJFDialog();
        // The Bundle is stored as the fragment arguments rather than passed to a constructor, so
        // initData can still read it after the fragment is recreated.
        foxJFDialog.setArguments(bundle);
        return foxJFDialog;
    }

    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        if (PatchProxy.proxy(new Object[]{fragmentManager, tag}, this, changeQuickRedirect, false, 687, new Class[]{FragmentManager.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // commitAllowingStateLoss does not throw when state has already been saved, but the added
        // dialog can then be lost on restore. Any other exception is printed and not passed on to
        // the caller.
        try {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(this, tag);
            beginTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 688, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Dropping all pending runnables means a dialog destroyed within 1000 ms never calls
        // skipToWechat. One destroyed within 3000 ms never shows the second toast.
        this.mHandler.removeCallbacksAndMessages(null);
        if (null != this.mTvToWechat) {
            ViewAnimUtils.clearAnimations(this.mTvToWechat);
        }
    }

    private void initListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 689, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.mBtnClose.setOnClickListener(new View.OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 693, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // The close event is logged and the dialog dismissed only when the fragment is
                    // not hidden. Dismissing with state loss avoids an exception after state is
                    // saved.
                    if (!FoxJFDialog.this.isHidden()) {
                        FoxJFDialog.this.logUpload(701019, "", "", "");
                        FoxJFDialog.this.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.mLlcontainer.setOnClickListener(new View.OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 694, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // The tap time is stored in a static field of FoxJFView, so other code can
                    // read it without a reference to this dialog.
                    FoxJFView.toWechatTime = System.currentTimeMillis();
                    FoxJFDialog.this.logUpload(701018, "", "", "");
                    String toastDes = "";
                    String wechatId = "";
                    if (null != FoxJFDialog.this.mFoxPackageBaen) {
                        toastDes = FoxJFDialog.this.mFoxPackageBaen.getToastDesc();
                        wechatId = FoxJFDialog.this.mFoxPackageBaen.getWechatId();
                    }
                    String toWechatToast = FoxSDK.getContext().getResources().getString(R.string.js_toast_copy);
                    Toast.makeText(FoxSDK.getContext(), toWechatToast, Toast.LENGTH_LONG).show();

                    // The id and the raw description are captured before toastDes is reassigned
                    // below. For example, when getToastDesc returns an empty string, skipToWechat
                    // gets that empty string, while the 3000 ms toast shows the js_toast resource
                    // text.
                    final String finalWechatId = wechatId;
                    final String finalToastDes1 = toastDes;
                    // Timeline from the tap: the long toast at 0 ms, skipToWechat at 1000 ms and
                    // the description toast at 3000 ms, all on mHandler.
                    mHandler.postDelayed(new Runnable() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 695, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            DeviceInfoUtils.skipToWechat(finalWechatId, finalToastDes1);
                        }
                    }, 1000);

                    // When the bean has no description, or there is no bean, the later toast falls
                    // back to the js_toast string, so it never shows empty text.
                    if (DeviceInfoUtils.isStringEmpty(toastDes)) {
                        toastDes = FoxSDK.getContext().getResources().getString(R.string.js_toast);
                    }
                    final String finalToastDes = toastDes;
                    mHandler.postDelayed(new Runnable() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 696, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            Toast.makeText(FoxSDK.getContext(), finalToastDes, Toast.LENGTH_SHORT).show();
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 690, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        try {
            // The cast is unchecked at compile time. Any exception in this block is swallowed, so
            // the fields after the failing line stay unset and the load event below is not logged.
            this.mFoxPackageBaen = (FoxPackageBaen) arguments.getSerializable(INFO_DATA);
            this.mTuiaId = arguments.getString(JF_TUIAID);
            this.mUrl = arguments.getString(JF_URL);
            this.mSlotId = arguments.getString(JF_SLOT_ID);
            this.mPromoteUrl = arguments.getString(JF_PROMOTE_URL);
            if (this.mFoxPackageBaen != null) {
                this.mFivTitle.setVisibility(View.VISIBLE);
                // Clearing the background before loading means only the loaded image, or the
                // default placeholder drawable, shows in the view.
                this.mFivTitle.setBackgroundDrawable(null);
                // The image URL is the "popup" entry of the bean's image map, passed through
                // UrlUtils.withHttpPrefix.
                this.mFivTitle.loadImage(UrlUtils.withHttpPrefix(this.mFoxPackageBaen.getWechatImageMap().get("popup")), R.drawable.default_image_background);
            }
            logUpload(701017, "", "", "");
        } catch (Exception e) {
        }
    }

    private void startAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 691, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The size is read inside the layout callback because width and height are 0 before the
        // first layout. The listener removes itself after the first pass, so the animation starts
        // once.
        this.mTvToWechat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onGlobalLayout() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 697, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                mTvToWechat.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The pivot is the centre of the button: a 200 by 80 px view pulses about the
                // point (100, 40), using 0.7 as the scale value.
                ViewAnimUtils.startScalePulse(mTvToWechat, 0.7f, mTvToWechat.getWidth() * 0.5f, mTvToWechat.getHeight() * 0.5f);
            }
        });
    }

    /**
     * Builds one report map per event: slot_id, order_id, tuiaId, promote_url, url and location
     * always. sign_type, is_auto and staytime are added only when their arguments are non-empty,
     * so the calls here, which all pass "", send only the first six keys.
     */
    private void logUpload(int location, String signType, String isAuto, String staytime) {
        if (PatchProxy.proxy(new Object[]{new Integer(location), signType, isAuto, staytime}, this, changeQuickRedirect, false, 692, new Class[]{Integer.TYPE, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("slot_id", this.mSlotId);
        // order_id and tuiaId carry the same value, mTuiaId.
        hashMap.put("order_id", this.mTuiaId);
        hashMap.put("tuiaId", this.mTuiaId);
        hashMap.put("promote_url", this.mPromoteUrl);
        hashMap.put("url", this.mUrl);
        // The int location is sent as a String, so 701018 is sent as "701018".
        hashMap.put("location", String.valueOf(location));
        if (!DeviceInfoUtils.isStringEmpty(signType)) {
            hashMap.put("sign_type", signType);
        }
        if (!DeviceInfoUtils.isStringEmpty(isAuto)) {
            hashMap.put("is_auto", isAuto);
        }
        if (!DeviceInfoUtils.isStringEmpty(staytime)) {
            hashMap.put("staytime", staytime);
        }
        ViewReportUtils.reportDsmLogWithoutBean(0, hashMap);
    }
}
