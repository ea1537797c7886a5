/*
 * Numbers incoming events, tells the event observers about each one and hands it to
 * AMEventRelationHandler, then reads stored events back from the Event table by id or by matching
 * column values. The class is a lazily made singleton. In addEvent, id assignment and the
 * in-flight counter use the instance monitor, while the notify-then-store step runs one event at a
 * time under storeLock. Reads by id go through the nested EventStore, whose SELECT column order
 * must stay aligned with COLUMNS. Module parameters, window size and log interval live only in
 * memory.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Manages the event database: numbers and stores the events that are added (through the
 * product's AMEventRelationHandler, which writes the Event and Alert rows) and forwards them
 * to the registered event observers.
 */
public class EventMgr
{
    /**
     * Property key whose value is an inclusive lower bound on TTIME in getObjectNamesWithProps.
     */
    static final String START_TIME = "startTime";
    /**
     * Property key whose value is an inclusive upper bound on TTIME in getObjectNamesWithProps.
     */
    static final String END_TIME = "endTime";
    /**
     * Pairs each event property name with its Event column. The order must match the SELECT list
     * in EventStore.getObject, because rows are read back by position, so column i+1 becomes
     * property COLUMNS[i][0].
     */
    private static final String[][] COLUMNS = {
        {"id", "ID"}, {"text", "TEXT"}, {"category", "CATEGORY"}, {"domain", "DDOMAIN"}, {"network", "NETWORK"},
        {"node", "NODE"}, {"entity", "ENTITY"}, {"severity", "SEVERITY"}, {"time", "TTIME"}, {"source", "SOURCE"},
        {"helpURL", "HELPURL"}, {"webNMS", "WEBNMS"}, {"groupName", "GROUPNAME"}, {"ownerName", "OWNERNAME"}};

    /**
     * Made on the first getInstance call, under the class lock.
     */
    private static EventMgr instance;
    /** The alert manager of the fault module, made with the event manager (NmsUtil.getAPI("AlertAPI") hands out its AlertAPI). */
    public static FaultMgr fmgr = new FaultMgr();

    public boolean shutDownFlag = false;
    /**
     * Receives each added event before the relation handler gets it.
     */
    public EventObservable eventforwarder = new EventObservable();
    /** Traps are not received by this event module, so no trap forwarder exists. */
    public TrapForwarder trapforwarder = null;
    public EventStore comapi = new EventStore();
    /**
     * Refers to the same EventStore as comapi, so reassigning one field leaves the other on the
     * old object.
     */
    public EventStore logger = comapi;
    /**
     * Made by whichever runs first, addAlertListener or addEvent, always under the instance
     * monitor.
     */
    private AMEventRelationHandler relation;
    private EventAPIImpl api;
    private int logInterval = 0;
    /**
     * Stays -1 until EVENT_WINDOW_SIZE arrives through setEventModuleParams.
     */
    private int eventWindowSize = -1;
    /**
     * Counts addEvent calls still in progress, including those waiting on storeLock, and is
     * guarded by the instance monitor.
     */
    private int queued = 0;
    private Properties moduleParams = new Properties();
    /**
     * -1 means the highest stored id has not been read yet. Once read, it is only incremented in
     * memory for each new id.
     */
    private int lastId = -1;
    /**
     * Within this class storeLock is taken before the instance monitor and never while that
     * monitor is held, so the two locks can't deadlock each other.
     */
    private final Object storeLock = new Object();

    public static synchronized EventMgr getInstance()
    {
        // The check and the creation happen under the class lock, so two threads can't each make
        // an instance.
        if (instance == null)
        {
            instance = new EventMgr();
        }
        return instance;
    }

    /** Hands an AlertListener registered with the AlertAPI to the relation handler that raises and updates the alerts. */
    public synchronized void addAlertListener(AlertListener listener)
    {
        if (relation == null)
        {
            relation = new AMEventRelationHandler();
        }
        relation.regiesterAlertListener(listener);
    }

    /** The EventAPI of this manager (EventAPIImpl), made on first use. */
    public synchronized EventAPI getEventAPI() throws RemoteException
    {
        if (api == null)
        {
            api = new EventAPIImpl(this);
        }
        return api;
    }

    public static FaultMgr getFaultMgr()
    {
        return fmgr;
    }

    public void addEvent(InputEvent event) throws NmsStorageException
    {
        // The cast needs the argument to be an Event at run time; otherwise a ClassCastException
        // is thrown before anything is counted.
        addEvent((Event) event);
    }

