/*
 * Builds a chat-style panel that invites the user to add a WeChat contact: a collapsed entry bar
 * expands into a message list seeded with scripted greetings, and each sent message or quick-reply
 * tap appends a canned reply plus an image entry. The constructors inflate the layout and wire
 * clicks through initView, but the reply entities, WeChat id and auto-open delay arrive only with
 * setData, so setData must run before the chat handlers are used. One Handler schedules the
 * auto-open, the button pulse, the delayed WeChat jump and the toasts, and destroy cancels all of
 * them. User actions are reported through logUpload with shared slot and order fields.
 */
package com.bravavik.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.android.view.adapter.ChatMsgViewAdapter;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.ChatMsgEntity;
import com.bravavik.android.view.util.ViewReportUtils;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.bravavik.android.base.util.ViewAnimUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 加粉view
 */
public class FoxJFView extends RelativeLayout {

    /**
     * Static, so one redirect slot is shared by every instance and passed to each PatchProxy guard
     * below.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Supplies the WeChat id, toast text, image map and auto-open delay; it stays null until
     * setData runs.
     */
    private FoxPackageBaen mFoxPackageBaen;

    /**
     * These four values are stored by setData and read only by logUpload.
     */
    private String mSlotId;
    private String mLoadUrl;
    private String mTuiaId;
    private String mPromoteUrl;

    /**
     * Created in initView on the constructing thread, so its delayed tasks run on that thread's
     * Looper.
     */
    private Handler mHandler;

    // 自动弹窗的时机
    private int autoShowDialogBox = 0;

    /**
     * Set true by the first expand and never cleared in this class, so the timed auto-open in
     * setData fires only if the user has not opened the panel yet.
     */
    private boolean isShowed = false;


    /**
     * Static and public: set by skipToWechat and reset to false by each new instance in initView.
     */
    public static boolean isToWechat = false;
    /**
     * Holds the time of the last jump in milliseconds; show resets it to 0.
     */
    public static long toWechatTime = 0;

    private ListView mListViewJF;

    private Context mContext;

    private View mViewLayout;
    private EditText mEtJFContent;
    private LinearLayout ll_jf_enter;
    private LinearLayout ll_jf_container;

    private TextView tv_jf_skip, tv_browser_jf_im;
    private Button btn_jf_to_wechat;

