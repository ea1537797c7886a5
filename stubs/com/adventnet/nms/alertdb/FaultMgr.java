// Stand-in for the framework's fault manager: picks up, clears and deletes alerts in the Alert
// table, keeps their notes in the ANNOTATION table (ENTITY, WHO, NOTES, MODTIME), counts them by
// severity, and bounds the number of alerts kept.
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.TimeoutException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class FaultMgr
{
    public AlertAPI alertapi = new AlertAPI();

    /** Marks the alert as picked up by the user (its WHO). */
    public void pickupAlert(Alert alert, String who, boolean notify, boolean force)
        throws AccessDeniedException, UserTransactionException, TimeoutException, NmsStorageException
    {
        update("UPDATE Alert SET WHO=? WHERE ENTITY=?", new Object[] {who, alert.getEntity()});
        alert.setWho(who);
    }

    /** Sets the alert to the clear severity and tells the AlertListeners. */
    public void clearAlert(Alert alert, boolean notify, String who)
        throws AccessDeniedException, UserTransactionException, NmsStorageException
    {
        Alert stored;
        try
        {
            stored = alertapi.getAlertForEntity(alert.getEntity());
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
        if (stored == null)
        {
            return;
        }
        int clear = SeverityInfo.getInstance().getClear();
        long now = System.currentTimeMillis();
        update("UPDATE Alert SET PREVIOUSSEVERITY=?, SEVERITY=?, MODTIME=?, WHO=? WHERE ENTITY=?",
               new Object[] {Integer.valueOf(stored.getSeverity()), Integer.valueOf(clear), Long.valueOf(now), who, alert.getEntity()});
        stored.setPreviousSeverity(stored.getSeverity());
        stored.setSeverity(clear);
        stored.setModTime(now);
        stored.setWho(who);
        alertapi.inform(AlertActionInformer.ALERT_UPDATED, stored);
    }

    public void deleteAlert(Alert alert, String who, boolean notify)
        throws AccessDeniedException, UserTransactionException, NmsStorageException
    {
        update("DELETE FROM Alert WHERE ENTITY=?", new Object[] {alert.getEntity()});
        update("DELETE FROM ANNOTATION WHERE ENTITY=?", new Object[] {alert.getEntity()});
    }

    /** Adds the notes to the alert's annotations. */
    public void updateNotes(Alert alert, String notes) throws UserTransactionException, NmsStorageException
    {
        update("INSERT INTO ANNOTATION (ENTITY, WHO, NOTES, MODTIME) VALUES (?,?,?,?)",
               new Object[] {alert.getEntity(), alert.getWho(), notes, Long.valueOf(System.currentTimeMillis())});
        alert.setNotes(notes);
    }

    /** Alerts are written to the Alert table as they change, so no state is held to save. */
    public void saveState()
    {
    }

    /** The number of alerts of each severity, under the severity's name. */
    public Properties getAllAlertCounts()
    {
        Properties counts = new Properties();
        SeverityInfo info = SeverityInfo.getInstance();
        Vector names = info.getNames(3);
        for (int i = 0; i < names.size(); i++)
        {
            counts.setProperty((String) names.elementAt(i), "0");
        }
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select SEVERITY, count(*) from Alert group by SEVERITY");
            try
            {
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    String name = info.getName(rs.getInt(1));
                    if (name != null)
                    {
                        counts.setProperty(name, String.valueOf(rs.getInt(2)));
                    }
                }
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.EVENTERR.fail("Cannot count the alerts", e);
        }
        return counts;
    }

    /** Keeps at most this many alerts, the oldest by MODTIME going first; -1 keeps all. */
    public void setAlertWindowSize(int size)
    {
        if (size < 0)
        {
            return;
        }
        try
        {
            Vector ids = new Vector();
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select ID from Alert order by MODTIME desc");
            try
            {
                ResultSet rs = ps.executeQuery();
                int row = 0;
                while (rs.next())
                {
                    if (++row > size)
                    {
                        ids.addElement(Integer.valueOf(rs.getInt(1)));
                    }
                }
            }
            finally
            {
                ps.close();
            }
            for (int i = 0; i < ids.size(); i++)
            {
                update("DELETE FROM Alert WHERE ID=?", new Object[] {ids.elementAt(i)});
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.EVENTERR.fail("Cannot trim the alerts to " + size, e);
        }
    }

    private static void update(String sql, Object[] values) throws NmsStorageException
    {
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement(sql);
            try
            {
                for (int i = 0; i < values.length; i++)
                {
                    ps.setObject(i + 1, values[i]);
                }
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }
}
