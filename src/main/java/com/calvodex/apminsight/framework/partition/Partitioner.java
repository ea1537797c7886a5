package com.calvodex.apminsight.framework.partition;

public interface Partitioner {
}
