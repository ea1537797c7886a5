package com.adventnet.appmanager.jmx;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Helpers of the JDK 1.5 (JMX) monitors: the monitor tree under a group, the template of the
 * test e-mail action, and the thread dump action. A thread dump needs the monitored JVM's JMX
 * connection, which is not kept here: that action is logged and reported as not run (stand-in).
 */
public class JDK15Util
{
    /** Appends ",childid" for every resource below the parent (AM_PARENTCHILDMAPPER), depth first. */
    public static void getAllChildsinTree(StringBuilder ids, String parentId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?");
            java.util.List<String> children = new java.util.ArrayList<String>();
            try
            {
                ps.setInt(1, Integer.parseInt(parentId.trim()));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) children.add(rs.getString(1));
                rs.close();
            }
            finally
            {
                ps.close();
            }
            for (String child : children)
            {
                if (ids.indexOf("," + child + ",") != -1 || ids.toString().endsWith("," + child)) continue;
                ids.append(",").append(child);
                getAllChildsinTree(ids, child);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("JDK15Util.getAllChildsinTree : " + e.getMessage());
        }
    }

    /** The HTML of the test mail of an e-mail action. */
    public static String getTestEmailActionTemplate()
    {
        return "<html><body><p>~message~</p></body></html>";
    }

    public void triggerThreadDump(Hashtable info)
    {
        AMLog.info("Thread dump action not run: no JMX connection to the monitored JVM (" + info + ")");
        info.put("STATUS", "false");
    }
}
