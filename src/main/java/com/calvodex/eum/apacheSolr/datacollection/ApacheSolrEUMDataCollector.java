package com.calvodex.eum.apacheSolr.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.HTTPEUMDataCollector;

/** Reads an Apache Solr server through its admin API (system info and core status). */
public class ApacheSolrEUMDataCollector extends HTTPEUMDataCollector {

    public Properties discover(Properties props) {
        return check(props, "/solr/admin/info/system?wt=json");
    }

    public HashMap startDatacollection(Properties props) {
        return collectJson(props, "/solr/admin/info/system?wt=json", "/solr/admin/cores?action=STATUS&wt=json");
    }
}
