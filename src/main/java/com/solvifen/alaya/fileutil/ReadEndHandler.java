/*
 * Ends AacPlayer playback when the decoder reports end of file: clears the running flag so the
 * play loop exits, zeroes the seek position and byte counters so later progress counts from zero,
 * then calls onPlayEnd if a callback is set.
 */
package com.solvifen.alaya.fileutil;

import com.solvifen.alaya.core.LogUtils;

/**
 * 注释： 读到尾部
 */

final class ReadEndHandler implements ReadEndListener {

    private final AacPlayer owner;

    private ReadEndHandler(AacPlayer player) {
        this.owner = player;
    }

    public static ReadEndListener create(AacPlayer player) {
        return new ReadEndHandler(player);
    }

    @Override
    public void onReadEnd() {
        LogUtils.e(TAG, "onReadEnd");
        owner.isRunning = false;
        owner.seekPosition = 0L;
        owner.bytesRead = 0L;
        owner.bytesAtLastReport = 0L;
        if (owner.callback != null) {
            owner.callback.onPlayEnd();
        }
    }
    private static final String TAG = "AacPlayHelper";

}
