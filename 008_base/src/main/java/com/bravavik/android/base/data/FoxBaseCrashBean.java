/*
 * Plain mutable carrier for one crash report: 23 private String fields, each with one getter and
 * one setter that store or return the value unchanged. Every field stays null until its setter
 * runs, and no method validates, trims or derives anything.
 */
package com.bravavik.android.base.data;

public class FoxBaseCrashBean {

    /**
     * Every field is a String, even times, versions and flag-like values such as is_empower, so no
     * format, range or unit is enforced here; the code that fills the bean decides how each value
     * is written, and the code that reads it must parse it.
     */
    private String data_from;
    private String time;
    private String app_key;
    private String package_name;
    private String imei;
    private String device_id;
    private String sdk_version;
    private String phone_brand;
    private String phone_model;
    private String os_version;
    private String os_type;
    /**
     * The whole log is held as one String, with no length limit applied in this class.
     */
    private String crash_logs;
    private String data_type;
    private String net_type;
    private String data1;
    /**
     * Field names mix snake_case (data_from) and camelCase (crashType, tcid, patchVersion,
     * patchCode); any code that maps fields by name sees them exactly as spelled, so renaming a
     * field changes that mapping.
     */
    private String crashType;
    private String oaid;
    private String last_on_time;//最近一次的开屏时间
    private String last_off_time;//最近一次的闭屏时间
    private String is_empower;

    private String tcid;
    private String patchVersion;
    private String patchCode;

    /**
     * Getters return the stored reference as is, including null, and setters accept null, so any
     * field can be cleared by passing null.
     */
    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getData_from() {
        return data_from;
    }

    public void setData_from(String data_from) {
        this.data_from = data_from;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public String getPhone_model() {
        return phone_model;
    }

    public void setPhone_model(String phone_model) {
        this.phone_model = phone_model;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getCrash_logs() {
        return crash_logs;
    }

    public void setCrash_logs(String crash_logs) {
        this.crash_logs = crash_logs;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    /**
     * The last screen-on and screen-off times are separate Strings; nothing here checks that both
     * are set or that one precedes the other.
     */
    public String getLast_on_time() {
        return last_on_time;
    }

    public void setLast_on_time(String last_on_time) {
        this.last_on_time = last_on_time;
    }

    public String getLast_off_time() {
        return last_off_time;
    }

    public void setLast_off_time(String last_off_time) {
        this.last_off_time = last_off_time;
    }

    public String getIs_empower() {
        return is_empower;
    }

    public void setIs_empower(String is_empower) {
        this.is_empower = is_empower;
    }

    public String getTcid() {
        return tcid;
    }

    public void setTcid(String tcid) {
        this.tcid = tcid;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public String getPatchCode() {
        return patchCode;
    }

    public void setPatchCode(String patchCode) {
        this.patchCode = patchCode;
    }

    public String getCrashType() {
        return crashType;
    }

    public void setCrashType(String crashType) {
        this.crashType = crashType;
    }
}
