/*
 * Runs the playback side of a WavePlayer at urgent-audio priority. It moves chunks from pcmQueue
 * into the AudioTrack and wakes the reader while 150 or fewer are queued. It stops and releases
 * the track when running turns false or a write throws.
 */
package com.solvifen.swiss.device;

import android.os.Process;

class WavePlayTask implements Runnable {

    final WavePlayer player;

    WavePlayTask(WavePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            // One short per two bytes, rounded up; a 7-byte bufferSize gives 4.
            short[] samples = new short[(player.bufferSize + 1) / 2];
            player.audioTrack.play();
            while (player.running) {
                if (player.pcmQueue.size() <= 150) {
                    player.lock.lock();
                    player.dataAvailable.signalAll();
                    player.lock.unlock();
                }
                if (player.pcmQueue.isEmpty()) {
                    Thread.sleep(5);
                } else {
                    try {
                        byte[] buffer = player.pcmQueue.poll();
                        player.toShorts(buffer, samples);
                        // The whole array is written because every queued chunk is bufferSize
                        // bytes long.
                        player.audioTrack.write(samples, 0, samples.length);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            player.audioTrack.stop();
            player.audioTrack.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
