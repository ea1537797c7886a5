package com.calvodex.apminsight.common.response;

public enum ResponseCode {
    ;
}
