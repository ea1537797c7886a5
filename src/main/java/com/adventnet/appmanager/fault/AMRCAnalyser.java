package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.eventdb.Event;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

/**
 * Root cause analysis: the health or availability of a resource's attribute is the worst
 * severity among its own value and the attributes it depends on (AM_RCAMAPPER: parent
 * resource and attribute, child resource and attribute). Severities: 1 critical / down,
 * 4 warning, 5 clear / up; lower is worse. When the result differs from the attribute's last
 * event, an event with the new severity is added.
 */
public class AMRCAnalyser
{
    /** The attribute's severity from its children only; -1 when it has none. */
    public int applyRCA(int resourceId, int attributeId, long time)
    {
        return applyRCA(resourceId, attributeId, time, null, -1);
    }

    /** The worse of the given own severity (with its message) and the children's severities. */
    public int applyRCA(int resourceId, int attributeId, long time, String message, int ownSeverity)
    {
        return analyse(resourceId, attributeId, time, message, ownSeverity, false);
    }

    /** As applyRCA(int, int, long); with force an event is added even when the severity did not change. */
    public int applyRCA(int resourceId, int attributeId, long time, boolean force, boolean availability, int attributeType)
    {
        return analyse(resourceId, attributeId, time, null, -1, force);
    }

    static int worse(int a, int b)
    {
        if (a <= 0) return b;
        if (b <= 0) return a;
        return Math.min(a, b);
    }

    private int analyse(int resourceId, int attributeId, long time, String message, int ownSeverity, boolean force)
    {
        int severity = ownSeverity;
        String cause = null;
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID=? and PARENT_RESOURCEATTRIBUTEMAPPERID=?");
            try
            {
                ps.setInt(1, resourceId);
                ps.setInt(2, attributeId);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    String entity = rs.getString(1) + "_" + rs.getString(2);
                    HashMap<String, String> last = FaultUtil.getLatestEvent(entity);
                    if (last.get("SEVERITY") == null) continue;
                    int child = Integer.parseInt(last.get("SEVERITY").trim());
                    if (worse(severity, child) != severity || severity <= 0)
                    {
                        cause = entity;
                    }
                    severity = worse(severity, child);
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMRCAnalyser : " + resourceId + "_" + attributeId + " : " + e.getMessage());
        }
        if (severity <= 0)
        {
            return -1;
        }
        String entity = resourceId + "_" + attributeId;
        HashMap<String, String> last = FaultUtil.getLatestEvent(entity);
        if (force || !String.valueOf(severity).equals(last.get("SEVERITY")))
        {
            Properties p = new Properties();
            p.setProperty("entity", entity);
            p.setProperty("source", String.valueOf(resourceId));
            p.setProperty("category", String.valueOf(attributeId));
            p.setProperty("severity", String.valueOf(severity));
            p.setProperty("time", String.valueOf(time));
            p.setProperty("node", "");
            String text = message != null && severity == ownSeverity ? message
                : FaultUtil.getString("am.fault.rca.message", new Object[] {cause == null ? entity : cause, String.valueOf(severity)});
            p.setProperty("text", text);
            Event event = new Event();
            event.setProperties(p);
            // with its monitor's event group, which AMAlertListener keeps the alert of
            FaultUtil.addEvent(event, 0, DBUtil.getResourceType(String.valueOf(resourceId)));
        }
        return severity;
    }
}
