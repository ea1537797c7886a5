package com.calvodex.eum.OpManagerMonitor.datacollection;

public class OpManagerEUMDataCollector {
}
