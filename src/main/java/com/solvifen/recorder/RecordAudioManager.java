/*
 * Records PCM audio from the shared AudioCapture into an AudioWriter on a background loop while
 * feeding the same bytes to a wave view. A UI start starts capture and creates a new file writer.
 * A takeover reuses the writer and byte count held by SWRecordService, so the elapsed time
 * continues. The loop ends when the shared recording flag drops, and onRecordStopped then closes
 * the file, releases the view and stops capture.
 */
package com.solvifen.recorder;

import android.content.Context;

import com.torbelio.record.R;
import com.torbelio.record.RecordApp;
import com.solvifen.RecordConstants;
import com.solvifen.alaya.media.writer.AudioFileWriter;
import com.solvifen.alaya.media.writer.AudioWriter;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.views.WaveDataCallback;
import com.solvifen.audio.device.AudioCapture;
import com.solvifen.audio.device.AudioRecorder;
import com.solvifen.service.SWRecordService;

import java.io.IOException;

public class RecordAudioManager extends AbstractRecorderManager {

    private String TAG = "RecordAudioManager";

    public RecordAudioManager() {
        super();
    }

    /**
     * Refreshes the cached path from the live writer, so after the writer is closed the last known
     * path is still returned.
     */
    @Override
    public String getFilePath() {
        if (audioWriter != null) {
            filePath = audioWriter.getFilePath();
        }
        return filePath;
    }

    AudioWriter audioWriter;
    WaveDataCallback waveView;

    public void init(Context context, RecordCallback recordeCallBack, WaveDataCallback iawave) {
        super.init(context, recordeCallBack);
        this.waveView = iawave;
    }

    private AudioRecorder mixer;
    private Thread recordThread;

    @Override
    public boolean startRecord(int resolution) {
        return startRecordInternal(true);
    }

    @Override
    public boolean takeOverRecord() {
        if (SWRecordService.recordTask != null) {
            // Seeds the byte count with what the service has already recorded, so the elapsed time
            // and later totals continue from there.
            recordedBytes = SWRecordService.recordTask.stopAndGetLength(false);
            updateRecordTime(recordedBytes);
        }
        return startRecordInternal(false);
    }

    private boolean startRecordInternal( boolean byUIRecord) {
        // Dereferenced without a null check, so init must have supplied a wave view first.
        waveView.setShowTimeProgress(byUIRecord);
        waveView.setTimerListener(new TimerEndListener());

        boolean startRecordResult = false;
        // A UI start always gets a fresh writer; a takeover first tries the service's writer.
        if (initWriter(!byUIRecord)) {
            onStartRecording(byUIRecord);
            startRecordResult = true;
        }

        return startRecordResult;
    }

    protected void onStartRecording(boolean byUIRecord) {
        super.onRecordStarted();

        if (waveView != null) {
            waveView.prepare(RecordConstants.CHANNEL_COUNT, RecordConstants.SAMPLE_RATE);
        }
        // Only a UI start starts capture here; a takeover leaves capture as it is.
        if (byUIRecord) {
            AudioCapture.getInstance().start();
        }
        // Only one loop thread exists at a time; onRecordStopped clears this reference so the next
        // start creates a new one.
        if (recordThread == null) {
            recordThread = new Thread(RecordLoopRunnable.wrap(this));
            recordThread.start();
        }
    }

    private boolean initWriter(boolean fromService) {
        try {
            if (audioWriter == null) {
                if (fromService) {
                    audioWriter = SWRecordService.recordWriter;
                }

                if (audioWriter == null) {
                    audioWriter = new AudioFileWriter();
                    audioWriter.init(RecordApp.getContext(), RecordConstants.CHANNEL_COUNT, RecordConstants.SAMPLE_RATE, audioMode);
                    onFileSaved(audioWriter.getFileName(), 0);
                }
            }
        } catch (Exception e1) {
            // Any failure, including one inside init, discards the writer, so the caller gets
            // false and the user sees a toast.
            e1.printStackTrace();
            audioWriter = null;
        }

        boolean result = audioWriter != null;
        if (!result) {
            CustomToast.show(R.string.str_file_init_fail_tip);
        }
        return result;
    }

    private void closeWriter() {
        if (audioWriter != null) {
            try {
                // Reports the final name and size before stopping; if stop throws, the writer
                // reference is kept.
                onFileSaved(audioWriter.getFileName(), audioWriter.getFileSize());
                audioWriter.stop();
                audioWriter = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    long recordedBytes = 0;

    @Override
    public void onRecordStopped() {
        // Runs the shared teardown first, so the callback's onStopped fires before the file is
        // closed here.
        super.onRecordStopped();

        closeWriter();

        recordedBytes = 0;
        if (waveView != null) {
            waveView.release();
        }
        if (mixer != null) {
            mixer.stop();
        }
        AudioCapture.getInstance().stop();
        if (recordThread != null) {
            recordThread.interrupt();
            recordThread = null;
        }
    }

    @Override
    public void onFileSaved(String fileName, long filesize) {
    }

    /**
     * Fires when the wave view's timer ends: it reports capture as live and only then starts the
     * accompaniment.
     */
    private class TimerEndListener implements WaveDataCallback.TimerEndListener {
        @Override
        public void onEnd() {
            if (callback != null) {
                callback.onFinishResult(true);
            }
            startAccompaniment();
        }
    }

}
