package com.adventnet.appmanager.server.framework;

/**
 * Base of the jobs run for one resource: keeps the resource id and whether a stop was requested.
 */
public abstract class AbstractJob implements Job {
    private int resourceID;
    /** Set by stopJob; the job's run returns at once when it is set. */
    protected volatile boolean markedForStopping = false;

    public AbstractJob(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void stopJob() {
        markedForStopping = true;
    }

    public String toString() {
        return getClass().getName() + "[" + resourceID + (markedForStopping ? ", stopped]" : "]");
    }
}
