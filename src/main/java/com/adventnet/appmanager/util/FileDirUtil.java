package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** File and directory helpers. */
public class FileDirUtil
{
    public static void deleteRecursive(File a)
    {
        
    }

    public boolean findMODDiff(String a, String b, int c)
    {
        return false;
    }

    public String replaceDateFormatPattern(String a)
    {
        return null;
    }

}
