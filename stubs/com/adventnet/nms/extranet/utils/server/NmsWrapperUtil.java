// Stand-in for the framework's server helpers: whether this is a distributed probe (server
// parameter DISTRIBUTED), the wait for the server's modules, and severities of alerts.
package com.adventnet.nms.extranet.utils.server;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class NmsWrapperUtil
{
    /** Set by the process starter once every server process is initialized. */
    public static volatile boolean modulesStarted = false;

    public static boolean isDistributed()
    {
        return "true".equalsIgnoreCase(NmsUtil.getParameter("DISTRIBUTED"));
    }

    public static void waitTillWebNMSModulesAreStarted()
    {
        while (!modulesStarted)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    public static SeverityInfo getSeverityInfo()
    {
        return SeverityInfo.getInstance();
    }

    /** The severity of the entity's alert; clear when it has none. */
    public static int getSeverityForEntity(String entity)
    {
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select SEVERITY from Alert where ENTITY=?");
            try
            {
                ps.setString(1, entity);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    return rs.getInt(1);
                }
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return SeverityInfo.getInstance().getClear();
    }
}
