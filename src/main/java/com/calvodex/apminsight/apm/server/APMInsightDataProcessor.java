/*
 * Runs metric processing, trace processing and data insertion jobs asynchronously by handing each
 * job to one of two static thread pools. Processing and trace jobs share the processor pool, and
 * both insert jobs share the inserter pool, so a backlog of inserts does not hold up processing.
 * Each method returns as soon as the job is queued.
 */
package com.calvodex.apminsight.apm.server;

import com.calvodex.apminsight.common.thread.WorkerThreadFactory;
import com.calvodex.apminsight.server.dataprocessor.DataProcessor;
import com.calvodex.apminsight.server.dataprocessor.JvmMetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MetricDataInserter;
import com.calvodex.apminsight.server.dataprocessor.MetricDataProcessor;
import com.calvodex.apminsight.server.dataprocessor.TransactionTraceProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APMInsightDataProcessor implements DataProcessor{
	
	/**
	 * Shared by every instance: ten threads that run both metric and trace processing jobs, with
	 * extra jobs waiting in the pool's queue.
	 */
	private static ExecutorService dataProcessorService = Executors.newFixedThreadPool(10,new WorkerThreadFactory("dataprocessor"));
	/**
	 * Ten threads for metric and JVM insert jobs, kept apart from the processing pool.
	 */
	private static ExecutorService dataInserterService = Executors.newFixedThreadPool(10,new WorkerThreadFactory("datainserter"));
	
	public void insertData(MetricDataInserter dataInserter){
		dataInserterService.execute(dataInserter);		
	}
	
	public void processData(MetricDataProcessor metricDataProcessor) {
		dataProcessorService.execute(metricDataProcessor);
	}

	public void processTrace(TransactionTraceProcessor traceProcessor) {
		dataProcessorService.execute(traceProcessor);
	}

	public void insertJvmData(JvmMetricDataInserter jvmDataInserter) {
		dataInserterService.execute(jvmDataInserter);			
	}
}
