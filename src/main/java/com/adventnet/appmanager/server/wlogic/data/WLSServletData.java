/* One poll of a servlet's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class WLSServletData extends ApplnData {
}
