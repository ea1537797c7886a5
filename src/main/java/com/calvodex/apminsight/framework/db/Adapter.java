package com.calvodex.apminsight.framework.db;

import java.sql.Connection;

/**
 * Gives the connection the APM insight queries run on. With a transaction option other than
 * NO_TXN the thread keeps one connection (its transaction state) for all its statements.
 */
public abstract class Adapter {

    private static final TransactionHandler handler = new TransactionHandler();
    private TransactionOption txnOpt = TransactionOption.NO_TXN;

    public abstract Connection getConnection() throws Exception;

    public void txnOpt(TransactionOption option) {
        this.txnOpt = option;
    }

    public TransactionHandler getTransactionHandler() {
        return handler;
    }

    /** The transactions of the threads. */
    public static class TransactionHandler {

        private final ThreadLocal<TxnState> states = new ThreadLocal<TxnState>();

        /** The thread's transaction, started on first use. */
        public TxnState getTxnState() {
            TxnState state = states.get();
            if (state == null) {
                state = new TxnState();
                states.set(state);
            }
            return state;
        }
    }

    /** The connection of one thread's transaction. */
    public static class TxnState {

        private Connection connection;

        public Connection getConnection() throws Exception {
            if (connection == null || connection.isClosed()) {
                connection = com.adventnet.appmanager.db.AMConnectionPool.getConnection();
            }
            return connection;
        }
    }
}
