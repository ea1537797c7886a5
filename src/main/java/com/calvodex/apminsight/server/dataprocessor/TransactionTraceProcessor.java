package com.calvodex.apminsight.server.dataprocessor;

/** Processes one transaction trace of an agent. */
public interface TransactionTraceProcessor extends Runnable {
}
