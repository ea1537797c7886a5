package com.calvodex.apminsight.server.dataprocessor;

/** Processes one batch of an agent's metric data. */
public interface MetricDataProcessor extends Runnable {
}
