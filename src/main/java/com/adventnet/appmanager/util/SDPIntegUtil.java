package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;
import HTTPClient.HTTPResponse;
import org.w3c.dom.Element;

/** Help desk integration helpers. */
public class SDPIntegUtil
{
    public static void createDefaultCloseAction()
    {
        
    }

    public static Element getHttpResponseXML(HTTPResponse a)
    {
        return null;
    }

    public static String replaceXMLSpecialChars(String a)
    {
        return null;
    }

}
