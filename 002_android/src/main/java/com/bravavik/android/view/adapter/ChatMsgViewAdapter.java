/*
 * Adapts a list of chat message entities into rows for an Android list view, picking one of two
 * row layouts for each message from its boolean message type. getItemViewType and getViewTypeCount
 * tell the list which recycled rows it can reuse. getView inflates a new row or reuses one,
 * keeping the row's child views in a holder stored as its tag. Incoming-type rows also show up to
 * three link texts and an image, and clicks on the links go to the listener set through
 * setOnMessageLinkClickListener. Most data methods first ask PatchProxy whether a redirect handles
 * the call, and return its result if it does.
 */
package com.bravavik.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavik.android.view.R;
import com.bravavik.android.view.bean.ChatMsgEntity;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
    /**
     * Redirect consulted by each PatchProxy.proxy call below; when the call is reported as
     * supported, the redirect's result is returned instead of the method's own code.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held exactly as passed in; getCount, getItem and getView read it directly, so any position
     * asked for must be below its current size.
     */
    private List<ChatMsgEntity> data;
    private LayoutInflater mInflater;
    private MessageLinkClickListener mListener;

    /**
     * Values returned by getItemViewType; they must stay between 0 and getViewTypeCount() minus
     * one, so adding a type also means raising that count.
     */
    public interface IMsgViewType {
        public static final int IMVT_COM_MSG = 0;
        public static final int IMVT_TO_MSG = 1;
    }

    /**
     * Receives clicks on the three link texts of left-layout rows, one method per link slot in
     * order.
     */
    public interface MessageLinkClickListener {
        void onClick01(View view);

        void onClick02(View view);

        void onClick03(View view);
    }

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 838, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        return this.data.size();
    }

    public Object getItem(int position) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 839, new Class[]{Integer.TYPE}, Object.class);
        if (proxy.isSupported) {
            return proxy.result;
        }
        return this.data.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed before a
     * row.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 840, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // Example: an entity whose getMsgType() returns true gets type 0 and the item_jf_left
        // layout in getView; one returning false gets type 1 and item_jf_right.
        return this.data.get(position).getMsgType() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
    }

    /**
     * Must match the number of distinct values getItemViewType can return, here 0 and 1.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public void setOnMessageLinkClickListener(MessageLinkClickListener listener) {
        this.mListener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(position), convertView, parent}, this, changeQuickRedirect, false, 841, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class);
        if (proxy.isSupported) {
            return (View) proxy.result;
        }
        ChatMsgEntity entity = this.data.get(position);
        boolean isComMsg = entity.getMsgType();
        try {
            ViewHolder viewHolder = null;
            // The list only hands back a convertView built earlier for the same view type, so a
            // reused row already has the layout and holder class that match isComMsg; the holder's
            // own isComMsg flag is never read.
            if (convertView == null) {
                if (isComMsg) {
                    convertView = this.mInflater.inflate(R.layout.item_jf_left, null);
                    viewHolder = new ViewHolderLeft();
                    ((ViewHolderLeft) viewHolder).tvLink01 = convertView.findViewById(R.id.tv_chatcontent_link01);
                    ((ViewHolderLeft) viewHolder).tvLink02 = convertView.findViewById(R.id.tv_chatcontent_link02);
                    ((ViewHolderLeft) viewHolder).tvLink03 = convertView.findViewById(R.id.tv_chatcontent_link03);
                    ((ViewHolderLeft) viewHolder).ivWechat = convertView.findViewById(R.id.iv_chatcontent);
                } else {
                    convertView = this.mInflater.inflate(R.layout.item_jf_right, null);
                    viewHolder = new ViewHolder();
                }
                viewHolder.tvSendTime = convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tvUserName = convertView.findViewById(R.id.tv_username);
                viewHolder.tvContent = convertView.findViewById(R.id.tv_chatcontent);
                viewHolder.isComMsg = isComMsg;
                // The tag carries the holder, so a later reuse of this row skips the findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvSendTime.setText(entity.getDate());
            viewHolder.tvUserName.setText(entity.getName());
            // Empty text collapses the bubble (GONE) instead of leaving an empty view, and it is
            // made VISIBLE again on reuse.
            if (!DeviceInfoUtils.isStringEmpty(entity.getText())) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(entity.getText());
            } else {
                viewHolder.tvContent.setVisibility(View.GONE);
            }
            if (viewHolder instanceof ViewHolderLeft) {
                TextView link01 = ((ViewHolderLeft) viewHolder).tvLink01;
                TextView link02 = ((ViewHolderLeft) viewHolder).tvLink02;
                TextView link03 = ((ViewHolderLeft) viewHolder).tvLink03;
                FoxImageView ivWechat = ((ViewHolderLeft) viewHolder).ivWechat;
                // All four extras are hidden first because a recycled row may still show the
                // previous message's links or image; each is made visible again below only when
                // this entity has a non-empty value for it.
                link01.setVisibility(View.GONE);
                link02.setVisibility(View.GONE);
                link03.setVisibility(View.GONE);
                ivWechat.setVisibility(View.GONE);
                // Listeners are replaced on every bind, and each reads mListener only at click
                // time, so a listener set after the rows exist still receives their clicks.
                link01.setOnClickListener(new View.OnClickListener() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    public void onClick(View v) {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 842, new Class[]{View.class}, Void.TYPE);
                        if (!proxy.isSupported) {
                            ChatMsgViewAdapter.this.mListener.onClick01(v);
                        }
                    }
                });
                link02.setOnClickListener(new View.OnClickListener() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    public void onClick(View v) {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 843, new Class[]{View.class}, Void.TYPE);
                        if (!proxy.isSupported) {
                            ChatMsgViewAdapter.this.mListener.onClick02(v);
                        }
                    }
                });
                link03.setOnClickListener(new View.OnClickListener() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    public void onClick(View v) {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 844, new Class[]{View.class}, Void.TYPE);
                        if (!proxy.isSupported) {
                            ChatMsgViewAdapter.this.mListener.onClick03(v);
                        }
                    }
                });
                if (!DeviceInfoUtils.isStringEmpty(entity.getLink1())) {
                    link01.setVisibility(View.VISIBLE);
                    link01.setText(entity.getLink1());
                }
                if (!DeviceInfoUtils.isStringEmpty(entity.getLink2())) {
                    link02.setVisibility(View.VISIBLE);
                    link02.setText(entity.getLink2());
                }
                if (!DeviceInfoUtils.isStringEmpty(entity.getLink3())) {
                    link03.setVisibility(View.VISIBLE);
                    link03.setText(entity.getLink3());
                }
                if (!DeviceInfoUtils.isStringEmpty(entity.getImageUrl())) {
                    ivWechat.setVisibility(View.VISIBLE);
                    // Clears any background left on the reused view before loading;
                    // default_image_background is passed to loadImage together with the URL
                    // returned by UrlUtils.withHttpPrefix.
                    ivWechat.setBackgroundDrawable(null);
                    ivWechat.loadImage(UrlUtils.withHttpPrefix(entity.getImageUrl()), R.drawable.default_image_background);
                }
            }
        } catch (Exception e) {
            // An exception during binding is only printed; the convertView, possibly only partly
            // bound, is still returned.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the views that both layouts share; one is created for each inflated row and kept as
     * that row's tag.
     */
    class ViewHolder {
        public boolean isComMsg = true;
        public TextView tvContent;
        public TextView tvSendTime;
        public TextView tvUserName;

        ViewHolder() {
        }
    }

    /**
     * Adds the three link texts and the image view that exist only in the item_jf_left layout.
     */
    class ViewHolderLeft extends ViewHolder {
        public FoxImageView ivWechat;
        public TextView tvLink01;
        public TextView tvLink02;
        public TextView tvLink03;

        ViewHolderLeft() {
            super();
        }
    }
}
