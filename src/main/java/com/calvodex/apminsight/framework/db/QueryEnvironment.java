package com.calvodex.apminsight.framework.db;

public interface QueryEnvironment {
}
