/*
 * Manages the data collections of resources, each keyed "resourceName TAB componentName", and
 * tells the registered CollectDataObservers of every change. getInstance builds the single
 * instance once and reads the settings file into the component list and the collector table.
 * addCollectData creates the CollectData rows and map entries for a resource type without starting
 * them. scheduleDataCollection or updateCollectData then starts a PerformDataCollection for keys
 * it does not know yet, and deleteDataCollection removes the row and the entry and flags the task
 * to stop. scheduleTask runs work once on the handler's own timer thread.
 */
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Holds the data collections of the resources by "resourceName TAB componentName", runs each
 * as a PerformDataCollection on a timer, and tells the CollectDataObservers of every change.
 * Collectors are registered by "resourceType TAB componentName", at the start, from
 * conf/ApplnDataCollection.conf: one line a component, "resourceType TAB componentName TAB
 * collector class TAB collect data class"; a resource added of that type gets that collect data.
 */
public class ApplnDataCollectionHandler implements RegionalDataCollectionAPI
{
    /**
     * Created by getInstance on first use and kept for the life of the class.
     */
    private static ApplnDataCollectionHandler instance;
    /**
     * Maps "resourceName TAB componentName" to its CollectData. Hashtable locks each call, but a
     * get followed by a put is not one step.
     */
    private final Hashtable collectData = new Hashtable();
    /**
     * Maps "resourceType TAB componentName" to the collector that handles it.
     */
    private final Hashtable collectors = new Hashtable();
    /**
     * Holds each observer once; registerCollectDataObserver checks contains before adding.
     */
    private final Vector observers = new Vector();
    /**
     * A daemon timer thread, so it does not keep the JVM running. Every scheduleTask task runs on
     * this one thread, one after another.
     */
    private final Timer timer = new Timer("ApplnDataCollection", true);
    /** The lines of the settings file: {resourceType, componentName, collector, collect data class}. */
    private final Vector components = new Vector();

    /**
     * A handler made directly, instead of through getInstance, has no components and no collectors
     * registered.
     */
    protected ApplnDataCollectionHandler()
    {
    }

    public static synchronized ApplnDataCollectionHandler getInstance()
    {
        if (instance == null)
        {
            // The lock of this synchronized method is reentrant: a collector calling getInstance
            // on this thread gets this instance at once, while other threads wait until
            // registration ends.
            instance = new ApplnDataCollectionHandler();
            // the collectors may ask for this API while they are made
            instance.registerCollectors(new File(NmsUtil.getAIM_ROOT() + "conf" + File.separator + "ApplnDataCollection.conf"));
        }
        return instance;
    }

