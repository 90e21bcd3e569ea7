/*
 * Process-wide singleton that feeds received packets into a native jitter buffer and hands out
 * fixed-size frames. setEnabled(true) must come before createBuffer, which replaces any existing
 * buffer and sets frame size and duration from the codec type. putPacket writes into the buffer,
 * and getFrame returns null until six writes have returned 0.
 */
package com.solvifen.swiss.jni;

import com.solvifen.swiss.jni.buffer.JitterBuffer;
import com.solvifen.swiss.util.Logger;

public class JitterProvider {

    public static JitterProvider getInstance(){
        return JitterProviderHolder.instance;
    }

    /**
     * Shared by all callers and overwritten by each createBuffer call; it holds the SBC value
     * until the first one.
     */
    public static long FRAME_DURATION_NS = 17_415_000L;

    private JitterBuffer jitterBuffer;
    private int frameMs = 16; // default: SBC
    private int frameBytes = 3072;
    private boolean enabled = false;
    private boolean ready = false;
    private int putCount = 0;

    public void setEnabled(boolean enable) {
       this.enabled = enable;
    }

    public byte[] getFrame() {
        if (jitterBuffer != null && ready) {
            return jitterBuffer.readFrame(frameBytes);
        }
        return null;
    }

    public void createBuffer(CodecType codec) {
        if (!enabled) {
            return;
        }
        // 销毁旧缓冲区（如果有）
        if (jitterBuffer != null) {
            jitterBuffer.release();
        }

        Logger.e("JitterProvider", "createBuffer:" + codec);
        jitterBuffer = new JitterBuffer();

        // 根据 codecType 设置参数
        if (codec == CodecType.SBC) {
            frameMs = 16;
            frameBytes = 3072;
            FRAME_DURATION_NS = 17_415_000L;
        } else if (codec == CodecType.OPUS) {
            frameMs = 20;
            frameBytes = 3840;
            FRAME_DURATION_NS = 20_000_000L;
        } else if (codec == CodecType.QCELT){
            frameMs = 20;
            frameBytes = 2048;
            FRAME_DURATION_NS = 11_610_000L;

        }
        // Sample rate and channels are fixed at 44100 Hz stereo for every codec; a null codec
        // keeps the previous frame values.
        jitterBuffer.open(44100, 2, frameMs, 200);
        // Priming starts over with every new buffer.
        ready = false;
        putCount = 0;
    }

    public void putPacket(byte[] data) {
        if (jitterBuffer != null && data != null && data.length > 0) {
            int put = jitterBuffer.write(data, data.length);
            // Only writes that return 0 count toward the six needed before reading starts.
            if (put == 0) {
                putCount++;
            }

            // 累计写入足够的包后才开始读取
            if (!ready && putCount >= 6) {
                Logger.e("putTimes = " + putCount);
                ready = true;
            }
        }
    }

    public void release() {
        if (jitterBuffer != null) {
            jitterBuffer.release();
            jitterBuffer = null;
            // Clearing enabled makes later createBuffer calls return early until setEnabled(true);
            // with no buffer, nothing is reset.
            enabled = false;
            ready = false;
            putCount = 0;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
