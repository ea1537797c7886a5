/*
 * Contract the host product implements for APM insight: trace storage, partition scheduling and
 * naming, user and instance key mapping, retention, PDF export and agent downloads. InsightUtilApi
 * holds one instance and forwards the partition scheduling, retention and parent-child calls to
 * it.
 */
package com.calvodex.apminsight.server.util;

import java.io.InputStream;

import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

/** What the product provides to APM insight: trace storage, partitions, users, retention, exports. */
public interface InsightUtil {

    void insertParentChildMapper(Long parentId, Long childId);

    /**
     * Stores one trace as JSON text, keyed by instance, start time and trace-info key.
     */
    void writeTraceDataIntoFile(long instanceId, long startTimeInMillis, long traceInfoKey, String traceAsJSON) throws Exception;

    void schedulePartitionTablesSwapperTask();

    void scheduleUserPartitionTablesSwapperTask();

    Partitioner getPartitioner(PartitionParams pParams);

    String getUserApiKey(String userName);

    Long getInstanceIdFromMappedKey(String instanceIdKey);

    String getMappedKeyForInstanceId(Long instanceId);

    /**
     * Returns the raw-data retention as an int.
     */
    int getRawDataRetentionPeriod();

    Long getActualUserId();

    String getAPMInsightHome();

    String convertHtmlToPDF(String content, String filename) throws Exception;

    InputStream getNewAgentInputStream(long agentIdLong, String agentType);
}
