package com.calvodex.apminsight.server;

/** Constants of the APM insight data. */
public interface DataConstants extends APMInsightConstants {
}
