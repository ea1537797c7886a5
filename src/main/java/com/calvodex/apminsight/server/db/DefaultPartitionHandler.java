/*
 * Builds the scheduled tasks that create partitions ahead of time: one for the raw tables of five
 * DataTableTypes, one for the trace-info META table. Each run reads the names of existing
 * partitions once. Then, for each table type, a DefaultPartitioner names the partitions for today
 * and tomorrow, and each missing one is created from its base table and recorded.
 */
package com.calvodex.apminsight.server.db;

import java.util.List;

import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.server.dao.DataTableType;

/**
 * Keeps the day partitions ready: for today and tomorrow, creates each missing partition table
 * from its base table (named statement create.partition, {0} new table, {1} base table) and
 * records it (add.partition with table name, start and end time).
 */
public class DefaultPartitionHandler {

    /**
     * 86,400,000 milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static Runnable getRawDataTablesSwapperTask() {
        return task(new DataTableType[]{DataTableType.WT, DataTableType.INS_DB, DataTableType.INS_APDEX, DataTableType.DBO, DataTableType.COMP}, DataType.RAW);
    }

    public static Runnable getCommonDataTablesSwapperTask() {
        return task(new DataTableType[]{DataTableType.TRACE_INFO}, DataType.META);
    }

    private static Runnable task(final DataTableType[] types, final DataType dataType) {
        return new Runnable() {
            public void run() {
                try {
                    List existing = SQLQueryAPI.getAsList(SQLQueryAPI.getSQLString("get.all.partitions"), 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    // Integer division floors to midnight UTC; for example 90,000,000 ms becomes
                    // 86,400,000.
                    long today = System.currentTimeMillis() / DAY * DAY;
                    for (DataTableType type : types) {
                        DefaultPartitioner p = new DefaultPartitioner(new PartitionParams(type, dataType, DAY));
                        // The loop body runs exactly twice: start at today, then at today plus
                        // DAY.
                        for (long start = today; start <= today + DAY; start += DAY) {
                            String table = p.getPartitionTable(start);
                            // contains compares with equals, so the first column of
                            // get.all.partitions must yield names that are equal to these strings.
                            if (!existing.contains(table)) {
                                SQLQueryAPI.executeUpdate(SQLQueryAPI.getSQLString("create.partition", new Object[]{table, type.getTableName(dataType)}),
                                        SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                                // The record is written only after the create succeeded; the
                                // stored end time is start plus one day.
                                SQLQueryAPI.executeUpdate("add.partition", new Object[]{table, start, start + DAY}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the whole run, so the remaining days and types wait for
                    // the next run.
                    e.printStackTrace();
                }
            }
        };
    }
}
