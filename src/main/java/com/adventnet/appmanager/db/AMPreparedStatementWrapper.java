package com.adventnet.appmanager.db;

import java.util.*;
import java.sql.*;
import java.io.*;

/** A prepared statement with the SQL it was made from, as handed out by AMPreparedStatementHandler. */
public class AMPreparedStatementWrapper
{
    public PreparedStatement getPreparedStatement()
    {
        return null;
    }

    public String getSQL()
    {
        return null;
    }

    public void setPreparedStatement(PreparedStatement a)
    {
        
    }

}
