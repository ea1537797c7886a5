package com.calvodex.eum.activemq.datacollection;

public class ApacheActiveMQEUMDataCollector {
}
