package com.calvodex.apminsight.framework.datamgmt;

import java.util.EnumMap;

/** How long each kind of data is kept, in milliseconds. */
public class DataManagementPolicy {

    private final EnumMap<DataType, Long> retention = new EnumMap<DataType, Long>(DataType.class);

    public void setRetentionFor(DataType type, long millis) {
        retention.put(type, millis);
    }

    /** Kept forever (Long.MAX_VALUE) when no retention is set. */
    public long getRetentionFor(DataType type) {
        Long r = retention.get(type);
        return r == null ? Long.MAX_VALUE : r;
    }
}
