/*
 * Sends one section of an app asset per run, chosen by AssetPlayer's static playState. In state 1
 * it opens the asset, reads the 20-byte header for both lengths, then announces and streams the
 * first section. In state 2 it announces the second length and streams the second section from the
 * stream the earlier run left open. Data goes out in chunks of at most 128 bytes through
 * notifyModule(1, ...), 20 ms apart, while the bytes are summed into the player's checksum fields.
 * Between runs, AssetPlayer.onTimestamp sends the checksum and switches the state.
 */
package com.solvifen.swiss.sdk.device;

import android.os.SystemClock;

import com.solvifen.swiss.settings.ResultCode;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.core.util.IoUtil;

import java.io.IOException;
import java.util.Arrays;

class AssetStreamTask implements Runnable {
    final AssetPlayer player;

    AssetStreamTask(AssetPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            // Only state 1 opens the stream. A state-2 run must follow a state-1 run of the same
            // player, so assetStream already sits after the first section.
            if (AssetPlayer.playState == 1) {
                player.assetStream = null;
                player.assetStream = SDKHelper.getContext().getResources().getAssets()
                        .open(player.assetName);

                byte[] byteLengthPacks = new byte[20];
                player.assetStream.read(byteLengthPacks, 0, 20);

                byteLengthPacks = ByteUtil.reverseBytes(byteLengthPacks);

                player.secondSectionLength = ByteUtil.readUnsignedLong(byteLengthPacks, 0, 3);
                player.firstSectionLength = ByteUtil.readUnsignedLong(byteLengthPacks, 4, 7);
                player.module.setParam(0, (int) player.firstSectionLength);
            } else if (AssetPlayer.playState == 2) {
                // In state 2 this wait adds to the one below, so twelve seconds pass between the
                // switch and the first data chunk.
                SystemClock.sleep(6000);
                player.module.setParam(0, (int) player.secondSectionLength);
            }
            SystemClock.sleep(6000);
            // The 18-second timeout is armed before sending. Each onTimestamp cancels and rearms
            // it, so TimeoutHandler fires only if callbacks stop for that long.
            player.timeoutHandler.sendEmptyMessageDelayed(0, 18000L);
            // read the data.
            byte[] buff = new byte[128];

            if (AssetPlayer.playState == 1) {
                long offset = 0;
                while (offset < player.firstSectionLength) {
                    int len;
                    if (player.firstSectionLength - offset > 128) {
                        len = player.assetStream.read(buff, 0, 128);
                        // A short read sends only the bytes actually read; a full read sends the
                        // shared buffer itself.
                        player.module.notifyModule(1, len < 128 ? Arrays.copyOf(buff, len) : buff);
                    } else {
                        // The last chunk is limited to the bytes remaining in the section and
                        // copied into an exact-length array.
                        len = player.assetStream.read(buff, 0,
                                (int) (player.firstSectionLength - offset));
                        byte[] temp = new byte[len];
                        System.arraycopy(buff, 0, temp, 0, len);
                        player.module.notifyModule(1, temp);
                    }
                    for (int i = 0; i < len; i++) {
                        player.firstChecksum += buff[i] & 0xff;
                    }

                    offset = offset + len;
                    SystemClock.sleep(20);
                    // Progress is reported here only for the first section. In state 2 it comes
                    // from onTimestamp.
                    player.playListener
                            .onProgress(offset, player.secondSectionLength
                                    + player.firstSectionLength);
                }
            } else if (AssetPlayer.playState == 2) {
                long offset = 0;

                while (offset < player.secondSectionLength) {
                    int len;
                    if (player.secondSectionLength - offset > 128) {
                        len = player.assetStream.read(buff, 0, 128);
                        player.module.notifyModule(1, len < 128 ? Arrays.copyOf(buff, len) : buff);
                    } else {
                        len = player.assetStream.read(buff, 0,
                                (int) (player.secondSectionLength - offset));
                        byte[] temp = new byte[len];
                        System.arraycopy(buff, 0, temp, 0, len);
                        player.module.notifyModule(1, temp);
                    }
                    for (int i = 0; i < len; i++) {
                        // Bytes are summed unsigned into the second checksum, which onTimestamp
                        // sends once the device reports the full second length.
                        player.secondChecksum += buff[i] & 0xff;
                    }
                    offset = offset + len;
                    SystemClock.sleep(20);
                }
            }
        } catch (IOException e) {
            // A failure reports FAIL. Unlike AssetPlaybackTask, this task does not notify the
            // connection listener.
            e.printStackTrace();
            IoUtil.closeQuietly(player.assetStream);
            if (player.playListener != null) {
                player.playListener.onResult(ResultCode.FAIL);
            }
        } finally {
            // After a normal state-1 run the stream stays open so the state-2 run can keep reading
            // it.
            if (AssetPlayer.playState == 2) {
                IoUtil.closeQuietly(player.assetStream);
            }
        }
    }
}
