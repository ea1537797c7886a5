package com.calvodex.apminsight.server.datamgmt;

public class AbstractDataManager {
}
