/* The static details of a JBoss server: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class ServerDetails extends ApplnData {
}
