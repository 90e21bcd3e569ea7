/*
 * Reads a canonical 44-byte-header WAV file and returns raw PCM bytes. openFile checks the RIFF
 * and WAVE tags, accepts only format 1, and takes channels, sample rate and data size from fixed
 * little-endian offsets. The RandomAccessFile is left just past the header, so every read call
 * copies the next bytes of sample data. seek has no effect, and stop and close both only close the
 * file.
 */
package com.solvifen.alaya.audioreader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileReader implements AudioSource {
    private long fileSize;
    private long duration;

    private byte[] headerBuffer;
    private RandomAccessFile randomAccessFile;
    private String filePath, fileName;

    /**
     * Zero until openFile parses a PCM header.
     */
    private int channelCount, sampleRate, dataSize;

    public WavFileReader() {
    }

    @Override
    public boolean openFile(String file) {
        boolean ret = false;
        File audioFile = new File(file);
        fileSize = audioFile.length();
        if (fileSize < 128) {
            return false;
        }

        // The fields are read only at the fixed offsets of a 44-byte header.
        headerBuffer = new byte[44];
        filePath = audioFile.getPath();
        try {
            randomAccessFile = new RandomAccessFile(audioFile, "r");
            // Reading through the same RandomAccessFile leaves its pointer at byte 44, where read
            // continues.
            randomAccessFile.read(headerBuffer, 0, headerBuffer.length);

            if (headerBuffer[0] == 'R' && headerBuffer[1] == 'I'
                    && headerBuffer[2] == 'F' && headerBuffer[3] == 'F'
                    && headerBuffer[8] == 'W' && headerBuffer[9] == 'A'
                    && headerBuffer[10] == 'V' && headerBuffer[11] == 'E') {
                // Bytes 20 and 21 hold the format code in little-endian order.
                int format = (headerBuffer[21] & 0xFF) << 8;
                format |= headerBuffer[20] & 0xFF;

                // Only PCM is supported
                if (format == 1) {
                    // Channels are at bytes 22 to 23, the sample rate at 24 to 27 and the data
                    // size at 40 to 43.
                    channelCount = (headerBuffer[23] & 0xFF) << 8;
                    channelCount |= headerBuffer[22] & 0xFF;

                    sampleRate = (headerBuffer[27] & 0xFF) << 24;
                    sampleRate |= (headerBuffer[26] & 0xFF) << 16;
                    sampleRate |= (headerBuffer[25] & 0xFF) << 8;
                    sampleRate |= (headerBuffer[24] & 0xFF);

                    dataSize = (headerBuffer[43] & 0xFF) << 24;
                    dataSize |= (headerBuffer[42] & 0xFF) << 16;
                    dataSize |= (headerBuffer[41] & 0xFF) << 8;
                    dataSize |= (headerBuffer[40] & 0xFF);
                    // Assumes 2 bytes per sample and uses the whole file size; for example 1764000
                    // bytes at 44100 Hz stereo give 1764000 / 176400 = 10 s, so 10000 ms.
                    duration = (long) (((fileSize) / (sampleRate * channelCount * 2.0f)) * 1000);

                    if (format == 1) {
                        headerBuffer = null;
                        ret = true;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            // The file reference is dropped on failure; openFile returns false in that case.
            randomAccessFile = null;
            headerBuffer = null;
        }
        return ret;
    }

    @Override
    public int read(byte[] destBuffer) throws Exception {
        int destSize = -1;

        if (randomAccessFile != null && destBuffer != null) {
            // This fills as much of destBuffer as the file gives and returns that count, or -1 at
            // end of file.
            destSize = randomAccessFile.read(destBuffer, 0, destBuffer.length);
        }
        return destSize;
    }

    @Override
    public void seek(long readDuration) throws Exception {
        // Seeking is not supported for WAV files.
    }

    @Override
    public void stop() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    /**
     * This does the same as stop; there is no decoder to release.
     */
    @Override
    public void close() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getMimeType() {
        return "audio/wav";
    }

    @Override
    public int getBitRate() {
        return 0;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    public String getFormatName() {
        return "WAV";
    }
}
