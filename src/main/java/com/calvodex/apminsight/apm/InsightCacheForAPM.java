package com.calvodex.apminsight.apm;

public class InsightCacheForAPM {
}
