/* One poll of a WebLogic JDBC pool's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class WLSJDBCData extends ApplnData {
}
