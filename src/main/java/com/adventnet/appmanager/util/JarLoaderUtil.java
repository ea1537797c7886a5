package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;
import com.adventnet.adaptors.clients.JarLoader;

/** Loads jars. */
public class JarLoaderUtil
{
    public static JarLoader getJarLoader(String a)
    {
        return null;
    }

}
