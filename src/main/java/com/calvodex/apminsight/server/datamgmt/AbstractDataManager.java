package com.calvodex.apminsight.server.datamgmt;

import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

/** Drops the data that is older than the policy's retention: stored traces and data tables. */
public abstract class AbstractDataManager implements APMInsightConstants {

    private final DataManagementPolicy policy;

    protected AbstractDataManager(DataManagementPolicy policy) {
        this.policy = policy;
    }

    public DataManagementPolicy getDataManagementPolicy() {
        return policy;
    }

    public abstract void dropTraces();

    public abstract void dropDataTables();

    /** One cleanup run. */
    public void purge() {
        dropTraces();
        dropDataTables();
    }

    /** Deletes the stored trace info older than the RAW retention (named statement delete.old.traceinfo). */
    protected void dropTracesInfoFromDB() {
        try {
            long cutoff = System.currentTimeMillis() - policy.getRetentionFor(DataType.RAW);
            SQLQueryAPI.executeUpdate("delete.old.traceinfo", new Object[]{cutoff}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops the given partition tables. */
    protected void dropData(String[] tables) {
        for (String table : tables) {
            try {
                SQLQueryAPI.executeUpdate("DROP TABLE " + table, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
