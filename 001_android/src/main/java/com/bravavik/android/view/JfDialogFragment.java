/*
 * Shows a dialog that loads an image from the serialized package info. When its container is
 * tapped, it shows a copy toast, opens WeChat with the package's WeChat id and description after
 * one second, and shows a second toast after three seconds. newInstance attaches the argument
 * Bundle, show2 adds the fragment in a transaction that tolerates lost state, and onCreateView
 * wires the views, reads the arguments and starts a pulse animation on the WeChat button. Every
 * method first hands its call to Robust's PatchProxy and returns the patched result when that
 * result is supported. Events are reported through reportEvent using ids and URLs read from the
 * arguments.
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

import com.bravavik.android.R;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.ViewAnimUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

/**
 * 复制并加微信的全局弹窗类
 */
public class JfDialogFragment extends DialogFragment {

    /**
     * Robust patch redirect shared by all instances; PatchProxy consults it at the top of each
     * method to decide whether a patched body runs instead.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Button closeButton;
    /**
     * Read from the "dialog_info_data" argument. It stays null when arguments are missing, and the
     * container click then falls back to an empty id and description.
     */
    private FoxPackageBaen packageInfo;

    private TextView idTextView;
    private TextView wechatTextView;
    private FoxImageView titleImage;
    private LinearLayout containerLayout;

