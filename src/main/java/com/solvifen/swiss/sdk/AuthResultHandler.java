/*
 * Stores the server authentication result in SDKHelper's static fields and sets authState to 2,
 * after which SDKHelper.authenticate only returns the stored result.
 */
package com.solvifen.swiss.sdk;

import android.util.Log;

import com.solvifen.swiss.api.listener.AuthListener;

final class AuthResultHandler implements AuthListener {

    @Override
    public void onAuthResult(boolean success, String code, String msg) {
        SDKHelper.authenticated = success;
        SDKHelper.authState = 2;
        Log.e("aaa", "authenticate: " + SDKHelper.authenticated);

    }
}
