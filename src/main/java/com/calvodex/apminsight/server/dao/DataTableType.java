package com.calvodex.apminsight.server.dao;

public enum DataTableType {
    ;
}
