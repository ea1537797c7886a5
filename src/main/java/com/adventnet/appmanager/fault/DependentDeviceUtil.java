package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Helpers for the dependent-device settings of monitors. */
public class DependentDeviceUtil
{
    public static HashMap<String,String> getInstance()
    {
        return null;
    }

}
