/*
 * Keeps the database settings given at construction and builds one connection pool from them on
 * first use; every statement method goes through that pool, so the first call of any of them
 * creates it. A caller gets an id for an SQL text, fetches the statement by that id, runs it, and
 * hands the wrapper back to the pool when done.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The relational store of the framework (NmsUtil.relapi): the database settings and one
 * connection pool, whose prepared statements are handed out by id.
 */
public class RelationalAPI
{
    public String driverName;
    public String url;
    public String userName;
    public String password;
    private ConnectionPool pool;

    public RelationalAPI(String driverName, String url, String userName, String password)
    {
        this.driverName = driverName;
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Synchronized so that two threads calling at once can't each build a pool; every later call
     * returns the same pool. The pool takes the url first and the driver name last, unlike this
     * constructor.
     */
    public synchronized ConnectionPool getConnectionPool()
    {
        if (pool == null)
        {
            pool = new ConnectionPool(url, userName, password, driverName);
        }
        return pool;
    }

    public int getPreparedStatementID(String sql)
    {
        return getConnectionPool().getPreparedStatementID(sql);
    }

    public PreparedStatementWrapper fetchPreparedStatement(int id)
    {
        return getConnectionPool().fetchPreparedStatement(id);
    }

    public void returnPreparedStatement(PreparedStatementWrapper psw)
    {
        getConnectionPool().returnPreparedStatement(psw);
    }

    public ResultSet query(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        return getConnectionPool().executeQuery(ps);
    }
}
