package com.calvodex.eum.windowscluster.datacollection;

public class WindowsClusterConstants {
}
