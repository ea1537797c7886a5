/* Base of the data access objects: the server's connection pool, whose prepared statements the DAOs borrow, and
 * the update helper they share. */
package com.adventnet.appmanager.server.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.adventnet.appmanager.db.AMConnectionPool;

public class BaseDao {
    protected AMConnectionPool cp = AMConnectionPool.getInstance();

    /** Runs the update and returns the number of rows it changed. */
    protected int databaseUpdate(PreparedStatement stmt) throws SQLException {
        return stmt.executeUpdate();
    }
}
