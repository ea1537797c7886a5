package com.adventnet.appmanager.server.framework.elasticSearch;

public class ElasticSearchClusterDataCollector {
}
