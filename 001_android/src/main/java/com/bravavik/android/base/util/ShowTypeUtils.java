package com.bravavik.android.base.util;

import com.bravavik.android.base.data.FoxBaseSDKConfigBean;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

/**
 * Maps an ad slot id to a show-type code. It parses the SDK config cached as JSON in preferences
 * and lets a per-slot entry in the show-type slot map override the global show type. A type of 1
 * becomes "a", 2 becomes "b", and anything else becomes "0".
 */
public class ShowTypeUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 按广告位返回展示类型代码：a、b 或 0
     */
    public static String getShowTypeCode(String slotId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{slotId}, null, changeQuickRedirect, true, 1100, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // "0" is also the answer for an empty slot id, a missing or unparsable config, or any
        // exception while reading it.
        String result = "0";

        if (DeviceInfoUtils.isStringEmpty(slotId)) {
            return result;
        }
        try {
            FoxBaseSDKConfigBean.DataBean dataBean = JsonUtils.fromJson(
                    FoxBaseSPUtils.getInstance().getString("tuia_sdk_config", ""),
                    FoxBaseSDKConfigBean.DataBean.class);
            if (null == dataBean) {
                return result;
            }
            Map<String, Integer> showTypeMap = dataBean.getShowTypeSlotMap();
            // With no per-slot map, every slot gets the global type.
            if (null == showTypeMap || showTypeMap.isEmpty()) {
                if (dataBean.getShowType() == 1) {
                    return "a";
                }
                if (dataBean.getShowType() == 2) {
                    return "b";
                }
                return result;
            }
            // Example: with map {s1=2} and global type 1, slot s1 gives "b" and slot s2 falls back
            // to "a".
            if (!showTypeMap.containsKey(slotId)) {
                if (dataBean.getShowType() == 1) {
                    return "a";
                }
                if (dataBean.getShowType() == 2) {
                    return "b";
                }
                return result;
            }
            Integer showType = showTypeMap.get(slotId);
            // A key present with a null value gives "0" instead of falling back to the global
            // type.
            if (showType != null) {
                if (showType == 1) {
                    return "a";
                }
                if (showType == 2) {
                    return "b";
                }
                return result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
