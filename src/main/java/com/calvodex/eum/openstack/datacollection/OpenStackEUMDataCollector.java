package com.calvodex.eum.openstack.datacollection;

public class OpenStackEUMDataCollector {
}
