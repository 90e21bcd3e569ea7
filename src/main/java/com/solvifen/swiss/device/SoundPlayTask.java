/*
 * Runnable that waits on its SoundPlayer's lock until the player is marked ready, then plays each
 * sound in order, pausing interval milliseconds after each.
 */
package com.solvifen.swiss.device;

class SoundPlayTask implements Runnable {
    final SoundPlayer owner;

    SoundPlayTask(SoundPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Block until the sound pool reports that loading has finished
        synchronized (owner.lock) {
            // Looping on ready also covers wakeups that happen before loading is done.
            while (!owner.ready) {
                try {
                    // An interrupt is only printed, and the loop keeps waiting.
                    owner.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (owner.ready) {
            try {
                for (int i : owner.soundIds) {
                    owner.soundPool.play(i, 15.0f, 15.0f, 1, 0, 1.0f);
                    if (owner.interval > 0) {
                        // Runs after every sound, the last one included; an interrupt ends the
                        // sequence.
                        Thread.sleep(owner.interval);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
