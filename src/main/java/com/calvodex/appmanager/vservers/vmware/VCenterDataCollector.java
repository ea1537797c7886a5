package com.calvodex.appmanager.vservers.vmware;

public class VCenterDataCollector {
}
