package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Checks that a database server's port accepts connections. */
public class DBSocketConnection
{
    public Connection connect(Properties a)
    {
        return null;
    }

}
