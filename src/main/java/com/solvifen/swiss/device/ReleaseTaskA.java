package com.solvifen.swiss.device;

/**
 * Runnable that starts the next latency measurement of the given session when run.
 */
class ReleaseTaskA implements Runnable {
    final DeviceSession session;

    ReleaseTaskA(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.calibrator.tester.startMeasure();
    }
}
