/*
 * Serializable holder for one device's descriptive strings: version, MAC, manufacturer, brand, OS,
 * creation time and device id, each with a plain getter and setter. No field is validated or given
 * a default, so each value is null until it is set, and the whole object can travel as one unit
 * through intents or serialized streams.
 */
package com.torbelio.voice.mobile.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String version;
    private String mac;
    private String manufacturer;
    private String brand;
    private String os;
    private String createTime;
    private String deviceId;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
