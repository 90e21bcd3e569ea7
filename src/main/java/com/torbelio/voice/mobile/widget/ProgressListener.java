/*
 * Callbacks for a transfer: start, bytes transferred against a total, error text and finish.
 */
package com.torbelio.voice.mobile.widget;

public interface ProgressListener {

    public void onStart();

    public void onProgress(long transferredBytes, long totalSize);

    public void onError(String message);

    public void onFinish();

}
