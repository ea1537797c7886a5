package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Start-up helpers. */
public class AppManagerStartUpUtil
{
    public static String getInstance()
    {
        return null;
    }

}
