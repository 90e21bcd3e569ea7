package com.solvifen.swiss.device;

import android.media.SoundPool;

/**
 * Once every sound of the owning SoundPlayer has reported its load, marks the player ready and
 * wakes every thread waiting on its lock object, so SoundPlayTask can go on.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundPlayer owner;
    private int loadCount;

    SoundLoadListener(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        if (++loadCount < owner.soundIds.length) {
            return;
        }
        // Set before notifyAll so a woken waiter sees ready as true and leaves its wait loop.
        owner.ready = true;
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
