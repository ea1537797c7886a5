package com.calvodex.apminsight.framework.partition;

public class PartitionParams {
}
