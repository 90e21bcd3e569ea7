package com.solvifen.swiss.sdk.dispatch;

/**
 * Handles one parsed frame from the headset. Returns the audio payload for stream frames and null
 * (or an empty array) for frames that are only reported.
 */
public interface ResponseHandler {
    /**
     * Callers must take both null and an empty array as no audio.
     */
    byte[] handle(byte[] packet, FrameInfo frame);
}
