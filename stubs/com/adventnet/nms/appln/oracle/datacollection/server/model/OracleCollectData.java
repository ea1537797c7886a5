// Stand-in for the framework's collection settings of an Oracle database (row of the
// OracleCollectData table).
package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public class OracleCollectData extends CollectData
{
}
