package com.calvodex.apminsight.framework.db;

public enum TransactionOption {
    ;
}
