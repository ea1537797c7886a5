package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** External connector helpers. */
public class ExtConnectorUtil
{
    public static boolean getConnectorPropertyAsBoolean(String a)
    {
        return false;
    }

}
