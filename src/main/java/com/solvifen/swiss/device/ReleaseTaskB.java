package com.solvifen.swiss.device;

/**
 * Runnable that resets the codec of the given session's pipeline when run.
 */
class ReleaseTaskB implements Runnable {
    final DeviceSession session;

    ReleaseTaskB(DeviceSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.pipeline.codec.reset();
    }
}
