package com.torbelio.library.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Process-wide wrapper around a single MediaPlayer. The framework callbacks below forward to the
 * registered listeners only while enabled is true, except that completionCallback is always
 * called.
 */
public class MediaPlayerManager {
    private int audioSessionId;

    private MediaPlayer.OnErrorListener errorCallback;
    private MediaPlayer.OnCompletionListener completionCallback;

    private InfoListener infoListener;
    private ErrorListener errorListener;
    private BufferingUpdateListener bufferingUpdateListener;
    private CompletionListener completionListener;
    private VideoSizeListener videoSizeListener;
    private PreparedListener preparedListener;
    private MediaPlayer mediaPlayer;

    private int duration;

    private MediaPlayer.OnInfoListener infoCallback;

    // media player state
    private int bufferPercent;
    private boolean prepared;

    private boolean enabled;


    /**
     * <p>Register a callback to be invoked when the media source is ready
     * for playback.
     *
     */
    private MediaPlayer.OnPreparedListener preparedCallback;


    private MediaPlayerManager() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean state) {
        enabled = state;
    }


    private static MediaPlayerManager instance;

    /**
     * Lazily creates the one instance. It is synchronized so that concurrent first calls cannot
     * build two managers.
     */
    public synchronized static MediaPlayerManager getInstance()
    {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }

        return instance;
    }

    /**
     * Builds a player only when none exists. Otherwise the uri is ignored, and once that player is
     * prepared the stored prepared and buffering state is replayed to the current listeners.
     */
    public void open(Context context, Uri uri) {
        if (this.mediaPlayer == null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // No focus listener is passed, so later focus changes are not reported back here.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            try {
                this.mediaPlayer = new MediaPlayer();
                // A nonzero session id from an earlier player is carried over to the new one.
                // release and stopPlayback set it back to 0, so the next open takes the new
                // player's id.
                if (this.audioSessionId != 0) {
                    this.mediaPlayer.setAudioSessionId(this.audioSessionId);
                } else {
                    this.audioSessionId = this.mediaPlayer.getAudioSessionId();
                }

                // Per-source values start at 0. duration is filled in by preparedHandler.
                this.duration = 0;
                this.bufferPercent = 0;
                this.prepared = false;

                // Handlers are attached before the data source and prepareAsync, so no early
                // callback is missed.
                this.mediaPlayer.setOnPreparedListener(preparedHandler);
                this.mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedHandler);
                this.mediaPlayer.setOnCompletionListener(completionHandler);
                this.mediaPlayer.setOnErrorListener(errorHandler);
                this.mediaPlayer.setOnInfoListener(infoHandler);
                this.mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateHandler);

                this.mediaPlayer.setDataSource(context, uri);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setScreenOnWhilePlaying(false);
                this.mediaPlayer.prepareAsync();
            }
            catch (Exception ex) {
                // Setup failures go through errorHandler as MEDIA_ERROR_UNKNOWN. The failed player
                // is then released, so the next open builds a new one.
                errorHandler.onError(getInstance().getPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                release(false);
            }
        }
        else if (this.prepared) {
            resendCallbacks();
        }

    }

    /**
     * Replays onPrepared and the last buffer percent to the wrapper listeners. Unlike the
     * framework handlers, it does not check enabled.
     */
    public void resendCallbacks() {
        if (this.mediaPlayer != null) {
            if (this.preparedListener != null) {
                this.preparedListener.onPrepared(this.mediaPlayer);
            }

            if (this.bufferingUpdateListener != null) {
                this.bufferingUpdateListener.onBufferingUpdate(this.mediaPlayer, this.bufferPercent);
            }

        }
    }

    public int getBufferPercent() {
        return this.bufferPercent;
    }

    public void setBufferPercent(int currentBufferPercent) {
        this.bufferPercent = currentBufferPercent;
    }

    public MediaPlayer getPlayer() {
        return this.mediaPlayer != null ? this.mediaPlayer : null;
    }

    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns -1 with no player, and 0 from open until onPrepared has run.
     */
    public int getDuration() {
        return this.mediaPlayer != null ? this.duration : -1;
    }

    public void start() {
        // Skips start when the player is already playing.
        if (this.mediaPlayer != null && !this.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    public void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return this.mediaPlayer != null ? this.mediaPlayer.isPlaying() : false;
    }

    /**
     * reset runs before release. The session id is cleared so a later open does not reuse it.
     */
    public void release(boolean clearTargetState) {
        if (this.mediaPlayer != null) {
            this.duration = 0;
            this.bufferPercent = 0;
            this.audioSessionId = 0;
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    };

    /**
     * Same cleanup as release, but stop is called before release.
     */
    public void stopPlayback() {
        if (this.mediaPlayer != null) {
            this.duration = 0;
            this.bufferPercent = 0;
            this.audioSessionId = 0;
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * The interface definition of a callback to be invoked when the
     * buffering status changes for a MediaPlayer.
     */
    public interface BufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through progressive HTTP download.
         * The received buffering percentage indicates how much of the content has been buffered or played.
         * For example a buffering update of 80 percent when half the content has already been played
         * indicates that the next 30 percent of the content to play has been buffered.
         *
         * @param mp       the MediaPlayer the update pertains to
         * @param percent the percentage (0-100) of the content
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * Register a callback to be invoked to communicate some info and/or warning about the
     * media or its playback.
     */
    public interface InfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the MediaPlayer the info pertains to.
         * @param what  the type of info or warning.
         * <ul>
         * <li>{@link android.media.MediaPlayer#MEDIA_INFO_UNKNOWN}
         * <li>{@link android.media.MediaPlayer#MEDIA_INFO_VIDEO_TRACK_LAGGING}
         * <li>{@link android.media.MediaPlayer#MEDIA_INFO_BAD_INTERLEAVING}
         * <li>{@link android.media.MediaPlayer#MEDIA_INFO_NOT_SEEKABLE}
         * <li>{@link android.media.MediaPlayer#MEDIA_INFO_METADATA_UPDATE}
         * </ul>
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         */
        void onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup.
     */
    public interface ErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer the error pertains to
         */
        void onError(MediaPlayer mp);
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     */
    public interface CompletionListener {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(MediaPlayer mp);
    }

    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     */
    public interface VideoSizeListener {
        /**
         * Called to indicate the video size changed.
         *
         * @param mp        the MediaPlayer associated with this callback
         */
        void onVideoSizeChanged(MediaPlayer mp);
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     */
    public interface PreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MediaPlayer mp);
    }

    public void setBufferingUpdateListener(BufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setExternalCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionCallback = onCompletionListener;
    }

    public void setVideoSizeListener(VideoSizeListener sizeChangedListener) {
        this.videoSizeListener = sizeChangedListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }


    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateHandler = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // bufferPercent is stored only when enabled and a listener is set. Otherwise
            // getBufferPercent keeps its earlier value.
            if (enabled && bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
                bufferPercent = percent;
            }
        }
    };

    private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Stays false while disabled. It becomes true for buffering start or end, or when
            // infoCallback reports the event as handled.
            boolean retval = false;
            if (enabled) {
                if (infoListener != null)
                    infoListener.onInfo(mp, what, extra);

                // buffering start/end are reported as handled
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        retval = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        retval = true;
                        break;
                }

                if (infoCallback != null) {
                    if (infoCallback.onInfo(mp, what, extra))
                        retval = true;
                }
            }

            return retval;
        }
    };

    private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            if (enabled) {
                if (errorListener != null) {
                    errorListener.onError(mp);
                }
                if (errorCallback != null && mp != null) {
                    errorCallback.onError(mp, framework_err, impl_err);
                }
            }

            // Always returns true, so MediaPlayer treats the error as handled and does not also
            // invoke the completion listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The external completion callback runs even when disabled. The wrapper listener runs
            // only when enabled.
            if (completionCallback != null) {
                completionCallback.onCompletion(mp);
            }

            if (enabled && completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedHandler = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (enabled && videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(mp);
            }
        }
    };

    /**
     * Called when the media file is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     */
    MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Duration is recorded before the enabled check, so getDuration is correct after
            // preparation either way.
            duration = mp.getDuration();
            prepared = true;

            if (enabled) {
                if (preparedCallback != null)
                {
                    preparedCallback.onPrepared(mp);
                }

                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }

            }
        }
    };
}
