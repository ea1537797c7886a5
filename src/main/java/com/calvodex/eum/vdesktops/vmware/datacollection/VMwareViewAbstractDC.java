package com.calvodex.eum.vdesktops.vmware.datacollection;

import java.util.Properties;

/** One collection step of a VMware Horizon View monitor; returns its key=value output. */
public abstract class VMwareViewAbstractDC {

    public abstract String getData(Properties props);
}
