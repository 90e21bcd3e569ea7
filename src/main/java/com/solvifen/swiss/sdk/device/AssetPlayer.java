/*
 * Coordinates a two-section transfer of an app asset to the device and reports progress, result
 * and link state to the caller. start() sets the static playState to 1 and runs AssetStreamTask on
 * TaskScheduler. In this first pass, positions arrive through onTimestamp, registered with
 * HandlerFactory. Reaching the first length switches to the second section, and reaching the
 * second length finishes. Every timestamp rearms an 18-second timeout. If it fires, TimeoutHandler
 * clears firstPass and calls start again, which runs AssetPlaybackTask instead. Both tasks share
 * the stream, lengths and checksums through package-private fields.
 */
package com.solvifen.swiss.sdk.device;

import android.os.Handler;

import com.solvifen.swiss.api.listener.ParameterSetter;
import com.solvifen.swiss.settings.ResultCode;
import com.solvifen.swiss.sdk.network.TaskScheduler;
import com.solvifen.swiss.sdk.util.Checks;
import com.solvifen.swiss.sdk.dispatch.HandlerFactory;
import com.solvifen.swiss.sdk.module.parser.TimestampListener;

import java.io.InputStream;

/********************************************************************
 * description：Asset播放流文件
 ********************************************************************/
public class AssetPlayer implements TimestampListener {
    ConnectionListener connectionListener;
    DefaultDevice module;
    String assetName;
    ParameterSetter playListener;
    /**
     * Section lengths are read from the asset header by whichever task opens the stream.
     */
    long secondSectionLength, firstSectionLength;
    /**
     * Unsigned byte sums of each section, sent with notifyModule(2, ...) when that section ends.
     */
    int secondChecksum = 0, firstChecksum = 0;
    InputStream assetStream = null;
    /**
     * Stays true until the first timeout and decides which task start() runs.
     */
    boolean firstPass = true;
    private long lastActivityTime = 0;
    private final int timeoutMillis = 0;

    {
        // Handler() binds to the Looper of the constructing thread, so an AssetPlayer must be
        // created on a thread that has one.
        timeoutHandler = new TimeoutHandler(this);
    }

    /**
     * Static, so it is shared by every instance and by both tasks. 1 means the first section and 2
     * the second; the constructor and completion set it to 0.
     */
    public static int playState;

    Handler timeoutHandler;

    public AssetPlayer(DefaultDevice module, String addrAssets, ParameterSetter writeListener) {
        this.module = module;
        assetName = addrAssets;
        playListener = writeListener;
        // Constructing any player resets the shared static state.
        playState = 0;
    }

    private Runnable secondPassTask = new AssetPlaybackTask(this);
    private Runnable firstPassTask = new AssetStreamTask(this);


    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void onTimestamp(long position) {
        // Each callback cancels the pending timeout and rearms it 18 seconds out, so the timeout
        // fires only after 18 s without a callback.
        timeoutHandler.removeMessages(0);
        lastActivityTime = System.currentTimeMillis();
        timeoutHandler.sendEmptyMessageDelayed(0, 18000L);

        // At the end of the first section the state becomes 2 and AssetStreamTask runs again. In
        // state 2 it waits, announces the second length and streams the rest of the open asset.
        if (playState == 1 && position == firstSectionLength) {
            module.notifyModule(2, firstChecksum);
            playState = 2;
            TaskScheduler.getInstance().execute(firstPassTask);
        } else {
            // Position counts within the current section, so it is compared with
            // secondSectionLength alone. On completion the state returns to 0 and the timeout is
            // cancelled, so no further progress is reported.
            if (playState == 2 && position == secondSectionLength) {
                module.notifyModule(2, secondChecksum);
                playState = 0;
                playListener.onResult(ResultCode.SUCCESS);
                timeoutHandler.removeMessages(0);
                if (connectionListener != null) {
                    connectionListener.onConnectionChanged(false);
                }
            }
            // Progress is scaled to the whole asset. Example: with lengths 1000 and 500, position
            // 200 in state 2 reports 1200 of 1500.
            if (playListener != null) {
                if (playState == 1) {
                    playListener.onProgress(position,
                            secondSectionLength + firstSectionLength);
                } else if (playState == 2) {
                    playListener.onProgress(
                            firstSectionLength + position, secondSectionLength
                                    + firstSectionLength);
                }
            }
        }
    }

    public void start() {
        // Nothing happens unless both the device and the result listener are set.
        if (Checks.bothNonNull(module, playListener)) {
            playState = 1;

            if (connectionListener != null) {
                connectionListener.onConnectionChanged(true);
            }
            // The first pass registers for timestamps. A later start passes null instead and runs
            // AssetPlaybackTask, which sequences both sections itself.
            if (firstPass) {
                HandlerFactory.getInstance().setTimestampListener(this);
                TaskScheduler.getInstance().execute(firstPassTask);
            } else {
                HandlerFactory.getInstance().setTimestampListener((TimestampListener) null);
                TaskScheduler.getInstance().execute(secondPassTask);
            }
        }
    }
}
