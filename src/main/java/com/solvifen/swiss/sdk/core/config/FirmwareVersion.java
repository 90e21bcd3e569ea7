/*
 * Maps a numeric product id to a display name through DeviceModel.fromValue. The XIAO_MAN name
 * depends on the locale of the context returned by SDKHelper.getContext, which is set through
 * SDKHelper.setContext.
 */
package com.solvifen.swiss.sdk.core.config;

import com.solvifen.swiss.api.util.LocaleUtils;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.core.model.DeviceModel;

public class FirmwareVersion {
    /**
     * 获取麦克风型号名
     */
    public static String getProductName(int productId) {
        // Unknown ids resolve to ALAYA_SILVER, so an id such as 0x02 gets the name "Acme ALAYA".
        DeviceModel type = DeviceModel.fromValue(productId);

        if (type == null) return "";

        switch (type) {
            case K_MIC:
                return "Acme SOLO";
            case S_MIC:
                return "Acme SMIC";
            case ALAYA_SILVER:
                return "Acme ALAYA";
            case ALAYA_PRO:
                return "Acme ALAYA Pro";

            case K_SOLO:
                return "Acme SOLO";
            case MI_SOLO:
                return "星辰K歌";
            case XIAO_MAN:
                return LocaleUtils.isChineseLocale(SDKHelper.getContext()) ? "明声小漫美声W800K" : "Brightsound Xiaoman W800K";
            case M_MIKE:
                return "Smart Mike+";
        }
        // Reached for K_HEADSET, which has no case above.
        return "";
    }
}
