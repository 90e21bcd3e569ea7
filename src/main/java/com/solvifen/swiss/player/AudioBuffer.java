/*
 * Pooled frame of 1024 interleaved 16-bit samples with its level, sequence number and start
 * timestamp; obtain takes one from a shared pool, and recycle zeroes it and hands it back.
 */
package com.solvifen.swiss.player;

import java.util.Arrays;

class AudioBuffer {
    private static final ObjectPool<AudioBuffer> pool = new ObjectPool<>(new AudioBufferFactory(), "AudioPlayer");
    final int capacity;                             //容量
    short[] samples;                                //存储结构
    float level;                                    //当前音频电压分量
    long sequence;
    long timestampUs;
    AudioBuffer() {
        this.capacity = 1024;
        this.samples = new short[capacity];
    }

    static AudioBuffer obtain() {
        return pool.acquire();
    }

    /**
     * After this call the buffer belongs to the pool again, so the caller must drop its reference.
     */
    void recycle() {
        //清理上一帧数据
        Arrays.fill(samples, (short) 0);
        level = 0;
        sequence = 0;
        timestampUs = 0;
        pool.release(this);
    }
}