    private void registerCollectors(File file)
    {
        // Shares one collector instance per class name: two lines naming the same class register
        // one object under two keys.
        Hashtable made = new Hashtable();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try
            {
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    // Blank lines yield a single field, so the length check below also skips them.
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 4)
                    {
                        continue;
                    }
                    // The component is kept even when its collector is "-", so addCollectData
                    // still creates its collect data.
                    components.add(f);
                    if ("-".equals(f[2]))
                    {
                        continue;
                    }
                    try
                    {
                        Object dc = made.get(f[2]);
                        if (dc == null)
                        {
                            // The class needs a public no-argument constructor. Any failure,
                            // including the cast below, is caught for this line alone and the
                            // later lines are still read.
                            dc = Class.forName(f[2]).newInstance();
                            made.put(f[2], dc);
                        }
                        registerDataCollectionInterface(key(f[0], f[1]), (ApplnDataCollectionInf) dc);
                    }
                    catch (Throwable t)
                    {
                        ApplnLogManager.APPLNERR.fail("Cannot register the collector " + f[2], t);
                    }
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // A missing or unreadable file is logged, and only the lines read before the failure
            // are kept.
            ApplnLogManager.APPLNERR.fail("Cannot read " + file, e);
        }
    }

    /**
     * Makes the collect data of each component of the resource type that the settings file names,
     * unless it is there: kept here and as a CollectData row, collected once it is scheduled.
     */
    public void addCollectData(String resourceName, String resourceType, String targetAddress, int port)
    {
        for (int i = 0; i < components.size(); i++)
        {
            String[] f = (String[]) components.get(i);
            // The type is compared ignoring case. getCollectData skips keys already held, so a
            // repeated call adds nothing for them.
            if (!f[0].equalsIgnoreCase(resourceType) || getCollectData(resourceName, f[1]) != null)
            {
                continue;
            }
            try
            {
                // f[3] must name a CollectData class with a no-argument constructor.
                CollectData data = (CollectData) Class.forName(f[3]).newInstance();
                data.setResourceName(resourceName);
                data.setComponentName(f[1]);
                data.setResourceType(resourceType);
                data.setTargetAddress(targetAddress);
                data.setApplnDiscPort(port);
                data.setActive(true);
                // The row stores the resource name again as DISPLAYNAME, f[3] as CONFIGCLASS, the
                // collector or "-" as DCCLASS, ACTIVE as the text "true", and the collect data's
                // own poll interval.
                PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("insert into CollectData (RESOURCENAME,"
                        + " COMPONENTNAME, DISPLAYNAME, TARGETADDRESS, RESOURCETYPE, CONFIGCLASS, DCCLASS, ACTIVE, POLLINTERVAL, APPLNDISCPORT)"
                        + " values (?,?,?,?,?,?,?,?,?,?)");
                try
                {
                    Object[] values = {resourceName, f[1], resourceName, targetAddress, resourceType, f[3], f[2], "true",
                        Integer.valueOf(data.getPollInterval()), Integer.valueOf(port)};
                    for (int v = 0; v < values.length; v++)
                    {
                        ps.setObject(v + 1, values[v]);
                    }
                    // The row is written before the map entry. When the insert fails, the catch
                    // skips the put and the notice, so this component is neither stored nor
                    // announced.
                    ps.executeUpdate();
                }
                finally
                {
                    ps.close();
                }
                collectData.put(key(resourceName, f[1]), data);
                // The collection is not started here; scheduleDataCollection or updateCollectData
                // starts it.
                notifyObservers(CollectDataObserver.ADDED, data);
            }
            catch (Exception e)
            {
                ApplnLogManager.APPLNERR.fail("Cannot add the collect data of " + resourceName, e);
            }
        }
    }

    private static String key(String resourceName, String componentName)
    {
        // ("web1", "JVM") gives "web1\tJVM"; collector keys use the same form with the resource
        // type.
        return resourceName + "\t" + componentName;
    }

    /** The collect data, with the poll interval of its CollectData row. */
    public CollectData getCollectData(String resourceName, String componentName)
    {
        // Only map entries are found: a CollectData row without a map entry gives null.
        CollectData data = (CollectData) collectData.get(key(resourceName, componentName));
        if (data != null)
        {
            try
            {
                PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("select POLLINTERVAL from CollectData"
                        + " where RESOURCENAME=? and COMPONENTNAME=?");
                try
                {
                    ps.setString(1, resourceName);
                    ps.setString(2, componentName);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next())
                    {
                        // Writes into the shared object, so every holder of it sees the stored
                        // interval. Without a row the interval is left as it was.
                        data.setPollInterval(rs.getInt(1));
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
                // On failure the map's object is returned unchanged.
                ApplnLogManager.APPLNERR.fail("Cannot read the poll interval of " + resourceName, e);
            }
        }
        return data;
    }

    /** Keeps the collect data, its poll interval also in its CollectData row. */
    public boolean updateCollectData(CollectData data)
    {
        if (data == null || data.getResourceName() == null)
        {
            // Nothing is stored and no observer is told.
            return false;
        }
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("update CollectData set POLLINTERVAL=?"
                    + " where RESOURCENAME=? and COMPONENTNAME=?");
            try
            {
                ps.setInt(1, data.getPollInterval());
                ps.setString(2, data.getResourceName());
                ps.setString(3, data.getComponentName());
                // The affected row count is not checked, so with no row the database stays
                // unchanged while the map below is still updated.
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            ApplnLogManager.APPLNERR.fail("Cannot store the poll interval of " + data.getResourceName(), e);
            // A database failure leaves the map untouched and tells no observer.
            return false;
        }
        // A non-null previous value means the key was already held; its object is replaced.
        boolean known = collectData.put(key(data.getResourceName(), data.getComponentName()), data) != null;
        notifyObservers(known ? CollectDataObserver.UPDATED : CollectDataObserver.ADDED, data);
        if (!known)
        {
            // A collection is started only for a key that was new; for a known key only the object
            // is replaced and observers are told UPDATED.
            new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), false);
        }
        return true;
    }

    /** Adds the data collection and starts it now unless it is scheduled already. */
    public void scheduleDataCollection(CollectData data)
    {
        if (data == null || data.getResourceName() == null)
        {
            return;
        }
        String k = key(data.getResourceName(), data.getComponentName());
        // Unlike updateCollectData, nothing is written to the database here.
        boolean known = collectData.put(k, data) != null;
        notifyObservers(known ? CollectDataObserver.UPDATED : CollectDataObserver.ADDED, data);
        // Checks PerformDataCollection's scheduled tasks by the same key, so calling again for a
        // running collection starts no second task.
        if (!PerformDataCollection.getScheduledTasks().containsKey(k))
        {
            new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), true);
        }
    }

    /** Removes the data collection, its CollectData row too, and stops its scheduled task. */
    public void deleteDataCollection(String resourceName, String componentName)
    {
        String k = key(resourceName, componentName);
        try
        {
            PreparedStatement ps = ConnectionPool.getInstance().getConnection().prepareStatement("delete from CollectData"
                    + " where RESOURCENAME=? and COMPONENTNAME=?");
            try
            {
                ps.setString(1, resourceName);
                ps.setString(2, componentName);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            // The failure is logged and the in-memory removal still goes ahead.
            ApplnLogManager.APPLNERR.fail("Cannot delete the collect data of " + resourceName, e);
        }
        CollectData data = (CollectData) collectData.remove(k);
        PerformDataCollection task = (PerformDataCollection) PerformDataCollection.getScheduledTasks().remove(k);
        if (task != null)
        {
            // Flags the removed task so that it stops.
            task.stopMonitoring = true;
        }
        // Locks the list object PerformDataCollection returns while the key is removed.
        synchronized (PerformDataCollection.getScheduledList())
        {
            PerformDataCollection.getScheduledList().remove(k);
        }
        // Observers are told only if an entry existed.
        if (data != null)
        {
            notifyObservers(CollectDataObserver.DELETED, data);
        }
    }

    public boolean registerCollectDataObserver(CollectDataObserver observer)
    {
        if (observer == null)
        {
            return false;
        }
        if (!observers.contains(observer))
        {
            observers.add(observer);
        }
        // A duplicate, by equals, is not added again but still gives true.
        return true;
    }

    private void notifyObservers(int type, CollectData data)
    {
        // Copies the observers first, so the loop is not affected if the list changes during the
        // calls.
        Object[] obs = observers.toArray();
        for (int i = 0; i < obs.length; i++)
        {
            try
            {
                ((CollectDataObserver) obs[i]).update(type, data);
            }
            catch (RuntimeException e)
            {
                // A RuntimeException from one observer is printed and the remaining observers are
                // still called.
                e.printStackTrace();
            }
        }
    }

    /**
     * The ApplnData is ignored.
     */
    public void notifyApplnData(ApplnData applnData, CollectData data)
    {
    }

    /** Registers the collector of "resourceType TAB componentName". */
    public void registerDataCollectionInterface(String key, ApplnDataCollectionInf collector)
    {
        // Replaces any collector already under the key; a null key or collector throws
        // NullPointerException from the Hashtable.
        collectors.put(key, collector);
    }

    public Object getDataCollectionInterface(String key)
    {
        // Null when no collector is registered under the key.
        return collectors.get(key);
    }

    public void scheduleTask(final Runnable task, Date time)
    {
        // Runs the task once at the given time, or as soon as possible when that time has passed,
        // on the timer thread.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                task.run();
            }
        }, time);
    }
}
