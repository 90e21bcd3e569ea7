/*
 * Common contract for readers that open an audio file, supply its data through read and seek,
 * report its size, duration and format, and release it through stop and close.
 */
package com.solvifen.alaya.audioreader;

import java.io.Closeable;
import java.io.IOException;

public interface AudioSource extends Closeable {
    boolean openFile(String file);

    int read(byte[] destBuffer) throws Exception;

    void seek(long readPos) throws Exception;

    void stop() throws IOException;

    @Override
    void close() throws IOException;

    long getFileSize();

    long getDuration();

    String getFilePath();

    String getFileName();

    String getMimeType();

    int getBitRate();

    int getSampleRate();

    int getChannelCount();

    String getFormatName();
}
