/*
 * Runnable that passes a codec's current output format to that codec's listener through
 * onFormatChanged.
 */
package com.solvifen.swiss.player;

class FormatNotifier implements Runnable {

    final AudioCodec codec;

    FormatNotifier(AudioCodec codec) {
        this.codec = codec;
    }

    @Override
    public void run() {
        codec.listener.onFormatChanged(codec, codec.mediaCodec.getOutputFormat());
    }
}
