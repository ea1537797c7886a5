package com.adventnet.appmanager.dbcache;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Holds the configuration of the configurable (conf) monitor types read from their XML files. */
public class ConfMonitorConfiguration
{
    public Object getChildType(String a)
    {
        return null;
    }

    public static ArrayList getInstance()
    {
        return null;
    }

    public Object getTypeDescription(String a)
    {
        return null;
    }

    public String parentMonitorTypes;
}
