/*
 * Immutable description of one partitioned table: its DataTableType, its DataType and the
 * partition length in milliseconds. DefaultPartitionHandler builds one per table with a one-day
 * length, and DefaultPartitioner reads the table type and data type to build the partition names.
 */
package com.calvodex.apminsight.framework.partition;

import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.server.dao.DataTableType;

/** Which table is partitioned, and the length of one partition in milliseconds. */
public class PartitionParams {

    private final DataTableType tableType;
    private final DataType dataType;
    private final long periodMillis;

    public PartitionParams(DataTableType tableType, DataType dataType, long periodMillis) {
        this.tableType = tableType;
        this.dataType = dataType;
        this.periodMillis = periodMillis;
    }

    public DataTableType getTableType() {
        return tableType;
    }

    public DataType getDataType() {
        return dataType;
    }

}
