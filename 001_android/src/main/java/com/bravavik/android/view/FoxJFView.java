/*
 * A view that presents a simulated chat panel with canned replies and steers the user toward
 * copying a WeChat ID, reporting ad events along the way. The host calls bindData to supply the
 * package bean and report identifiers, which builds the reply entities, seeds the message list and
 * may schedule an automatic opening. It then calls onShow and hide to toggle visibility. Each user
 * message or link tap appends the user's text plus a fixed auto reply and the add-friend image
 * entry to one shared list that backs the ListView adapter.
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

import com.bravavik.android.R;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.ViewUtils;
import com.bravavik.android.view.base.FoxSDK;
import com.bravavik.android.view.bean.ChatMsgEntity;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.video.bean.FoxPackageBaen;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FoxJFView extends RelativeLayout {
    /**
     * Every method except the constructors first asks Robust's PatchProxy whether a patch handles
     * the call and returns early if so; each anonymous listener declares its own copy of this
     * field.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private View rootView;    //根布局
    private LinearLayout enterLayout;   //未打开聊天框布局
    private LinearLayout containerLayout;   //微信聊天框布局
    private Button wechatButton;   //跳转微信按钮
    private TextView wechatIdText; //微信号
    private TextView imText;    //聊天入口文字
    private ListView messageList; //消息列表
    private EditText inputEdit; //文本输入框
    /**
     * Backing data for the chat list; the code adds to it and then calls notifyDataSetChanged on
     * the adapter built from it in initAdapter.
     */
    private List<ChatMsgEntity> messages = new ArrayList<ChatMsgEntity>();
    private Context context;
    private String slotId;
    private String orderId;
    private String url;
    private String promoteUrl;
    private com.bravavik.android.view.adapter.ChatMsgAdapter chatAdapter; //消息列表分配器
    private Handler handler;

    /**
     * Static, so it is shared by every instance: initView clears it, and showCopyToast sets it and
     * stamps copyTimeMillis.
     */
    public static boolean copied = false;
    public static long copyTimeMillis = 0;

    /**
     * Created only by initAutoReplies during bindData and null until then, so bindData must run
     * before any message is sent. One instance can be appended many times, so the list may hold
     * repeated references to the same object.
     */
    private ChatMsgEntity autoReplyGroup01;
    private ChatMsgEntity autoReplyGroup01Second;
    private ChatMsgEntity autoReplyGroup02;
    private ChatMsgEntity autoReplyGroup03;
    private ChatMsgEntity autoReplyGroup04;

    private ChatMsgEntity userBlankReply; //加好友图片消息

    private FoxPackageBaen packageBean;
    /**
     * Delay in seconds before the panel opens on its own; 0 disables automatic opening.
     */
    private int autoShowPopupSeconds = 0;
    /**
     * Set by showChatPanel and never cleared, so after a manual open or a close a pending
     * automatic open does nothing.
     */
    private boolean panelOpened = false;

    /**
     * All three constructors keep the context and run initView, so the layout exists whatever
     * inflation path is used.
     */
    public FoxJFView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FoxJFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FoxJFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * Inflates the layout into this view, wires the click handlers and starts with only the entry
     * bar visible (containerLayout set to GONE).
     */
    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2047, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.handler = new Handler();
        this.rootView = View.inflate(this.context, R.layout.fox_browser_jf_layout, this);
        this.enterLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_jf_enter);
        this.containerLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_jf_container);
        Button send = (Button) this.rootView.findViewById(R.id.btn_jf_send);
        this.inputEdit = (EditText) this.rootView.findViewById(R.id.et_jf_message);
        this.messageList = (ListView) this.rootView.findViewById(R.id.lv_jf_message_container);
        this.wechatIdText = (TextView) this.rootView.findViewById(R.id.tv_jf_skip);
        this.wechatButton = (Button) this.rootView.findViewById(R.id.btn_jf_to_wechat);
        this.imText = (TextView) this.rootView.findViewById(R.id.tv_browser_jf_im);
        TextView tvClose = (TextView) this.rootView.findViewById(R.id.tv_jf_close);
        // An empty argument makes sendMessage read the EditText instead.
        send.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2060, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                sendMessage("");
            }
        });
        tvClose.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2062, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Visibility is swapped only once the 500 ms exit animation ends, so the panel
                // stays on screen while it animates out.
                ViewUtils.animateOut(FoxJFView.this.containerLayout, 500, new AnimatorListenerAdapter() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    public void onAnimationEnd(Animator animation) {
                        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2063, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onAnimationEnd(animation);
                        FoxJFView.this.enterLayout.setVisibility(0);
                        FoxJFView.this.containerLayout.setVisibility(8);
                    }
                });
                FoxJFView.this.reportEvent(701015, "", "", "");
            }
        });
        // Sends 701013 with is_auto "0"; the automatic opening in bindData sends the same code
        // with "1", so reports can tell the two apart.
        this.enterLayout.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2064, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FoxJFView.this.showChatPanel();
                FoxJFView.this.reportEvent(701012, "click", "", "");
                FoxJFView.this.reportEvent(701013, "", "0", "");
            }
        });
        // Tapping the ID text and tapping the button both lead to showCopyToast; only the reported
        // event differs.
        this.wechatIdText.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2065, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FoxJFView.this.reportEvent(701014, "", "", "");
                FoxJFView.this.showCopyToast();
            }
        });
        this.wechatButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2066, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FoxJFView.this.reportEvent(701016, "click", "", "");
                FoxJFView.this.showCopyToast();
            }
        });
        initAdapter();
        // Resets the static flag on every new instance, which also clears a value left by an
        // earlier instance.
        copied = false;
        this.containerLayout.setVisibility(8);
    }

    /**
     * Shows the panel before animateIn, so the animation runs on a visible view.
     */
    public void showChatPanel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2048, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.panelOpened = true;
        this.enterLayout.setVisibility(8);
        this.containerLayout.setVisibility(0);
        ViewUtils.animateIn(this.containerLayout, 500L, null);
    }

    /**
     * Any exception in the try block, such as a null bean, is caught and printed, which leaves the
     * list unseeded and schedules no automatic opening.
     */
    public void bindData(FoxPackageBaen bean, String slotId, String url, String promoteUrl, String orderId) {
        if (PatchProxy.proxy(new Object[]{bean, slotId, url, promoteUrl, orderId}, this, changeQuickRedirect, false, 2049, new Class[]{FoxPackageBaen.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.packageBean = bean;
        this.slotId = slotId;
        this.url = url;
        this.orderId = orderId;
        this.promoteUrl = promoteUrl;
        try {
            // Read before the Runnable is posted, because the delay below is computed from it.
            this.autoShowPopupSeconds = this.packageBean.getWechatAutoShowPopup();
            initAutoReplies();
            // A missing "add_friend" key makes the image URL null.
            this.userBlankReply.setImageUrl((String) this.packageBean.getWechatImageMap().get("add_friend"));
            this.wechatIdText.setText(this.packageBean.getWechatId());
            // Seeds the opening pair of bot messages; the first carries the three links handled in
            // initAdapter.
            this.messages.add(this.autoReplyGroup01);
            this.messages.add(this.autoReplyGroup01Second);
            this.chatAdapter.notifyDataSetChanged();
            // 配置了自动弹出时间且用户尚未打开时，自动展开聊天框
            this.handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2067, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // The delay is 1000 × seconds, so a value of 5 waits 5000 ms; with 0 the
                    // Runnable runs at once but this check stops it.
                    if (FoxJFView.this.autoShowPopupSeconds > 0 && !FoxJFView.this.panelOpened) {
                        FoxJFView.this.showChatPanel();
                        FoxJFView.this.reportEvent(701013, "", "1", "");
                    }
                }
            }, (long) (1000 * this.autoShowPopupSeconds));
        } catch (Exception e) {
            // Swallows the failure so the host is not crashed by bad package data.
            e.printStackTrace();
        }
    }

    /**
     * Reports exposure for both the entry bar and the WeChat button, then starts the attention
     * animation.
     */
    public void onShow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2050, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setVisibility(View.VISIBLE);
        reportEvent(701012, "expose", "", "");
        reportEvent(701016, "expose", "", "");
        playButtonAnimation();
        // Clears the static copy timestamp each time the view is shown again.
        copyTimeMillis = 0;
    }

    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2051, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        setVisibility(GONE);
    }

    /**
     * Waits 500 ms and then scales both views, so the effect starts shortly after the view
     * appears.
     */
    public void playButtonAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2052, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.handler.postDelayed(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2068, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (null != FoxJFView.this.imText && null != FoxJFView.this.wechatButton) {
                    // The pivot is the view's centre: a 200 px wide button pivots at x = 100.
                    // After layout getWidth returns the real size; before layout it returns 0,
                    // which would put the pivot at the corner.
                    ViewUtils.playScale(FoxJFView.this.wechatButton, 0.7f, ((float) FoxJFView.this.wechatButton.getWidth()) * 0.5f, ((float) FoxJFView.this.wechatButton.getHeight()) * 0.5f);
                    ViewUtils.playScale(FoxJFView.this.imText, 0.7f, ((float) FoxJFView.this.imText.getWidth()) * 0.5f, ((float) FoxJFView.this.imText.getHeight()) * 0.5f);
                }
            }
        }, 500);
    }

    private void initAdapter() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2055, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The adapter receives this view's messages list, which later appends rely on.
        this.chatAdapter = new com.bravavik.android.view.adapter.ChatMsgAdapter(this.context, this.messages);
        this.chatAdapter.setOnLinkClickListener(new com.bravavik.android.view.adapter.ChatMsgAdapter.OnLinkClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void onLink1Click(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2069, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Link taps add three entries: the user's bubble carrying the tapped link text,
                // the matching bot reply, and the add-friend image entry.
                ChatMsgEntity userReply = null;
                try {
                    userReply = new ChatMsgEntity();
                    userReply.setMsgType(false);
                    userReply.setText(((TextView) v).getText().toString());
                    FoxJFView.this.messages.add(userReply);
                    FoxJFView.this.messages.add(FoxJFView.this.autoReplyGroup02);
                    FoxJFView.this.messages.add(FoxJFView.this.userBlankReply);
                    FoxJFView.this.chatAdapter.notifyDataSetChanged();
                    // Scrolls to the last row: with the two seeded messages plus three new ones
                    // the count is 5, so row 4 is selected.
                    FoxJFView.this.messageList.setSelection(FoxJFView.this.messageList.getCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same flow as onLink1Click, but answers with autoReplyGroup03.
            public void onLink2Click(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2070, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                ChatMsgEntity userReply = null;
                try {
                    userReply = new ChatMsgEntity();
                    userReply.setMsgType(false);
                    userReply.setText(((TextView) v).getText().toString());
                    FoxJFView.this.messages.add(userReply);
                    FoxJFView.this.messages.add(FoxJFView.this.autoReplyGroup03);
                    FoxJFView.this.messages.add(FoxJFView.this.userBlankReply);
                    FoxJFView.this.chatAdapter.notifyDataSetChanged();
                    FoxJFView.this.messageList.setSelection(FoxJFView.this.messageList.getCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onLink3Click(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2071, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // Goes through the free-text path and so gets the autoReplyGroup04 answer; if
                    // the link text is empty, sendMessage falls back to the input field instead.
                    FoxJFView.this.sendMessage(((TextView) v).getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.messageList.setAdapter(this.chatAdapter);
    }

    /**
     * Builds one flat map per event and hands it to AdEventReporter with type 0; optional keys are
     * added only when non-empty, so callers pass "" to omit them.
     */
    private void reportEvent(int location, String signType, String isAuto, String staytime) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(location), signType, isAuto, staytime}, this, changeQuickRedirect, false, 2056, new Class[]{Integer.TYPE, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap map = new HashMap<>();
        map.put("slot_id", this.slotId);
        // String concatenation turns a null orderId, promoteUrl or url into the text "null", while
        // slot_id is put as is and may be null.
        map.put("order_id", "" + this.orderId);
        map.put("tuiaId", "" + this.orderId);
        map.put("promote_url", "" + this.promoteUrl);
        map.put("url", "" + this.url);
        map.put("location", String.valueOf(location));
        if (!StringUtils.isEmpty(signType)) {
            map.put("sign_type", signType);
        }
        if (!StringUtils.isEmpty(isAuto)) {
            map.put("is_auto", isAuto);
        }
        if (!StringUtils.isEmpty(staytime)) {
            map.put("staytime", staytime);
        }
        AdEventReporter.report(0, map);
    }

    /**
     * Three steps in order: an immediate long toast, the clipboard copy after 1000 ms, then a
     * second short toast after 3000 ms. If packageBean is null, an empty ID and description are
     * copied and the default text is shown.
     */
    private void showCopyToast() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2057, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Records in the shared static fields that a copy was requested and when.
            copied = true;
            copyTimeMillis = System.currentTimeMillis();
            String toastDesc = "";
            String wechatId = "";
            if (null != this.packageBean) {
                toastDesc = this.packageBean.getToastDesc();
                wechatId = this.packageBean.getWechatId();
            }
            String sb = FoxSDK.getContext().getResources().getString(R.string.js_toast_copy);
            Toast.makeText(FoxSDK.getContext(), sb, Toast.LENGTH_LONG).show();
            // Final copies so the delayed Runnables can capture the values.
            final String wechatIdCopy = wechatId;
            final String toastDescCopy = toastDesc;
            this.handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2072, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    StringUtils.copyWechatId(wechatIdCopy, toastDescCopy);
                }
            }, 1000);
            // Uses the bean's description when it is non-empty, otherwise the default string; an
            // empty toastDesc therefore shows the js_toast resource.
            if (StringUtils.isEmpty(toastDesc)) {
                sb = FoxSDK.getContext().getResources().getString(R.string.js_toast);
            } else {
                sb = toastDesc;
            }
            final String text = sb;
            this.handler.postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2061, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    Toast.makeText(FoxSDK.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates fresh reply entities on every call, so calling bindData again replaces the objects
     * that later appends use.
     */
    private void initAutoReplies() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2058, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.autoReplyGroup01 = new ChatMsgEntity();
        this.autoReplyGroup01Second = new ChatMsgEntity();
        this.autoReplyGroup02 = new ChatMsgEntity();
        this.autoReplyGroup03 = new ChatMsgEntity();
        this.autoReplyGroup04 = new ChatMsgEntity();
        this.userBlankReply = new ChatMsgEntity();
        Resources resources = this.context.getResources();
        // If resources were null, the entities would exist with no text, and the message type flag
        // would also be left unset.
        if (null != resources) {
            this.autoReplyGroup01.setText(resources.getString(R.string.jf_auto_reply_group01_01));
            this.autoReplyGroup01.setLink1(resources.getString(R.string.jf_auto_reply_group01_02));
            this.autoReplyGroup01.setLink2(resources.getString(R.string.jf_auto_reply_group01_03));
            this.autoReplyGroup01.setLink3(resources.getString(R.string.jf_auto_reply_group01_04));
            this.autoReplyGroup01Second.setText(resources.getString(R.string.jf_auto_reply_group01_05));
            // True marks bot messages; user entries created elsewhere use false.
            this.autoReplyGroup01.setMsgType(true);
            this.autoReplyGroup01Second.setMsgType(true);
            this.autoReplyGroup02.setText(resources.getString(R.string.jf_auto_reply_group02_01));
            this.autoReplyGroup02.setMsgType(true);
            this.userBlankReply.setMsgType(true);
            this.autoReplyGroup03.setText(resources.getString(R.string.jf_auto_reply_group03_01));
            this.autoReplyGroup03.setMsgType(true);
            this.autoReplyGroup04.setText(resources.getString(R.string.jf_auto_reply_group04_01));
            this.autoReplyGroup04.setMsgType(true);
        }
    }

    /**
     * Takes explicit text, or the input field's text when the argument is empty; nothing is added
     * when both are empty.
     */
    private void sendMessage(String message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 2059, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        String contString = message;
        if (StringUtils.isEmpty(contString)) {
            contString = this.inputEdit.getText().toString();
        }
        // Whitespace-only input still passes this check, since only the length is tested.
        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate("");
            entity.setName("");
            entity.setMsgType(false);
            entity.setText(contString);
            this.messages.add(entity);
            // Every free-text message receives the same fixed reply followed by the add-friend
            // image.
            this.messages.add(this.autoReplyGroup04);
            this.messages.add(this.userBlankReply);
            this.chatAdapter.notifyDataSetChanged();
            this.inputEdit.setText("");
            // Clearing the input before scrolling lets the next send start empty; selecting the
            // last index keeps the newest reply in view.
            this.messageList.setSelection(this.messageList.getCount() - 1);
        }
    }
}