    public FoxJFView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FoxJFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FoxJFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    private void initView() {
        // When the patch proxy reports the call as supported, the method returns at once and the
        // body is skipped; every method and callback in this class opens with the same guard.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 698, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mHandler = new Handler();
        // Passing this as the root attaches the inflated layout directly to this RelativeLayout.
        mViewLayout = View.inflate(mContext, R.layout.fox_browser_jf_layout, this);

        ll_jf_enter = mViewLayout.findViewById(R.id.ll_jf_enter);
        ll_jf_container = mViewLayout.findViewById(R.id.ll_jf_container);

        Button btn_jf_send = mViewLayout.findViewById(R.id.btn_jf_send);
        mEtJFContent = mViewLayout.findViewById(R.id.et_jf_message);
        mListViewJF = mViewLayout.findViewById(R.id.lv_jf_message_container);
        tv_jf_skip = mViewLayout.findViewById(R.id.tv_jf_skip);
        btn_jf_to_wechat = mViewLayout.findViewById(R.id.btn_jf_to_wechat);
        tv_browser_jf_im = mViewLayout.findViewById(R.id.tv_browser_jf_im);
        TextView tv_jf_close = mViewLayout.findViewById(R.id.tv_jf_close);

        btn_jf_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 711, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                send("");
            }
        });


        tv_jf_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 713, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Visibility is swapped only in onAnimationEnd, so the 500 ms fade-out is not cut
                // off by hiding the container early.
                ViewAnimUtils.animateOut(ll_jf_container, 500, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 714, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onAnimationEnd(animation);
                        ll_jf_enter.setVisibility(View.VISIBLE);
                        ll_jf_container.setVisibility(View.GONE);
                    }
                });

                logUpload(701015, "", "", "");
            }
        });


        ll_jf_enter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 715, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A manual open logs 701013 with is_auto "0", while the timed open in setData logs
                // it with "1".
                showJFDialofBox();
                logUpload(701012, "click", "", "");
                logUpload(701013, "", "0", "");

            }
        });


        tv_jf_skip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 716, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                logUpload(701014, "", "", "");
                skipToWechat();
            }
        });

        btn_jf_to_wechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 717, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                logUpload(701016, "click", "", "");

                skipToWechat();
            }
        });


        // The adapter must exist before setData calls notifyDataSetChanged on it.
        initData();


        isToWechat = false;

        // The panel starts collapsed, showing only the entry bar until showJFDialofBox or the
        // timed auto-open expands it.
        ll_jf_container.setVisibility(View.GONE);

    }


    /**
     * Swaps the entry bar for the chat container and fades it in over 500 ms; it also marks the
     * panel as shown, which cancels any later auto-open.
     */
    public void showJFDialofBox() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 699, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        isShowed = true;
        ll_jf_enter.setVisibility(View.GONE);
        ll_jf_container.setVisibility(View.VISIBLE);
        ViewAnimUtils.animateIn(ll_jf_container, 500, null);

    }


    /**
     * Stores the report fields, builds the scripted entities and shows the two greeting entries,
     * then schedules the auto-open. Any exception, such as a null bean or a missing image map, is
     * printed and the remaining steps are skipped, so no greetings appear and no auto-open is
     * scheduled.
     */
    public void setData(FoxPackageBaen foxPackageBaen, String slotId, String loadUrl, String promoteUrl, String tuiaId) {
        if (PatchProxy.proxy(new Object[]{foxPackageBaen, slotId, loadUrl, promoteUrl, tuiaId}, this, changeQuickRedirect, false, 700, new Class[]{FoxPackageBaen.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        mFoxPackageBaen = foxPackageBaen;
        mSlotId = slotId;
        mLoadUrl = loadUrl;
        mTuiaId = tuiaId;
        mPromoteUrl = promoteUrl;
        try {
            autoShowDialogBox = mFoxPackageBaen.getWechatAutoShowPopup();

            // makeData must run first, because the next line writes into entityGroupImage, which
            // it creates.
            makeData();
            entityGroupImage.setImageUrl(mFoxPackageBaen.getWechatImageMap().get("add_friend"));

            tv_jf_skip.setText(mFoxPackageBaen.getWechatId());

            mDataArrays.add(entityGroup01_01);
            mDataArrays.add(entityGroup01_02);
            mAdapter.notifyDataSetChanged();

            // The delay is in seconds, so a value of 3 posts after 3000 ms. With 0 or a negative
            // value the task runs almost at once, but the greater-than-zero check makes it do
            // nothing.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 718, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    if (autoShowDialogBox > 0 && !isShowed) {
                        showJFDialofBox();
                        logUpload(701013, "", "1", "");
                    }


                }
            }, autoShowDialogBox * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view visible, logs 701012 and 701016 as "expose", and starts the pulse on the two
     * call-to-action views.
     */
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 701, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setVisibility(View.VISIBLE);
        logUpload(701012, "expose", "", "");
        logUpload(701016, "expose", "", "");
        showAnimation();

        // Clears the jump time recorded by an earlier skipToWechat.
        toWechatTime = 0l;

    }

    public void hidden() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 702, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setVisibility(View.GONE);
    }


    public void showAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 703, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Sizes are read inside the delayed task rather than now. Before layout getWidth and
        // getHeight return 0, which would put the scale pivot at the top-left corner instead of
        // the center.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 719, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (null != tv_browser_jf_im && null != btn_jf_to_wechat) {
                    ViewAnimUtils.startScalePulse(btn_jf_to_wechat, 0.7f, btn_jf_to_wechat.getWidth() * 0.5f, btn_jf_to_wechat.getHeight() * 0.5f);
                    ViewAnimUtils.startScalePulse(tv_browser_jf_im, 0.7f, tv_browser_jf_im.getWidth() * 0.5f, tv_browser_jf_im.getHeight() * 0.5f);
                }
            }
        }, 500);
    }


    public void stopAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 704, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null != tv_browser_jf_im && null != btn_jf_to_wechat) {
            ViewAnimUtils.clearAnimations(btn_jf_to_wechat);
            ViewAnimUtils.clearAnimations(tv_browser_jf_im);

        }
    }

    /**
     * Stops the pulse and drops every pending Handler task, including the auto-open, the pulse
     * start, the WeChat jump and both toasts. It should run when the view is discarded, so those
     * tasks do not fire later.
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 705, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        stopAnimation();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (null != tv_browser_jf_im && null != btn_jf_to_wechat) {
            ViewAnimUtils.clearAnimations(tv_browser_jf_im);
            ViewAnimUtils.clearAnimations(btn_jf_to_wechat);
        }
    }


    private void initData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 706, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The adapter is built over mDataArrays, and each later change to that list is followed by
        // notifyDataSetChanged so the list redraws.
        mAdapter = new ChatMsgViewAdapter(mContext, mDataArrays);
        mAdapter.setOnMessageLinkClickListener(new ChatMsgViewAdapter.MessageLinkClickListener() {
            @Override
            public void onClick01(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 720, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // onClick01 and onClick02 echo the tapped text as a user message (msgType false)
                // and then append a fixed reply and the shared image entry; only the reply
                // differs, entityGroup02 or entityGroup03.
                ChatMsgEntity entity = null;
                try {
                    entity = new ChatMsgEntity();

                    entity.setMsgType(false);
                    entity.setText(((TextView) v).getText().toString());

                    mDataArrays.add(entity);
                    mDataArrays.add(entityGroup02);
                    mDataArrays.add(entityGroupImage);

                    mAdapter.notifyDataSetChanged();
                    // Selecting the last row scrolls the list down to the newest entry.
                    mListViewJF.setSelection(mListViewJF.getCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick02(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 721, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                ChatMsgEntity entity = null;
                try {
                    entity = new ChatMsgEntity();

                    entity.setMsgType(false);
                    entity.setText(((TextView) v).getText().toString());

                    mDataArrays.add(entity);
                    mDataArrays.add(entityGroup03);
                    mDataArrays.add(entityGroupImage);

                    mAdapter.notifyDataSetChanged();
                    mListViewJF.setSelection(mListViewJF.getCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick03(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 722, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // This quick reply goes through send, so it gets the same entityGroup04 reply
                    // as typed text.
                    send(((TextView) v).getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        mListViewJF.setAdapter(mAdapter);


    }

    /**
     * 打点
     *
     * @param location
     */
    private void logUpload(int location, String signType, String isAuto, String staytime) {
        // Builds the report map and sends it with ViewReportUtils.reportDsmLogWithoutBean. The
        // three string parameters are added only when non-empty. For example, logUpload(701013,
        // "", "1", "") sends location "701013" and is_auto "1", with no sign_type or staytime key.
        if (PatchProxy.proxy(new Object[]{location, signType, isAuto, staytime}, this, changeQuickRedirect, false, 707, new Class[]{Integer.TYPE, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("slot_id", mSlotId);
        // String concatenation turns a null id into the text "null", while slot_id is put as is
        // and may be null.
        hashMap.put("order_id", "" + mTuiaId);
        hashMap.put("tuiaId", "" + mTuiaId);
        hashMap.put("promote_url", "" + mPromoteUrl);
        hashMap.put("url", "" + mLoadUrl);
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


    /**
     * 跳转微信
     */
    private void skipToWechat() {
        // Records the jump and shows a long toast right away. After 1 s it hands the id to
        // DeviceInfoUtils.skipToWechat, and after 3 s it shows a short toast with the bean's text
        // or a fallback string.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 708, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {

            isToWechat = true;
            toWechatTime = System.currentTimeMillis();
            String toastDes = "", wechatId = "";
            // Without a bean, both the id and the toast text stay empty strings.
            if (null != mFoxPackageBaen) {
                toastDes = mFoxPackageBaen.getToastDesc();
                wechatId = mFoxPackageBaen.getWechatId();
            }

            String toWechatToast = FoxSDK.getContext().getResources().getString(R.string.js_toast_copy);
            Toast.makeText(FoxSDK.getContext(), toWechatToast, Toast.LENGTH_LONG).show();

            final String finalWechatId = wechatId;
            // This captures the toast text before the fallback below is applied, so the 1 s call
            // receives the bean's raw text, which may be empty.
            final String finalToastDes1 = toastDes;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 723, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    DeviceInfoUtils.skipToWechat(finalWechatId, finalToastDes1);

                }
            }, 1000);

            // Only the 3 s toast uses the js_toast fallback when the bean gives no text.
            if (DeviceInfoUtils.isStringEmpty(toastDes)) {
                toastDes = FoxSDK.getContext().getResources().getString(R.string.js_toast);
            }
            final String finalToastDes = toastDes;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 712, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    Toast.makeText(FoxSDK.getContext(), finalToastDes, Toast.LENGTH_SHORT).show();
                }
            }, 3 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Field initializers run before the constructor body, so this list already exists when
     * initView reaches initData.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

    private ChatMsgViewAdapter mAdapter;
    /**
     * These reply entities stay null until makeData runs from setData. The same instances are
     * appended again on each reply, so the list can hold one object several times.
     */
    private ChatMsgEntity entityGroup01_01;
    private ChatMsgEntity entityGroup01_02;
    private ChatMsgEntity entityGroup02;
    private ChatMsgEntity entityGroup03;
    private ChatMsgEntity entityGroup04;
    private ChatMsgEntity entityGroupImage;

    /**
     * Creates fresh entities on each call and fills their text from string resources. Only
     * entityGroup01_01 gets the three links, and every entity is marked with msgType true. If
     * resources are null, the entities stay empty but still exist.
     */
    private void makeData() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 709, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        entityGroup01_01 = new ChatMsgEntity();
        entityGroup01_02 = new ChatMsgEntity();
        entityGroup02 = new ChatMsgEntity();
        entityGroup03 = new ChatMsgEntity();
        entityGroup04 = new ChatMsgEntity();
        entityGroupImage = new ChatMsgEntity();


        Resources resources = mContext.getResources();
        if (null != resources) {
            entityGroup01_01.setText(resources.getString(R.string.jf_auto_reply_group01_01));
            entityGroup01_01.setLink1(resources.getString(R.string.jf_auto_reply_group01_02));
            entityGroup01_01.setLink2(resources.getString(R.string.jf_auto_reply_group01_03));
            entityGroup01_01.setLink3(resources.getString(R.string.jf_auto_reply_group01_04));
            entityGroup01_02.setText(resources.getString(R.string.jf_auto_reply_group01_05));
            entityGroup01_01.setMsgType(true);
            entityGroup01_02.setMsgType(true);


            entityGroup02.setText(resources.getString(R.string.jf_auto_reply_group02_01));
            entityGroup02.setMsgType(true);

            // The image entity gets no text here; setData sets its URL from the "add_friend" entry
            // of the bean's image map.
            entityGroupImage.setMsgType(true);

            entityGroup03.setText(resources.getString(R.string.jf_auto_reply_group03_01));
            entityGroup03.setMsgType(true);


            entityGroup04.setText(resources.getString(R.string.jf_auto_reply_group04_01));
            entityGroup04.setMsgType(true);


        }

    }

    /**
     * An empty argument falls back to the typed EditText text. If that is also empty, nothing is
     * added and the input is not cleared.
     */
    private void send(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 710, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String contString = content;
        if (DeviceInfoUtils.isStringEmpty(contString)) {
            contString = mEtJFContent.getText().toString();
        }

        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate("");
            entity.setName("");
            entity.setMsgType(false);
            entity.setText(contString);

            // Each send adds three rows in order: the user's message, the entityGroup04 reply and
            // the image entry.
            mDataArrays.add(entity);
            mDataArrays.add(entityGroup04);

            mDataArrays.add(entityGroupImage);

            mAdapter.notifyDataSetChanged();
            // The input box is cleared only after a message has been added, which leaves it ready
            // for the next message.
            mEtJFContent.setText("");


            mListViewJF.setSelection(mListViewJF.getCount() - 1);
        }
    }


}
