/*
 * Decodes an ADTS AAC file into PCM with AacCodec, one frame per call. openFile checks the sync
 * word in the first 7 bytes, takes the sample rate and channel configuration from them, asks
 * MediaPlayer for the duration, keeps that header in firstHeader and opens a RandomAccessFile at
 * offset 0. read and readNextFrame then parse and decode one frame from the file pointer, and seek
 * moves that pointer in proportion to time. openFile must succeed before any read, and after stop
 * or close both readers return no data.
 */
package com.solvifen.alaya.audioreader;

import android.media.MediaPlayer;

import com.solvifen.alaya.audio.util.MediaInfo;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.fileutil.ReadEndListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AacRandomAccessReader implements AudioSource {
    /** ADTS sampling-frequency index to Hz. */
    static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Told about end of file by readNextFrame when a byte read fails, and by seek when the target
     * lies at or past the end.
     */
    private ReadEndListener readCallback;
    /**
     * Created and initialised only in the constructor; close releases it.
     */
    private AacCodec aacDecoder;

    /**
     * Used for the 128-byte minimum in openFile and as the byte scale in seek.
     */
    private long fileSize;
    /**
     * Milliseconds from MediaPlayer, or 0 when it could not be read, which turns seek into a
     * no-op.
     */
    private long duration;

    /**
     * Scratch for the first 7 bytes while openFile runs; it is handed to firstHeader or set to
     * null before openFile returns.
     */
    private byte[] headerBuffer;
    /** The first frame's header; every frame of the file starts with the same first three bytes. */
    private byte[] firstHeader;
    private MediaInfo audioOutput;
    private String filePath, fileName;

    /**
     * Defaults until openFile parses a header; bitRate keeps 128000 because nothing here assigns
     * it.
     */
    private int channelCount = 2, sampleRate = 44100, bitRate = 128000;

    /**
     * Its file pointer is the one read cursor shared by read, readNextFrame and seek; it is set to
     * null by stop.
     */
    private RandomAccessFile randomAccessFile;
    private int reserved;

    public AacRandomAccessReader() {
        aacDecoder = new AacCodec();
        aacDecoder.initDecoder();
    }

    @Override
    public boolean openFile(String file) {
        boolean ret = false;

        LogUtils.e("ReadFileAAC", "openFile");
        File audioFile = new File(file);
        fileSize = audioFile.length();
        // Files under 128 bytes are rejected before anything is opened.
        if (fileSize < 128) {
            return false;
        }

        headerBuffer = new byte[7];

        try {
            // A separate stream reads only the header and is closed again, so the RandomAccessFile
            // opened later starts at offset 0 and the first frame is decoded in full.
            FileInputStream input = new FileInputStream(audioFile);
            input.read(headerBuffer, 0, headerBuffer.length);

            // ADTS sync word (12 bits, all ones)
            int SyncWord = (headerBuffer[0] & 0xff) << 4;
            SyncWord |= ((headerBuffer[1] >> 4) & 0xf);
            if (SyncWord != 0xfff) {
                input.close();
                return false;
            }
            // 4-bit sampling-frequency index, mapped to Hz. For example, byte 0x50 gives
            // (0x50 & 0x3c) >> 2 = 4, so 44100.
            sampleRate = SAMPLE_RATES[(headerBuffer[2] & 0x3c) >> 2];
            // Channel configuration is 3 bits: the low bit of byte 2 as the high bit, then the top
            // two bits of byte 3; for example 0x50 and 0x80 give 0 | 2 = 2.
            channelCount = (headerBuffer[2] & 0x1) << 2;
            channelCount |= (headerBuffer[3] & 0xc0) >> 6;

            fileName = audioFile.getName();
            // This prepares the file synchronously in MediaPlayer, so it can take a while for a
            // large file.
            duration = getMediaDuration(audioFile.getPath());

            input.close();
            firstHeader = headerBuffer;
            headerBuffer = null;
            randomAccessFile = new RandomAccessFile(audioFile, "r");
            ret = true;
        }catch(Exception e) {
            e.printStackTrace();
            headerBuffer = null;
        }
        return ret;
    }

    @Override
    public int read(byte[] destBuffer) throws Exception {
        int destSize = -1;
        byte data[] = new byte[4096];

        try {
            if (randomAccessFile != null && data != null) {
                // The pointer must already sit on a frame header, because this method does not
                // search for the sync word.
                int len = randomAccessFile.read(data, 0, 7);
                if (len != -1) {
                    // ADTS frame length, header included
                    int frameLength = 0;
                    // The 13-bit length spans bytes 3 to 5; for example 0x80, 0x2E, 0x7F give 0 +
                    // 368 + 3 = 371.
                    frameLength |= (data[3] & 0x3) << 11;
                    frameLength |= (data[4] & 0xff) << 3;
                    frameLength |= (data[5] & 0xe0) >> 5;
                    // Lengths under the 7-byte header or over the 4096-byte buffer end reading
                    // with -1.
                    if (frameLength < 7 || frameLength > data.length) {
                        return -1;
                    }
                    randomAccessFile.read(data, 7, frameLength - 7);

                    byte[] pcm = aacDecoder.decode(data, frameLength);
                    if (pcm == null) {
                        return -1;
                    }
                    // destBuffer must hold a whole decoded frame, or arraycopy throws.
                    System.arraycopy(pcm, 0, destBuffer, 0, pcm.length);
                    destSize = pcm.length;
                }
            }
        }catch (Exception e) {
            throw e;
        }
        return destSize;
    }

    public byte[] readNextFrame() throws Exception {
        byte data[];
        byte ret[] = null;
        boolean isGetHead = false;
        boolean readEnd = false;

        if (randomAccessFile != null) {
            data = new byte[4096];
            // The lock is on the class object, so the header search is serialised across every
            // instance, while the rest of the frame is read outside it.
            synchronized (AacRandomAccessReader.class) {
                // Scan byte by byte for the first header's three bytes, e.g. FF F1 50
                while (!isGetHead) {
                    int len = randomAccessFile.read(data, 0, 1);
                    if (len == 1 && (data[0] & 0xff) == 0xff) {
                        int len1 = randomAccessFile.read(data, 1, 1);
                        // Only bytes 1 and 2 are compared against firstHeader; byte 0 is checked
                        // against the literal 0xFF.
                        if (len1 == 1 && data[1] == firstHeader[1]) {
                            int len2 = randomAccessFile.read(data, 2, 1);
                            if (len2 == 1 && data[2] == firstHeader[2]) {
                                isGetHead = true;
                            } else if (len2 < 0) {
                                readEnd = true;
                            }
                        } else if (len1 < 0) {
                            readEnd = true;
                        }
                    } else if (len < 0) {
                        readEnd = true;
                    }
                    // A failed byte read ends the search, notifies the listener and returns null.
                    if (readEnd) {
                        if (readCallback != null) {
                            readCallback.onReadEnd();
                        }
                        return null;
                    }
                }
            }

            // The remaining 4 header bytes hold the frame length.
            int len2 = randomAccessFile.read(data, 3, 4);
            if (len2 > 0) {
                int aacFrameLen = 0;
                aacFrameLen |= (data[3] & 0x3) << 11;
                aacFrameLen |= (data[4] & 0xff) << 3;
                aacFrameLen |= (data[5] & 0xe0) >> 5;
                // A bad length returns null without notifying the listener.
                if (aacFrameLen < 7 || aacFrameLen > data.length) {
                    return null;
                }
                int len3 = randomAccessFile.read(data, 7, aacFrameLen - 7);

                if (len3 > 0) {
                    ret = aacDecoder.decode(data, aacFrameLen);
                    // A null or empty decode result both become null.
                    ret = ret != null && ret.length > 0 ? ret : null;
                }
            }
        }
        return ret;
    }

    @Override
    public void seek(long readDuration) {
        // Maps time to a byte offset in proportion, e.g. 10000000 bytes and 200000 ms put 50000 ms
        // at 2500000. The offset may fall mid-frame, and readNextFrame() finds the next header.
        // With no known duration (0) the file pointer stays where it was.
        if (duration <= 0) {
            return;
        }
        long readSize = (fileSize * readDuration) / duration;

        // A target at or past the end notifies the listener and leaves the pointer where it was.
        if (readSize >= fileSize) {
            if (readCallback != null) {
                readCallback.onReadEnd();
            }
            return;
        }

        if (randomAccessFile != null) {
            try {
                randomAccessFile.seek(readSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() throws IOException {
        LogUtils.e("ReadFileAAC", "stop");
        // With the file set to null, read returns -1 and readNextFrame returns null without
        // notifying the listener.
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
        if (audioOutput != null) {
            audioOutput = null;
        }
    }

    @Override
    public void close() throws IOException {
        // The decoder is initialised only in the constructor, so this reader is not set up for
        // reuse after close.
        stop();
        if (aacDecoder != null) {
            aacDecoder.releaseDecoder();
            aacDecoder.clearCoder();
        }
    }

    /**
     * Returns MediaPlayer's duration in milliseconds, or 0 on an IOException; the player is
     * released in every case.
     */
    public static long getMediaDuration(String mUri) {
        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mUri);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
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
        return "audio/aac";
    }

    @Override
    public int getBitRate() {
        return bitRate;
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
        return "AAC";
    }

    public void setReadCallback(ReadEndListener aacReadCallback) {
        readCallback = aacReadCallback;
    }
}
