package com.solvifen.swiss.device;

/**
 * Runnable that starts the next latency measurement while fewer than four samples are kept.
 */
class NextSampleTask implements Runnable {
    final DeviceSession session;

    NextSampleTask(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.calibrator.tester.startMeasure();
    }
}
