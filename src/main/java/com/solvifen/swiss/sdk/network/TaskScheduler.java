/*
 * Process-wide scheduler backed by one three-thread pool, created eagerly with the class. execute
 * runs a task as soon as a thread is free, and schedule runs it after a delay.
 */
package com.solvifen.swiss.sdk.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 任务调度 */
public class TaskScheduler {
  private static TaskScheduler instance = new TaskScheduler();
  private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
  private ScheduledExecutorService excutor = Executors.newScheduledThreadPool(3);

  private TaskScheduler() {}

  public static TaskScheduler getInstance() {
    return instance;
  }

  /**
   * The delay is in milliseconds, so 500 waits half a second.
   */
  public void schedule(Runnable task, long delay) {
    if (excutor != null) {
      excutor.schedule(task, delay, timeUnit);
    }
  }

  public void execute(Runnable task) {
    if (excutor != null) {
      excutor.execute(task);
    }
  }
}
