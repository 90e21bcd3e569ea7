/*
 * Fills the device-info object from a version response and then signals 30000 on the Handler. It
 * reads seven 2-byte fields. The first is mapped to a product name, and the other six are turned
 * into dotted strings by ByteUtil.formatVersion. Nothing happens when no listener is set.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;

import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.sdk.core.config.FirmwareVersion;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

public class VersionInfoHandler implements ResponseHandler {

    private DeviceInfo versionListener;
    private Handler handler;

    public VersionInfoHandler(DeviceInfo versionListener, Handler handler) {
        this.versionListener = versionListener;
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        // Only a 60-byte frame carries version data. Each field is a 2-byte big-endian value at
        // a 6-byte stride starting at offset 21.
        if (versionListener != null && 60 == frameInfo.frameLength) {

            int socId = ByteUtil.readUnsignedInt(packet, 21, 22);
            // The first field is a numeric id passed to FirmwareVersion.getProductName, not a
            // version code.
            versionListener.setDeviceName(FirmwareVersion.getProductName(socId));

            int protocolEncoded = ByteUtil.readUnsignedInt(packet, 27, 28);
            versionListener.setProtocolVersion(
                    ByteUtil.formatVersion((short) (protocolEncoded & 0xFFFF)));

            int firmwareEncoded = ByteUtil.readUnsignedInt(packet, 33, 34);
            versionListener.setFirmwareVersion(
                    ByteUtil.formatVersion((short) (firmwareEncoded & 0xFFFF)));

            int hardwareEncoded = ByteUtil.readUnsignedInt(packet, 39, 40);
            versionListener.setHardwareVersion(
                    ByteUtil.formatVersion((short) (hardwareEncoded & 0xFFFF)));

            int codecEncoded = ByteUtil.readUnsignedInt(packet, 45, 46);
            versionListener.setCodecVersion(
                    ByteUtil.formatVersion((short) (codecEncoded & 0xFFFF)));

            int manufacturerEncoded = ByteUtil.readUnsignedInt(packet, 51, 52);
            versionListener.setManufacturer(
                    ByteUtil.formatVersion((short) (manufacturerEncoded & 0xFFFF)));

            int licenseEncoded = ByteUtil.readUnsignedInt(packet, 57, 58);
            versionListener.setLicensedFor(
                    ByteUtil.formatVersion((short) (licenseEncoded & 0xFFFF)));

            // Sent only after every setter has run, so the receiver sees a filled DeviceInfo. A
            // null handler throws here after the fields have already been set.
            handler.sendEmptyMessage(30000);
        }

        return null;
    }
}
