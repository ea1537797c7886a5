package com.calvodex.eum.ADMPMonitor.datacollection;

public class ADMPEUMDataCollector {
}
