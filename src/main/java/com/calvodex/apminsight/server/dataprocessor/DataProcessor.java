package com.calvodex.apminsight.server.dataprocessor;

/** Runs the work on the data an agent sends: metric inserts, metric processing, traces, JVM metrics. */
public interface DataProcessor {

    void insertData(MetricDataInserter dataInserter);

    void processData(MetricDataProcessor metricDataProcessor);

    void processTrace(TransactionTraceProcessor traceProcessor);

    void insertJvmData(JvmMetricDataInserter jvmDataInserter);
}
