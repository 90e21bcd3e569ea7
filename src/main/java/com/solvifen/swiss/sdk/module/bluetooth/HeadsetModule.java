/*
 * Adapts SocketTransport to HeadsetTransport. connect stores the headset and schedules a
 * ConnectTask, which reads this module's package-visible fields to find and open the device.
 * setListener, write and close pass straight through. readPacket reads a four-byte header, then
 * reads the rest of the frame into the same array.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.network.TaskScheduler;
import com.solvifen.swiss.sdk.util.ByteUtil;

/**
 * 实际的蓝牙通信源
 */

public class HeadsetModule implements HeadsetTransport {

    SocketTransport transport;

    BluetoothHeadset headset;

    public HeadsetModule() {
        this.transport = new SocketTransport();
    }

    @Override
    public byte[] readPacket() {
        byte[] packet = null;
        if (this.transport != null) {
            byte[] temp = new byte[4];
            int type = this.transport.readInto(temp, 0);
            int index = 4;
            // All four header bytes are needed, starting with 255 and 90. When nothing is waiting,
            // readInto gives -1 and the result is null.
            if (type == index && (temp[0] & 0xFF) == 255 && (temp[1] & 0xFF) == 90) {
                int startIndex = 2;
                int length = ByteUtil.readUnsignedInt(temp, startIndex, 3);
                if (length >= index) {
                    byte[] frame = new byte[length];
                    startIndex = 0;
                    System.arraycopy(temp, startIndex, frame, startIndex, temp.length);
                    index = 4;
                    // The body is read from offset 4, so a length of 20 reads 16 more bytes.
                    // Frames under 13 bytes, or without 83 at both bytes 11 and 12, are dropped.
                    if (this.transport.readInto(frame, index) > 0 && length >= 13 && (frame[11] & 0xFF) == 83 && (frame[12] & 0xFF) == 83) {
                        packet = frame;
                    }
                }
            }
        }

        return packet;
    }

    @Override
    public void connect(BluetoothHeadset headset, long delay) {
        // A null headset keeps the one stored by an earlier call.
        if (headset != null) {
            this.headset = headset;
        }

        if (this.transport != null) {
            TaskScheduler.getInstance().schedule(new ConnectTask(this), delay);
        }
    }

    @Override
    public void setListener(final StateListener listener) {
        if (this.transport != null) {
            this.transport.setListener(listener);
        }
    }

    @Override
    public void write(final byte[] data) {
        if (this.transport != null) {
            this.transport.write(data);
        }
    }

    @Override
    public void close() {
        if (this.transport != null) {
            this.transport.close();
        }
    }
}
