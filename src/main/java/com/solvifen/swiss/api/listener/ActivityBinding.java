package com.solvifen.swiss.api.listener;

/**
 * Result of the latency measurement started by DeviceFacade.measureLatency; -1 when it could not run.
 */
public interface ActivityBinding {
    void onLatencyMeasured(long latencyMs);
}
