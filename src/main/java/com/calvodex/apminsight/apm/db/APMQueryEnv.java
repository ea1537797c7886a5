/*
 * Supplies the database adapters used through SQLQueryAPI. Every getter returns a new
 * APMInsightAMDBAdapter, and config and raw data share the default kind. The transaction variants
 * bind to the connection of the current transaction. The database type is read from DBQueryUtil on
 * each call.
 */
package com.calvodex.apminsight.apm.db;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.TransactionOption;

import java.sql.Connection;

public class APMQueryEnv implements QueryEnvironment{

        /**
         * Connection monitoring requests are accepted and do nothing.
         */
        public void addConnectionForMonitoring(Long connId, Long maxTime) {}

        public void removeConnectionFromMonitoring(Long connId) {}

        @Override
        public com.calvodex.apminsight.framework.db.Adapter getDefaultAdapter() {
            return new APMInsightAMDBAdapter();
        }

        public com.calvodex.apminsight.framework.db.Adapter getDefaultTxnAdapter() {
                // Adapter that works on the connection of the current transaction
                APMInsightAMDBAdapter txnAdapter = new APMInsightAMDBAdapter() {
                    public Connection getConnection() throws Exception {
                        return getTransactionHandler().getTxnState().getConnection();
                    }
                };
                // EXISTING_OR_CREATE_TXN joins a running transaction or starts one.
                txnAdapter.txnOpt(TransactionOption.EXISTING_OR_CREATE_TXN);
                return txnAdapter;
        }

        public com.calvodex.apminsight.framework.db.Adapter getConfigDataDBAdapter() {
            return getDefaultAdapter();
        }

        public com.calvodex.apminsight.framework.db.Adapter getConfigDataDBTxnAdapter() {
            return getDefaultTxnAdapter();
        }

        @Override
        public com.calvodex.apminsight.framework.db.Adapter getRawDataDBAdapter() {
            return getDefaultAdapter();
        }

        public com.calvodex.apminsight.framework.db.Adapter getRawDataDBTxnAdapter() {
            return getDefaultTxnAdapter();
        }

        @Override
        public DBType getDBType() {

            // PostgreSQL is checked first, then SQL Server; any other database is reported as
            // MYSQL.
            return (DBQueryUtil.isPgsql()? DBType.PGSQL : (DBQueryUtil.isMssql() ? DBType.MSSQL : DBType.MYSQL));
        }        
}
