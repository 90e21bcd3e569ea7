/*
 * Plays an AAC file by decoding it frame by frame on an executor thread and writing each PCM frame
 * to a stereo PcmPlayer and, if given, to an AudioWave view. Callers construct it, optionally call
 * seekTo, then start; the play task opens the file, applies any pending seek and loops until
 * isRunning turns false through stop, release or ReadEndHandler at end of file. Progress is
 * estimated from bytes decoded since the last seek and sent to the PlayCallback.
 */
package com.solvifen.alaya.fileutil;

import android.media.MediaPlayer;

import com.solvifen.alaya.audioreader.AacRandomAccessReader;
import com.solvifen.alaya.core.ExecutorManager;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.device.PcmPlayer;

import java.io.IOException;

/**
 * 注释： 播放AAC
 */

public class AacPlayer {

    private int sampleRate = 44100;
    private AudioWave playWave;
    private PcmPlayer pcmPlayer;
    private AacRandomAccessReader decoder;

    private String path;

    boolean isRunning = false;
    /**
     * Milliseconds that reported progress is counted from; zeroed by ReadEndHandler.
     */
    long seekPosition = 0L;//seek到指定位置
    /**
     * PCM bytes decoded since the last seek or end of file.
     */
    long bytesRead = 0L;
    long bytesAtLastReport = 0L;
    private long duration = 0l;
    PlayCallback callback;
    /**
     * 44100 * 2 = 88200 bytes; each such step counts as 500 ms of progress.
     */
    private long reportStepBytes = sampleRate * 2;
    /**
     * False while a position set by seekTo still waits for the play loop.
     */
    private boolean seekApplied = false;

    public AacPlayer(String filePath, AudioWave playWave) {
        this.path = filePath;
        this.playWave = playWave;
        duration = getFileDuration(filePath);
        decoder = new AacRandomAccessReader();
        decoder.setReadCallback(ReadEndHandler.create(this));
        pcmPlayer = new PcmPlayer();
        pcmPlayer.initTrack(2, sampleRate);
    }

    public long getDuration() {
        return duration;
    }

    public void setCallback(PlayCallback aacPlayCallback) {
        this.callback = aacPlayCallback;
    }

    public void seekTo(int seek) {
        LogUtils.e(TAG,"seek = "+seek);
        bytesRead = 0;
        bytesAtLastReport = 0;
        // seek is in thousandths of the duration: seek 250 on a 200000 ms file gives 50000 ms; a
        // negative seek gives a position the loop never applies.
        seekPosition = (seek * duration) / MS_PER_SECOND;
        seekApplied = false;
        LogUtils.e(TAG,"readDuration = "+seekPosition);
        if (seekPosition > duration) {
            seekPosition = duration;
        }
    }

    public void start(){
        LogUtils.e(TAG,"start");
        isRunning = true;
        ExecutorManager.getInstance().execute(new PlayTask());
    }

    public void stop(){
        LogUtils.e(TAG,"stop");
        // Only clears the flag; the loop exits after its current frame and stops the decoder but
        // keeps the PcmPlayer.
        isRunning = false;
    }

    public void release(){
        LogUtils.e(TAG,"release");
        releaseResources(true);
    }

    private class PlayTask implements Runnable {

        @Override
        public void run() {

            try {
                if (decoder != null) {
                    boolean opened = decoder.openFile(path);
                    if (opened) {
                        if (playWave != null) {
                            playWave.setShowTimeProgress(false);
                            playWave.prepare(2, sampleRate);
                        }
                        // A position set before start is applied once right after opening.
                        if (seekPosition > 0) {
                            seekApplied = true;
                            decoder.seek(seekPosition);
                        }
                        if (pcmPlayer == null) {
                            pcmPlayer = new PcmPlayer();
                            pcmPlayer.initTrack(2, sampleRate);
                        }
                        while (isRunning) {
                            // Catches seekTo calls made during playback, since seekTo clears
                            // seekApplied.
                            if (seekPosition >= 0 && !seekApplied) {
                                seekApplied = true;
                                decoder.seek(seekPosition);
                            }
                            byte[] pcm = decoder.readNextFrame();
                            if (pcm != null && pcm.length > 0) {
                                bytesRead += pcm.length;
                                pcmPlayer.writePcm(pcm);
                                if (playWave != null) {
                                    playWave.writePcm(pcm);
                                }
                                if (bytesRead - bytesAtLastReport > reportStepBytes) {
                                    if (callback != null) {

                                        // Evaluates as (500 * bytesRead) / 88200, so a report made
                                        // at bytesRead 176400 after a seek to 50000 ms gives 51000
                                        // ms.
                                        callback.onProgress(seekPosition + MS_PER_SECOND / 2 * bytesRead / reportStepBytes);
                                    }
                                    bytesAtLastReport = bytesRead;
                                }
                                // Pacing sleep runs only after a frame with data.
                                Thread.sleep(18);
                            }
                        }
                        releaseResources(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * destory true closes and clears the PcmPlayer and closes the decoder; false only stops the
     * decoder. The wave view is released either way.
     */
    private void releaseResources(boolean destory) {

        isRunning = false;
        if (playWave != null) {
            playWave.release();
        }
        if (pcmPlayer != null && destory) {
            try {
                pcmPlayer.close();
                pcmPlayer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (decoder != null) {
            try {
                if (destory) {
                    decoder.close();
                } else {
                    decoder.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件播放时间
     */
    public static long getFileDuration(String mUri) {

        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mUri);
            mediaPlayer.prepare();
            // Milliseconds; stays 0 when setDataSource or prepare throws IOException.
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        return duration;
    }

    private static final String TAG = "AacPlayHelper";
    public static final int MS_PER_SECOND = 1000;
}
