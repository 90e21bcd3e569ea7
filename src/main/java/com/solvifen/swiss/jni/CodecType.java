/*
 * Lists the three codec kinds that createBuffer uses to pick frame parameters.
 */
package com.solvifen.swiss.jni;

public enum CodecType {
    SBC,
    OPUS,
    QCELT;
}
