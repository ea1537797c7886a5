package com.adventnet.appmanager.server.framework;

/**
 * Base of the jobs run for one resource: keeps the resource id and a stop request that run() can
 * check with isStopped().
 */
public abstract class AbstractJob implements Job {
    private int resourceID;
    private volatile boolean stopped = false;

    public AbstractJob(int resourceID) {
        this.resourceID = resourceID;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void stopJob() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public String toString() {
        return getClass().getName() + "[" + resourceID + "]";
    }
}
