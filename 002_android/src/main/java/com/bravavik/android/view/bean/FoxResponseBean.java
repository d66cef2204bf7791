/*
 * Plain data holder for a server response: a result code, a description, a success flag and a
 * nested DataBean with an ad's URLs, display flags, type numbers and two report beans. Each getter
 * and setter reads or writes one field directly, with no checks and no copying, so lists and
 * nested beans are shared with whoever set them. There are no constructors with arguments, so
 * fields start at Java defaults, except three DataBean display flags that start true.
 */
package com.bravavik.android.view.bean;

import com.bravavik.android.base.data.FoxBaseAdvertSdkRspBean;
import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;

/**
 * desc   : 服务器响应数据类
 */

public class FoxResponseBean {
    public static ChangeQuickRedirect changeQuickRedirect;

    private String code;
    private String desc;
    private boolean success;
    /**
     * Null until setData is called, so getData can return null and callers must check before
     * reading ad fields.
     */
    private FoxResponseBean.DataBean data;

    /**
     * This class has no setter for success, so through the shown methods it keeps its default of
     * false and isSuccess simply reports the field.
     */
    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public FoxResponseBean.DataBean getData() {
        return data;
    }

    public void setData(FoxResponseBean.DataBean data) {
        this.data = data;
    }

    /**
     * Ad content for one response, grouped as a static nested class so it can be created without a
     * FoxResponseBean instance.
     */
    public static class DataBean {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * 是否需要广告下载提示
         */
        private Boolean isDownloadAd;

        /**
         * Returns the boxed field, which is null until setDownloadAd runs; writing if
         * (getDownloadAd()) then throws NullPointerException on unboxing, unlike the primitive
         * flags below.
         */
        public Boolean getDownloadAd() {
            return isDownloadAd;
        }

        public void setDownloadAd(Boolean downloadAd) {
            isDownloadAd = downloadAd;
        }

        private String activityUrl;
        private String imageUrl;
        private String reportClickUrl;
        private String reportExposureUrl;
        private String extTitle;
        private String extDesc;
        /**
         * These three flags start true, so an instance whose setters are never called reports an
         * SDK-type ad with both its icon and its close button visible.
         */
        private boolean isSdkType = true;
        private boolean isVisibleOfIcon = true;
        private boolean isVisibleOfCloseButton = true;
        /**
         * setImageUrlList keeps the caller's list reference, so later changes to that list show
         * through getImageUrlList; the value is null until set.
         */
        private List<String> imageUrlList;


        /**
         * These int codes read 0 when never set, and theoryInteractiveType and
         * theoryInteractiveTypes are stored separately, so setting one does not change the other.
         */
        private int sceneType;
        private int specType;
        private int theoryInteractiveType;
        private List<Integer>theoryInteractiveTypes;

        private String textLinkBubbleUrl;
        /**
         * Id of the ad's own image; 0 means the host's custom image is shown instead.
         */
        private int sckId;

        /**
         * There is no setter for sckId here, so through the shown methods it stays 0, which under
         * the field comment means the host's custom image is shown.
         */
        public int getSckId() {
            return sckId;
        }
        //扭蛋icon出现频率
        private int iconPlayInterval;


        /**
         * Both report beans are null until their setters run, and each getter hands back the same
         * object that was stored.
         */
        private FoxBaseAdvertSdkRspBean advertSdkRsp;//上报

        private FoxBaseSdkDsmLogRspBean sdkDsmLogRsp;

        public int getIconPlayInterval() {
            return iconPlayInterval;
        }

        public void setIconPlayInterval(int iconPlayInterval) {
            this.iconPlayInterval = iconPlayInterval;
        }

        public FoxBaseAdvertSdkRspBean getAdvertSdkRsp() {
            return advertSdkRsp;
        }

        public void setAdvertSdkRsp(FoxBaseAdvertSdkRspBean advertSdkRsp) {
            this.advertSdkRsp = advertSdkRsp;
        }

        public FoxBaseSdkDsmLogRspBean getSdkDsmLogRsp() {
            return sdkDsmLogRsp;
        }

        public void setSdkDsmLogRsp(FoxBaseSdkDsmLogRspBean sdkDsmLogRsp) {
            this.sdkDsmLogRsp = sdkDsmLogRsp;
        }

        public String getActivityUrl() {
            return activityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            this.activityUrl = activityUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getReportClickUrl() {
            return reportClickUrl;
        }

        public void setReportClickUrl(String reportClickUrl) {
            this.reportClickUrl = reportClickUrl;
        }

        public String getReportExposureUrl() {
            return reportExposureUrl;
        }

        public void setReportExposureUrl(String reportExposureUrl) {
            this.reportExposureUrl = reportExposureUrl;
        }

        public String getExtTitle() {
            return extTitle;
        }

        public void setExtTitle(String extTitle) {
            this.extTitle = extTitle;
        }

        public String getExtDesc() {
            return extDesc;
        }

        public void setExtDesc(String extDesc) {
            this.extDesc = extDesc;
        }

        public boolean isSdkType() {
            return isSdkType;
        }

        public void setSdkType(boolean sdkType) {
            isSdkType = sdkType;
        }

        public boolean isVisibleOfIcon() {
            return isVisibleOfIcon;
        }

        public void setVisibleOfIcon(boolean visibleOfIcon) {
            isVisibleOfIcon = visibleOfIcon;
        }

        public boolean isVisibleOfCloseButton() {
            return isVisibleOfCloseButton;
        }

        public void setVisibleOfCloseButton(boolean visibleOfCloseButton) {
            isVisibleOfCloseButton = visibleOfCloseButton;
        }

        public List<String> getImageUrlList() {
            return imageUrlList;
        }

        public void setImageUrlList(List<String> imageUrlList) {
            this.imageUrlList = imageUrlList;
        }


        public int getSceneType() {
            return sceneType;
        }

        public void setSceneType(int sceneType) {
            this.sceneType = sceneType;
        }

        public int getSpecType() {
            return specType;
        }

        public void setSpecType(int specType) {
            this.specType = specType;
        }

        public int getTheoryInteractiveType() {
            return theoryInteractiveType;
        }

        public void setTheoryInteractiveType(int theoryInteractiveType) {
            this.theoryInteractiveType = theoryInteractiveType;
        }

        public List<Integer> getTheoryInteractiveTypes() {
            return theoryInteractiveTypes;
        }

        public void setTheoryInteractiveTypes(List<Integer> theoryInteractiveTypes) {
            this.theoryInteractiveTypes = theoryInteractiveTypes;
        }

        public String getTextLinkBubbleUrl() {
            return textLinkBubbleUrl;
        }

        public void setTextLinkBubbleUrl(String textLinkBubbleUrl) {
            this.textLinkBubbleUrl = textLinkBubbleUrl;
        }
    }
}
