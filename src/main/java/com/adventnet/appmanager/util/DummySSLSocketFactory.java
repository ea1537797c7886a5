package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** SSL socket factory that accepts every server certificate (used for mail over SSL). */
public class DummySSLSocketFactory
{
    public static Object getDefault()
    {
        return null;
    }

}
