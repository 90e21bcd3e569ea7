/*
 * Plays one audio source at a time for bound clients and reports its state through broadcasts. A
 * client binds, receives a PlayerBinder, and calls loadInfo to build a MediaPlayer and prepare it
 * asynchronously. It then calls play, pause, resume, seekTo or stop; the binder forwards each call
 * to the service's private methods or fields. A Handler turns internal events into broadcasts of
 * position, duration, title and end of playback, and the position report reposts itself every 800
 * ms. The player, currentInfo and playing fields and the static playState are shared by all these
 * paths. Stop or an error clears player so that another source can load.
 */
package com.torbelio.library.audio.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torbelio.library.bean.AudioInfoBean;

import java.io.IOException;

public class MediaPlayerService
        extends Service
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Null until loadInfo prepares a source, and null again after stop or an error; the control
     * and report methods check it for null before use.
     */
    private MediaPlayer player;
    /**
     * Created in onCreate, returned to each client by onBind, and cleared in onDestroy.
     */
    private Binder binder;
    private AudioInfoBean currentInfo = null;
    /**
     * Set true by play and resume, and false by pause, stop and release. The binder's isPlaying
     * returns this flag rather than asking the MediaPlayer, and sendProgress broadcasts only while
     * it is true.
     */
    private boolean playing = false;

    /**
     * Handler message codes; each selects one branch of handleMessage below.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_UPDATE_INFO = 2;
    private static final int MSG_UPDATE_DURATION = 3;
    private static final int MSG_STOP_PLAYBACK = 4;

    /**
     * Each broadcast that carries data uses its action string as its extra key, so a receiver
     * reads getIntExtra(ACTION_UPDATE_PROGRESS, ...); the stop broadcast carries no extra.
     */
    public static final String ACTION_UPDATE_PROGRESS =
            "com.solvifen.audio.UPDATE_PROGRESS";
    public static final String ACTION_UPDATE_DURATION =
            "com.solvifen.audio.UPDATE_DURATION";
    public static final String ACTION_UPDATE_CURRENT_MUSIC =
            "com.solvifen.audio.UPDATE_CURRENT_MUSIC";
    public static final String ACTION_STOP_CURRENT_PLAYBACK =
            "com.solvifen.audio.ACTION_STOP_CURRENT_PLAYBACK";

    public enum PlaybackState {
        START, PAUSE, RESUME, STOP
    }

    /**
     * Static, so it is shared by every instance and readable without binding. It holds START after
     * stop, PAUSE while playing and RESUME after a pause.
     */
    public static PlaybackState playState = PlaybackState.START;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PlayerBinder();
    }

    /**
     * Releases the failed player and returns true, which under the MediaPlayer contract marks the
     * error as handled, so the completion listener is not called for it. prepareSource also calls
     * this directly when setup throws.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer(mp);
        // a released player must not be used again
        if (mp == player) {
            player = null;
        }
        return true;
    }

    /**
     * Stops the player first if it is playing, then releases it. Exceptions are printed and
     * swallowed, so a failure leaves playing unchanged, and the caller must null the field itself.
     */
    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
                playing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only posts MSG_STOP_PLAYBACK. The player is not released, so stop is still needed before
     * loadInfo can load a different source.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_STOP_PLAYBACK);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives bound clients direct access to this service's controls and holds no state of its own.
     */
    public class PlayerBinder extends Binder {
        public void loadInfo(AudioInfoBean info) {
            MediaPlayerService.this.loadInfo(info);
        }

        public void play() {
            MediaPlayerService.this.play();
        }

        public void pause() {
            MediaPlayerService.this.pause();
        }

        public void stop() {
            MediaPlayerService.this.stop();
        }

        public void resume() {
            MediaPlayerService.this.resume();
        }

        public boolean isPlaying() {
            return playing;
        }

        /**
         * Position in milliseconds, as MediaPlayer.seekTo takes it; the call is ignored while no
         * player exists.
         */
        public void seekTo(int progress) {
            MediaPlayerService.this.seekProgress(progress);
        }

        /**
         * Sends the title and duration broadcasts at once on the caller's thread, rather than
         * through the handler.
         */
        public void refreshInfo() {
            MediaPlayerService.this.sendCurrentMusic();
            MediaPlayerService.this.sendDuration();
        }

    }

    private void loadInfo(AudioInfoBean info) {
        // A null info is ignored and leaves the current info and player as they were.
        if (info != null) {
            currentInfo = info;
            prepareSource(info.getUrl());
        }
    }

    private void prepareSource(String filePath) {
        // A source is loaded only when no player exists. While one exists, loadInfo still replaces
        // currentInfo but not what is played. A source that fails to set up releases its player.
        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync returns at once; later the PreparedListener posts the first
                // progress and info messages once the source is ready.
                player.prepareAsync();
                player.setLooping(false);
                player.setOnPreparedListener(new PreparedListener());
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Here player is the new instance, so onError releases it and sets the field back
                // to null, and the next loadInfo can try again.
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (SecurityException e) {
                e.printStackTrace();
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IOException e) {
                e.printStackTrace();
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void play() {
        startPlayback();
    }

    /**
     * Acts only if the player is really playing, so a second pause does nothing.
     */
    private void pause() {
        if (player != null && player.isPlaying()) {
            playing = false;
            playState = PlaybackState.RESUME;
            player.pause();
        }
    }

    /**
     * Acts whenever a player exists and is not playing, which covers a finished track as well as a
     * paused one.
     */
    private void resume() {
        if (player != null && !player.isPlaying()) {
            playing = true;
            playState = PlaybackState.PAUSE;
            player.start();
        }
    }

    /**
     * A stopped player cannot start again unprepared, so it is released; the next loadInfo builds
     * a new one.
     */
    private synchronized void stop() {
        // Flag and state are reset before the player is touched, so they change even if releasing
        // fails.
        playing = false;
        playState = PlaybackState.START;
        stopPlayer();
        releasePlayer(player);
        player = null;
    }

    private void seekProgress(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * Stops only a player that is playing. stop calls this while already holding the same lock,
     * which Java's reentrant monitors allow.
     */
    protected synchronized void stopPlayer() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessage(MSG_UPDATE_INFO);
            }
        }

    }

    /**
     * Starts the prepared player and immediately posts a progress and an info message, so clients
     * see the new state without waiting for the next tick.
     */
    private void startPlayback() {
        if (player != null) {
            player.start();
            playing = true;
            playState = PlaybackState.PAUSE;
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessage(MSG_UPDATE_INFO);
        }
    }

    private void sendProgress() {
        // Position in milliseconds from getCurrentPosition. It is skipped while paused, but the
        // reschedule below still runs, so reports resume together with playback.
        if (player != null && playing) {
            int progress = player.getCurrentPosition();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESS);
            intent.putExtra(ACTION_UPDATE_PROGRESS, progress);
            sendBroadcast(intent);
        }
        // reschedules itself to keep reporting the position
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 800);
    }

    private void sendDuration() {
        if (player != null) {
            int duration = player.getDuration();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DURATION);
            intent.putExtra(ACTION_UPDATE_DURATION, duration);
            sendBroadcast(intent);
        }
    }

    private void sendCurrentMusic() {
        // Sends only the title of the loaded info, and nothing if no info was loaded.
        if (currentInfo != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
            intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, currentInfo.getTitle());
            sendBroadcast(intent);
        }
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP_CURRENT_PLAYBACK);
        sendBroadcast(intent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service;
     * every broadcast triggered by a message goes out on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    sendProgress();
                    break;
                case MSG_UPDATE_INFO:
                    sendCurrentMusic();
                    sendDuration();
                    break;
                case MSG_UPDATE_DURATION:
                    sendDuration();
                    break;
                case MSG_STOP_PLAYBACK:
                    sendStopBroadcast();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, removes pending progress messages so the 800 ms loop
        // ends, then drops the binder.
        stopAndRelease();
        clearHandler();
        clearBinder();
    }

    private void clearBinder() {
        if (binder != null) {
            binder = null;
        }
    }

    private void stopAndRelease() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void clearHandler() {
        if (handler != null) {
            // Removing pending MSG_UPDATE_PROGRESS ends the self-posting loop in sendProgress;
            // messages with other codes are left queued.
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler = null;
        }
    }

}
