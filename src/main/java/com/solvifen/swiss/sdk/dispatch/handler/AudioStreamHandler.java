/*
 * Copies the audio payload out of a stream frame and reports a time value for the frame to the
 * audio listener. Versioned frames hold a 4-byte big-endian timestamp at offset 17, with the
 * payload starting at 21. Plain frames start the payload at 17 and report zero.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import com.solvifen.swiss.sdk.core.bean.AudioStreamListener;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;
import com.solvifen.swiss.sdk.packet.PacketFactory;

public class AudioStreamHandler implements ResponseHandler {

    private AudioStreamListener audioListener;

    public AudioStreamHandler( AudioStreamListener audioListener) {
        this.audioListener = audioListener;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        int off = 0;
        int dataLength = 0;

        if (CommandType.AUDIO_STREAM_VER == frameInfo.type) {

            // A packet of exactly 21 bytes passes this check but later returns empty, because no
            // room is left for a payload.
            if (packet == null || packet.length < 21) {
                return new byte[0];
            }

            off = 21;
            byte[] a = new byte[4];
            System.arraycopy(packet, 17, a, 0, 4);

            // Big-endian read, so bytes 00 00 01 00 give 256, which is then added to
            // PacketFactory.timestamp.
            int timestamp = ((a[3] & 0xff) | ((a[2] & 0xff) << 8)
                    | ((a[1] & 0xff) << 16) | ((a[0] & 0xff) << 24));

            // Ten is subtracted here against six for plain frames; the difference of 4 matches the
            // timestamp bytes.
            dataLength = frameInfo.length - 10;


            if (audioListener != null) {
                audioListener.setNativeHandle(PacketFactory.timestamp + timestamp);
            }


        } else if (CommandType.AUDIO_STREAM == frameInfo.type) {
            off = 17;
            dataLength = frameInfo.length - 6;


            if (audioListener != null) {
                audioListener.setNativeHandle(0L);
            }
        }

        // Any other frame type leaves dataLength at 0 and gets an empty array. The bound check
        // keeps the copy inside the packet: a 30-byte packet with off 21 allows at most 9 bytes.
        if (dataLength <= 0 || packet == null || dataLength > packet.length - off) {
            return new byte[0];
        }

        byte[] da = new byte[dataLength];
        System.arraycopy(packet, off, da, 0, da.length);

        return da;
    }
}
