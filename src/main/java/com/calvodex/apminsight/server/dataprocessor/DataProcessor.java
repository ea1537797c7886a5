package com.calvodex.apminsight.server.dataprocessor;

public interface DataProcessor {
}
