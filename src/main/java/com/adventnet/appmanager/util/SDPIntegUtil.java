package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import HTTPClient.HTTPResponse;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/** Helpers of the help desk integration: XML answers and texts, and its default close action. */
public class SDPIntegUtil
{
    /** The root element of the XML answer, or null when it is not XML. */
    public static Element getHttpResponseXML(HTTPResponse response)
    {
        try
        {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(response.getData())).getDocumentElement();
        }
        catch (Exception e)
        {
            AMLog.debug("SDPIntegUtil.getHttpResponseXML : " + e.getMessage());
            return null;
        }
    }

    /** The text with XML's special characters escaped. */
    public static String replaceXMLSpecialChars(String s)
    {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Adds the ticket action that closes a request when its alarm clears (AM_ACTIONPROFILE TYPE 19), once. */
    public static void createDefaultCloseAction()
    {
        try
        {
            java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt("select ID from AM_ACTIONPROFILE where TYPE=19");
            boolean exists;
            try { exists = rs.next(); } finally { AMConnectionPool.closeStatement(rs); }
            if (exists) return;
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (?,?,19)");
            try
            {
                ps.setInt(1, com.adventnet.appmanager.db.DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE"));
                ps.setString(2, FormatUtil.getString("am.webclient.sdp.closeticket.action.name"));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("SDPIntegUtil.createDefaultCloseAction : " + e.getMessage());
        }
    }
}
