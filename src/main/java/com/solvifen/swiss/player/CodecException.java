/*
 * Throwable carrying a message and the AudioCodec it concerns.
 */
package com.solvifen.swiss.player;

class CodecException extends Throwable {

    final AudioCodec codec;

    CodecException(AudioCodec codec, String message) {
        super(message);
        this.codec = codec;
    }
}
