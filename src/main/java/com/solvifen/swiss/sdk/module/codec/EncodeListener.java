/*
 * Receives whether encodeFile finished or hit an I/O error.
 */
package com.solvifen.swiss.sdk.module.codec;

public interface EncodeListener {

	void onSuccess();

	void onError();
}
