/*
 * Wires a headset audio module together. initialize creates the codec, packet decoder, command
 * factory, Bluetooth source and headset transport, then starts headset detection, whose callback
 * connects or resets the transport. Incoming packets pass from the transport through the packet
 * decoder and codec to the audio state, and are also queued in the JitterProvider buffer when it
 * is enabled. setParameter adjusts the codec or audio state for keys 3, 4 and 15, then sends
 * whatever command the factory builds for the key. readProcessed, readData and setActive expect
 * initialize to have run first.
 */
package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.api.audio.AudioState;
import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.jni.JitterProvider;
import com.solvifen.swiss.sdk.core.config.DeviceConstants;
import com.solvifen.swiss.sdk.util.Checks;
import com.solvifen.swiss.sdk.module.bluetooth.HeadsetTransport;
import com.solvifen.swiss.sdk.module.bluetooth.SafeHeadsetModule;
import com.solvifen.swiss.sdk.module.bluetooth.StateListener;
import com.solvifen.swiss.sdk.module.bluetooth2.BluetoothSource;
import com.solvifen.swiss.sdk.module.bluetooth2.SafeBluetoothSource;
import com.solvifen.swiss.sdk.module.codec.AudioCodec;
import com.solvifen.swiss.sdk.module.codec.GuardedCodec;
import com.solvifen.swiss.sdk.module.command.CommandFactory;
import com.solvifen.swiss.sdk.module.command.DefaultCommandFactory;
import com.solvifen.swiss.sdk.module.parser.PacketCodec;
import com.solvifen.swiss.sdk.module.parser.SafePacketDecoder;

public final class DefaultModule implements ModuleApi {
    public static long startTime = 0;

    private BluetoothSource bluetoothSource;
    /**
     * Package-private so ModuleHeadsetCallback can connect it when a headset appears.
     */
    HeadsetTransport transport;
    private AudioCodec codec;
    private CommandFactory commandFactory;
    private PacketCodec packetDecoder;
    private AudioState audioState;

    /**
     * Returns an empty array when the input or the decoder is missing. A null from the decoder is
     * returned as null without reaching the codec.
     */
    private byte[] transform(byte[] data) {
        byte[] packet = new byte[]{};
        if (data != null && packetDecoder != null) {
            packet = packetDecoder.decode(data);
            if (packet != null && packetDecoder != null && codec != null) {
                packet = codec.decode(packet);
            }
        }
        return packet;
    }

    @Override
    public void setActive(boolean isActive) {
        // Only true has an effect; false leaves the audio state untouched.
        if (isActive) {
            audioState.activate();
        }
    }

    @Override
    public byte[] readData() {
        // With jitter buffering on, frames come from the JitterProvider buffer, which
        // readProcessed fills, and readData reads no packet itself.
        return JitterProvider.getInstance().isEnabled() ? JitterProvider.getInstance().getFrame() : readProcessed();
    }

    @Override
    public byte[] readProcessed() {
        byte[] data = transform(transport.readPacket());
        // The decoded result is queued even when it is empty or null.
        if (JitterProvider.getInstance().isEnabled()) {
            JitterProvider.getInstance().putPacket(data);
        }
        return audioState != null ? audioState.process(data) : data;
    }


    @Override
    public void initialize(final StateListener listener) {
        codec = new GuardedCodec();
        // The codec is set up from the DeviceConstants sample rate and channel count before any
        // packet can be decoded.
        codec.init(DeviceConstants.sampleRate, DeviceConstants.channelCount);
        packetDecoder = new SafePacketDecoder();
        commandFactory = new DefaultCommandFactory();
        bluetoothSource = new SafeBluetoothSource();
        transport = new SafeHeadsetModule();
        audioState = AudioState.getInstance();
        audioState.setState(1);
        bluetoothSource.start();
        // This callback lets headset connect and disconnect events drive transport.connect and
        // reset.
        bluetoothSource.setListener(new ModuleHeadsetCallback(this));
        transport.setListener(listener);

    }

    @Override
    public void write(byte[] bytes) {
        // Bytes are dropped without error while no transport exists.
        if (Checks.isNonNull(transport)) {
            transport.write(bytes);
        }
    }

    @Override
    public void connect(long delay) {
        if (transport != null) {
            // No device is passed here; the headset callback passes the real BluetoothHeadset.
            transport.connect(null, delay);
        }
    }

    @Override
    public <T> void setParameter(int key, T param) {
        // Returns without sending anything when any of these is missing, for example before
        // initialize.
        if (param == null || commandFactory == null || transport == null) {
            return;
        }

        if (3 == key) {
            // Key 3 needs an Integer param. 0 selects the configured codec, 0xbe selects QCELT,
            // and other values leave the codec unchanged.
            int p = (Integer) param;
            if (p == 0) {
                codec.configure(DeviceConstants.codec, p);
            } else if (p == 0xbe) {
                codec.configure(CodecType.QCELT, p);

            }
        } else if (4 == key) {
            // Key 4 releases the codec and key 15 sets the audio state. Both still fall through to
            // send their command afterwards.
            codec.release();
        } else if (15 == key) {
            if (audioState != null) {
                // A param that is not an Integer throws ClassCastException here.
                int state = (Integer) param;
                audioState.setState(state);
            }
        }

        // Every key, including 3, 4 and 15, reaches the factory. A null result means nothing is
        // written.
        byte[] data = commandFactory.createCommand(key, param);
        if (data != null) transport.write(data);
    }

    @Override
    public void reset() {
        // Only the transport is closed; the codec and other parts stay as created.
        if (transport != null) transport.close();
    }
}
