package com.calvodex.apminsight.server.dataprocessor;

/** Inserts one batch of an agent's metric data. */
public interface MetricDataInserter extends Runnable {
}
