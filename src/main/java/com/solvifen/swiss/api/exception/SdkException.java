package com.solvifen.swiss.api.exception;

/**
 * Unchecked error of the SDK's setup, carrying one of its codes (10000 not initialised, 10001 no
 * credentials, 10002 no Bluetooth adapter).
 */
public class SdkException extends RuntimeException {

    private final int code;

    public SdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
