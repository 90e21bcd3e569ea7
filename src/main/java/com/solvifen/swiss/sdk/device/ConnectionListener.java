/*
 * AssetPlayer calls it with true on start and with false on completion, on timeout, or when
 * AssetPlaybackTask fails.
 */
package com.solvifen.swiss.sdk.device;

/********************************************************************
 * description：传输音频文件监听连接状态
 ********************************************************************/
public interface ConnectionListener {
    void onConnectionChanged(boolean connected);
}
