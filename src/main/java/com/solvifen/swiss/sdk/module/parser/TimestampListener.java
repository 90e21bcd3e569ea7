/*
 * Callback that receives a single long timestamp value.
 */
package com.solvifen.swiss.sdk.module.parser;

/**
 * 时间戳监听
 */

public interface TimestampListener {

    void onTimestamp(final long timestamp);
}
