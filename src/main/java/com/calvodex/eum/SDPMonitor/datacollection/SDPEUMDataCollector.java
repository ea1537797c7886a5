package com.calvodex.eum.SDPMonitor.datacollection;

public class SDPEUMDataCollector {
}
