package com.solvifen.swiss.sdk.device;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.module.DefaultModule;
import com.solvifen.swiss.sdk.module.bluetooth.HeadsetTransport;
import com.solvifen.swiss.sdk.module.bluetooth.StateListener;
import com.solvifen.swiss.sdk.util.ByteUtil;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Test double for the RFCOMM link under a DefaultModule: keeps every frame the SDK writes and
 * hands it the frames a headset would send, built in the protocol's layout (9-byte frame header,
 * 8-byte 'S''S' extension header with the command at byte 16, body from byte 17, checksum last).
 */
public class HeadsetLink implements HeadsetTransport {

    public final List<byte[]> written = new ArrayList<>();
    private final ArrayDeque<byte[]> incoming = new ArrayDeque<>();

    public static HeadsetLink attach(DeviceBase device) throws Exception {
        HeadsetLink link = new HeadsetLink();
        Field transport = DefaultModule.class.getDeclaredField("transport");
        transport.setAccessible(true);
        transport.set(device.module, link);
        return link;
    }

    /** Delivers one headset frame through the module's parser and handlers. */
    void receive(DeviceBase device, byte[] frame) {
        incoming.add(frame);
        device.module.readProcessed();
    }

    /** Queues a frame for the next read of the module. */
    void queue(byte[] frame) {
        incoming.add(frame);
    }

    static byte[] frame(CommandType command, int... body) {
        int length = 17 + body.length + 1;
        byte[] f = new byte[length];
        f[0] = (byte) 0xFF;
        f[1] = 0x5A;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = 0x40;
        f[8] = ByteUtil.negatedChecksum(f, 8);
        f[11] = 'S';
        f[12] = 'S';
        f[13] = (byte) ((body.length + 6) >> 8);
        f[14] = (byte) (body.length + 6);
        f[15] = (byte) (command.getValue() >> 8);
        f[16] = (byte) command.getValue();
        for (int i = 0; i < body.length; i++) {
            f[17 + i] = (byte) body[i];
        }
        f[length - 1] = ByteUtil.negatedRangeChecksum(f, 9, length - 1);
        return f;
    }

    @Override
    public byte[] readPacket() {
        return incoming.poll();
    }

    @Override
    public void connect(BluetoothHeadset headset, long delay) {
    }

    @Override
    public void setListener(StateListener listener) {
    }

    @Override
    public void write(byte[] data) {
        written.add(data);
    }

    @Override
    public void close() {
    }
}
