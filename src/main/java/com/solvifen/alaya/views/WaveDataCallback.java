/*
 * Declares what an audio-driven view accepts: a format via prepare, raw PCM via writePcm, release,
 * time-progress settings and an index.
 */
package com.solvifen.alaya.views;

/**
 * 为自定义View提供的标准数据接口
 */
public interface WaveDataCallback {

    void prepare(int channels, int sampleRateInHz);

    //填充PCM数据
    void writePcm(byte[] data);

    //释放临时变量
    void release();

    //显示时间进度条
    void setShowTimeProgress(boolean isShow);

    //注册时间结束的回调
    void setTimerListener(TimerEndListener listener);

    //拿到时间进度条对应的Index
    int getIndex();

    public interface TimerEndListener {
        void onEnd();
    }

}
