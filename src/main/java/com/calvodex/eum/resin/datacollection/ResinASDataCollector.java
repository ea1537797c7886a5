package com.calvodex.eum.resin.datacollection;

public class ResinASDataCollector {
}
