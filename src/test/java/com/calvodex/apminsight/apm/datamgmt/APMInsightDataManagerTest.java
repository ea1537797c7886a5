/*
 * Checks that dropTraces returns without an exception when the trace home folder does not exist
 * yet; the first assertion makes sure of that precondition, and the raw-data retention is seven
 * days, 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
 */
package com.calvodex.apminsight.apm.datamgmt;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.server.APMInsightConstants;

class APMInsightDataManagerTest {

    @Test
    void dropTracesWithNoTraceFolderYet() {
        assertFalse(new File(APMInsightConstants.TRACE_HOME).exists());
        DataManagementPolicy policy = new DataManagementPolicy();
        policy.setRetentionFor(DataType.RAW, 7 * 24 * 60 * 60 * 1000L);
        new APMInsightDataManager(policy).dropTraces();
    }
}
