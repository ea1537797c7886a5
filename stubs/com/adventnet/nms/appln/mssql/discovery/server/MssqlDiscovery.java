// Stand-in for the framework class com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery.
package com.adventnet.nms.appln.mssql.discovery.server;

public class MssqlDiscovery {
}
