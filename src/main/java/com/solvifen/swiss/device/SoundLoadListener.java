package com.solvifen.swiss.device;

import android.media.SoundPool;

/**
 * Marks the owning SoundPlayer as loaded and wakes every thread waiting on its lock object, so
 * SoundPlayTask can go on.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundPlayer owner;

    SoundLoadListener(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // Set before notifyAll so a woken waiter sees loaded as true and leaves its wait loop.
        owner.ready = true;
        synchronized (owner.obj) {
            owner.obj.notifyAll();
        }
    }
}
