/*
 * Wraps one MediaPlayer for the accompaniment track. play always stops and releases any earlier
 * player first, so at most one track sounds at a time. On any set-up or start failure the player
 * is torn down again. Both methods lock on this object, so a stop from another thread cannot run
 * in the middle of a play.
 */
package com.solvifen.alaya.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays the chosen accompaniment file once, from its start, while a recording runs.
 */
public class AccompanimentPlayer {
    private static final String TAG = "AccompanimentPlayer";
    private MediaPlayer mediaPlayer;

    public synchronized void play(Context context, String path) {
        // Releases a player left from an earlier call before making a new one.
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "play " + path + ": " + e);
            // Releases the half-set-up player, so mediaPlayer is null after a failed play.
            stop();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // isPlaying or stop may throw in some player states; the exception is caught so
                // that release below still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "stop: " + e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
