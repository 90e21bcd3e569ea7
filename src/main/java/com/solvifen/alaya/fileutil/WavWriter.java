/*
 * Writes PCM audio into a WAV file by reserving a 44-byte RIFF header, appending raw data after
 * it, and later rewriting the header with the real sizes. The constructor writes a header with
 * zero data length, and writeData appends at the bytesWritten offset. pause patches the header and
 * keeps the file open, while stop patches it and then closes the file. All methods that touch the
 * file are synchronized except closeFile.
 */
package com.solvifen.alaya.fileutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavWriter {
    //  WAV文件的头
    private byte[] header = null;
    // 录音文件
    private File mFile = null;
    // 通道数
    private int channels = 0;
    // 采样率
    private int sampleRate = 0;
    // 已写入的字节数（含文件头）
    private long bytesWritten = 0;
    private RandomAccessFile randomAccessFile;

    public WavWriter(File file, int aChannels, int aSampleRate) throws IOException {
        mFile = file;
        channels = aChannels;
        sampleRate = aSampleRate;
        // The file is opened in rw mode, so the header and data overwrite it from offset 0.
        randomAccessFile = new RandomAccessFile(mFile, "rw");
        header = buildWavHeader(0);
        randomAccessFile.write(header, 0, header.length);
        // Data starts right after the 44 header bytes.
        bytesWritten = header.length;
    }

    public synchronized int writeData(byte[] data) {
        int len = 0;
        // Once more than 1,048,576,000 bytes have been written, further data is dropped and 0
        // returned. A write error is printed and also gives 0.
        if (bytesWritten > 1024 * 1024 * 1000) {
            return len;
        }
        try {
            // The seek is needed because pause moves the file pointer back to the header.
            randomAccessFile.seek(bytesWritten);
            randomAccessFile.write(data, 0, data.length);
            bytesWritten += data.length;
            len = data.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    public synchronized void pause() throws IOException {
        // closeFile resets bytesWritten to 0, so after a close this guard makes pause and stop do
        // nothing.
        if (bytesWritten < 44) {
            return;
        }
        // The data length is bytesWritten minus the 44 header bytes.
        header = buildWavHeader(bytesWritten - header.length);
        randomAccessFile.seek(0);
        randomAccessFile.write(header, 0, header.length);
    }

    public synchronized void stop() throws IOException {
        if (bytesWritten < 44) {
            return;
        }
        randomAccessFile.seek(0);
        header = buildWavHeader(bytesWritten - header.length);
        randomAccessFile.write(header, 0, header.length);
        closeFile();
    }

    private byte[] buildWavHeader(long dataLen) {
        // The RIFF size counts everything after its first 8 bytes, which is the data plus the
        // remaining 36 header bytes.
        long totalDataLen = dataLen + 36;
        long longSampleRate = sampleRate;
        // Assumes 16-bit samples, so 44100 Hz stereo gives 176400 bytes per second. Block align is
        // 2 * channels and bits per sample is 16, with every field little-endian.
        long byteRate = sampleRate*2 * channels;

        byte[] header = {'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
                (byte) ((totalDataLen >> 8) & 0xff),
                (byte) ((totalDataLen >> 16) & 0xff),
                (byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) (channels), 0,
                (byte) (longSampleRate & 0xff),
                (byte) ((longSampleRate >> 8) & 0xff),
                (byte) ((longSampleRate >> 16) & 0xff),
                (byte) ((longSampleRate >> 24) & 0xff), (byte) (byteRate & 0xff),
                (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff),
                (byte) ((byteRate >> 24) & 0xff), (byte) (2 * channels), 0, 16, 0, 'd', 'a', 't',
                'a', (byte) (dataLen & 0xff), (byte) ((dataLen >> 8) & 0xff),
                (byte) ((dataLen >> 16) & 0xff),
                (byte) ((dataLen >> 24) & 0xff)};
        return header;
    }

    public void closeFile() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
                bytesWritten = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
