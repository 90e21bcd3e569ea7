package com.solvifen.alaya.audio.coder.param;

/**
 * Sizes the native encoder fills in when it opens: the PCM bytes of one input block and the
 * largest AAC frame one block can give.
 */
public class AacCoderParam {
    /**
     * Both are byte counts. They stay 0 until the native encoder has opened and filled them in.
     */
    public int maxInputByteLen;
    public int maxOutputByteLen;
}
