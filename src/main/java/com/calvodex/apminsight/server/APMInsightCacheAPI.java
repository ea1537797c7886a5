package com.calvodex.apminsight.server;

public class APMInsightCacheAPI {
}
