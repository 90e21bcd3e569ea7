/*
 * Records camera video with audio on top of the GL preview view, starting with a three-step
 * countdown drawn over the preview. Start and stop requests are queued onto the GL thread with
 * queueEvent. When capture is not local, audio capture starts at once and a delayed task is posted
 * 1050 ms later on the main looper. A pump thread slices captured PCM into 4096-byte chunks and
 * pushes them into a shared ring buffer and the waveform view. A consumer thread takes chunks out
 * under the ring buffer's lock and writes them to the frame recorder only while video is ahead of
 * audio, updating the volume views every second chunk. Both loops run while recording is true and
 * capture is either local or has a non-empty device name.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.torbelio.record.R;
import com.solvifen.alaya.audio.util.AudioUtils;
import com.solvifen.alaya.core.BitmapScaler;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.alaya.views.VideoWaveForm;
import com.solvifen.audio.device.AudioCapture;
import com.solvifen.audio.device.AudioRecorder;
import com.solvifen.service.SWRecordService;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * 拍摄视频功能处理类
 */

public class CameraRecordGLSurfaceView extends CameraViewGLSurfaceView {

    /**
     * Static, so it is shared by every instance. It is set when a start runs on the GL thread and
     * cleared once the countdown passes zero.
     */
    public static boolean countingDown = false;

    /**
     * Cleared by stopRecording and release; both audio loops stop once it turns false.
     */
    boolean recording = false;
    /**
     * Guards recording in startOnGlThread, release and stopPreview.
     */
    final Object recordLock = new Object();

    //音频采样率
    int sampleRate = 44100;
    //音频声道数
    int channelCount = 2;
    //视频帧率
    int frameRate = 30;
    //视频码率
    int bitRate = 2160000;

    //音频Buffer 大小
    private int bufferSize = 1024 * 4;
    //用于音频
    private byte[] pcmBuffer = new byte[bufferSize];
    /**
     * Holds two consecutive chunks, the first in the low half and the next in the high half, so
     * volumes are measured over 8192 bytes.
     */
    private byte[] mixBuffer = new byte[bufferSize * 2]; //mix two buffers in this;
    /**
     * Tells which half of mixBuffer the next recorded chunk fills.
     */
    private boolean mixToggle = false;
    /**
     * Staging area of 16384 bytes, four chunks; bytes short of a full chunk stay here after
     * compact until the next read.
     */
    private ByteBuffer inputBuffer = ByteBuffer.allocateDirect(bufferSize * 4);
    /**
     * Shared queue of 819200 bytes, room for 200 chunks. It is left in write mode between uses,
     * and both threads lock on it.
     */
    private ByteBuffer ringBuffer = ByteBuffer.allocateDirect(bufferSize * 200);
    private ShortBuffer shortBuffer;
    private AudioRecorder audioRecorder;
    //控制音轨切换
    private boolean recordSwitched;

    private SoundDanceView leftVolumeView;
    private SoundDanceView rightVolumeView;
    /**
     * Frame recorder timestamp copied after each audio write; resetState sets it back to 0.
     */
    private double timestamp;
    private String filePath = "";
    /**
     * Countdown step: 3, 2 and 1 show icons, and the draw at 0 moves it to -1, which starts
     * recording.
     */
    private int index = 3;
    private Paint paint;
    /**
     * Indexed by index - 1, so index 3 shows the last icon.
     */
    private int[] countdownIcons = new int[]{R.drawable.icon_timer_index_1, R.drawable.icon_timer_index_2, R.drawable.icon_timer_index_3};
    private VideoWaveForm waveForm;
    private Thread audioThread;

    // 持续读取采集到的音频，结束后释放资源
    private Runnable audioRunnable = () -> {
        // The loop also ends when a remote source loses its device name. Resources are released
        // however the loop exits.
        while (recording && (AudioCapture.getInstance().isLocal() || !"".equals(SWRecordService.deviceName))) {
            pumpAudio();
        }
        releaseResources();
    };

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reset here because the static flag may still be set by an earlier instance.
        countingDown = false;
        initData();
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public void setVolumeView(SoundDanceView l, SoundDanceView r) {
        leftVolumeView = l;
        rightVolumeView = r;
    }

    public void beginRecording(String pathName) {
        queueRecording(pathName, null);
    }

