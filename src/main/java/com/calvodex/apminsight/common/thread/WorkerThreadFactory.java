/*
 * Makes daemon threads, which don't keep the JVM from exiting, named by the prefix and a counter
 * shared by this factory.
 */
package com.calvodex.apminsight.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon threads named <prefix>-<n>. */
public class WorkerThreadFactory implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public WorkerThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    public Thread newThread(Runnable r) {
        // The counter starts at zero, so the first thread is named apminsight-scheduler-1.
        Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
