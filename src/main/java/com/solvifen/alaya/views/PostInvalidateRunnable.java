/*
 * Wraps an AudioWave in a Runnable whose run calls that wave's postInvalidate; create is the only
 * way to build one.
 */
package com.solvifen.alaya.views;

final class PostInvalidateRunnable implements Runnable {

    private final AudioWave wave;

    private PostInvalidateRunnable(AudioWave wave) {
        this.wave = wave;
    }

    public static Runnable create(AudioWave wave) {
        return new PostInvalidateRunnable(wave);
    }

    @Override
    public void run() {
        wave.postInvalidate();
    }
}
