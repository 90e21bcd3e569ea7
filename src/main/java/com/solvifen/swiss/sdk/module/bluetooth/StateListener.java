/*
 * Receives true once the socket opens, false on failure or close.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

/**
 * 状态改变监听
 */

public interface StateListener {

	void onStateChanged(boolean connected);
}
