package com.calvodex.apminsight.apm.util;

public enum COLLECTORNAME {
    ;
}
