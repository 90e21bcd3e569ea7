package com.solvifen.swiss.device;

/**
 * Runnable that starts a check measurement, 3 s after four samples gave the latency.
 */
class CheckMeasureTask implements Runnable {
    final DeviceSession session;

    CheckMeasureTask(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.calibrator.tester.startMeasure();
    }
}
