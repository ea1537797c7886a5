package com.calvodex.apminsight.server.dataprocessor;

public class JvmMetricDataInserter {
}
