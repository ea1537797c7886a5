package com.calvodex.apminsight.common.thread;

public class WorkerThreadFactory {
}
