package com.solvifen.swiss.device2;

import java.io.Serializable;

/**
 * Holds the identity and version strings reported by a device. It is Serializable so it can travel
 * between components. Versions default to "0" and the name to an empty string, so getters never
 * return null unless a setter was given null.
 */
public class DeviceInfo implements Serializable {

    /**
     * The Device name.
     */
    private String deviceName = "";
    /**
     * The Protocol version.
     */
    private String protocolVersion = "0";
    /**
     * The Firmware version.
     */
    protected String firmwareVersion = "0";

    /**
     * The Hardware version.
     */
    private String hardwareVersion = "0";
    /**
     * The Codec version.
     */
    private String codecVersion = "0";

    /**
     * The Manufacturer.
     */
    private String manufacturer = "0";
    /**
     * The Licensed for.
     */
    private String licensedFor = "0";

    /**
     * Gets protocol version.
     *
     * @return the protocol version
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Gets firmware version.
     *
     * @return the firmware version
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Gets hardware version.
     *
     * @return the hardware version
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Gets codec version.
     *
     * @return the codec version
     */
    public String getCodecVersion() {
        return codecVersion;
    }

    /**
     * Gets manufacture.
     *
     * @return the manufacture
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Gets licensed for.
     *
     * @return the licensed for
     */
    public String getLicensedFor() {
        return licensedFor;
    }

    /**
     * Gets device name.
     *
     * @return the device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Sets protocol version.
     *
     * @param protocolVersion the protocol version
     */
    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Sets firmware version.
     *
     * @param firmwareVersion the firmware version
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Sets hardware version.
     *
     * @param hardwareVersion the hardware version
     */
    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Sets codec version.
     *
     * @param codecVersion the codec version
     */
    public void setCodecVersion(String codecVersion) {
        this.codecVersion = codecVersion;
    }

    /**
     * Sets manufacture.
     *
     * @param manufacturer the manufacture
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Sets licensed for.
     *
     * @param licensedFor the licensed for
     */
    public void setLicensedFor(String licensedFor) {
        this.licensedFor = licensedFor;
    }

    /**
     * Sets device name.
     *
     * @param deviceName the device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Resets all fields to their defaults.
     */
    public void reset() {
        deviceName = "";
        protocolVersion = "0";
        firmwareVersion = "0";
        hardwareVersion = "0";
        codecVersion = "0";
        manufacturer = "0";
        licensedFor = "0";
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", codecVersion='" + codecVersion + '\'' +
                ", manufacture='" + manufacturer + '\'' +
                ", licensedFor='" + licensedFor + '\'' +
                '}';
    }
}
