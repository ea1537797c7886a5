package com.adventnet.appmanager.server.framework;

import java.util.HashMap;

/**
 * A poller for a monitor group (vCenter, Xen pool, View), loaded by class name: it is given its
 * resource id, then initiateDC runs one collection with the group's arguments.
 */
public interface MGMoPollerInf {
    public void setResID(String resID);
    public void initiateDC(HashMap arguments);
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public boolean isActive();
    public void setActive(boolean active);
}
