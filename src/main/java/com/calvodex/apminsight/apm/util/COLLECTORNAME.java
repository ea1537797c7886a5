package com.calvodex.apminsight.apm.util;

/** The collectors that can host APM insight. */
public enum COLLECTORNAME {
    APM
}
