package com.calvodex.apminsight.framework.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.calvodex.apminsight.common.thread.WorkerThreadFactory;

/** The shared scheduler of the APM insight background tasks (partition swapping, data cleanup). */
public class ExecutorsUtil {

    private static ScheduledExecutorService scheduler = null;

    public static synchronized ScheduledExecutorService getSingleThreadScheduledExecutor() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new WorkerThreadFactory("apminsight-scheduler"));
        }
        return scheduler;
    }
}
