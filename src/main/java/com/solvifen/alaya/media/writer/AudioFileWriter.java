/*
 * Writes one recording's audio. init starts the AAC-LC encoder at 128 kbit/s and only then creates
 * a time-named .aac file. Each write encodes one PCM block and appends the frames the encoder
 * returns. stop releases the encoder and closes the file. fileSize counts the encoded bytes
 * written, not the PCM bytes taken in. write and stop lock on this object, so stop cannot close
 * the stream during a write.
 */
package com.solvifen.alaya.media.writer;

import android.content.Context;

import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.fileutil.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes the recorded PCM through AacCodec and writes the ADTS AAC frames to a new file in the
 * audio folder, named by the start time.
 */
public class AudioFileWriter implements AudioWriter {
    private static final int BIT_RATE = 128000;
    /**
     * Audio object type 2, AAC-LC.
     */
    private static final int AAC_LC = 2;

    private AacCodec codec;
    private FileOutputStream output;
    private File file;
    private long fileSize;

    @Override
    public void init(Context context, int channels, int sampleRate, String mode) throws IOException {
        codec = new AacCodec();
        // A result of 0 or less counts as a failed start. This is checked before any file exists,
        // so a failed init leaves no empty file behind.
        if (codec.initEncoder(BIT_RATE, channels, sampleRate, AAC_LC) <= 0) {
            codec = null;
            throw new IOException("aac encoder init failed");
        }
        file = FileUtils.createFile(new File(StoragePaths.AUDIO_DIR + FileUtils.getTimestampString() + StoragePaths.AAC_EXT));
        output = new FileOutputStream(file);
        fileSize = 0;
    }

    @Override
    public synchronized void write(byte[] pcm) throws IOException {
        // After stop, or before init, PCM blocks are dropped silently.
        if (output == null || codec == null) {
            return;
        }
        byte[] aac;
        try {
            aac = codec.encode(pcm);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A null result means the encoder produced no frame for this block, and nothing is
        // written.
        if (aac != null) {
            output.write(aac);
            fileSize += aac.length;
        }
    }

    @Override
    public String getFilePath() {
        return file == null ? "" : file.getPath();
    }

    @Override
    public String getFileName() {
        return file == null ? "" : file.getName();
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public synchronized void stop() throws IOException {
        // The encoder is released before the stream is closed. The null checks make a second stop
        // do nothing.
        if (codec != null) {
            codec.releaseEncoder();
            codec = null;
        }
        if (output != null) {
            output.close();
            output = null;
        }
    }
}
