package com.solvifen.swiss.jni.resample;

/**
 * Resample digital audio
 *
 */

public class Resample {

    /**
     * Handle returned by init; it is passed back to the native side on every process() and
     * release() call.
     */
    private long nativeHandle;

    static {
        // Loaded once when the class is first used; a missing library fails here, before any
        // instance exists.
        System.loadLibrary("jni-resample");
    }

    /**
     * Constructed using input and output data formats
     * @param inputSample       Input sample rate
     * @param outputSample      Output sample rate
     * @param channelCount      Number of channels
     */
    public  Resample(int inputSample, int outputSample, int channelCount) {
        nativeHandle = init(inputSample, outputSample, channelCount);
    }

    private native long init(int inputSample, int outputSample, int channelCount);

    private native void close(long nativeHandle);

    private native byte[] resample(long nativeHandle, byte[] input, int inputSize);

    /**
     * Release resource
     */
    public void release() {
        // A zero handle is never passed to close.
        if(nativeHandle != 0) {
            close(nativeHandle);
        }
    }

    /**
     * Resample the incoming audio stream
     * @param buffer Audio stream to resample
     * @param size Size of audio stream
     * @return       The audio stream after resampling
     */
    public byte [] process(byte[] buffer, int size) {
        // Output length follows the rate ratio; for example, 44100 to 48000 Hz turns about 1764
        // input bytes into about 1920.
        return resample(nativeHandle, buffer, size);
    }
}
