package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Holds the data collections of the resources by "resourceName TAB componentName", runs each
 * as a PerformDataCollection on a timer, and tells the CollectDataObservers of every change.
 * Collectors are registered by "resourceType TAB componentName".
 */
public class ApplnDataCollectionHandler implements RegionalDataCollectionAPI
{
    private static ApplnDataCollectionHandler instance;
    private final Hashtable collectData = new Hashtable();
    private final Hashtable collectors = new Hashtable();
    private final Vector observers = new Vector();
    private final Timer timer = new Timer("ApplnDataCollection", true);

    protected ApplnDataCollectionHandler()
    {
    }

    public static synchronized ApplnDataCollectionHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ApplnDataCollectionHandler();
        }
        return instance;
    }

    private static String key(String resourceName, String componentName)
    {
        return resourceName + "\t" + componentName;
    }

    public CollectData getCollectData(String resourceName, String componentName)
    {
        return (CollectData) collectData.get(key(resourceName, componentName));
    }

    public boolean updateCollectData(CollectData data)
    {
        if (data == null || data.getResourceName() == null)
        {
            return false;
        }
        boolean known = collectData.put(key(data.getResourceName(), data.getComponentName()), data) != null;
        notifyObservers(known ? CollectDataObserver.UPDATED : CollectDataObserver.ADDED, data);
        if (!known)
        {
            new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), false);
        }
        return true;
    }

    /** Adds the data collection and starts it now. */
    public void scheduleDataCollection(CollectData data)
    {
        if (data == null || data.getResourceName() == null)
        {
            return;
        }
        boolean known = collectData.put(key(data.getResourceName(), data.getComponentName()), data) != null;
        notifyObservers(known ? CollectDataObserver.UPDATED : CollectDataObserver.ADDED, data);
        if (!known)
        {
            new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), true);
        }
    }

    /** Removes the data collection and stops its scheduled task. */
    public void deleteDataCollection(String resourceName, String componentName)
    {
        String k = key(resourceName, componentName);
        CollectData data = (CollectData) collectData.remove(k);
        PerformDataCollection task = (PerformDataCollection) PerformDataCollection.getScheduledTasks().remove(k);
        if (task != null)
        {
            task.stopMonitoring = true;
        }
        synchronized (PerformDataCollection.getScheduledList())
        {
            PerformDataCollection.getScheduledList().remove(k);
        }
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
        return true;
    }

    private void notifyObservers(int type, CollectData data)
    {
        Object[] obs = observers.toArray();
        for (int i = 0; i < obs.length; i++)
        {
            try
            {
                ((CollectDataObserver) obs[i]).update(type, data);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void notifyApplnData(ApplnData applnData, CollectData data)
    {
    }

    /** Registers the collector of "resourceType TAB componentName". */
    public void registerDataCollectionInterface(String key, ApplnDataCollectionInf collector)
    {
        collectors.put(key, collector);
    }

    public Object getDataCollectionInterface(String key)
    {
        return collectors.get(key);
    }

    public void scheduleTask(final Runnable task, Date time)
    {
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                task.run();
            }
        }, time);
    }
}
