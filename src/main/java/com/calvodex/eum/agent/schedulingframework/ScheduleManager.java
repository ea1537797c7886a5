package com.calvodex.eum.agent.schedulingframework;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs SchedulerInterface tasks on a fixed pool, each with a fixed delay between runs, until the task is completed. */
public class ScheduleManager {

    private final ScheduledExecutorService pool;

    public ScheduleManager(int threads) {
        pool = Executors.newScheduledThreadPool(threads);
    }

    /** First run after delay ms, then every interval ms. */
    public void scheduleTask(final SchedulerInterface task, int delay, long interval) {
        final ScheduledFuture[] future = new ScheduledFuture[1];
        future[0] = pool.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                if (task.isCompleted()) {
                    task.shutDown();
                    if (future[0] != null) {
                        future[0].cancel(false);
                    }
                    return;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // a failed run must not end the schedule; the next run goes ahead
                }
            }
        }, delay, interval, TimeUnit.MILLISECONDS);
    }
}
