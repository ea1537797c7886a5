package com.calvodex.eum.geronimo.datacollection;

public class GeronimoEUMDataCollector {
}
