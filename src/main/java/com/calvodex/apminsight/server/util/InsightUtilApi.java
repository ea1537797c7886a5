package com.calvodex.apminsight.server.util;

public class InsightUtilApi {
}
