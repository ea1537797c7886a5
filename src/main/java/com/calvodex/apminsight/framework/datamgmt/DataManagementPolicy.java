package com.calvodex.apminsight.framework.datamgmt;

public class DataManagementPolicy {
}