    /**
     * Gives the event the next id (and the current time if it has none), notifies the observers and
     * stores it. The observers are told first: they read the entity's previous severity from the
     * alert cache, which storing the event moves on to the new one.
     */
    public void addEvent(Event event) throws NmsStorageException
    {
        synchronized (this)
        {
            // Counted on entry and decremented in the finally block, so getEventQueueSize covers
            // the event whether it is stored or fails.
            queued++;
            // Only negative ids are replaced. A caller-set non-negative id is kept and does not
            // advance lastId.
            if (event.getId() < 0)
            {
                event.setId(nextId());
            }
        }
        try
        {
            // A time of zero or less is replaced with the current wall-clock milliseconds.
            if (event.getTime() <= 0)
            {
                event.setTime(System.currentTimeMillis());
            }
            // One event at a time: the relation handler keeps its statements in fields and the
            // observers read the alert cache it moves on.
            synchronized (storeLock)
            {
                eventforwarder.update(null, event);
                AMEventRelationHandler handler;
                // relation is read under the instance monitor because addAlertListener may create
                // it at the same time. The handler runs from a local copy, so the monitor is not
                // held during its database work.
                synchronized (this)
                {
                    if (relation == null)
                    {
                        relation = new AMEventRelationHandler();
                    }
                    handler = relation;
                }
                handler.triggerEventActions(event);
            }
        }
        catch (SQLException e)
        {
            // The SQLException's message and cause are kept in the NmsStorageException.
            throw new NmsStorageException(e.getMessage(), e);
        }
        finally
        {
            synchronized (this) { queued--; }
        }
    }

    private int nextId() throws NmsStorageException
    {
        // Only the first call, or a call after a failed read, queries the table. On an empty table
        // MAX(ID) gives one row holding SQL NULL, getInt returns 0 and the first id is 1; with a
        // stored maximum of 41 the first id is 42. It is called only inside the instance monitor,
        // so the check and the increment don't race.
        if (lastId < 0)
        {
            try
            {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("SELECT MAX(ID) FROM Event");
                try
                {
                    ResultSet rs = ps.executeQuery();
                    lastId = rs.next() ? rs.getInt(1) : 0;
                    rs.close();
                }
                finally
                {
                    ps.close();
                }
            }
            catch (SQLException e)
            {
                throw new NmsStorageException(e.getMessage(), e);
            }
        }
        return ++lastId;
    }

    public void purgeEventDB() throws NmsStorageException
    {
        try
        {
            // Removes every row. lastId is untouched, so numbering carries on from the last id
            // handed out.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM Event");
            try { ps.executeUpdate(); } finally { ps.close(); }
        }
        catch (SQLException e)
        {
            throw new NmsStorageException(e.getMessage(), e);
        }
    }

    /** The ids (as strings) of the events whose columns equal the given properties; startTime and endTime bound TTIME. Null if they can't be read. */
    public Vector getObjectNamesWithProps(Properties match)
    {
        // Starting with 1=1 lets every condition be appended as " AND ...". For example,
        // {severity=1, startTime=100} gives "SELECT ID FROM Event WHERE 1=1 AND SEVERITY=? AND
        // TTIME>=? ORDER BY ID" with values ["1","100"]. A null match selects every id.
        StringBuffer sql = new StringBuffer("SELECT ID FROM Event WHERE 1=1");
        Vector values = new Vector();
        if (match != null)
        {
            // Only keys that appear in COLUMNS become conditions, and any other keys in match are
            // ignored.
            for (int i = 0; i < COLUMNS.length; i++)
            {
                String v = match.getProperty(COLUMNS[i][0]);
                if (v != null)
                {
                    sql.append(" AND ").append(COLUMNS[i][1]).append("=?");
                    values.add(v);
                }
            }
            if (match.getProperty(START_TIME) != null)
            {
                sql.append(" AND TTIME>=?");
                values.add(match.getProperty(START_TIME));
            }
            if (match.getProperty(END_TIME) != null)
            {
                sql.append(" AND TTIME<=?");
                values.add(match.getProperty(END_TIME));
            }
        }
        sql.append(" ORDER BY ID");
        Vector ids = new Vector();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql.toString());
            try
            {
                // Values are bound in the same order their placeholders were appended, starting at
                // JDBC index 1.
                for (int i = 0; i < values.size(); i++)
                {
                    ps.setObject(i + 1, values.get(i));
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    ids.add(rs.getString(1));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            // The failure is logged at debug level and null is returned, so callers can tell it
            // apart from an empty result.
            com.adventnet.appmanager.logging.AMLog.debug("EventMgr : events not read : " + e.getMessage());
            return null;
        }
        return ids;
    }

