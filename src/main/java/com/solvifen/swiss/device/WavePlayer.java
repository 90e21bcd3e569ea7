/*
 * Streams a WAV raw resource to a stereo 16-bit 44100 Hz AudioTrack through three threads that
 * share this object. WaveReaderTask parses the header and queues bufferSize-byte chunks in
 * pcmQueue, WavePlayTask writes them to the track, and PlaybackHeadWaiter times when the head
 * first moves. lock and dataAvailable pace the reader against the player, and running ends all
 * three loops. play() records the start time, opens the resource and starts the threads; stop()
 * wakes the reader, clears running, releases the track and closes the streams.
 */
package com.solvifen.swiss.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WavePlayer {

    /**
     * Byte widths of the WAV header fields.
     */
    static int riffIdLength = 4;
    private static int chunkSizeLength = 4;
    static int waveIdLength = 4;
    static int fmtIdLength = 4;
    private static int formatFieldLength = 4;
    private static int shortLength = 2;
    private static int channelsFieldLength = shortLength;
    private static int sampleRateFieldLength = shortLength;
    private static int byteRateFieldLength = 4;
    private static int blockAlignFieldLength = shortLength;
    private static int bitsFieldLength = shortLength;
    static int dataIdLength = 4;
    private static int dataSizeFieldLength = 4;

    /**
     * Fixed output rate; the file's own rate goes to sampleRateValue and is not applied.
     */
    private int sampleRate = 44100;
    /**
     * First nonzero head position in frames, set by PlaybackHeadWaiter.
     */
    int playbackHeadPosition;
    long startTimeMillis, startDelayMillis;
    /**
     * Minimum track buffer in bytes for the fixed format, and also the size of every queued chunk.
     */
    int bufferSize;
    AudioTrack audioTrack;
    DataInputStream waveStream;
    private InputStream rawStream;
    boolean running = false;

    /**
     * Header values filled in by WaveReaderTask.
     */
    String riffTag = null;
    long riffSize = 0;
    String waveTag = null;
    String fmtTag = null;
    long fmtSize = 0;
    int audioFormat = 0;
    int channels = 0;
    long sampleRateValue = 0;
    long byteRate = 0;
    int blockAlign = 0;
    int bitsPerSample = 0;
    String dataTag = null;
    long dataSize = 0;

    private Thread playThread;
    private Thread readerThread;
    private Thread headThread;

    Lock lock = new ReentrantLock();
    /**
     * The reader waits on this condition at 300 queued chunks; WavePlayTask and stop() signal it.
     */
    Condition dataAvailable = lock.newCondition();
    Queue<byte[]> pcmQueue = new ConcurrentLinkedQueue();

    private Runnable readerTask = new WaveReaderTask(this);
    private Runnable playTask = new WavePlayTask(this);
    private Runnable headTask = new PlaybackHeadWaiter(this);

    public WavePlayer() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);

        // A track that fails to initialize is released and set to null, and play() then does
        // nothing.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
        }
        rawStream = null;
    }

    /**
     * Reads little-endian: bytes 0x44, 0xAC, 0, 0 give 68 + 172 * 256 = 44100. At end of stream
     * the IOException is logged and 0 is returned.
     */
    final long readUInt32() {
        long value = 0;
        try {
            long[] sec = new long[4];
            for (int i = 0; i < 4; i++) {
                sec[i] = waveStream.read();
                if (sec[i] == -1)
                    throw new IOException("no more data!!!");
            }
            // little endian
            value = sec[0] | sec[1] << 8 | sec[2] << 16 | sec[3] << 24;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Packs little-endian byte pairs, so 0x34, 0x12 becomes 0x1234, and an odd last byte becomes
     * an unsigned low byte. shortArray needs (length + 1) / 2 slots.
     */
    final int toShorts(byte[] byteBuffer, short[] shortArray) {
        for (int i = 0; 2 * i + 1 <= byteBuffer.length; i++) {
            if (2 * i + 1 == byteBuffer.length) {
                shortArray[i] = (short) (byteBuffer[i * 2] & 0xff);
                break;
            }
            shortArray[i] = (short) ((byteBuffer[i * 2 + 1] << 8) | (byteBuffer[i * 2] & 0xff));
        }
        return 0;
    }

    /**
     * Decodes with the platform charset. A short read is logged, and the partly filled buffer,
     * zero in unread slots, is still returned.
     */
    final String readTag(int length) {
        byte[] buffer = new byte[length];
        try {
            if (waveStream.read(buffer) != length)
                throw new IOException("no more data!!!");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new String(buffer);
    }

    private void startThreads() {
        stopThreads();
        running = true;
        // stopThreads always sets playThread to null, so three new threads start on every call:
        // the head waiter first, then the player, then the reader.
        if (playThread == null) {
            playThread = new Thread(playTask);
            readerThread = new Thread(readerTask);
            headThread = new Thread(headTask);
            headThread.start();
            playThread.start();
            readerThread.start();
        }
    }

    /**
     * Clears running and, if the play thread is alive, waits 50 ms and interrupts it. The reader
     * and head threads end when they next see running false.
     */
    private void stopThreads() {
        running = false;
        try {
            if (playThread != null) {
                if (playThread.isAlive()) {
                    try {
                        Thread.sleep(50);
                        playThread.interrupt();
                    } catch (Exception e) {
                        playThread = null;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            playThread = null;
        }
    }

    final int readUInt16() {
        int value = 0;
        byte[] bytes = new byte[2];
        try {
            if (waveStream.read(bytes) != 2)
                throw new IOException("no more data!!!");
            // The high byte is sign-extended, giving results from -32768 to 32767; a short read
            // leaves 0.
            value = (bytes[0] & 0xFF) | (bytes[1] << 8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    private void openRawResource(Context context, int rawId) {
        // Opens a new stream on each play(), and stop() closes both.
        rawStream = context.getResources().openRawResource(rawId);
        waveStream = new DataInputStream(rawStream);
    }

    public long getStartDelay() {
        return startDelayMillis;
    }

    public int getHeadPosition() {
        return playbackHeadPosition;
    }

    public void stop() {
        try {
            // Signals before running is cleared, so a reader waiting at 300 chunks wakes.
            lock.lock();
            dataAvailable.signalAll();
            lock.unlock();
            stopThreads();
            try {
                if (audioTrack != null) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        audioTrack.stop();
                    }
                    if (audioTrack != null) {
                        audioTrack.release();
                    }
                }
            } catch (IllegalStateException ignored) {
            }
            if (waveStream != null) {
                waveStream.close();
            }
            if (rawStream != null) {
                rawStream.close();
                rawStream = null;
            }
            // Drops any chunks still queued.
            if (!pcmQueue.isEmpty()) {
                while (pcmQueue.size() > 0) {
                    pcmQueue.poll();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void play(Context context, int rawId) {
        if (audioTrack != null) {
            try {
                // The start time is taken before opening the resource, so the start delay includes
                // opening and thread start-up.
                startTimeMillis = System.currentTimeMillis();
                openRawResource(context, rawId);
                startThreads();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
