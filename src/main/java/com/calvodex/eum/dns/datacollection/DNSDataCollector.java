package com.calvodex.eum.dns.datacollection;

public class DNSDataCollector {
}
