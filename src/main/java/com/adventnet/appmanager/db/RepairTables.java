package com.adventnet.appmanager.db;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Checks and repairs the product's database tables. */
public class RepairTables
{
    public static void RepairTable(String a, boolean b)
    {
        
    }

    public static void checkAndRepairTables()
    {
        
    }

    public static Vector getCorruptedTables()
    {
        return null;
    }

}
