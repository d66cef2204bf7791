/*
 * Models an SDK configuration response: an outer envelope with a result code, a description and a
 * success flag, plus a nested DataBean holding the settings themselves, such as feature switches,
 * data-collection lists, patch details and crash-report settings. Both classes only store values
 * through getters and setters, with no checks or defaults beyond Java's own, so absent primitives
 * read as 0 or false and absent objects as null. One accessor pair, getFloatingWebAdUrl and
 * setFloatingWebAdUrl, works on a field whose name differs from it.
 */
package com.bravavik.android.base.data;

import java.util.List;
import java.util.Map;

public class FoxBaseSDKConfigBean {

    /**
     * Null until set, so callers must check it before reading any DataBean setting.
     */
    private DataBean data;
    /**
     * code is a String and success is a separate boolean; this class does not tie the two
     * together, so each must be checked on its own.
     */
    private String code;
    private String desc;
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
     * Static nested, so it can be created without an outer instance; it holds the settings
     * payload.
     */
    public static class DataBean {

        /**
         * appId, status and showType are longs and read as 0 when never set.
         */
        private long appId;
        //sdk配置状态
        private long status;
        private long showType;
        /**
         * Values are boxed Integers, so looking up an absent key returns null, and unboxing that
         * into an int throws NullPointerException.
         */
        private Map<String, Integer> showTypeSlotMap;
        /**
         * Both lists are stored and returned by reference without copying, so a caller that
         * mutates a returned list changes the bean's own state.
         */
        private List<String> collectShieldFields;
        private List<String> needAuthFields;

        public boolean isSupportDownload() {
            return isSupportDownload;
        }

        public void setSupportDownload(boolean supportDownload) {
            isSupportDownload = supportDownload;
        }

        /**
         * The boolean fields carry an is prefix while their accessors drop it (isSupportDownload()
         * / setSupportDownload), so the field name and the JavaBean property name supportDownload
         * differ; mapping by field and mapping by property see different keys.
         */
        private boolean isSupportDownload;

        public boolean isSupportClose() {
            return isSupportClose;
        }

        public void setSupportClose(boolean supportClose) {
            isSupportClose = supportClose;
        }

        private boolean isSupportClose;

        public boolean isSupportFileCache() {
            return isSupportFileCache;
        }

        public void setSupportFileCache(boolean supportFileCache) {
            isSupportFileCache = supportFileCache;
        }

        private boolean isSupportFileCache;

        /**
         * 是否收集用户信息
         */
        private boolean isCollectUserInfo;

        /**
         * 手机品牌
         */
        private String phoneBrand;

        /**
         * 手机型号
         */
        private String phoneType;

        /**
         * These switches are ints, not booleans; this class defines no meaning for their values,
         * and an absent value reads as 0.
         */
        private int closeEventEnable;
        private int collectEnable;//开启用户信息收集总开关
        private int collectFrequency;

        /**
         * No accessor carries this field's name: it is read and written only through
         * getFloatingWebAdUrl and setFloatingWebAdUrl.
         */
        private String webSckUrl;
        /**
         * The latest patch URL, version and code are three independent Strings; nothing here keeps
         * them consistent with each other.
         */
        private String lastPatchUrl;
        private String lastPatchVersion;
        private String lastPatchCode;
        private int patchEnable;
        private int rollbackEnable;
        private int patchLogEnable;
        private String trackId;

        public int getCrashReportInterval() {
            return crashReportInterval;
        }

        public void setCrashReportInterval(int crashReportInterval) {
            this.crashReportInterval = crashReportInterval;
        }

        public int getCrashReportEnable() {
            return crashReportEnable;
        }

        public void setCrashReportEnable(int crashReportEnable) {
            this.crashReportEnable = crashReportEnable;
        }

        /**
         * No unit or range is set for the interval here; an absent value reads as 0, as does
         * crashReportEnable.
         */
        private int crashReportInterval;
        private int crashReportEnable;

        public String getTrackId() {
            return trackId;
        }

        public void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public long getAppId() {
            return appId;
        }

        public void setAppId(long appId) {
            this.appId = appId;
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

        /**
         * 补丁是否开启
         */
        public int getPatchEnable() {
            // Returned as an int, so callers compare against specific values rather than reading a
            // boolean; any number stored by the setter comes back unchanged.
            return patchEnable;
        }

        public void setPatchEnable(int patchEnable) {
            this.patchEnable = patchEnable;
        }

        /**
         * 回退补丁版本是否开启
         */
        public int getRollbackEnable() {
            return rollbackEnable;
        }

        public void setRollbackEnable(int rollbackEnable) {
            this.rollbackEnable = rollbackEnable;
        }

        /**
         * 是否开启日志上报
         */
        public int getPatchLogEnable() {
            return patchLogEnable;
        }

        public void setPatchLogEnable(int patchLogEnable) {
            this.patchLogEnable = patchLogEnable;
        }
    }
}
