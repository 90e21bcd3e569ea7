/*
 * Polls the AudioTrack every 5 ms while the player runs, until its playback head leaves 0. It then
 * stores that position and the milliseconds since play() was called, which DeviceSession reads as
 * the start delay.
 */
package com.solvifen.swiss.device;

import android.util.Log;

class PlaybackHeadWaiter implements Runnable {

    final WavePlayer player;

    PlaybackHeadWaiter(WavePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        while (player.running) {
            player.playbackHeadPosition = player.audioTrack.getPlaybackHeadPosition();
            // If running turns false first, both fields keep their earlier values.
            if (player.playbackHeadPosition == 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else {
                player.startDelayMillis = System.currentTimeMillis()
                        - player.startTimeMillis;
                Log.e("AudioTrackManager", "startDelayTimes = " + player.startDelayMillis
                        + "; headPosition = " + player.playbackHeadPosition);
                return;
            }
        }
    }
}
