package com.calvodex.appmanager.vservers.hyperv;

public class HyperVHostDataCollector {
}
