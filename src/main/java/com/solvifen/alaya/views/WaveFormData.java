/*
 * Turns raw PCM bytes into per-channel loudness levels for a View. prepare sizes a chunk to 30 ms
 * of audio and a direct buffer four chunks long. writePcm appends bytes, consumes each full chunk
 * and keeps the remainder for the next call. Every chunk yields each channel's peak, normalized
 * and smoothed, passed to the onLeftLevel and onRightLevel hooks.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;

public abstract class WaveFormData extends View implements WaveDataCallback {

    private float smoothedLeftLevel;
    private float smoothedRightLevel;
    private float smoothingFactor = 0.5f;
    private ByteBuffer pcmByteBuffer;
    private byte[] chunkBytes;
    // 自定义一个时间，默认设置为30ms
    private int time = 30;

    public WaveFormData(Context context) {
        super(context);
    }

    public WaveFormData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveFormData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepare(int channels, int sampleRateInHz) {
        // time ms to byte
        int length = time * channels * sampleRateInHz * 2 / 1000;
        // For prepare(2, 44100) a chunk is 30*2*44100*2/1000 = 5292 bytes and the buffer 21168;
        // both are allocated only while null, so a later prepare keeps the old sizes until
        // release.
        if (chunkBytes == null) {
            chunkBytes = new byte[length];
        }

        if (pcmByteBuffer == null) {
            pcmByteBuffer = ByteBuffer.allocateDirect(length * 4);
        }
    }


    @Override
    public void writePcm(byte[] data) {
        // Returns before prepare or after release. The new bytes plus any leftover must fit the
        // four-chunk capacity, or put throws BufferOverflowException.
        if (data == null || chunkBytes == null || pcmByteBuffer == null)
            return;
        //往pcmByteBuffer放入数据
        pcmByteBuffer.put(data, 0, data.length);
        //将limit设为当前位置，然后将position置为0
        pcmByteBuffer.flip();
        //判断数据够不够，够，则继续，不够，则读下一个buf块
        while (pcmByteBuffer.remaining() / chunkBytes.length > 0) {
            //将数据从bytebuffer中读出来
            pcmByteBuffer.get(chunkBytes);
            processChunk(chunkBytes);
        }
        //将未读完的剩余数据移到缓冲区开头
        pcmByteBuffer.compact();
    }

    
    private void processChunk(byte[] chunk) {

        if (chunk == null) return;

        short maxLeft = 0;
        short maxRight = 0;

        // Frames are 4 bytes, left then right, each a little-endian signed 16-bit sample; only the
        // largest positive value is kept, so an all-negative chunk reports 0.
        for (int i = 0, count = chunk.length / 4; i < count; i++) {
            //拼接byte，得到short的声音大小
            short left = (short) ((chunk[i * 4] & 0xFF) | ((chunk[i * 4 + 1] & 0xFF) << 8));
            short right = (short) ((chunk[i * 4 + 2] & 0xFF) | ((chunk[i * 4 + 3] & 0xFF) << 8));
            if (left > maxLeft)
                maxLeft = left;
            if (right > maxRight)
                maxRight = right;
        }

        updateRightLevel(maxRight);
        updateLeftLevel(maxLeft);
    }

    //更新左声道Level
    private void updateLeftLevel(short left) {
        //除以short最大值
        float levelLeft = Math.abs(left) / 32768.0f;
        // Smoothing with factor 0.5: previous 0.2 and a new peak of 0.5 give 0.5*0.5 + 0.5*0.2 =
        // 0.35.
        smoothedLeftLevel = (1.0f - smoothingFactor) * levelLeft + smoothingFactor * smoothedLeftLevel;
        onLeftLevel(smoothedLeftLevel);
    }

    public synchronized void onLeftLevel(float level) {

    }

    //更新右声道Level
    private void updateRightLevel(short right) {
        //除以short最大值
        float levelRight = Math.abs(right) / 32768.0f;
        smoothedRightLevel = (1.0f - smoothingFactor) * levelRight + smoothingFactor * smoothedRightLevel;
        onRightLevel(smoothedRightLevel);
    }

    public synchronized void onRightLevel(float level) {
    }

    //清除变量
    @Override
    public void release() {
        if (chunkBytes != null) {
            chunkBytes = null;
        }
        if (pcmByteBuffer != null) {
            pcmByteBuffer.clear();
            pcmByteBuffer = null;
        }
    }

}
