/*
 * Full-screen popup built from a confirm layout with cancel and OK buttons, wired in the
 * constructor; the url given to the constructor is kept in a field.
 */
package com.bravavik.android.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bravavik.android.view.R;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;

public class AdConfirmDialog extends FullScreenPopupView {
    private   String mUrl;
    public AdConfirmDialog(@NonNull Context context,String url) {
        super(context);
        mUrl = url;
        initView();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_confirm_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
    private void initView(){
        TextView tvContent = findViewById(R.id.tv_content);

        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvOk = findViewById(R.id.tv_ok);
        // Cancel and OK both just dismiss the popup, so nothing tells a caller which one was
        // tapped.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
