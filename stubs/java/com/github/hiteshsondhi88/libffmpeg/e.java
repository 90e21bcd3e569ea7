// Stand-in for FFmpeg for Android's execute response handler (obfuscated `e`): FFmpeg reports a
// run through it on the main looper, onStart, then o (success) or q (failure), then onFinish.
package com.github.hiteshsondhi88.libffmpeg;

public abstract class e {

    public void onStart() {
    }

    /** The run succeeded; message is ffmpeg's output. */
    public abstract void o(String message);

    /** The run failed or ffmpeg could not be started; message is ffmpeg's output or the error. */
    public abstract void q(String message);

    public void onFinish() {
    }
}
