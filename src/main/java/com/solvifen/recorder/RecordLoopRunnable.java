/*
 * Background loop for RecordAudioManager that repeatedly reads capture buffers and appends them to
 * the owner's writer while recording continues. However the loop ends, the owner's onRecordStopped
 * runs.
 */
package com.solvifen.recorder;

import com.solvifen.audio.device.AudioCapture;
import com.solvifen.service.SWRecordService;

final class RecordLoopRunnable implements Runnable {

    private final RecordAudioManager owner;

    private RecordLoopRunnable(RecordAudioManager owner) {
        this.owner = owner;
    }

    public static Runnable wrap(RecordAudioManager manager) {
        return new RecordLoopRunnable(manager);
    }

    @Override
    public void run() {
        try {
            // Continues only while the shared flag is set, the writer exists, and capture is local
            // or the service has a non-empty device name.
            while (AbstractRecorderManager.isRecording && owner.audioWriter != null && (
                    AudioCapture.getInstance().isLocal() ||
                            !"".equals(SWRecordService.deviceName))) {
                byte[] data = AudioCapture.getInstance().readBuffer();
                // Buffers read while the wave view's index is not 0 are dropped: they are not
                // counted, drawn or saved.
                if (data != null && data.length > 0 && owner.waveView != null && owner.waveView
                        .getIndex() == 0) {
                    owner.recordedBytes = owner.recordedBytes + data.length;
                    owner.updateRecordTime(owner.recordedBytes);
                    owner.waveView.writePcm(data);
                    //把数据写到录音文件
                    owner.audioWriter.write(data);
                }
            }
            // Normal loop exit tears the recording down; an exception does so below.
            owner.onRecordStopped();
        } catch (Exception ex) {
            ex.printStackTrace();
            owner.onRecordStopped();
        }
    }
}
