package com.calvodex.apminsight.server;

/** Keys of the APM insight caches. */
public interface APMInsightCacheKeys {
}
