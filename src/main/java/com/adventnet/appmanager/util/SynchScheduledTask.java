package com.adventnet.appmanager.util;

/** A task that copies one kind of the admin server's settings to a managed server. */
public interface SynchScheduledTask
{
    /** Queues the task for the managed server; true if it was queued. */
    public boolean addScheduledTask(String serverid, int tasktype);
}
