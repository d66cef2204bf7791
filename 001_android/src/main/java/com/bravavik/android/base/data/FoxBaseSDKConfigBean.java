/*
 * Holds a decoded SDK configuration response: an outer envelope with a status code, description
 * text and success flag, wrapping a DataBean payload of switches, lists and patch details. Both
 * classes only hold data and do no validation or logic. Every getter returns the stored value and
 * every setter overwrites it, so any field left unset keeps its Java default of null, 0 or false.
 */
package com.bravavik.android.base.data;

import com.meituan.robust.ChangeQuickRedirect;

import java.util.List;
import java.util.Map;

public class FoxBaseSDKConfigBean {
    /**
     * Static hook of the Robust hot-patch library's ChangeQuickRedirect type; nothing in this
     * class reads or assigns it, so it stays null unless code outside sets it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Payload that stays null until setData is called, so callers must check getData() before
     * reading any setting.
     */
    private DataBean data;
    private String code;
    private String desc;
    /**
     * Primitive flag, so an absent value reads as false rather than null; it is independent of
     * code, and nothing here keeps the two consistent.
     */
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Static nested class, so it can be created without an outer FoxBaseSDKConfigBean instance; it
     * shares no state with the envelope.
     */
    public static class DataBean {
        /**
         * A separate hook of the same type as the outer one; each class has its own.
         */
        public static ChangeQuickRedirect changeQuickRedirect;

        private long appId;
        /**
         * These boolean fields carry an is prefix while their accessors follow the bean pattern
         * (isSupportDownload / setSupportDownload), so the field name and the bean property name
         * differ; the same holds for the other three is-prefixed fields.
         */
        private boolean isSupportDownload;
        private boolean isSupportClose;
        private boolean isSupportFileCache;
        private boolean isCollectUserInfo;
        private String phoneBrand;
        private String phoneType;
        private long showType;
        private long status;
        /**
         * Values are boxed Integer, so a key may map to null, and unboxing that into an int throws
         * NullPointerException; a missing key also yields null from get.
         */
        private Map<String,Integer> showTypeSlotMap;
        /**
         * Lists are stored and returned by reference with no copy, so edits made through the
         * getter change this bean's state.
         */
        private List<String> collectShieldFields;
        private List<String> needAuthFields;
        private String webSckUrl;
        /**
         * These int switches are plain numbers; no value is interpreted or range-checked in this
         * class, so any meaning of 0 or 1 lives in the callers.
         */
        private int closeEventEnable;
        private int collectEnable;
        private int collectFrequency;
        private String lastPatchCode;
        private String lastPatchVersion;
        private String lastPatchUrl;
        private int patchEnable;
        private int rollbackEnable;
        private int patchLogEnable;
        private String trackId;


        public long getAppId() {
            return appId;
        }

        public void setAppId(long appId) {
            this.appId = appId;
        }

        public boolean isSupportDownload() {
            return isSupportDownload;
        }

        public void setSupportDownload(boolean supportDownload) {
            isSupportDownload = supportDownload;
        }

        public boolean isSupportClose() {
            return isSupportClose;
        }

        public void setSupportClose(boolean supportClose) {
            isSupportClose = supportClose;
        }

        public boolean isSupportFileCache() {
            return isSupportFileCache;
        }

        public void setSupportFileCache(boolean supportFileCache) {
            isSupportFileCache = supportFileCache;
        }

        public boolean isCollectUserInfo() {
            return isCollectUserInfo;
        }

        public void setCollectUserInfo(boolean collectUserInfo) {
            isCollectUserInfo = collectUserInfo;
        }

        public String getPhoneBrand() {
            return phoneBrand;
        }

        public void setPhoneBrand(String phoneBrand) {
            this.phoneBrand = phoneBrand;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public long getStatus() {
            return status;
        }

        public void setStatus(long status) {
            this.status = status;
        }

        public long getShowType() {
            return showType;
        }

        public void setShowType(long showType) {
            this.showType = showType;
        }

        public Map<String, Integer> getShowTypeSlotMap() {
            return showTypeSlotMap;
        }

        public void setShowTypeSlotMap(Map<String, Integer> showTypeSlotMap) {
            this.showTypeSlotMap = showTypeSlotMap;
        }

        public int getCloseEventEnable() {
            return closeEventEnable;
        }

        public void setCloseEventEnable(int closeEventEnable) {
            this.closeEventEnable = closeEventEnable;
        }

        public int getCollectEnable() {
            return collectEnable;
        }

        public void setCollectEnable(int collectEnable) {
            this.collectEnable = collectEnable;
        }

        public int getCollectFrequency() {
            return collectFrequency;
        }

        public void setCollectFrequency(int collectFrequency) {
            this.collectFrequency = collectFrequency;
        }

        public List<String> getCollectShieldFields() {
            return collectShieldFields;
        }

        public void setCollectShieldFields(List<String> collectShieldFields) {
            this.collectShieldFields = collectShieldFields;
        }

        public List<String> getNeedAuthFields() {
            return needAuthFields;
        }

        public void setNeedAuthFields(List<String> needAuthFields) {
            this.needAuthFields = needAuthFields;
        }

        /**
         * Reads webSckUrl, so the accessor name and the field name differ, and searching for
         * either one alone misses the other.
         */
        public String getFloatingWebAdUrl() {
            return webSckUrl;
        }

        public void setFloatingWebAdUrl(String floatingWebAdUrl) {
            this.webSckUrl = floatingWebAdUrl;
        }

        public String getLastPatchUrl() {
            return lastPatchUrl;
        }

        public void setLastPatchUrl(String lastPatchUrl) {
            this.lastPatchUrl = lastPatchUrl;
        }

        public String getLastPatchVersion() {
            return lastPatchVersion;
        }

        public void setLastPatchVersion(String lastPatchVersion) {
            this.lastPatchVersion = lastPatchVersion;
        }

        public String getLastPatchCode() {
            return lastPatchCode;
        }

        public void setLastPatchCode(String lastPatchCode) {
            this.lastPatchCode = lastPatchCode;
        }

        public int getPatchEnable() {
            return patchEnable;
        }

        public void setPatchEnable(int patchEnable) {
            this.patchEnable = patchEnable;
        }

        public int getRollbackEnable() {
            return rollbackEnable;
        }

        public void setRollbackEnable(int rollbackEnable) {
            this.rollbackEnable = rollbackEnable;
        }

        public int getPatchLogEnable() {
            return patchLogEnable;
        }

        public void setPatchLogEnable(int patchLogEnable) {
            this.patchLogEnable = patchLogEnable;
        }

        public String getTrackId() {
            return trackId;
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }
    }
}
