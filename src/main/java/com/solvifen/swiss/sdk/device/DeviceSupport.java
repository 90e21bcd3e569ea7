/*
 * Decides per device model whether a command type or a firmware upgrade is allowed. It uses static
 * tables compared against the name set through setDeviceName. A command is rejected only when it
 * has an entry and the name is absent from that entry. An upgrade is rejected when the name is not
 * in the upgrade list. Both checks log before returning true, and DefaultDevice calls them before
 * setParam and upgradeFirmware.
 */
package com.solvifen.swiss.sdk.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机型支持
 */

public class DeviceSupport {
    //单例
    private static DeviceSupport instance = new DeviceSupport();

    //是否支持该功能
    private static Map<Integer, List<String>> featureSupportMap = new HashMap<>(4);
    //是否支持DFU升级
    private static List<String> dfuSupportList = new ArrayList<>(4);

    /**
     * Lists are tested with List.contains, so the name must equal an entry in full, unlike
     * DefaultDevice's substring test.
     */
    private String deviceName = "";

    static {
        //是否支持DFU升级
        dfuSupportList.addAll(Arrays.asList("星辰K歌"));

        // Keys are the type values that DefaultDevice.setParam receives, and each list names the
        // models allowed to use that type. Types not listed here are allowed for every model.
        featureSupportMap.put(0x10, Arrays.asList("Acme SMIC", "Acme SOLO", "星辰K歌", "明声小漫美声W800K", "Brightsound Xiaoman W800K"));
        featureSupportMap.put(0x64, Arrays.asList("Acme SOLO", "星辰K歌", "明声小漫美声W800K", "Brightsound Xiaoman W800K"));
        featureSupportMap.put(0x65, Arrays.asList("Acme SOLO", "星辰K歌", "明声小漫美声W800K", "Brightsound Xiaoman W800K"));
        featureSupportMap.put(0x1a, Arrays.asList("Acme SOLO", "星辰K歌", "明声小漫美声W800K", "Brightsound Xiaoman W800K"));
    }

    private DeviceSupport() {
    }

    /**
     * 获取单例对象
     */
    public static DeviceSupport getInstance() {
        // The instance is created eagerly and shared, so the name set by one caller affects every
        // later check.
        return instance;
    }

    /**
     * 判断当前设备是否不支持DFU升级
     */
    protected boolean isDfuUnsupported() {
        // The empty-list guard turns the check off entirely. With entries present, any name not
        // among them is logged and refused.
        if (dfuSupportList != null && !dfuSupportList.isEmpty() && !dfuSupportList.contains(deviceName)) {
            com.solvifen.swiss.util.Logger.i("the device does not support DfuUpgrade !");
            return true;
        }
        return false;
    }

    /**
     * 设置设备名称
     */
    public void setDeviceName(String name) {
        // The name is overwritten with no check, and later lookups use whatever value was last
        // set.
        deviceName = name;
    }

    /**
     * 判断当前机型是否不支持该功能
     */
    protected boolean isFeatureUnsupported(int cmd) {
        // containsKey is tested first, so the get below runs only for keys that have a list.
        if (featureSupportMap != null && !featureSupportMap.isEmpty() && featureSupportMap.containsKey(cmd)) {
            if (!featureSupportMap.get(cmd).contains(deviceName)) {
                com.solvifen.swiss.util.Logger.i("the device does not support !");
                return true;
            }
        }
        return false;
    }
}
