/*
 * Builds OTA packet bodies. Types 0 and 2 get an eight-byte frame that names the upgrade target
 * and carries a 32-bit value. Type 1 sends the command's raw data, which encode stores in payload2
 * before handing off to PacketBuilder.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.sdk.core.model.OtaType;
import com.solvifen.swiss.sdk.device.AssetPlayer;
import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.packet.PacketBuilder;

public class OtaCommand extends PacketBuilder {

    private byte[] payload2 = null;

    /**
     * Byte 2 names the target and bytes 4 to 7 hold the command value. Any play state other than 1
     * or 2 leaves byte 2 as copied from the template.
     */
    private byte[] buildOtaFrame(ModuleCommand mc) {
        byte[] data = new byte[8];
        System.arraycopy(SHORT_EMPTY_BODY, 0, data, 0, SHORT_EMPTY_BODY.length);
        //发送 升级类型
        if(AssetPlayer.playState == 1){
            data[2] = (byte) OtaType.CS_DSP_OTA.getValue();
        }else if(AssetPlayer.playState == 2){
            data[2] = (byte) OtaType.BLUETOOTH_OTA.getValue();
        }
        data[3] = 0;
        int payload = mc.getValue();
        // Big-endian order: a value of 0x01020304 gives bytes 01 02 03 04.
        data[4] = (byte) ((payload >> 24) & 0xFF);
        data[5] = (byte) ((payload >> 16) & 0xFF);
        data[6] = (byte) ((payload >> 8) & 0xFF);
        data[7] = (byte) (payload & 0xFF);
        return data;
    }

    @Override
    public byte[] encode(ModuleCommand mc) {
        payload2 = mc.getData();
        return super.encode(mc);
    }

    @Override
    public byte[] buildBody(ModuleCommand mc) {
        byte[] data = null;
        // Any type other than 0, 1 or 2 yields a null body.
        if (mc.getType() == 0) {
            data = buildOtaFrame(mc);
        } else if (2 == mc.getType()) {
            data = buildOtaFrame(mc);
        } else if( 1 == mc.getType()){
            data = payload2;
        }
        return data;
    }
}
