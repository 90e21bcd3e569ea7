package com.solvifen.alaya.media.writer;

import android.content.Context;

import java.io.IOException;

/**
 * Takes the recorded PCM and keeps it in a file.
 */
public interface AudioWriter {

    /**
     * Opens a new file for 16-bit PCM of the given channel count and rate; mode is the audio mode
     * of the recording ("3D" or "STEREO").
     */
    void init(Context context, int channels, int sampleRate, String mode) throws IOException;

    /**
     * Takes one block of 16-bit PCM in the layout given to init.
     */
    void write(byte[] pcm) throws IOException;

    String getFilePath();

    String getFileName();

    long getFileSize();

    void stop() throws IOException;
}
