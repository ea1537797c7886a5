package com.calvodex.eum.apacheSolr.datacollection;

public class ApacheSolrEUMDataCollector {
}
