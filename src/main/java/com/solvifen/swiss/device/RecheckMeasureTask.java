package com.solvifen.swiss.device;

/**
 * Runnable that starts another check measurement after one that missed the latency by 50 ms
 * or more.
 */
class RecheckMeasureTask implements Runnable {
    final DeviceSession session;

    RecheckMeasureTask(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.calibrator.tester.startMeasure();
    }
}
