package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Parses HTML content. */
public class ParseHtml
{
    public Hashtable getHiddenValueFromResponse(String a)
    {
        return null;
    }

}
