// Stand-in for the framework class com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

public class OracleCollectData {
}
