package com.calvodex.apminsight.server.dataprocessor;

/** Inserts one batch of an agent's JVM metrics. */
public interface JvmMetricDataInserter extends Runnable {
}
