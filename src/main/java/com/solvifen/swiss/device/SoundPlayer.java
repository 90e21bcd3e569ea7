/*
 * Loads raw sound resources into a SoundPool sized to their count, and each start() plays them
 * from a new SoundPlayTask thread. The repeat constructor loads one resource the given number of
 * times.
 */
package com.solvifen.swiss.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    long interval = 0;
    int[] soundIds;
    SoundPool soundPool;
    boolean ready = false;
    Object lock = new Object();

    public SoundPlayer(Context context, int resId) {
        this(context, new int[]{resId}, 0);
    }

    public SoundPlayer(Context context, int resId, int repeats, long interval) {
        // A repeats of 0 leaves soundIds null, so start() later returns without playing.
        int[] resIds = new int[repeats];
        for (int i = 0; i < repeats; i++) {
            resIds[i] = resId;
        }
        init(context, resIds, interval);
    }

    public SoundPlayer(Context context, int[] resIds, long interval) {
        init(context, resIds, interval);
    }

    private void loadSounds(Context context, int[] resIds) {
        if (resIds != null && resIds.length > 0) {
            int count = resIds.length;
            soundIds = new int[count];
            for (int i = 0; i < count; i++) {
                soundIds[i] = soundPool.load(context, resIds[i], 1);
            }
        }
    }

    private void init(Context context, int[] resIds, long interval) {
        this.interval = interval;
        // resIds must be non-null, and the pool allows as many simultaneous streams as there are
        // resources.
        soundPool = new SoundPool(resIds.length, AudioManager.STREAM_MUSIC, 0);
        ready = false;
        loadSounds(context, resIds);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void start() {
        if (soundPool == null || soundIds == null)
            return;
        // Each call starts another thread; no thread is stopped here.
        new Thread(new SoundPlayTask(this)).start();
    }
}
