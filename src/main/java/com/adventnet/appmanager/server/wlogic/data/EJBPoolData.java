/* One poll of a WebLogic EJB pool's figures: its values as properties, kept by ApplnData, stored through its Relational class. */
package com.adventnet.appmanager.server.wlogic.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.store.DBInterface;

public class EJBPoolData extends ApplnData implements DBInterface {
}
