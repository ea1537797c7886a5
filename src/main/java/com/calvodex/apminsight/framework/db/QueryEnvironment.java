package com.calvodex.apminsight.framework.db;

/** Where the APM insight queries run: the adapters per kind of data and the database type. */
public interface QueryEnvironment {

    enum DBType {
        MYSQL,
        PGSQL,
        MSSQL
    }

    Adapter getDefaultAdapter();

    Adapter getDefaultTxnAdapter();

    Adapter getConfigDataDBAdapter();

    Adapter getConfigDataDBTxnAdapter();

    Adapter getRawDataDBAdapter();

    Adapter getRawDataDBTxnAdapter();

    DBType getDBType();
}
