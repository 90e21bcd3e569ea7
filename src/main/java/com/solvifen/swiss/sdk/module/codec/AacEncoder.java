/*
 * Converts a WAV file into a raw AAC stream of ADTS frames using Android's MediaCodec. encodeFile
 * skips the 44-byte WAV header and feeds the rest to an encoder built by createEncoder (two
 * channels, 44100 Hz, 128 kbps, AAC LC). In the same loop it drains the encoded buffers, prefixing
 * each with a seven-byte header from writeAdtsHeader. The loop ends when the codec reports end of
 * stream; the listener then gets onSuccess, while I/O errors give onError. The finally block
 * releases the codec and closes both files.
 */
package com.solvifen.swiss.sdk.module.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder {

    private static final String TAG = AacEncoder.class.getSimpleName();

    private static final String AAC_MIME = "audio/mp4a-latm";
    private static final long SAMPLE_RATE = 96000;

    /**
     * 编码 wav 到 aac
     *
     * @param audioPath  源文件路径
     * @param aacPath    目标文件路径
     * @param listener   编码结果回调
     */
    @TargetApi(16)
    public static void encodeFile(String audioPath, String aacPath, EncodeListener listener) {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        MediaCodec mc = null;
        try {
            fis = new FileInputStream(audioPath);
            fos = new FileOutputStream(aacPath);

            int inputSize = 4096;
            fis.available();
            // 跳过 wav 文件头
            fis.skip(44);
            // The two channels here must match the channelConfig of 2 written into every ADTS
            // header below.
            mc = createEncoder(2);
            mc.start();

            ByteBuffer[] codecInputBuffers = mc.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = mc.getOutputBuffers();

            MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();

            boolean sawOutputEOS = false;
            boolean sawInputEOS = false;
            long presentationTimeUs = 0, lastOutputTimeUs = 0;
            int totalBytesRead = 0;
            byte[] tempBuffer = new byte[inputSize];
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    // Waits up to 10 ms, since the timeout is in microseconds. A negative index
                    // means no input buffer is free, so the loop moves on to drain output.
                    int inputBufIndex = mc.dequeueInputBuffer(10000L);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                        dstBuf.clear();
                        int sampleSize = dstBuf.remaining();
                        // Reading no more than one buffer's capacity keeps put() from overflowing
                        // the codec buffer.
                        if (sampleSize != tempBuffer.length) {
                            tempBuffer = new byte[sampleSize];
                        }
                        boolean tempEOS = false;
                        if (!tempEOS) {
                            sampleSize = fis.read(tempBuffer);
                            if (sampleSize == -1) {
                                tempEOS = true;
                            }
                        }
                        if (tempEOS) {
                            // An empty buffer flagged end of stream tells the encoder that no more
                            // PCM follows. From then on the loop only drains output.
                            mc.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputEOS = true;
                        } else {
                            dstBuf.put(tempBuffer, 0, sampleSize);
                            totalBytesRead += sampleSize;
                            mc.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                            // Timestamp for the next buffer, based on bytes consumed so far. After
                            // 4096 bytes it is 1000000 × 4096 / 96000 / 2 ≈ 21333 µs. The first
                            // buffer is queued at 0.
                            presentationTimeUs = (long) (1000000.0 * (totalBytesRead / 1.0) / SAMPLE_RATE / 2.0);
                        }
                    }
                }
                int res = mc.dequeueOutputBuffer(outBuffInfo, 10000L);
                if (res >= 0) {
                    int outputBufIndex = res;
                    // Simply ignore codec config buffers.
                    if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mc.releaseOutputBuffer(outputBufIndex, false);
                        continue;
                    }

                    if (outBuffInfo.size != 0) {
                        ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];
                        outBuf.position(outBuffInfo.offset);
                        outBuf.limit(outBuffInfo.offset + outBuffInfo.size);
                        // Only buffers with a strictly later timestamp are written. Because
                        // lastOutputTimeUs starts at 0, an output stamped 0 is released without
                        // being written.
                        if (lastOutputTimeUs < outBuffInfo.presentationTimeUs) {
                            lastOutputTimeUs = outBuffInfo.presentationTimeUs;
                            int size = outBuffInfo.size;
                            outBuf.position(outBuffInfo.offset);
                            outBuf.limit(outBuffInfo.offset + size);
                            // The ADTS frame length counts the 7-byte header, so a 371-byte AAC
                            // payload makes a 378-byte frame.
                            byte[] outData = new byte[size + 7];
                            int adtsFrameLength = outData.length;
                            int channelConfig = 2;
                            writeAdtsHeader(outData, adtsFrameLength, channelConfig);

                            outBuf.get(outData, 7, size);
                            fos.write(outData, 0, outData.length);
                        }

                    }

                    // Every dequeued buffer goes back to the codec, whether or not it was written,
                    // so that output buffers stay available.
                    mc.releaseOutputBuffer(outputBufIndex, false);
                    if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        sawOutputEOS = true;
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 输出缓冲区已变化，重新获取
                    codecOutputBuffers = mc.getOutputBuffers();
                } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mc.getOutputFormat();
                }
            }
            // Reached only after the end-of-stream output buffer. Exceptions other than
            // IOException skip both callbacks and propagate once the finally block has run.
            listener.onSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError();
        } finally {
            if (mc != null) {
                mc.release();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds and configures the encoder but does not start it. The 44100 Hz rate set here has to
     * agree with freqIdx 4 in writeAdtsHeader.
     */
    @TargetApi(16)
    private static MediaCodec createEncoder(int channelCount) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(AAC_MIME);
        MediaFormat aacFormat = new MediaFormat();
        aacFormat.setString(MediaFormat.KEY_MIME, AAC_MIME);
        aacFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000); // 128 Kbps
        aacFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100); // 根据硬件情况修改采样率
        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        encoder.configure(aacFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    /**
     * Writes a 7-byte ADTS header with no CRC (the protection-absent bit is set in 0xF9), so the
     * payload starts at index 7. The 13-bit frame length is spread over bytes 3 to 5. For 378:
     * byte 2 = 0x50, byte 3 = 0x80, byte 4 = 0x2F (378 >> 3 = 47), and byte 5 = 0x5F ((378 & 7) <<
     * 5 = 64, plus 0x1F).
     */
    private static void writeAdtsHeader(byte[] packet, int packetLen, int chanCfg) {
        int profile = 2; // AAC LC
        int freqIdx = 4; // 44100
        int fullFrameSize = packetLen;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9; // 1111 1 00 1: ID-1 layer-2 protection-1
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (fullFrameSize >> 11));
        packet[4] = (byte) ((fullFrameSize & 0x7FF) >> 3);
        packet[5] = (byte) (((fullFrameSize & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
