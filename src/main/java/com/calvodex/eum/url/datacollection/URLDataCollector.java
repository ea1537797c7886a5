package com.calvodex.eum.url.datacollection;

public class URLDataCollector {
}
