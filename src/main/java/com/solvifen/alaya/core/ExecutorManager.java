/*
 * Holds one eagerly created, process-wide scheduled pool of three threads and passes tasks to it
 * to run at once or after a delay in milliseconds. Nothing in this class shuts the pool down, so
 * its threads live for the whole process.
 */
package com.solvifen.alaya.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    private static ExecutorManager INSTANCE = new ExecutorManager();
    private ScheduledExecutorService scheduler;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    private ExecutorManager() {
        scheduler = Executors.newScheduledThreadPool(3);
    }
    public static ExecutorManager getInstance() {
        return INSTANCE;
    }
    public void execute(Runnable runnable) {
        if (null != scheduler) {
            scheduler.execute(runnable);
        }
    }
    public void schedule(Runnable runnable, long delay) {
        if (null != scheduler) {
            // The delay is read in milliseconds, through timeUnit.
            scheduler.schedule(runnable, delay, timeUnit);
        }
    }
}