    /**
     * Report fields copied from the arguments in loadArguments. They stay null until then, and
     * reportEvent puts them into its map as they are, nulls included.
     */
    private String tuiaId;
    private String tuiaTag;
    private String slotId;
    private String promoteUrl;
    /**
     * Created in onCreate, so it exists before any click posts delayed tasks. onDestroy clears its
     * whole queue, so the WeChat jump and the late toast cannot run after the dialog is gone.
     */
    private Handler handler;

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // When the patch redirect handles this call, its Dialog is returned; otherwise the stock
        // DialogFragment dialog is built.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2031, new Class[]{Bundle.class}, Dialog.class);
        if (result.isSupported) {
            return (Dialog) result.result;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2032, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for it to take effect;
        // STYLE_NO_TITLE drops the title bar.
        setStyle(STYLE_NO_TITLE, R.style.FoxDialogFragmentStyle);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 2033, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // Inflated without attaching to container, because the DialogFragment places the view in
        // its dialog itself.
        View view = inflater.inflate(R.layout.fox_dialog_jf, container, false);
        idTextView = view.findViewById(R.id.tv_jf_id);
        wechatTextView = view.findViewById(R.id.btn_jf_to_wechat);
        closeButton = view.findViewById(R.id.btn_jf_close);
        titleImage = view.findViewById(R.id.fiv_jf_title);
        containerLayout = view.findViewById(R.id.ll_jf_container);

        // Order matters. The views must be found before listeners bind and arguments load, since
        // both dereference these fields, and loadArguments sends the 701017 show report only after
        // it has set the fields that reportEvent reads.
        bindClickListeners();
        loadArguments();
        setupButtonAnimation();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false, 2034, new Class[]{View.class, Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public static JfDialogFragment newInstance(Bundle args) {
        // A static entry point, so the proxy gets null as its target and true as the static flag.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, null, changeQuickRedirect, true, 2035, new Class[]{Bundle.class}, JfDialogFragment.class);
        if (result.isSupported) {
            return (JfDialogFragment) result.result;
        }
        JfDialogFragment fragment = new JfDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void show2(FragmentManager fragmentManager, String tag) {
        if (PatchProxy.proxy(new Object[]{fragmentManager, tag}, this, changeQuickRedirect, false, 2036, new Class[]{FragmentManager.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Committing with state loss allowed avoids the exception a plain commit throws after the
        // host has saved its state. Any other failure is printed, and the dialog is not shown.
        try {
            FragmentTransaction tran = fragmentManager.beginTransaction();
            tran.add(this, tag);
            tran.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2037, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Drops both delayed tasks posted by a container tap, whether or not they have already
        // run.
        handler.removeCallbacksAndMessages(null);
        if (null != wechatTextView){
            ViewAnimUtils.clearAnimations(wechatTextView);//取消闪烁动画
        }
    }

    private void bindClickListeners() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2038, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A close tap reports event 701019 and dismisses only while the fragment is not hidden.
        // Dismissing with state loss allowed keeps a late tap from throwing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2042, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (!isHidden()) {
                        reportEvent(701019, "", "", "");
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        containerLayout.setOnClickListener(new View.OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2043, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // Records the tap time in the static FoxJFView field before any step here can
                    // fail.
                    FoxJFView.toWechatTime = System.currentTimeMillis();
                    reportEvent(701018, "", "", "");
                    String toastDesc = "";
                    String wechatId = "";
                    if (null != packageInfo) {
                        toastDesc = packageInfo.getToastDesc();
                        wechatId = packageInfo.getWechatId();
                    }
                    // The copy toast shows at once, the WeChat jump runs after 1000 ms and the
                    // follow-up toast after 3000 ms, all timed from this tap on the shared
                    // handler.
                    String toast = FoxSDK.getContext().getResources().getString(R.string.js_toast_copy);
                    Toast.makeText(FoxSDK.getContext(), toast, Toast.LENGTH_LONG).show();

                    // These copies are taken before toastDesc is reassigned below, so the WeChat
                    // jump receives the package's raw description, possibly empty, and never the
                    // fallback text.
                    final String finalWechatId = wechatId;
                    final String desc = toastDesc;
                    handler.postDelayed(new Runnable() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2044, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            DeviceInfoUtils.skipToWechat(finalWechatId, desc);
                        }
                    }, 1000L);
                    // The fallback applies only to the delayed toast: an empty or missing
                    // description becomes the js_toast string.
                    if (DeviceInfoUtils.isStringEmpty(toastDesc)) {
                        toastDesc = FoxSDK.getContext().getResources().getString(R.string.js_toast);
                    }
                    final String finalToast = toastDesc;
                    handler.postDelayed(new Runnable() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2045, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            Toast.makeText(FoxSDK.getContext(), finalToast, Toast.LENGTH_SHORT).show();
                        }
                    }, 3000L);

                } catch (Exception e) {
                    // Any exception thrown while scheduling ends here with a toast saying WeChat
                    // is not installed. Exceptions thrown later inside the posted tasks are not
                    // caught by this block.
                    Toast.makeText(FoxSDK.getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 加载参数
     */
    private void loadArguments() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2039, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Without arguments the method returns before the show report, so no 701017 event is sent.
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        try {
            // If the stored value has another type, the cast throws and the empty catch swallows
            // it. The later fields then stay unset and the show report is skipped.
            packageInfo = (FoxPackageBaen) arguments.getSerializable("dialog_info_data");
            tuiaId = arguments.getString("jf_tuiaid");
            tuiaTag = arguments.getString("jf_tuiaid");
            slotId = arguments.getString("jf_slot_id");
            promoteUrl = arguments.getString("jf_promote_url");


            if (packageInfo != null) {
                // The title image is made visible and its background cleared only when package
                // info exists.
                titleImage.setVisibility(View.VISIBLE);
                titleImage.setBackgroundDrawable(null);

                // Takes the "popup" entry of the WeChat image map and passes it through
                // UrlUtils.withHttpPrefix. A null map throws, and the catch below swallows it,
                // which also skips the report.
                String wechatIconUrl = UrlUtils.withHttpPrefix((String) packageInfo.getWechatImageMap().get("popup"));
                titleImage.loadImage(wechatIconUrl, R.drawable.default_image_background);

            }
            //上报弹窗
            reportEvent(701017, "", "", "");
        } catch (Exception e) {

        }
    }

    /**
     * 加微信的按钮效果
     */
    private void setupButtonAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2040, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Width and height are zero before layout, so the pulse waits for the first global layout
        // to get real sizes.
        wechatTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onGlobalLayout() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2046, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Removed at once so the pulse starts only on the first layout pass. The pivot is
                // the button centre: for example, a 200 by 80 button pulses around (100, 40) with
                // factor 0.7.
                wechatTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float pivotX = wechatTextView.getWidth() * 0.5f;
                float pivotY = wechatTextView.getHeight() * 0.5f;
                ViewAnimUtils.startScalePulse(wechatTextView, 0.7f, pivotX, pivotY);
            }
        });
    }

    /**
     * Builds the report map from the argument fields. The event id goes under "location", and each
     * optional string is added only when it is not empty. Every caller here passes empty strings,
     * so only the six fixed keys are sent, with tuiaId stored under both "order_id" and "tuiaId".
     */
    private void reportEvent(int eventType, String clearpopType, String isAuto, String stay) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(eventType), clearpopType, isAuto, stay}, this, changeQuickRedirect, false, 2041, new Class[]{Integer.TYPE, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("slot_id", slotId);
        params.put("order_id", tuiaId);
        params.put("tuiaId", tuiaId);
        params.put("promote_url", promoteUrl);
        params.put("url", tuiaTag);
        params.put("location", String.valueOf(eventType));
        if (!DeviceInfoUtils.isStringEmpty(clearpopType))
            params.put("sign_type", clearpopType);
        if (!DeviceInfoUtils.isStringEmpty(isAuto))
            params.put("is_auto", isAuto);
        if (!DeviceInfoUtils.isStringEmpty(stay)) {
            params.put("staytime", stay);
        }
        ViewReportUtils.reportDsmLogWithoutBean(0, params);
    }
}
