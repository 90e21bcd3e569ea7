/*
 * Streams PCM to an AudioTrack in chunks of exactly the minimum buffer size. Incoming data is
 * staged in a direct ByteBuffer, so a partial chunk carries over to the next writePcm call. It
 * also counts bytes written in order to report play time. initTrack must run before writePcm.
 * close releases everything and resets the count, after which initTrack can build a new track.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solvifen.alaya.core.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Description: 播放器
 */
public class PcmPlayer {
    private AudioTrack audioTrack;

    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private byte[] writeBuffer;
    private ByteBuffer byteBuffer;
    private int channelMask;
    private double playedBytes;

    /**
     * 音频播放对象的初始化
     *
     * @param rate       采样率
     * @param channelNum 声道个数
     * @return 最小缓冲区大小，已初始化时为-1
     */
    public int initTrack(int channelNum, int rate) {
        int minBufferSize = -1;
        if (null == audioTrack) {
            // Any other channel count keeps the previous channelMask, which is 0 before the first
            // call.
            if (channelNum == 1) {
                channelMask = AudioFormat.CHANNEL_OUT_MONO;
            } else if (channelNum == 2) {
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
            }
            minBufferSize = AudioTrack.getMinBufferSize(rate, channelMask, audioFormat);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, audioFormat,
                    minBufferSize * 2, AudioTrack.MODE_STREAM);
            writeBuffer = new byte[minBufferSize];
            byteBuffer = ByteBuffer.allocateDirect(minBufferSize * 2);
            LogUtils.e("AudioTrackDevice", "audioMinBufferSize = " + minBufferSize);
            audioTrack.play();
        }
        return minBufferSize;
    }

    public int writePcm(byte[] pcm) throws Exception {
        int ret = -1;
        if (pcm.length > 0 && audioTrack != null && byteBuffer != null && writeBuffer != null) {
            // put throws if pcm does not fit beside the leftover. With a minimum of 4096, staging
            // holds 8192 and the leftover is at most 4095, so up to 4097 bytes always fit.
            byteBuffer.put(pcm);
            byteBuffer.flip();
            // Example with a minimum of 4096: 1000 bytes left over plus 5000 new bytes make 6000.
            // One chunk is written and compact keeps 1904. The method returns the last write's
            // result, or -1 if no full chunk was written.
            while (byteBuffer.remaining() / writeBuffer.length > 0) {
                byteBuffer.get(writeBuffer);
                ret = audioTrack.write(writeBuffer, 0, writeBuffer.length);
                addPlayedBytes(writeBuffer.length);
            }
            byteBuffer.compact();
        }
        return ret;
    }

    public void close() throws IOException {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
        if (byteBuffer != null) {
            byteBuffer.clear();
            byteBuffer = null;
        }
        if (writeBuffer != null) {
            writeBuffer = null;
        }
        playedBytes = 0d;
        setPlayedBytes(playedBytes);
    }

    /**
     * 增加播放的总字节数
     */
    public void addPlayedBytes(double pcmLen) {
        playedBytes += pcmLen;
        setPlayedBytes(playedBytes);
    }

    /**
     * 获取已播放的总字节数
     *
     * @return
     */
    public double getPlayedBytes() {
        return playedBytes;
    }

    /**
     * 设置已播放的总字节数
     */
    public void setPlayedBytes(double pcmDatalen) {
        playedBytes = pcmDatalen;
    }

    /**
     * 获取播放时间
     *
     * @return
     */
    public double getPlayTime() {
        double currTime = 0;
        if (audioTrack != null) {
            // Bytes divided by channels and 2 bytes per sample give frames, and frames over the
            // rate give seconds, times 1000. 176400 bytes of stereo at 44100 Hz give 1000 ms. The
            // count reflects bytes handed to the track, not bytes already heard.
            currTime = (((getPlayedBytes() / audioTrack.getChannelCount()) / 2)
                    / audioTrack.getSampleRate()) * 1000;
        }
        return currTime;
    }
}
