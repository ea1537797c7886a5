// Stand-in for the framework's holder of a pooled prepared statement, lent out by
// ConnectionPool.fetchPreparedStatement and given back with returnPreparedStatement.
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

public class PreparedStatementWrapper
{
    private final int id;
    private final PreparedStatement statement;

    PreparedStatementWrapper(int id, PreparedStatement statement)
    {
        this.id = id;
        this.statement = statement;
    }

    public PreparedStatement getPreparedStatement()
    {
        return statement;
    }

    int getID()
    {
        return id;
    }
}
