package com.adventnet.appmanager.jmx;

import java.util.*;
import java.sql.*;
import java.io.*;

/** JMX helpers for JDK 1.5 (java.lang.management) monitors. */
public class JDK15Util
{
    public static void getAllChildsinTree(StringBuilder a, String b)
    {
        
    }

}
