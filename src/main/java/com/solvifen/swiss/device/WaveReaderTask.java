/*
 * Parses the WAV header from the player's stream field by field, then copies the data chunk into
 * pcmQueue in bufferSize pieces. Copying stops when the size is used up, the stream ends or
 * running turns false. Missing RIFF, WAVE or "fmt " tags throw IllegalArgumentException on this
 * thread.
 */
package com.solvifen.swiss.device;

import java.io.IOException;

class WaveReaderTask implements Runnable {

    final WavePlayer player;

    WaveReaderTask(WavePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.riffTag = player.readTag(WavePlayer.riffIdLength);
        // On a four-byte tag, endsWith matches only the exact tag.
        if (!player.riffTag.endsWith("RIFF")) {
            throw new IllegalArgumentException("RIFF miss, "
                    + "this is not a wave file." + player.riffTag);
        }
        player.riffSize = player.readUInt32();
        player.waveTag = player.readTag(WavePlayer.waveIdLength);
        if (!player.waveTag.endsWith("WAVE")) {
            throw new IllegalArgumentException("WAVE miss, this is not a wave file.");
        }
        player.fmtTag = player.readTag(WavePlayer.fmtIdLength);
        if (!player.fmtTag.endsWith("fmt ")) {
            throw new IllegalArgumentException("fmt miss, this is not a wave file.");
        }
        player.fmtSize = player.readUInt32();
        // fmtLength - 0x10 should be 0
        player.audioFormat = player.readUInt16();
        player.channels = player.readUInt16();
        player.sampleRateValue = player.readUInt32();
        player.byteRate = player.readUInt32();
        // byteRate should be equal to sampleRate * bitsPerSample * channels / 8
        player.blockAlign = player.readUInt16();
        player.bitsPerSample = player.readUInt16();
        // Slides one byte at a time until the last four read are "data", passing any extra fmt
        // bytes or other chunks that come before it.
        player.dataTag = player.readTag(WavePlayer.dataIdLength);
        while (!player.dataTag.endsWith("data")) {
            player.dataTag = player.dataTag.substring(1) + player.readTag(1);
        }
        if (!player.dataTag.endsWith("data")) {
            throw new IllegalArgumentException("data miss, this is not a wave file.");
        }
        player.dataSize = player.readUInt32();
        // readLength is the number of data bytes still to copy, taken from the header size cast to
        // int.
        int remainLength, readLength = (int) player.dataSize;
        while (readLength > 0 && player.running) {
            // Waits at 300 queued chunks until WavePlayTask signals at 150 or fewer, or stop()
            // does.
            if (player.pcmQueue.size() >= 300) {
                player.lock.lock();
                try {
                    player.dataAvailable.await();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } finally {
                    player.lock.unlock();
                }
            }
            // Example: a bufferSize of 3528 and 5000 data bytes give reads of 3528 and then 1472.
            if (readLength > player.bufferSize)
                remainLength = player.bufferSize;
            else
                remainLength = readLength;
            // Each chunk is a full bufferSize array, so bytes past the read count stay zero and
            // play as silence.
            byte[] chunkData = new byte[player.bufferSize];
            try {
                int read = player.waveStream.read(chunkData, 0, remainLength);
                // End of stream ends copying even if readLength is still positive.
                if (read <= 0) break;
                else {
                    synchronized (player.pcmQueue) {
                        player.pcmQueue.offer(chunkData);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            readLength = readLength - remainLength;
        }
    }
}
