package com.solvifen.swiss.device;

/**
 * Runnable that starts the next latency measurement of the given session when run.
 */
class ReleaseTaskB implements Runnable {
    final DeviceSession session;

    ReleaseTaskB(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.calibrator.tester.startMeasure();
    }
}
