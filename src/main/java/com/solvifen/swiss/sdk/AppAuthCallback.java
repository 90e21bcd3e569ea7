/*
 * Adapts a ResultCallback to an AuthListener, reporting success as true and failure as false, with
 * the code and message passed through unchanged.
 */
package com.solvifen.swiss.sdk;

import com.solvifen.swiss.api.listener.AuthListener;

final class AppAuthCallback implements ResultCallback {

    final AuthListener listener;

    AppAuthCallback(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String code, String msg) {
        listener.onAuthResult(true, code, msg);
    }

    @Override
    public void onFailure(String code, String msg) {
        listener.onAuthResult(false, code, msg);
    }
}
