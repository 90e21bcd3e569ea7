package com.solvifen.swiss.device;

/**
 * Runnable that resets the codec of the given session's pipeline when run.
 */
class ReleaseTaskA implements Runnable {
    final DeviceSession session;

    ReleaseTaskA(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.pipeline.codec.reset();
    }
}
