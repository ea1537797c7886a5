package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events of a managed server waiting to be pushed to the admin server (push model) by the
 * AMEventTransmitter threads.
 */
public class AMEventBuffer
{
    private static AMEventBuffer instance;
    private final ConcurrentLinkedQueue<Event> queue = new ConcurrentLinkedQueue<Event>();
    private volatile boolean eventSynchedInAdminServer = true;
    private AMEventTransmitter transmitter;

    public static synchronized AMEventBuffer getInstance()
    {
        if (instance == null)
        {
            instance = new AMEventBuffer();
        }
        return instance;
    }

    /** Starts the thread that sends the buffered events to the admin server's servlet, unless it runs already. */
    public synchronized void startTransmitter()
    {
        if (transmitter == null || !transmitter.isAlive())
        {
            transmitter = new AMEventTransmitter(this, 1, null);
            transmitter.start();
        }
    }

    /** Queues the event when events are pushed to the admin server. */
    public void addObject(Event event)
    {
        if (isPushModelSynchingEnabled())
        {
            pushIntoQueue(event);
        }
    }

    public void pushIntoQueue(Event event)
    {
        queue.add(event);
    }

    /** The oldest waiting event, or null. */
    public Object getObject()
    {
        return queue.poll();
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public void clearBuffer()
    {
        queue.clear();
    }

    /** Push model: a managed server sends its events to the admin server as they come (global setting am.eventpush.enabled). */
    public boolean isPushModelSynchingEnabled()
    {
        return EnterpriseUtil.isManagedServer() && DBUtil.getGlobalConfigValueasBoolean("am.eventpush.enabled");
    }

    public boolean isEventSynchedInAdminServer()
    {
        return eventSynchedInAdminServer;
    }

    public void setEventSynchedInAdminServer(boolean synched)
    {
        eventSynchedInAdminServer = synched;
    }
}
