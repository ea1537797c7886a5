package com.adventnet.appmanager.reporting;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Report helpers. */
public class ReportUtilities
{
    public static Object format(long a)
    {
        return null;
    }

}
