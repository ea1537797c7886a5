package com.calvodex.eum.port.datacollection;

public class PortDataCollector {
}