    /** The events (Event is the only class this module stores) whose columns equal the given properties. */
    public Vector getObjects(String classname, Properties match) throws NmsStorageException
    {
        Vector events = new Vector();
        Vector ids = getObjectNamesWithProps(match);
        // The classname argument does not affect the query. A read failure becomes an exception
        // here instead of an empty Vector.
        if (ids == null) throw new NmsStorageException("Events can't be read", null);
        for (Enumeration e = ids.elements(); e.hasMoreElements();)
        {
            Event ev = comapi.getObject((String) e.nextElement());
            // An id whose row disappears between the id query and this read is skipped.
            if (ev != null) events.add(ev);
        }
        return events;
    }

    public Properties getPropertiesOfEvent(String id) throws NmsStorageException
    {
        Event ev = comapi.getObject(id);
        // Null when no event has this id.
        return ev == null ? null : ev.getProperties();
    }

    /** Nothing is held in memory: every event is stored as it is added. */
    public void saveState()
    {
    }

    public synchronized int getEventQueueSize()
    {
        return queued;
    }

    public boolean is_inQ_SizeBeyondLimit()
    {
        // No queue limit is applied.
        return false;
    }

    public int getEventWindowSize()
    {
        return eventWindowSize;
    }

    public int getLogInterval()
    {
        return logInterval;
    }

    public void setLogInterval(int interval)
    {
        logInterval = interval;
    }

    public int[] getTrapPorts()
    {
        // A new empty array on each call, so no trap port is reported.
        return new int[0];
    }

    public void setEventModuleParams(Properties p)
    {
        // Every given key is kept. A later call overwrites matching keys but never removes earlier
        // ones.
        moduleParams.putAll(p);
        if (p.getProperty("EVENT_WINDOW_SIZE") != null)
        {
            // The value is trimmed and parsed. A non-integer throws NumberFormatException after
            // putAll has already stored the raw string.
            eventWindowSize = Integer.parseInt(p.getProperty("EVENT_WINDOW_SIZE").trim());
        }
    }

    public Properties getEventModuleParams()
    {
        Properties p = new Properties();
        p.putAll(moduleParams);
        // The returned copy takes the window size from the field rather than from the stored
        // string, so "-1" appears if it was never set.
        p.setProperty("EVENT_WINDOW_SIZE", String.valueOf(eventWindowSize));
        return p;
    }

    /** Reads stored events from the Event table. */
    public static class EventStore
    {
        public Event getObject(String id) throws NmsStorageException
        {
            try
            {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("SELECT ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME FROM Event WHERE ID=?");
                try
                {
                    // A non-numeric id throws NumberFormatException, which is not wrapped in
                    // NmsStorageException.
                    ps.setInt(1, Integer.parseInt(id.trim()));
                    ResultSet rs = ps.executeQuery();
                    Event ev = null;
                    if (rs.next())
                    {
                        Properties p = new Properties();
                        for (int i = 0; i < COLUMNS.length; i++)
                        {
                            String v = rs.getString(i + 1);
                            // SQL NULL columns are left out of the properties instead of being
                            // stored as empty values.
                            if (v != null) p.setProperty(COLUMNS[i][0], v);
                        }
                        ev = new Event();
                        ev.setProperties(p);
                    }
                    rs.close();
                    return ev;
                }
                finally
                {
                    ps.close();
                }
            }
            catch (SQLException e)
            {
                throw new NmsStorageException(e.getMessage(), e);
            }
        }

        public Event getEvent(String id)
        {
            try
            {
                return getObject(id);
            }
            catch (NmsStorageException e)
            {
                // Unchecked variant of getObject, for callers that can't declare
                // NmsStorageException.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        public int getTotalEventCount()
        {
            try
            {
                ResultSet rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM Event");
                try { return rs.next() ? rs.getInt(1) : 0; } finally { AMConnectionPool.closeStatement(rs); }
            }
            catch (SQLException e)
            {
                // -1 marks a failed count, which keeps it distinct from 0 for an empty table.
                return -1;
            }
        }

        public boolean setAutoCommit(boolean b) throws SQLException
        {
            Connection con = AMConnectionPool.getConnection();
            con.setAutoCommit(b);
            // Returns the argument as given, not a value read back from the connection.
            return b;
        }
    }

    /** Hands traps to the registered trap observers. */
    public static class TrapForwarder
    {
        private final Vector dispatchers = new Vector();

        synchronized void addObserver(TrapDispatcher d)
        {
            dispatchers.add(d);
        }

        synchronized void deleteObserver(TrapObserver obs)
        {
            // Walking backwards keeps remove(i) from shifting entries not yet visited. Every
            // dispatcher whose observer equals obs is removed, duplicates included.
            for (int i = dispatchers.size() - 1; i >= 0; i--)
            {
                if (((TrapDispatcher) dispatchers.get(i)).observer.equals(obs)) dispatchers.remove(i);
            }
        }
    }
}
