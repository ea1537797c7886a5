// Stand-in for the framework's result-set wrapper: walks the rows of a JDBC result set and reads
// columns as text, closing the result set after the last row.
package com.adventnet.db.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetWrapper
{
    private final ResultSet rs;

    public ResultSetWrapper(ResultSet rs)
    {
        this.rs = rs;
    }

    public boolean next() throws SQLException
    {
        boolean more = rs.next();
        if (!more)
        {
            rs.close();
        }
        return more;
    }

    public String getString(int column) throws SQLException
    {
        return rs.getString(column);
    }
}
