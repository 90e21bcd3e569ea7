/*
 * Gets AacPlayer progress in milliseconds and its end-of-file notice.
 */
package com.solvifen.alaya.fileutil;

public interface PlayCallback {

    void onProgress(long positionMs);

    /**
     * 播放完毕
     */
    void onPlayEnd();
}
