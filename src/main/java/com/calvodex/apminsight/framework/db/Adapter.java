package com.calvodex.apminsight.framework.db;

public class Adapter {
}
