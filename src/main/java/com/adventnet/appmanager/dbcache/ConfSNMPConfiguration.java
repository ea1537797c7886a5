package com.adventnet.appmanager.dbcache;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Holds the SNMP settings of the configurable monitor types. */
public class ConfSNMPConfiguration
{
    public static HashMap getInstance()
    {
        return null;
    }

}
