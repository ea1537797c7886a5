package com.calvodex.eum.vdesktops.vmware.datacollection;

public class VMwareViewAbstractDC {
}
