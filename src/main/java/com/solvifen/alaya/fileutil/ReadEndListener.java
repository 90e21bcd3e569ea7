/*
 * Callback set on AacPlayer's decoder to signal the input is fully read.
 */
package com.solvifen.alaya.fileutil;

public interface ReadEndListener {

    void onReadEnd();
}
