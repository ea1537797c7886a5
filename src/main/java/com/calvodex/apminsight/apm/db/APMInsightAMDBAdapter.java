package com.calvodex.apminsight.apm.db;

import java.sql.Connection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.framework.db.Adapter;

/** Runs APM insight queries on the server's own database connection pool. */
public class APMInsightAMDBAdapter extends Adapter {

    public Connection getConnection() throws Exception {
        return AMConnectionPool.getConnection();
    }
}
