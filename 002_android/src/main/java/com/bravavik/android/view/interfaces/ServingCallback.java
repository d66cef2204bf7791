/*
 * Checks the string body of an ad-serving response and reports the outcome through two abstract
 * callbacks that subclasses implement. A successful HTTP response is parsed into FoxResponseBean
 * and validated step by step, and each path through onSuccess ends in exactly one of
 * onServingDataCorrect or onServingDataError. Transport failures arrive in onError and are
 * reported as error code 301.
 */
package com.bravavik.android.view.interfaces;

import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseGsonUtil;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

public abstract class ServingCallback extends StringCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set once in the constructor. When true, a successful response must also carry a non-empty
     * image URL and a non-empty image URL list.
     */
    private boolean useMaterial;

    public ServingCallback(boolean useMaterial) {
        this.useMaterial = useMaterial;
    }

    @Override
    public void onSuccess(Response<String> response) {
        if(PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 2333, new Class[]{Response.class}, Void.TYPE).isSupported) {
            return;
        }
        // An empty body uses code 200, the same code used when parsing fails or the data is null.
        if (response == null || response.body().isEmpty()) {
            onServingDataError(200, "接口返回数据有误");
            return;
        }

        FoxResponseBean responsePacket = FoxBaseGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
        if (responsePacket == null) {
            onServingDataError(200, "接口返回数据有误");
            return;
        }

        // Checks run in a fixed order: data present, activity URL non-empty (202), SDK type
        // allowed (100), then material URLs (201). The first check that fails ends the call.
        if (responsePacket.isSuccess()) {
            FoxResponseBean.DataBean data = responsePacket.getData();
            if (data == null) {
                onServingDataError(200, "接口返回data为空");
                return;
            }
            String activityUrl = data.getActivityUrl();
            if (activityUrl == null || activityUrl.isEmpty()) {
                onServingDataError(202, "活动URL为空");
                return;
            }
            if(!data.isSdkType()) {
                onServingDataError(100, "SDK广告投放限制");
                return;
            }
            String imageUrl = data.getImageUrl();
            List<String> imageUrlList = data.getImageUrlList();
             // Both the single URL and the list must be non-empty. For example, a list with
             // entries but imageUrl "" still yields 201.
             if (useMaterial) {
                if (imageUrlList == null || imageUrlList.isEmpty()) {
                    onServingDataError(201, "素材url为空");
                    return;
                }
                if (imageUrl == null || imageUrl.isEmpty()) {
                    onServingDataError(201, "素材url为空");
                    return;
                }
            }
            onServingDataCorrect(data);
        } else {
            // For a server-side failure, the response's own code string is converted to int and
            // passed on with its description.
            onServingDataError(Integer.parseInt(responsePacket.getCode()), responsePacket.getDesc());
        }
    }

    @Override
    public void onError(Response<String> response) {
        if(PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 2334, new Class[]{Response.class}, Void.TYPE).isSupported) {
            return;
        }
        // The parent handling runs first. The failure is then reported as 301, with the response
        // message appended to the text.
        super.onError(response);
        onServingDataError(301, "请求广告失败:" + response.message());
    }

    public abstract void onServingDataCorrect(FoxResponseBean.DataBean response);

    public abstract void onServingDataError(int code, String errorMsg);
}
