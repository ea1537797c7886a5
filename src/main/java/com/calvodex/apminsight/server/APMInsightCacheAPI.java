package com.calvodex.apminsight.server;

import com.calvodex.apminsight.apm.InsightCacheForAPM;

/** Holds the cache the product registers for APM insight. */
public class APMInsightCacheAPI {

    private static InsightCacheForAPM cache = null;

    public static void init(InsightCacheForAPM insightCache) {
        cache = insightCache;
    }
}
