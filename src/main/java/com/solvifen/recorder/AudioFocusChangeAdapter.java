/*
 * Adapts Android audio-focus change codes to the two-method AudioFocusListener: any loss,
 * including transient and duckable loss, pauses, and any gain variant starts again.
 */
package com.solvifen.recorder;

import android.media.AudioManager;

final class AudioFocusChangeAdapter implements AudioManager.OnAudioFocusChangeListener {
    private final AudioFocusManager.AudioFocusListener listener;

    private AudioFocusChangeAdapter(AudioFocusManager.AudioFocusListener listener) {
        this.listener = listener;
    }

    public static AudioManager.OnAudioFocusChangeListener wrap(AudioFocusManager.AudioFocusListener listener) {
        return new AudioFocusChangeAdapter(listener);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any other code falls through without calling the listener.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                listener.start();
                break;
        }
    }
}
