package com.calvodex.apminsight.server;

public interface APMInsightConstants {
}
