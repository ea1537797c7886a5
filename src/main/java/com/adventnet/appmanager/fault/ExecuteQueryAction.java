package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Action that runs an SQL query on a database monitor. */
public class ExecuteQueryAction
{
    public static Connection getDbConnection(int a, Object b)
    {
        return null;
    }

}
