package com.calvodex.apminsight.framework.datamgmt;

/** Kinds of stored data: raw metrics partitioned by time, and meta data (trace info). */
public enum DataType {
    RAW("raw"),
    META("meta");

    private final String suffix;

    DataType(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
