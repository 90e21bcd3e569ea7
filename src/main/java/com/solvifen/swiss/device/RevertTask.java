/*
 * Dismisses the tester's wait dialog, if one was created, as the step finish() posts last.
 */
package com.solvifen.swiss.device;

class RevertTask implements Runnable {
    final LatencyTester tester;

    RevertTask(LatencyTester tester) {
        this.tester = tester;
    }

    @Override
    public void run() {
        if (tester.waitDialog != null) {
            tester.waitDialog.dismiss();
        }
    }
}
