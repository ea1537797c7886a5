package com.calvodex.apminsight.server.db;

public class APMInsightDBUtil {
}
