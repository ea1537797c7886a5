package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Loads and removes the data collection components. */
public class DataCollectionComponent
{
    public static void loadComponent()
    {
        
    }

    public static void removeComponent(String a)
    {
        
    }

}
