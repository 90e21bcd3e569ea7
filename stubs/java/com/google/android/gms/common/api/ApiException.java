// Stand-in for Play services' ApiException (com.google.android.gms.common.api.ApiException): a failed
// call with its status message (cW()).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final String statusMessage;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusMessage = statusMessage;
    }

    public String cW() {
        return statusMessage;
    }
}
