/*
 * Handles the 18-second timeout that AssetPlayer and AssetStreamTask arm. It reports TIME_OUT and
 * a dropped link. Only on the first timeout does it clear firstPass and restart the player, so
 * start then runs AssetPlaybackTask; a later timeout only reports.
 */
package com.solvifen.swiss.sdk.device;

import android.os.Handler;
import android.os.Message;

class TimeoutHandler extends Handler {
    final AssetPlayer player;

    TimeoutHandler(AssetPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        player.playListener.onResult(com.solvifen.swiss.settings.ResultCode.TIME_OUT);
        if (player.connectionListener != null) {
            player.connectionListener.onConnectionChanged(false);
        }
        if (player.firstPass) {
            player.firstPass = false;
            player.start();
        }
    }
}
