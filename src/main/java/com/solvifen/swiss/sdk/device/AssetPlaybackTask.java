/*
 * Streams an app asset to the device in two sections without waiting for device feedback. It opens
 * the asset named by the owning AssetPlayer and reads a 20-byte header that holds both section
 * lengths. For each section it announces the length with setParam, pushes the bytes in chunks of
 * at most 128 through notifyModule(1, ...), and ends with notifyModule(2, checksum). Progress and
 * the result go to the player's listeners. All shared state lives in AssetPlayer fields and in the
 * static playState, which this task moves from 1 to 2. AssetPlayer.start runs it only after a
 * timeout has cleared firstPass, with the timestamp listener unregistered, so the sleeps here are
 * the only pacing.
 */
package com.solvifen.swiss.sdk.device;

import android.os.SystemClock;

import com.solvifen.swiss.settings.ResultCode;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.core.util.IoUtil;

import java.io.IOException;

class AssetPlaybackTask implements Runnable {
    final AssetPlayer player;

    AssetPlaybackTask(AssetPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            // The field is cleared before opening, so a failed open leaves the catch block closing
            // nothing from an earlier run.
            player.assetStream = null;
            player.assetStream = SDKHelper.getContext().getResources().getAssets().open(player.assetName);

            byte[] byteLengthPacks = new byte[20];
            // A single read fills the header buffer; after ByteUtil.reverseBytes only indices 0 to
            // 7 are read back.
            player.assetStream.read(byteLengthPacks, 0, 20);

            byteLengthPacks = ByteUtil.reverseBytes(byteLengthPacks);

            // The second section's length comes from the lower indices of the reversed header and
            // the first section's length from indices 4 to 7.
            player.secondSectionLength = ByteUtil.readUnsignedLong(byteLengthPacks, 0, 3);
            player.firstSectionLength = ByteUtil.readUnsignedLong(byteLengthPacks, 4, 7);

            // Key 0 carries the section length, and six seconds pass before any data is sent.
            player.module.setParam(0, (int) player.firstSectionLength);
            SystemClock.sleep(6000);

            byte[] buff = new byte[128];

            // Data is sent only when start() has set playState to 1; otherwise the task just falls
            // through to the finally block.
            if (AssetPlayer.playState == 1) {
                long offset = 0;
                while (offset < player.firstSectionLength) {
                    int len;
                    // Whole chunks go out as the shared buffer. The final chunk, sized to what
                    // remains, is copied into an exact-length array. Example: a 300-byte section
                    // sends 128, 128, then 44 bytes.
                    if (player.firstSectionLength - offset > 128) {
                        len = player.assetStream.read(buff, 0, 128);
                        player.module.notifyModule(1, buff);
                    } else {
                        len = player.assetStream.read(buff, 0,
                                (int) (player.firstSectionLength - offset));
                        byte[] temp = new byte[len];
                        System.arraycopy(buff, 0, temp, 0, len);
                        player.module.notifyModule(1, temp);
                    }
                    // Each byte is added as unsigned 0 to 255 into the player's int field, which
                    // this task never resets.
                    for (int i = 0; i < len; i++) {
                        player.firstChecksum += buff[i] & 0xff;
                    }

                    offset = offset + len;
                    // A 40 ms pause paces the chunks. Progress is measured against the combined
                    // length of both sections.
                    SystemClock.sleep(40);
                    player.playListener
                            .onProgress(offset, player.secondSectionLength
                                    + player.firstSectionLength);
                }

                // The first checksum is sent before the state switches to 2 and the second length
                // is announced, with six seconds on each side.
                player.module.notifyModule(2, player.firstChecksum);
                SystemClock.sleep(6000);

                AssetPlayer.playState = 2;
                player.module.setParam(0, (int) player.secondSectionLength);
                SystemClock.sleep(6000);

                // The second section continues reading from the same stream where the first
                // stopped. Adding firstSectionLength makes progress carry on from the end of the
                // first section.
                long offsetX = 0;
                while (offsetX < player.secondSectionLength) {
                    int len;
                    if (player.secondSectionLength - offsetX > 128) {
                        len = player.assetStream.read(buff, 0, 128);
                        player.module.notifyModule(1, buff);
                    } else {
                        len = player.assetStream.read(buff, 0,
                                (int) (player.secondSectionLength - offsetX));
                        byte[] temp = new byte[len];
                        System.arraycopy(buff, 0, temp, 0, len);
                        player.module.notifyModule(1, temp);
                    }
                    for (int i = 0; i < len; i++) {
                        player.secondChecksum += buff[i] & 0xff;
                    }
                    offsetX = offsetX + len;
                    SystemClock.sleep(40);
                    player.playListener.onProgress(
                            offsetX + player.firstSectionLength, player.secondSectionLength
                                    + player.firstSectionLength);
                }

                player.module.notifyModule(2, player.secondChecksum);
                // Because playState is now 2, the finally block closes the stream after success is
                // reported.
                player.playListener.onResult(ResultCode.SUCCESS);
                if (player.connectionListener != null) {
                    player.connectionListener.onConnectionChanged(false);
                }
            }
        } catch (IOException e) {
            // A failed open or read closes the stream, reports FAIL if a listener is set, and
            // tells the connection listener the link is down.
            e.printStackTrace();
            IoUtil.closeQuietly(player.assetStream);
            if (player.playListener != null) {
                player.playListener.onResult(ResultCode.FAIL);
            }
            if (player.connectionListener != null) {
                player.connectionListener.onConnectionChanged(false);
            }
        } finally {
            // The stream is closed only in state 2. In any other state it is left as it is.
            if (AssetPlayer.playState == 2) {
                IoUtil.closeQuietly(player.assetStream);
            }
        }
    }
}
