/*
 * Runnable that calls execute() on the given Player each time it runs.
 */
package com.solvifen.swiss.player;

class ActionRunnable implements Runnable {

    final Player target;

    ActionRunnable(Player target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.execute();
    }
}
