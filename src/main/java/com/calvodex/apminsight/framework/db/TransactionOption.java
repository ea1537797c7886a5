package com.calvodex.apminsight.framework.db;

/** Whether an adapter's statements run without a transaction or in the thread's transaction. */
public enum TransactionOption {
    NO_TXN,
    EXISTING_TXN,
    EXISTING_OR_CREATE_TXN
}
