/*
 * Full-screen confirmation popup whose content comes from the fox_tuia_confirm_dialog layout;
 * beyond the superclass, it only adds the PatchProxy check before dismissal handling.
 */
package com.bravavik.android.nativead;

import com.bravavik.android.R;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AdConfirmDialog extends FullScreenPopupView {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_confirm_dialog;
    }


    @Override
    public void onDismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1708, new Class[0], void.class).isSupported) {
            return;
        }

        super.onDismiss();
    }
}
