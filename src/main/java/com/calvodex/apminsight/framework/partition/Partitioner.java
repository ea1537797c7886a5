package com.calvodex.apminsight.framework.partition;

/** Names the partition table that holds the data of a moment. */
public interface Partitioner {

    String getPartitionTable(long timeMillis);
}
