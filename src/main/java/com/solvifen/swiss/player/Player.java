package com.solvifen.swiss.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the frames its AudioDecoder cuts from a track: execute() writes them to a 16-bit stereo
 * AudioTrack until the decoder reaches the end of the stream.
 */
class Player {

    final ExecutorService executorService = Executors.newCachedThreadPool();
    final AudioDecoder decoder;
    /**
     * Filled from the track's format by AudioDecoder.
     */
    int sampleRate = 44100;
    int channelCount = 2;
    long durationUs;
    long endTimeUs = Long.MAX_VALUE;
    long loopStartUs;
    CodecCallback options;
    private final boolean looping;
    private float volume = 1.0f;

    Player(boolean looping) {
        this.looping = looping;
        decoder = new AudioDecoder(this);
        // The decoder is also the default callback for decoded output.
        options = decoder;
    }

    boolean isLooping() {
        return looping;
    }

    /**
     * Level of a frame of the given number of samples: the player's output volume.
     */
    float computeLevel(int samples) {
        // An empty frame gets level 0; any other frame gets the current volume.
        return samples > 0 ? volume : 0f;
    }

    void execute() {
        // The track is always stereo 16-bit, whatever channelCount says; only sampleRate comes
        // from the stream. The buffer is the platform's minimum for that format.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        track.play();
        try {
            while (true) {
                AudioBuffer buffer = decoder.pollBuffer();
                // No frame yet: stop only once the decoder has reached the end; otherwise poll
                // again after 5 ms.
                if (buffer == null) {
                    if (decoder.endOfStream) {
                        break;
                    }
                    Thread.sleep(5);
                    continue;
                }
                track.setVolume(buffer.level);
                track.write(buffer.samples, 0, buffer.capacity);
                // Recycled only after write has taken the samples.
                buffer.recycle();
            }
        } catch (InterruptedException e) {
            // An interrupt ends playback; the finally still stops and releases the track.
            e.printStackTrace();
        } finally {
            track.stop();
            track.release();
        }
    }
}
