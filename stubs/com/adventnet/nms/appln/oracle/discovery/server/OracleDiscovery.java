// Stand-in for the framework class com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery.
package com.adventnet.nms.appln.oracle.discovery.server;

public class OracleDiscovery {
}
