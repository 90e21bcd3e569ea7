/*
 * Receives camera-surface readiness, capture-live and recording-stopped results, each with a
 * success flag.
 */
package com.solvifen.recorder;

public interface RecordCallback {

    void onStartResult(boolean success);

    void onFinishResult(boolean success);

    void onStopped(boolean success);
}
