/* One poll of a WebLogic web application's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class WLSWebAppData extends ApplnData {
}
