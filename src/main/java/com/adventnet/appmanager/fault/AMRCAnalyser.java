package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Root-cause analyser: computes a resource's health and availability from its child attributes and events. */
public class AMRCAnalyser
{
    public void applyRCA(int a, int b, long c)
    {
        
    }

    public Object applyRCA(int a, int b, long c, String d, int e)
    {
        return null;
    }

    public void applyRCA(int a, int b, long c, boolean d, boolean e, int f)
    {
        
    }

}
