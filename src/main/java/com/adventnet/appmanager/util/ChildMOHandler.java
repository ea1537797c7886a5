package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Knows the child monitor types of the parent monitors. */
public class ChildMOHandler
{
    public static void initialize()
    {
        
    }

    public static boolean isHandlerInitialized()
    {
        return false;
    }

}
