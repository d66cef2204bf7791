// Stand-in for the popup library that the SDK carried inside its own packages, written from the
// SDK's calls: a popup whose content fills the whole popup instead of sitting in its middle.
package com.bravavik.android.base.util.xpopup.impl;

import android.content.Context;
import android.view.View;

import com.bravavik.android.base.util.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {

    public FullScreenPopupView(Context context) {
        super(context);
        View content = getPopupContentView();
        if (content != null) {
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
    }
}
