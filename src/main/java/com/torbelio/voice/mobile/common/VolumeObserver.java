/*
 * Reports changes of the music stream's volume. register starts watching the system settings and
 * onChange compares the current volume with lastVolume, calling the listener only when they
 * differ. lastVolume is the one piece of state between calls, and register resets it. The
 * registered flag makes a repeated register or unregister do nothing.
 */
package com.torbelio.voice.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * 监听媒体音量变化
 */
public class VolumeObserver extends ContentObserver {

    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }

    private final Context context;
    private final AudioManager audioManager;
    private VolumeListener volumeListener;
    private int lastVolume;
    private boolean registered;

    public VolumeObserver(Activity activity) {
        // With a main-looper handler, onChange and so the listener run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        context = activity.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        lastVolume = getCurrentVolume();
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The system writes each volume change to its settings, so a change of any setting is checked
     * against the last music volume seen.
     */
    public void register() {
        if (!registered) {
            // A fresh baseline means a change made while unregistered is not reported at the next
            // settings change.
            lastVolume = getCurrentVolume();
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(this);
            registered = false;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        int volume = getCurrentVolume();
        // Other settings changes leave the volume equal and are ignored; going from 5 to 6 reports
        // 6 once.
        if (volume != lastVolume) {
            lastVolume = volume;
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(volume);
            }
        }
    }
}
