/*
 * Audio source that hands start, read and stop to the DeviceFacade singleton for an external
 * device. release holds nothing local to free, so it is empty.
 */
package com.solvifen.audio.device;

import com.solvifen.swiss.api.DeviceFacade;

/**
 * Description: 录制器
 */
public class RemoteRecorder implements AudioSource {

    @Override
    public void start() {
        //开始录音
        DeviceFacade.getInstance().startDevice();
    }

    @Override
    public byte[] readBuffer() {
        return DeviceFacade.getInstance().getData();
    }

    @Override
    public void stop() {
        DeviceFacade.getInstance().stopDevice();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public void release() {
    }
}
