package com.adventnet.appmanager.cam;

import java.util.*;
import java.sql.*;
import java.io.*;
import com.adventnet.snmp.beans.SnmpTarget;

/** SNMP helpers for the custom application monitors (CAM). */
public class CAMSNMPUtil
{
    public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties a)
    {
        return null;
    }

}
