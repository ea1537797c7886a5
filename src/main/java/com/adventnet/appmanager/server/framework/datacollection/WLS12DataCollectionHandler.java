package com.adventnet.appmanager.server.framework.datacollection;

public class WLS12DataCollectionHandler {
}
