/*
 * When the length field at offsets 17 to 18 is 28, extracts the serial number and machine code,
 * converts them to strings and posts message 30007 with both in a Bundle. StateHandler sends the
 * pair to AuthClient, and MachineCodeCallback writes any returned code back as parameter 27. Other
 * lengths are ignored, and null is always returned.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.util.SwissUtils;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

import java.util.Arrays;

/**
 * Reads the serial number and machine code fields from a device response.
 */

public class SerialNumberHandler implements ResponseHandler {

    private Handler handler;

    public SerialNumberHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo parse) {
        int len = ByteUtil.readUnsignedInt(packet, 17, 18);
        if (len == 28) {//serial sn len=28
            byte[] sn;
            // The end index is exclusive, so this takes the 16 bytes at 21 to 36.
            // Arrays.copyOfRange pads with zeros when the packet is shorter than 37 and throws
            // when it is shorter than 21.
            byte[] snBYte = Arrays.copyOfRange(packet, 21, 37);
            sn = snBYte;
            // The 8-byte machine code is taken as slices of 4, 2 and 2 bytes, each converted
            // separately before joining.
            byte[] machineCodeByte1 = Arrays.copyOfRange(packet, 37, 41);
            byte[] machineCodeByte2 = Arrays.copyOfRange(packet, 41, 43);
            byte[] machineCodeByte3 = Arrays.copyOfRange(packet, 43, 45);
            String sn2 = SwissUtils.bytesToString(sn);
            String code = SwissUtils.bytesToString(machineCodeByte1)
                    + SwissUtils.bytesToString(machineCodeByte2)
                    + SwissUtils.bytesToString(machineCodeByte3);
            // StateHandler 30007 checks the pair with the server and writes the answer back.
            Message msg = Message.obtain();
            msg.what = 30007;
            Bundle data = new Bundle();
            // These keys must match the ones StateHandler reads for message 30007.
            data.putString("sn", sn2);
            data.putString("machine_code", code);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        return null;
    }
}
