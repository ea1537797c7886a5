package com.calvodex.apminsight.server.util;

public interface InsightUtil {
}
