package com.solvifen.swiss.api.listener;

/**
 * Result of a licence or serial-number check.
 */
public interface AuthListener {
    void onAuthResult(boolean success, String code, String msg);
}
