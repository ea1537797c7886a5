package com.adventnet.appmanager.db;

import java.sql.PreparedStatement;

/** A cached prepared statement with its id and the SQL it was made from, so it can be prepared again. */
public class AMPreparedStatementWrapper
{
    private final int id;
    private final String sql;
    private PreparedStatement ps;

    public AMPreparedStatementWrapper(int id, String sql, PreparedStatement ps)
    {
        this.id = id;
        this.sql = sql;
        this.ps = ps;
    }

    public PreparedStatement getPreparedStatement() { return ps; }
    public void setPreparedStatement(PreparedStatement ps) { this.ps = ps; }
    public String getSQL() { return sql; }
}
