package com.calvodex.apminsight.apm.db;

public class APMInsightAMDBAdapter {
}
