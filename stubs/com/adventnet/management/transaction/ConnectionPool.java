// Stand-in for the framework's JDBC connection pool: up to the given number of connections to
// the product's database, handed out in turn, reopened when closed, prepared statements kept by
// id, and a keep-alive thread that reports a lost database to the ConnectionBreakHandler.
package com.adventnet.management.transaction;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;

public class ConnectionPool
{
    private final String url;
    private final String userName;
    private final String password;
    private final boolean transactional;
    private int maxConnections;
    private final ConnectionBreakHandler handler;
    private final ArrayList connections = new ArrayList();
    private int next = 0;
    private final ArrayList statementSql = new ArrayList();
    private final Hashtable freeStatements = new Hashtable();
    private Thread maintainer;
    private static ConnectionPool instance;

    public ConnectionPool(String url, String userName, String password, String driverName)
    {
        this(url, userName, password, driverName, false, 0, 10, null);
    }

    public ConnectionPool(String url, String userName, String password, String driverName, boolean transactional,
                          int initialConnections, int maxConnections, ConnectionBreakHandler handler)
    {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.transactional = transactional;
        this.maxConnections = maxConnections < 1 ? 1 : maxConnections;
        this.handler = handler;
        try
        {
            if (driverName != null)
            {
                Class.forName(driverName);
            }
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("ConnectionPool: JDBC driver " + driverName + " not found");
        }
        createConnection(0, initialConnections);
    }

    /** The server's main pool: the relational store's, else one opened from conf/database_params.conf. */
    public static synchronized ConnectionPool getInstance() throws Exception
    {
        if (NmsUtil.relapi != null)
        {
            return NmsUtil.relapi.getConnectionPool();
        }
        if (instance == null)
        {
            DBParamsParser params = DBParamsParser.getInstance(new File(NmsUtil.AIM_ROOT + "conf" + File.separator + "database_params.conf"));
            instance = new ConnectionPool(params.getURL(), params.getUserName(), params.getPassword(),
                                          params.getDriverName(), false, 1, 10, null);
        }
        return instance;
    }

    /** Closes every connection and statement and opens a first new connection; throws if the database is unreachable. */
    public synchronized void refreshConnectionPool() throws SQLException
    {
        for (int i = 0; i < connections.size(); i++)
        {
            try
            {
                ((Connection) connections.get(i)).close();
            }
            catch (SQLException e)
            {
            }
        }
        connections.clear();
        freeStatements.clear();
        next = 0;
        connections.add(open());
    }

    /** Opens connections until the pool holds as many as the second number. */
    public synchronized void createConnection(int from, int to)
    {
        maxConnections = Math.max(maxConnections, to);
        while (connections.size() < to)
        {
            try
            {
                connections.add(open());
            }
            catch (SQLException e)
            {
                System.err.println("ConnectionPool: cannot connect to " + url + ": " + e.getMessage());
                return;
            }
        }
    }

    private Connection open() throws SQLException
    {
        Connection c = DriverManager.getConnection(url, userName, password);
        c.setAutoCommit(!transactional);
        return c;
    }

    /** The next connection in turn; a closed one is reopened, and new ones are opened up to the maximum. Null when the database cannot be reached. */
    public synchronized Connection getConnection()
    {
        try
        {
            if (connections.size() < maxConnections)
            {
                Connection c = open();
                connections.add(c);
                return c;
            }
            next = (next + 1) % connections.size();
            Connection c = (Connection) connections.get(next);
            if (c.isClosed())
            {
                c = open();
                connections.set(next, c);
            }
            return c;
        }
        catch (SQLException e)
        {
            System.err.println("ConnectionPool: cannot connect to " + url + ": " + e.getMessage());
            return null;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return getConnection().getMetaData();
    }

    public PreparedStatement getPreparedStatement(String sql) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return getConnection().prepareStatement(sql);
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return ps.executeQuery();
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    public int[] executeBatch(PreparedStatement ps) throws NmsStorageException, UserTransactionException
    {
        try
        {
            return ps.executeBatch();
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /** Runs the SQL on a new statement and returns it, so its result set or update count can be read. */
    public Statement query(String sql, boolean scrollable) throws NmsStorageException, UserTransactionException
    {
        try
        {
            Statement st = scrollable
                ? getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                : getConnection().createStatement();
            st.execute(sql);
            return st;
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /** Registers the SQL and gives the id under which its statements are fetched. */
    public synchronized int getPreparedStatementID(String sql)
    {
        int id = statementSql.indexOf(sql);
        if (id == -1)
        {
            statementSql.add(sql);
            id = statementSql.size() - 1;
        }
        return id;
    }

    /** Lends a prepared statement of the registered SQL; null when it cannot be prepared. */
    public PreparedStatementWrapper fetchPreparedStatement(int id)
    {
        synchronized (this)
        {
            Stack free = (Stack) freeStatements.get(Integer.valueOf(id));
            while (free != null && !free.isEmpty())
            {
                PreparedStatementWrapper psw = (PreparedStatementWrapper) free.pop();
                try
                {
                    if (!psw.getPreparedStatement().isClosed())
                    {
                        return psw;
                    }
                }
                catch (SQLException e)
                {
                }
            }
        }
        try
        {
            return new PreparedStatementWrapper(id, getConnection().prepareStatement((String) statementSql.get(id)));
        }
        catch (Exception e)
        {
            System.err.println("ConnectionPool: cannot prepare statement " + id + ": " + e.getMessage());
            return null;
        }
    }

    public synchronized void returnPreparedStatement(PreparedStatementWrapper psw)
    {
        if (psw == null)
        {
            return;
        }
        try
        {
            psw.getPreparedStatement().clearParameters();
        }
        catch (SQLException e)
        {
            return;
        }
        Integer key = Integer.valueOf(psw.getID());
        Stack free = (Stack) freeStatements.get(key);
        if (free == null)
        {
            free = new Stack();
            freeStatements.put(key, free);
        }
        free.push(psw);
    }

    /** Runs the query on every pooled connection each minute; a failure is handed to the ConnectionBreakHandler. */
    public synchronized void startConnectionMaintainer(final String query)
    {
        if (maintainer != null)
        {
            return;
        }
        maintainer = new Thread("ConnectionMaintainer")
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(60000L);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    Object[] all;
                    synchronized (ConnectionPool.this)
                    {
                        all = connections.toArray();
                    }
                    for (int i = 0; i < all.length; i++)
                    {
                        try
                        {
                            Statement st = ((Connection) all[i]).createStatement();
                            try
                            {
                                st.executeQuery(query).close();
                            }
                            finally
                            {
                                st.close();
                            }
                        }
                        catch (SQLException e)
                        {
                            if (handler != null)
                            {
                                handler.handleConnectionFail();
                            }
                            break;
                        }
                    }
                }
            }
        };
        maintainer.setDaemon(true);
        maintainer.start();
    }
}
