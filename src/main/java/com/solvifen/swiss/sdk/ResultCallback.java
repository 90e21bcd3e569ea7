/*
 * Receives a request's outcome, with a code and message either way.
 */
package com.solvifen.swiss.sdk;

public interface ResultCallback {

    void onSuccess(String code, String msg);

    void onFailure(String code, String msg);
}
