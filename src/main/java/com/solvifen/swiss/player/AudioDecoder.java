/*
 * Decodes the first audio track of a file or raw resource on the player's executor and cuts the
 * codec's 16-bit PCM output into fixed-size AudioBuffer frames held in a queue. setDataSource or
 * setRawResource must run before start, which submits decodeLoop as a FutureTask; the loop feeds
 * extractor samples to the codec, and decoded PCM arrives through onOutputBuffer. A consumer
 * drains frames with pollBuffer, and the lock's condition throttles the decode thread: it waits
 * once 300 frames are queued and is woken when the queue falls to 150 or when stop is called. stop
 * ends the loop and recycles queued frames, and releaseCodec then frees the codec and extractor.
 */
package com.solvifen.swiss.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class AudioDecoder implements CodecCallback, Callable {

    private static final int MAX_QUEUE_SIZE = 300;                  //最大缓存帧
    /**
     * Refill threshold: pollBuffer wakes the decoder only while at most 150 frames remain, not on
     * every poll.
     */
    private static final int QUEUE_LOW_WATER = MAX_QUEUE_SIZE / 2;  //QueueLowWater
    private static final String TAG = "AudioPlayer";
    final Player player;
    boolean endOfStream;

    private boolean running;                    //是否正在运行
    private boolean inputEos;                   //输入流是否结束
    /**
     * Frame still being filled; it is kept with sampleIndex across onOutputBuffer calls, so one
     * frame can span several codec output buffers.
     */
    private AudioBuffer currentBuffer;          //当前写入的Buffer

    private Queue<AudioBuffer> bufferQueue;     //Buffer集合
    private Lock lock;
    private Condition bufferAvailable;
    private MediaExtractor extractor;

    /**
     * Numbers frames in creation order; start does not reset it, so numbering continues across
     * stop and start.
     */
    private int sequenceCounter;

    private AudioCodec codec;
    private FutureTask<Integer> decodeTask;

    /**
     * Reused for every dequeueOutput call and zeroed before each one.
     */
    private MediaCodec.BufferInfo bufferInfo;
    private int sampleIndex;

    AudioDecoder(Player player) {
        this.player = player;
        this.bufferQueue = new ConcurrentLinkedQueue<>();
        bufferInfo = new MediaCodec.BufferInfo();
        lock = new ReentrantLock();
        bufferAvailable = lock.newCondition();
    }

    /**
     * Returns null when no frame is queued. After taking a frame it signals the decoder if 150 or
     * fewer remain, so a loop parked at 300 resumes only after half the queue has drained.
     */
    AudioBuffer pollBuffer() {
        AudioBuffer buffer = bufferQueue.poll();
        if (bufferQueue.size() <= QUEUE_LOW_WATER) {
            lock.lock();
            bufferAvailable.signalAll();
            lock.unlock();
        }
        return buffer;
    }

    /**
     * Clearing running and signalling first lets a decode thread parked on a full queue wake and
     * leave the loop. The method then waits up to two seconds for the task and cancels it with
     * interruption on timeout; queued frames are recycled only after that wait ends.
     */
    void stop() {
        synchronized (this) {
            running = false;
            lock.lock();
            bufferAvailable.signalAll();
            lock.unlock();
            if (decodeTask != null && !decodeTask.isDone()) {
                try {
                    decodeTask.get(2, TimeUnit.SECONDS);//等待解码线程完成
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    decodeTask.cancel(true);
                    e.printStackTrace();
                }
            }
            decodeTask = null;
            for (AudioBuffer buffer : bufferQueue) {
                buffer.recycle();
            }
            bufferQueue.clear();
        }
    }

    /**
     * Must not overlap a running decodeLoop, which uses both objects; clearing the extractor turns
     * later seekTo calls into no-ops.
     */
    void releaseCodec() {
        synchronized (this) {
            codec.release();
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Resets the end flags and submits a fresh FutureTask wrapping this object to the player's
     * executor, where call runs decodeLoop; a source must already be set, since the loop reads the
     * extractor and codec.
     */
    void start() {
        synchronized (this) {
            running = true;
            endOfStream = false;
            inputEos = false;
            decodeTask = new FutureTask<>(this);
            player.executorService.execute(decodeTask);
        }
    }


    /**
     * Opens the path, selects the first track whose MIME type starts with audio/, copies its
     * sample rate, channel count and duration into the player, and builds a codec with the
     * player's options; later tracks are ignored.
     */
    void setDataSource(String filename, boolean looping) throws IOException {
        this.extractor = new MediaExtractor();
        extractor.setDataSource(filename);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {//音频
                Log.d(TAG, "MediaFormat: " + mediaFormat);
                extractor.selectTrack(i);
                player.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                player.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                player.durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                this.codec = AudioCodec.create(mediaFormat);//创建解码器
                codec.setOptions(player.options);
                break;
            }
        }
    }


    /**
     * Uses the same track selection as setDataSource, but reads the raw resource through its file
     * descriptor, start offset and length.
     */
    void setRawResource(Context context, int resId) throws IOException {
        this.extractor = new MediaExtractor();
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);//得到资源文件
        try {
            extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {//音频
                Log.d(TAG, "MediaFormat: " + mediaFormat);
                extractor.selectTrack(i);
                player.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                player.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                player.durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                this.codec = AudioCodec.create(mediaFormat);//创建解码器
                codec.setOptions(player.options);
                break;
            }
        }
    }

    /**
     * 解码循环
     */
    public Integer decodeLoop() {
        // Runs until stop clears running or the codec has drained after input ended.
        while (running && !endOfStream) {

            //队列满
            if (bufferQueue.size() >= MAX_QUEUE_SIZE) {
                lock.lock();
                try {
                    // Sleeps until pollBuffer brings the queue down to 150 or stop signals;
                    // returns -2 if the end was already reached and -1 if interrupted, for example
                    // by stop's cancel after its timeout.
                    bufferAvailable.await();
                    if (endOfStream) {
                        return -2;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -1;
                } finally {
                    lock.unlock();
                }
            }
            //输入流是否结束
            inputEos = (MediaCodec.BUFFER_FLAG_END_OF_STREAM == (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM)) || inputEos;

            // The input end flag is sticky: once the extractor reports an end-of-stream sample it
            // stays set until the looping branch below clears it. A sample is consumed with
            // advance only when the codec accepted it, so a rejected sample is offered again on
            // the next pass.
            if (!inputEos && codec.queueInput(extractor, false, extractor.getSampleTime(), extractor.getSampleFlags())) {//送入解码器
                extractor.advance();
            }

            // When reading passes player.endTimeUs or input has ended, looping seeks back to
            // loopStartUs and clears inputEos so feeding resumes; otherwise inputEos stays true
            // and the codec is left to drain. Example: endTimeUs 5,000,000, a sample at 5,010,000
            // and looping on cause a seek to loopStartUs.
            if ((extractor.getSampleTime() >= player.endTimeUs) || inputEos) {//到达播放结束位置
                inputEos = !player.isLooping();//未设置循环播放则结束
                if (!inputEos) {
                    seekTo(player.loopStartUs);//回滚
                }
            }


            // Zeroing first means a dequeue that yields nothing leaves size 0, which together with
            // inputEos marks the end; a stale size from the last pass would keep the loop running.
            bufferInfo.set(0, 0, 0, 0);
            codec.dequeueOutput(bufferInfo);//更新缓冲区

            endOfStream = bufferInfo.size <= 0 && inputEos;//是否至文件尾部

            if (!endOfStream) {
                codec.releaseOutput();
            }
        }
        // A normal finish clears running and returns 0, unlike the -1 and -2 early returns, which
        // leave running as it was.
        running = false;
        return 0;
    }

    /**
     * 硬编（解码）输出
     */
    @Override
    public void onOutputBuffer(AudioCodec codec, MediaCodec.BufferInfo info, ByteBuffer buffer) {
        // Converts the codec's PCM bytes into interleaved 16-bit stereo samples in 1024-slot
        // frames; calls without a buffer or info are ignored.
        if (buffer == null || info == null) {
            return;
        }
        // Bounds the buffer to the valid region and sets little-endian order for getShort; samples
        // are read by absolute byte index i, two bytes per step.
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);//小端模式
        for (int i = 0; i < info.size; i = i + 2) {//每次取2个字节
            //音频分段=>写满一个帧
            if (currentBuffer == null) {
                // A new frame takes the next sequence number and the presentation time of the
                // output buffer in which its first sample arrives.
                currentBuffer = AudioBuffer.obtain();
                currentBuffer.sequence = sequenceCounter++;
                currentBuffer.timestampUs = info.presentationTimeUs;
            }

            //立体声数据
            if (player.channelCount == 2) {
                // Stereo data is already interleaved left/right, so each sample takes one slot.
                currentBuffer.samples[sampleIndex] = buffer.getShort(i);
                sampleIndex = (sampleIndex + 1) % currentBuffer.capacity;
            } else {
                //单声道数据
                currentBuffer.samples[sampleIndex + 1] = currentBuffer.samples[sampleIndex] = buffer.getShort(i);
                // Mono samples were written into two adjacent slots above, so frames are always
                // stereo-interleaved. Stepping by 2 from 0 keeps sampleIndex even, so sampleIndex
                // + 1 stays below 1024. Example: 512 mono samples fill one frame, against 1024
                // stereo samples.
                sampleIndex = (sampleIndex + 2) % currentBuffer.capacity;
            }

            //写满一帧----帧写满
            if (sampleIndex == 0 && currentBuffer != null) {
                // sampleIndex wrapping to 0 means all 1024 slots are written; the player computes
                // the level over the full capacity before the frame is queued for pollBuffer.
                currentBuffer.level = player.computeLevel(currentBuffer.capacity);
                bufferQueue.add(currentBuffer);//加入帧队列
                currentBuffer = null;
            }
        }
        // Sets position back to 0 and limit to capacity before the buffer returns to the codec.
        buffer.clear();
    }

    /**
     * Jumps to the sync sample closest to timeUs, which can differ from timeUs; does nothing
     * before a source is set or after releaseCodec.
     */
    void seekTo(long timeUs) {
        if (extractor != null) {
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

    }

    /**
     * Entry point for the FutureTask built in start; the Integer from decodeLoop becomes the
     * task's result.
     */
    @Override
    public Object call() {
        return decodeLoop();
    }
}
