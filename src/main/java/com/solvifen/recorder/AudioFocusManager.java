/*
 * Lazily created singleton that requests and releases transient audio focus on the music stream
 * through the system AudioManager, fetched from the SDK context on the first request. Focus
 * changes reach the caller's pause and start methods through an AudioFocusChangeAdapter.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.media.AudioManager;

import com.solvifen.swiss.sdk.SDKHelper;

public class AudioFocusManager {

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }
        return instance;
    }

    private AudioManager mAudioManager;
    private static AudioFocusManager instance;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public int requestFocus(AudioFocusListener audioListener) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) SDKHelper.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Only the first request's listener is wrapped; later calls reuse it, so a different
        // listener passed afterwards is never notified.
        if (focusListener == null) {
            focusListener = AudioFocusChangeAdapter.wrap(audioListener);
        }
        return mAudioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonFocus() {
        if (mAudioManager != null && focusListener != null) {
            mAudioManager.abandonAudioFocus(focusListener);
        }
    }

    public interface AudioFocusListener {
        void pause();

        void start();
    }

}
