/*
 * Subclasses the library's e class and overrides o and q with empty bodies, so the strings passed
 * to them are dropped.
 */
package com.torbelio.voice.mobile.audio;

import com.github.hiteshsondhi88.libffmpeg.e;

/**
 * 忽略消息的ffmpeg回调
 */
public class SilentFfmpegResponseHandler extends e {
    @Override
    public void o(String message) {

    }


    @Override
    public void q(String message) {

    }
}
