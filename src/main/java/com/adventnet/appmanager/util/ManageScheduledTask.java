package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Manages scheduled tasks. */
public class ManageScheduledTask
{
    public static void synchAllTasktoManagedServer(String a, String b)
    {
        
    }

}
