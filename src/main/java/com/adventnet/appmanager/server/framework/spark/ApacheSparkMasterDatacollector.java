package com.adventnet.appmanager.server.framework.spark;

public class ApacheSparkMasterDatacollector {
}
