package com.calvodex.appmanager.xen.xenserver.datacollector;

import java.util.HashMap;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MGMoPollerInf;

/**
 * Plain stand-in for the Xen resource pool poller: a XenServer pool is read through the
 * XenServer SDK, which no registry serves. The poller keeps its state and logs each skipped
 * collection, so the pool's schedule runs without data.
 */
public class AMXenResourcePoolDC implements MGMoPollerInf {

    private String resID;
    private boolean enabled = true;
    private boolean active = false;

    public void setResID(String resID) {
        this.resID = resID;
    }

    public void initiateDC(HashMap arguments) {
        AMLog.debug("AMXenResourcePoolDC: no XenServer API here, collection skipped for resource pool " + resID);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
