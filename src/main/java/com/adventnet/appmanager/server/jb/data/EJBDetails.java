/* One poll of a JBoss EJB's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class EJBDetails extends ApplnData {
}
