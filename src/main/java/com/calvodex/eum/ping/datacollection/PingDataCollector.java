package com.calvodex.eum.ping.datacollection;

public class PingDataCollector {
}
