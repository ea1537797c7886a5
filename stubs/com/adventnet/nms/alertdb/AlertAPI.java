// Stand-in for the framework's alert service over the Alert table: reads alerts, finds them by
// filter, counts them by severity, and tells the registered AlertListeners of changes.
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class AlertAPI
{
    static final String[] COLUMNS = {"ID", "GROUPNAME", "CATEGORY", "SEVERITY", "PREVIOUSSEVERITY", "ENTITY",
                                     "CREATETIME", "MODTIME", "MMESSAGE", "SOURCE", "OWNERNAME", "WHO", "WEBNMS"};
    private final Vector listeners = new Vector();

    public boolean addAlertListener(AlertListener listener)
    {
        if (listener == null)
        {
            return false;
        }
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
            // the event module raises and updates the alerts, so it tells the listener of those
            com.adventnet.nms.eventdb.EventMgr.getInstance().addAlertListener(listener);
        }
        return true;
    }

    void inform(int operation, Alert alert)
    {
        AlertActionInformer informer = new AlertActionInformer();
        informer.setOperation(operation);
        informer.setAlert(alert);
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            try
            {
                ((AlertListener) all[i]).listenAlert(informer);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /** The alert of that ID, null when there is none. */
    public Alert getAlert(String id)
    {
        try
        {
            Vector v = select("select * from Alert where ID=?", new Object[] {Integer.valueOf(id.trim())});
            return v.isEmpty() ? null : (Alert) v.elementAt(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    Alert getAlertForEntity(String entity) throws Exception
    {
        Vector v = select("select * from Alert where ENTITY=?", new Object[] {entity});
        return v.isEmpty() ? null : (Alert) v.elementAt(0);
    }

    /**
     * The IDs of the alerts matching every filter property: a column name matches equal values,
     * "COLUMN>=" and "COLUMN<=" bound a numeric column. Properties that name no column are ignored.
     */
    public Vector getObjectNamesWithProps(Properties filter) throws Exception
    {
        StringBuffer sql = new StringBuffer("select ID from Alert where 1=1");
        ArrayList values = new ArrayList();
        for (Enumeration e = filter.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            String column = key;
            String op = "=";
            if (key.endsWith(">=") || key.endsWith("<="))
            {
                column = key.substring(0, key.length() - 2);
                op = key.substring(key.length() - 2);
            }
            if (!isColumn(column))
            {
                continue;
            }
            sql.append(" and ").append(column).append(op).append("?");
            values.add(isNumeric(column) ? (Object) Long.valueOf(filter.getProperty(key)) : filter.getProperty(key));
        }
        Vector ids = new Vector();
        PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement(sql.toString());
        try
        {
            for (int i = 0; i < values.size(); i++)
            {
                ps.setObject(i + 1, values.get(i));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                ids.addElement(rs.getString(1));
            }
        }
        finally
        {
            ps.close();
        }
        return ids;
    }

    public int getAlertsCount(int severity)
    {
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select count(*) from Alert where SEVERITY=?");
            try
            {
                ps.setInt(1, severity);
                ResultSet rs = ps.executeQuery();
                return rs.next() ? rs.getInt(1) : 0;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    static boolean isColumn(String column)
    {
        for (int i = 0; i < COLUMNS.length; i++)
        {
            if (COLUMNS[i].equals(column))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isNumeric(String column)
    {
        return column.equals("ID") || column.endsWith("SEVERITY") || column.endsWith("TIME");
    }

    static Vector select(String sql, Object[] values) throws Exception
    {
        Vector alerts = new Vector();
        PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                Alert a = new Alert();
                a.setId(rs.getInt("ID"));
                a.setGroupName(rs.getString("GROUPNAME"));
                a.setCategory(rs.getString("CATEGORY"));
                a.setSeverity(rs.getInt("SEVERITY"));
                a.setPreviousSeverity(rs.getInt("PREVIOUSSEVERITY"));
                a.setEntity(rs.getString("ENTITY"));
                a.setCreateTime(rs.getLong("CREATETIME"));
                a.setModTime(rs.getLong("MODTIME"));
                a.setMessage(rs.getString("MMESSAGE"));
                a.setSource(rs.getString("SOURCE"));
                a.setOwnerName(rs.getString("OWNERNAME"));
                a.setWho(rs.getString("WHO"));
                a.setWebNMS(rs.getString("WEBNMS"));
                alerts.addElement(a);
            }
        }
        finally
        {
            ps.close();
        }
        return alerts;
    }
}
