package com.calvodex.eum.windowscluster.datacollection;

public class WindowsClusterEUMDataCollector {
}