    public double getTimestamp() {
        return timestamp > 0 ? timestamp : 0;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private void initData() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every draw in this state moves the countdown one step, so any extra invalidate shortens
        // it.
        if (recording && countingDown) {
            drawCountdown(canvas);
        }
    }

    private void drawCountdown(Canvas canvas) {
        if (index > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), countdownIcons[index - 1]);
            bitmap = BitmapScaler.scale(bitmap, getWidth() / 5);
            int left = (getWidth() / 2) - bitmap.getWidth() / 2;
            // Centred horizontally, with the vertical centre at 40% of the view height.
            int top = (getHeight() * 4 / 10) - bitmap.getHeight() / 2;
            canvas.drawBitmap(bitmap, left, top, paint);
        }
        index--;
        // Requests the next step 800 ms later. Once countingDown is cleared, that later draw no
        // longer enters this method.
        postDelayed(() -> invalidate(), 800);
        if (index < 0) {
            // Wipes the canvas with CLEAR mode so no icon stays on the preview.
            Paint emptyPaint = new Paint();
            emptyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(emptyPaint);
            emptyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Runs on the thread that calls onDraw.
            startRecording();
            countingDown = false;
        }
    }

    private void startRecording() {
        // Local capture starts both audio and the frame recorder here. For remote capture, audio
        // was already started in startOnGlThread.
        if (AudioCapture.getInstance().isLocal()) {
            //启动音频录制
            AudioCapture.getInstance().start();
            //可以从这里设置码率
            if (!frameRecorder.startRecording(frameRate, bitRate, sampleRate, channelCount, filePath)) {
                LogUtils.e("Video_CGE", "start recording failed!");
                // Clearing the callback after the failure report stops the success report below
                // from also firing.
                if (startCallback != null) {
                    startCallback.onStarted(false);
                    startCallback = null;
                }
            }
        }

        // Short view over the ring buffer, made again at each start.
        shortBuffer = ringBuffer.asShortBuffer();
        // The pump thread is created only once until resetState clears the field. The start
        // callback is cleared after reporting success or failure so it fires at most once.
        if (audioThread == null) {
            audioThread = new Thread(audioRunnable);
            // Process.setThreadPriority(int) changes the calling thread, not audioThread.
            android.os.Process.setThreadPriority(-19);
            audioThread.setPriority(Thread.NORM_PRIORITY);
            audioThread.start();
            if (startCallback != null) {
                startCallback.onStarted(true);
                startCallback = null;
            }
        }

        // A new consumer is created on every call, even when the pump thread already exists.
        Thread consumerThread = new Thread(new Runnable() {
            // chunk holds one pending chunk, and hasData marks that it still waits to be recorded.
            byte[] chunk = new byte[bufferSize];
            boolean hasData = false;

            @Override
            public void run() {
                while (recording && (AudioCapture.getInstance().isLocal() || (!"".equals(SWRecordService.deviceName)))) {
                    synchronized (ringBuffer) {
                        ringBuffer.flip();
                        // A chunk is taken only when the last one has been recorded and strictly
                        // more than one chunk's worth is buffered. flip and compact must stay
                        // paired under the lock so the producer keeps appending after unread bytes.
                        if (!hasData && ringBuffer.remaining() > chunk.length) {
                            ringBuffer.get(chunk, 0, chunk.length);
                            hasData = true;
                        }
                        ringBuffer.compact();
                    }
                    // Audio is written only while the video timestamp is ahead of the audio stream
                    // time. This keeps the audio track from running ahead of the video; the chunk
                    // waits in chunk meanwhile.
                    if (hasData && frameRecorder != null && frameRecorder.getTimestamp() > frameRecorder.getAudioStreamTime()) {
                        hasData = false;
                        // Writes 4096 bytes; the timestamp is read back so getTimestamp follows
                        // the audio written.
                        frameRecorder.recordAudioFrame(ByteBuffer.wrap(chunk).asShortBuffer(), chunk.length);
                        setTimestamp(frameRecorder.getTimestamp());

                        if (!mixToggle) {
                            System.arraycopy(chunk, 0, mixBuffer, 0, chunk.length);
                            mixToggle = !mixToggle;
                        } else {
                            System.arraycopy(chunk, 0, mixBuffer, chunk.length, chunk.length);
                            mixToggle = !mixToggle;
                            // The first value drives the left view and the second the right, after
                            // clamping.
                            int[] volumes = AudioUtils.getVolumes(mixBuffer, 16, 2);
                            setVolumeLevel(volumes[0], 0);
                            setVolumeLevel(volumes[1], 1);
                        }

                    } else {
                        try {
                            // Sleeps when no chunk is ready or audio has caught up with video,
                            // then checks again.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
            }
        });
        consumerThread.setPriority(Thread.MAX_PRIORITY);
        consumerThread.start();
    }

    /**
     * Example: with an empty inputBuffer, a 6000-byte read gives one 4096-byte chunk and leaves
     * 1904 bytes for the next call. A null read does nothing.
     */
    final void pumpAudio() {

        byte[] captured = AudioCapture.getInstance().readBuffer();
        if (captured != null && pcmBuffer != null) {
            // The channel swap happens before buffering, so both the recording and the waveform
            // get swapped data.
            if (recordSwitched) {
                captured = AudioUtils.reorderBytes(captured);
            }
            inputBuffer.put(captured, 0, captured.length);
            inputBuffer.flip();
            // Takes whole chunks only, as long as at least 4096 bytes are left.
            while (inputBuffer.remaining() / pcmBuffer.length > 0) {
                inputBuffer.get(pcmBuffer);
                // Blocks the pump thread in 3 ms sleeps until the consumer frees room for a full
                // chunk.
                while (!offerPcm(pcmBuffer)) {
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                pushWaveData(pcmBuffer);
            }
            inputBuffer.compact();
        }

    }

    /**
     * Because the buffer is in write mode, remaining is free space; a chunk is accepted only if
     * all of it fits.
     */
    private boolean offerPcm(byte[] pcm) {
        synchronized (ringBuffer) {
            if (ringBuffer.remaining() / pcm.length > 0) {
                ringBuffer.put(pcm);
                return true;
            }
            return false;
        }
    }

    /**
     * Clamps the level to 0..100. Channel 0 goes to the left view and any other value to the
     * right, so setVolumeView must be called before recording.
     */
    private void setVolumeLevel(int level, int channel) {
        int volumeLevel = level > 100 ? 100 : level;
        volumeLevel = volumeLevel < 0 ? 0 : volumeLevel;
        if (channel == 0) {
            leftVolumeView.setLevelData(volumeLevel);
        } else {
            rightVolumeView.setLevelData(volumeLevel);
        }
    }

    /**
     * Runs on the pump thread after its loop ends. It stops capture and empties every buffer so
     * the next start begins with no stale audio.
     */
    final void releaseResources() {
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        AudioCapture.getInstance().stop();
        //释放资源等
        if (inputBuffer != null) {
            inputBuffer.clear();
        }
        if (ringBuffer != null) {
            ringBuffer.clear();
        }
        if (shortBuffer != null) {
            shortBuffer.clear();
        }
    }

    /**
     * Positions 0, 1 and 2 pick 4860000, 2160000 and 1411200 bit/s; any other position keeps the
     * current bitRate.
     */
    public void recordWithResolution(int position, final String pathName, final StartCallback recordingCallback) {
        switch (position) {
            case 0:
                bitRate = 4860000;
                break;
            case 1:
                bitRate = 2160000;
                break;
            case 2:
                bitRate = 1411200;
                break;
        }
        queueRecording(pathName, recordingCallback);
    }

    /**
     * Prepares the waveform for the current channel count and sample rate, stores the callback so
     * startRecording can report, and moves the start onto the GL thread.
     */
    public synchronized void queueRecording(final String pathName, final StartCallback recordingCallback) {
        if (waveForm != null) {
            waveForm.prepare(channelCount, sampleRate);
        }

        startCallback = recordingCallback;
        queueEvent(StartTasks.create(this, recordingCallback, pathName));
    }

    static void startOnGlThread(CameraRecordGLSurfaceView v, StartCallback recordingCallback, String pathName) {
        v.startOnGlThread(recordingCallback, pathName);
    }

    /**
     * If the recorder is gone, reports failure at once. Otherwise it only arms the countdown and
     * triggers a redraw; recording itself begins when the countdown ends.
     */
    private void startOnGlThread(final StartCallback recordingCallback, final String pathName) {
        if (frameRecorder == null) {
            LogUtils.e("Video_CGE", "Error: startRecording after release!!");
            if (recordingCallback != null) {
                recordingCallback.onStarted(false);
            }
        } else {
            synchronized (recordLock) {
                recording = true;
                countingDown = true;
                setFilePath(pathName);
                if (!AudioCapture.getInstance().isLocal()) {
                    // The frame recorder start is delayed 1050 ms after remote audio capture
                    // begins.
                    int delayTime = 1050;
                    AudioCapture.getInstance().start();
                    new Handler(Looper.getMainLooper()).postDelayed(DelayedStartTasks.create(this, pathName, recordingCallback), delayTime);
                }
                postInvalidate();
            }
        }
    }

    /**
     * If the recorder is null, nothing happens and no callback fires. On failure it reports false
     * and clears the stored callback.
     */
    static void startFrameRecorder(CameraRecordGLSurfaceView v, final String pathName, final StartCallback recordingCallback) {
        if (v.frameRecorder != null && !v.frameRecorder.startRecording(v.frameRate, v.bitRate, v.sampleRate, v.channelCount, pathName)) {
            LogUtils.e("Video_CGE", "start recording failed!");
            if (recordingCallback != null) {
                recordingCallback.onStarted(false);
            }
            v.startCallback = null;
        }
    }

    static void runAudioLoop(CameraRecordGLSurfaceView v) {
        // Runs the audio loop on the caller's thread instead of audioThread.
        v.audioRunnable.run();
    }

    /**
     * Synchronized on the view, the same monitor that queueRecording and stopRecording hold.
     */
    private synchronized void pushWaveData(byte[] data) {
        if (waveForm != null) {
            waveForm.writePcm(data);
        }
    }

    private void resetWaveForm() {
        if (waveForm != null) {
            waveForm.release();
        }
    }

    /**
     * @param recordSwitched 音轨切换状态
     */
    public void setRecordSwitched(boolean recordSwitched) {
        this.recordSwitched = recordSwitched;
        updateMicLabels();
    }

    private void updateMicLabels() {
        if (waveForm != null) {
            String labelL = getResources().getString(R.string.record_video_l_mic);
            String labelR = getResources().getString(R.string.record_video_r_mic);
            if (recordSwitched) {
                // When switched, the right-mic label is shown first, to match the swapped bytes.
                waveForm.setText(labelR, labelL);
            } else {
                waveForm.setText(labelL, labelR);
            }
        }
    }

    public boolean isRecordSwitched() {
        return recordSwitched;
    }

    public void endRecording() {
        stopRecording(null);
    }

    /**
     * Clearing recording first ends both audio loops. The finish then runs on the GL thread, but
     * only if the recorder still exists.
     */
    public synchronized void stopRecording(final StopCallback callback) {
        LogUtils.i("Video_CGE", "notify quit...");
        recording = false;
        if (frameRecorder == null) {
            LogUtils.e("Video_CGE", "Error: endRecording after release!!");
        } else {
            resetState();
            queueEvent(StopTasks.create(this, callback));
        }
    }

    static void finishRecording(CameraRecordGLSurfaceView v, final StopCallback callback) {
        if (v.frameRecorder != null) {
            // Called with true; the callback then fires even when there is no recorder.
            v.frameRecorder.endRecording(true);
        }
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public synchronized void release(CameraGLSurfaceView.ReleaseCallback callback) {
        synchronized (recordLock) {
            recording = false;
        }
        resetState();
        super.release(callback);
    }

    @Override
    public void stopPreview() {
        synchronized (recordLock) {
            // Refuses to stop the preview while recording and only logs an error.
            if (recording) {
                LogUtils.e("Video_CGE", "The camera is recording! cannot stop!");
                return;
            }
        }
        super.stopPreview();
    }

    /**
     * Dropping the audioThread reference lets the next startRecording create a new pump thread.
     * The countdown goes back to 3 and the timestamp to 0.
     */
    public void resetState() {
        if (audioThread != null) {
            try {
                audioThread.interrupt();
                audioThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resetWaveForm();
        setIndex(3);
        setTimestamp(0);
    }

    /**
     * Set by queueRecording and cleared after a report, so each start reports at most once through
     * this field.
     */
    private StartCallback startCallback;

    public interface StartCallback {
        void onStarted(boolean ret);
    }

    public interface StopCallback {
        void onStopped();
    }

}
