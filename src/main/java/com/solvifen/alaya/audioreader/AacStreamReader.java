package com.solvifen.alaya.audioreader;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.solvifen.alaya.audio.util.MediaInfo;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.fileutil.ReadEndListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Same ADTS parsing as AacRandomAccessReader, but through a FileInputStream. Seeking therefore
 * goes back to the start and reads and drops frames, and reading is paced to play time.
 */
public class AacStreamReader implements AudioSource {
    private ReadEndListener readCallback;
    private AacCodec aacDecoder;

    private long fileSize;
    private long duration;

    private byte[] headerBuffer;
    /** The first frame's header; every frame of the file starts with the same first bytes. */
    private byte[] firstHeader;
    private MediaInfo audioOutput;
    private String filePath, fileName;

    private int channelCount = 2, sampleRate = 44100, bitRate = 128000;

    private FileInputStream input;
    private int reserved;
    private int frameCount = 0;

    public AacStreamReader() {
        aacDecoder = new AacCodec();
        aacDecoder.initDecoder();
    }

    @Override
    public boolean openFile(String file) {
        boolean ret = false;
        // Any stream left from a previous open is closed before the new file is checked.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.e("ReadFileAAC", "openFile");
        File audioFile = new File(file);
        fileSize = audioFile.length();
        if (fileSize < 128) {
            return false;
        }

        headerBuffer = new byte[7];

        try {
            // This local stream shadows the field and is used only for the header probe. The field
            // gets a fresh stream below.
            FileInputStream input = new FileInputStream(audioFile);
            input.read(headerBuffer, 0, headerBuffer.length);

            // ADTS sync word (12 bits, all ones)
            int SyncWord = (headerBuffer[0] & 0xff) << 4;
            SyncWord |= ((headerBuffer[1] >> 4) & 0xf);
            if (SyncWord != 0xfff) {
                input.close();
                return false;
            }
            // Sampling-frequency index, mapped to Hz; byte 0x50 gives index 4, so 44100.
            sampleRate = AacRandomAccessReader.SAMPLE_RATES[(headerBuffer[2] & 0x3c) >> 2];
            // 3-bit channel configuration across bytes 2 and 3; bytes 0x50, 0x80 give 2.
            channelCount = (headerBuffer[2] & 0x1) << 2;
            channelCount |= (headerBuffer[3] & 0xc0) >> 6;

            fileName = audioFile.getName();
            duration = getMediaDuration(audioFile.getPath());

            input.close();
            firstHeader = headerBuffer;
            headerBuffer = null;
            // A fresh stream so reading begins with the first frame header.
            this.input = new FileInputStream(audioFile);
            ret = true;
        } catch (Exception e) {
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
            if (input != null && data != null) {
                int len = input.read(data, 0, 7);
                if (len != -1) {
                    // ADTS frame length, header included
                    int frameLength = 0;
                    frameLength |= (data[3] & 0x3) << 11;
                    frameLength |= (data[4] & 0xff) << 3;
                    frameLength |= (data[5] & 0xe0) >> 5;
                    if (frameLength < 7 || frameLength > data.length) {
                        return -1;
                    }
                    input.read(data, 7, frameLength - 7);

                    byte[] pcm = aacDecoder.decode(data, frameLength);
                    if (pcm == null) {
                        return -1;
                    }
                    System.arraycopy(pcm, 0, destBuffer, 0, pcm.length);
                    destSize = pcm.length;
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return destSize;
    }

    /**
     * Returns one decoded frame, then sleeps for about its play time so callers run near real
     * time. The listener fires only when no bytes remain available at entry.
     */
    public byte[] readNextFrame() throws Exception {
        byte data[];
        byte ret[] = null;

        if (input != null && input.available() > 0) {
            data = new byte[4096];
            // Skips 2 bytes at a time until the pair is FF and the first header's second byte, e.g.
            // FF F1, the ADTS sync word with no CRC. End of file returns null.
            do {
                if (input.read(data, 0, 2) < 0) {
                    return null;
                }
            } while ((data[0] & 0xff) != 0xff || data[1] != firstHeader[1]);
            int len2 = input.read(data, 2, 5);
            if (len2 > 0) {
                int aacFrameLen = 0;
                aacFrameLen |= (data[3] & 0x3) << 11;
                aacFrameLen |= (data[4] & 0xff) << 3;
                aacFrameLen |= (data[5] & 0xe0) >> 5;
                if (aacFrameLen < 7 || aacFrameLen > data.length) {
                    return null;
                }
                input.read(data, 7, aacFrameLen - 7);

                // Play time of this frame, used to pace reading
                int timeInterval = (int) ((aacFrameLen * duration) / fileSize);
                ret = aacDecoder.decode(data, aacFrameLen);
                if (ret != null && ret.length > 0) {
                    // Sleeps only after a successful decode. A failed decode returns null at once.
                    SystemClock.sleep(timeInterval);
                    return ret;
                }
            }
        } else {
            if (readCallback != null) {
                readCallback.onReadEnd();
            }
        }
        return null;
    }

    @Override
    public void seek(long readDuration) throws IOException {
        // Byte count in proportion to time; 10000000 bytes and 200000 ms give 2500000 for 50000
        // ms. With no known duration (0) nothing is skipped.
        if (duration <= 0) {
            return;
        }
        long readSize = (fileSize * readDuration) / duration;

        LogUtils.e("ReadFileAAC", "readDuration = " + readDuration);
        LogUtils.e("ReadFileAAC", "fileSize = " + fileSize);
        LogUtils.e("ReadFileAAC", "duration = " + duration);
        LogUtils.e("ReadFileAAC", "readSize = " + readSize);

        // A target at or past the end skips nothing. Otherwise the stream goes back to the start,
        // so readSize is consumed forward from there as an absolute offset.
        if (readSize >= fileSize) {
            readSize = 0;
        } else if (input != null) {
            input.getChannel().position(0);
        }

        skipFrames(readSize);
        LogUtils.e("ReadFileAAC", "frameCount = " + frameCount);
    }

    /**
     * Reads and drops whole frames until at least readSize bytes of frame data are consumed. It
     * stops early at end of file, on a bad length or an exception. frameCount grows with each pass
     * and is not reset here.
     */
    private void skipFrames(long readSize) {
        byte data[];
        if (input != null && readSize <= fileSize) {
            long readSizeTotal = 0;
            while (readSizeTotal < readSize) {
                try {
                    data = new byte[4096];
                    do {
                        if (input.read(data, 0, 2) < 0) {
                            return;
                        }
                    } while ((data[0] & 0xff) != 0xff || data[1] != firstHeader[1]);
                    int len2 = input.read(data, 2, 5);
                    if (len2 != -1) {
                        int aacFrameLen = 0;
                        aacFrameLen |= (data[3] & 0x3) << 11;
                        aacFrameLen |= (data[4] & 0xff) << 3;
                        aacFrameLen |= (data[5] & 0xe0) >> 5;
                        if (aacFrameLen < 7 || aacFrameLen > data.length) {
                            return;
                        }
                        input.read(data, 7, aacFrameLen - 7);
                        // Only frame lengths count toward the total; bytes passed over while
                        // hunting for sync do not.
                        readSizeTotal += aacFrameLen;
                    }
                    frameCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void stop() throws IOException {
        LogUtils.e("ReadFileAAC", "stop");
        if (input != null) {
            input.close();
            input = null;
        }
        if (audioOutput != null) {
            audioOutput = null;
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the stream first, then frees the decoder, which stop() leaves in place.
        stop();
        if (aacDecoder != null) {
            aacDecoder.releaseDecoder();
            aacDecoder.clearCoder();
        }
    }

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
