/*
 * Shows the download confirmation popup for an ad click. It skips finishing activities and rapid
 * repeat clicks, wraps the click URL, the product name and the ad's SDK response data into a
 * download bean, and shows a FoxBaseDownloadDialog through XPopup as a modal popup.
 */
package com.bravavik.android.view.util;

import android.app.Activity;
import android.text.TextUtils;

import com.bravavik.android.base.data.FoxBaseNewDownloadBean;
import com.bravavik.android.base.util.ClickUtils;
import com.bravavik.android.base.util.FoxBaseDownloadDialog;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.XPopup;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.view.bean.FoxResponseBean;

public class DownloadDialogHelper {
    
    private static final String TAG = DownloadDialogHelper.class.getSimpleName();

    /**
     * 展示下载弹窗
     */
    public static void showDownloadDialog(Activity activity, String clickUrl, int downloadType, String productName, FoxResponseBean.DataBean dataBean) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Debounces taps so that a quick double click does not open two popups.
            if (ClickUtils.isFastClick()) {
                return;
            }
            FoxBaseNewDownloadBean downloadBean;
            // Without ad data the bean is still built, with null in place of the advert and log
            // responses.
            if (dataBean != null) {
                downloadBean = new FoxBaseNewDownloadBean(clickUrl, productName, "", dataBean.getAdvertSdkRsp(), dataBean.getSdkDsmLogRsp());
            } else {
                downloadBean = new FoxBaseNewDownloadBean(clickUrl, productName, "", null, null);
            }
            FoxBaseDownloadDialog downloadDialog = new FoxBaseDownloadDialog(activity, clickUrl, downloadType, downloadBean);
            // Back presses, outside taps and dragging cannot close the popup, so the user must act
            // inside the dialog.
            BasePopupView basePopupView = new XPopup.Builder(activity)
                    .dismissOnBackPressed(Boolean.valueOf(false))
                    .dismissOnTouchOutside(Boolean.valueOf(false))
                    .autoDismiss(false)
                    .enableDrag(false)
                    .hasShadowBg(true)
                    .asCustom(downloadDialog);
            // The popup is shown only when the dialog is not showing yet.
            if (!downloadDialog.isShow()) {
                basePopupView.show();
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    public static boolean isEmpty(String str) {
        // True for null as well as for an empty string.
        return TextUtils.isEmpty(str);
    }
}
