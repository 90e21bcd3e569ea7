/*
 * Runs background tasks on a shared executor, with an optional delay, and keeps each task that
 * carries an id or serial in a static list so it can be cancelled by id or run one at a time per
 * serial. enqueue starts a task at once unless a started task with the same serial is still
 * listed; in that case the task waits in the list with no future. When a task's run ends, finish
 * removes it and re-enqueues the earliest waiting task with the same serial. The list and these
 * changes are guarded by the class lock, which enqueue, cancelById and finish all take.
 */
package com.torbelio.voice.mobile.audio;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责启动任务和结束任务的任务池
 * 通过 enqueue 将后台任务加入任务池，通过 cancelById 中断后台任务
 */
public final class BackgroundExecutor {

    @SuppressWarnings("unused") private static final String TAG = "BackgroundExecutor";

    /**
     * 支持定时任务执行的线程池，核心线程数为可用处理器个数的两倍
     */
    public static final Executor threadPool =
            Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Executor that schedule hands every task to. Its starting value, threadPool, is a scheduled
     * pool, so delayed tasks work and each call returns a Future that cancelById can cancel.
     */
    private static Executor executor = threadPool;

    /**
     * 已加入任务池、带有id或serial的任务
     */
    private static final List<BackgroundTask> tasks = new ArrayList<>();

    /**
     * Holds, on each worker thread, the serial of the task it is running; run sets it and finish
     * resets it for tasks with an id or serial.
     */
    private static final ThreadLocal<String> currentSerial = new ThreadLocal<>();

    private BackgroundExecutor() {
    }

    /**
     * Invoked to schedule a task (specifying a zero delay is acceptable)
     */
    private static Future<?> schedule(Runnable runnable, long delay) {
        Future<?> future = null;
        // A positive delay needs a ScheduledExecutorService, otherwise IllegalArgumentException is
        // thrown; a delay of zero or less is submitted at once. The result is null only when the
        // executor is not an ExecutorService, which leaves the task with no handle for cancelById.
        if (delay > 0) {
            if (!(executor instanceof ScheduledExecutorService)) {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
            ScheduledExecutorService executorService = ((ScheduledExecutorService)executor);
            future = executorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        } else {
            if (executor instanceof ExecutorService) {
                ExecutorService executorService = ((ExecutorService)executor);
                future = executorService.submit(runnable);
            } else {
                executor.execute(runnable);
            }
        }
        return future;
    }

    /**
     * Enqueue a task for background execution
     * 入列一个后台任务（将一个后台任务 加入任务池）
     */
    public static synchronized void enqueue(BackgroundTask task) {

        // A task cannot be executed while another one of the same serial is already running
        Future<?> future = null;
        // A task with no serial always starts; one with a serial starts only when no started task
        // with that serial is still listed, otherwise it stays unstarted with a null future until
        // the running task's finish picks it up.
        if (task.serial == null || !hasRunningSerial(task.serial)) {
            task.started = true;
            future = schedule(task, task.delay);
        }

        // Only tasks with an id or serial are tracked. The executed check skips a task whose run
        // has already begun; that worker's finish blocks on the class lock held here, so it cannot
        // remove the task before it is added.
        if ((task.id != null || task.serial != null) && !task.executed.get()) {
            task.future = future;
            tasks.add(task);
        }
    }

    private static boolean hasRunningSerial(String serial) {
        // Only started tasks count, so unstarted tasks of the same serial that are waiting do not
        // block one another.
        for (BackgroundTask task : tasks) {
            if (task.started && serial.equals(task.serial)) {
                return true;
            }
        }
        return false;
    }

    private static BackgroundTask removeTaskBySerial(String serial) {
        // Returns the earliest listed task with this serial, so waiting tasks run in the order
        // they were enqueued; finish calls this after removing itself, so the finished task is not
        // matched.
        int len = tasks.size();
        for (int i = 0; i < len; i++) {
            if (serial.equals(tasks.get(i).serial)) {
                return tasks.remove(i);
            }
        }
        return null;
    }

    /**
     * Cancel the previously enqueued tasks with the given id
     * 根据后台任务的id取消 任务池中的后台任务
     */
    public static synchronized void cancelById(String id, boolean mayInterruptIfRunning) {
        // Walks backwards so removing index i leaves the lower, unvisited indexes in place. A task
        // with a future is cancelled and, if its run has not begun, finished here, which also
        // starts the next task of its serial; a waiting task with no future is dropped from the
        // list.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            BackgroundTask task = tasks.get(i);
            if (id.equals(task.id)) {
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                    // getAndSet makes this path and run exclusive: whichever flips executed first
                    // calls finish, so finish runs once per task.
                    if (!task.executed.getAndSet(true)) task.finish();
                } else {
                    if (!task.started) {
                        tasks.remove(i);
                    } else {
                        Log.w("BackgroundExecutor", "A task with id " + task.id + " cannot be cancelled (the executor set does not support it)");
                    }
                }
            }
        }
    }

    /**
     * Implements a task that can be delayed or serially executed
     */
    public static abstract class BackgroundTask implements Runnable {

        private String id;
        private long delay;
        private long scheduledTime;
        private String serial;
        private AtomicBoolean executed = new AtomicBoolean();
        private Future<?> future;
        private boolean started;

        public abstract void execute();

        /**
         * Empty strings for id or serial are stored as null and mean none. A delay of zero or less
         * leaves delay and scheduledTime at 0, so the task runs immediately.
         */
        public BackgroundTask(String id, long delay, String serial) {
            if (!"".equals(id)) this.id = id;
            if (delay > 0) {
                this.delay = delay;
                this.scheduledTime = System.currentTimeMillis() + delay;
            }
            if (!"".equals(serial)) this.serial = serial;
        }

        @Override
        public void run() {
            // executed stops a second run and a run after cancelById has already finished the
            // task.
            if (!executed.getAndSet(true)) {
                try {
                    currentSerial.set(serial);
                    execute();
                } finally {
                    // In finally so the next task of the serial still starts when execute throws.
                    finish();
                }
            }
        }

        private void finish() {
            if (id != null || serial != null) {
                // Update queues
                currentSerial.set(null);
                // The class lock keeps this in step with enqueue and cancelById; the nested
                // enqueue call re-enters the same lock on this thread.
                synchronized (BackgroundExecutor.class) {
                    tasks.remove(this);
                    if (serial != null) {
                        BackgroundTask nextTask = removeTaskBySerial(serial);
                        if (nextTask != null) {
                            // A delayed follower keeps its original due time: with scheduledTime
                            // 1000 ms after its construction and the previous task finishing at
                            // 600 ms, it is enqueued with 400 ms; once that time has passed, with
                            // 0. Tasks built without a delay stay at 0.
                            if (nextTask.delay != 0) {
                                // Adapt "execution time"
                                nextTask.delay = Math.max(0, nextTask.scheduledTime - System.currentTimeMillis());
                            }
                            enqueue(nextTask);
                        }
                    }
                }
            }
        }
    }
}
