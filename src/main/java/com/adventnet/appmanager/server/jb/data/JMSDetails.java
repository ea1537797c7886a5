/* One poll of a JBoss JMS queue's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class JMSDetails extends ApplnData {
}
