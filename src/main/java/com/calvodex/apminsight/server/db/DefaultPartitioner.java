/*
 * Names day partitions as the data table name, for example the WT table of the given DataType,
 * followed by an underscore and the yyyyMMdd date of the given moment.
 */
package com.calvodex.apminsight.server.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

/** Day partitions: <table>_<yyyyMMdd> of the day the moment falls in. */
public class DefaultPartitioner implements Partitioner {

    private final PartitionParams params;

    public DefaultPartitioner(PartitionParams params) {
        this.params = params;
    }

    public String getPartitionTable(long timeMillis) {
        // A fresh SimpleDateFormat is built on each call, and it formats in the JVM's default time
        // zone.
        return params.getTableType().getTableName(params.getDataType()) + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date(timeMillis));
    }
}
