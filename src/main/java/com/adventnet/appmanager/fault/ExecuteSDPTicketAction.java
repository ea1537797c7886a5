package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Action that raises a help desk ticket for an alarm. */
public class ExecuteSDPTicketAction
{
    public static Object logTicketUsingRestApi(int a, Hashtable b, int c, Hashtable d)
    {
        return null;
    }

    public static void setLastClearedTime(String a, long b)
    {
        
    }

}
