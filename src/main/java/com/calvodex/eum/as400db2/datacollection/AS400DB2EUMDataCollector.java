package com.calvodex.eum.as400db2.datacollection;

public class AS400DB2EUMDataCollector {
}
