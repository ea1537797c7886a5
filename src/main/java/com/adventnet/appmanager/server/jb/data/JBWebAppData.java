/* One poll of a JBoss web application's figures: its values as properties, kept by ApplnData, stored through its Relational class. */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.store.DBInterface;

public class JBWebAppData extends ApplnData implements DBInterface {
}
