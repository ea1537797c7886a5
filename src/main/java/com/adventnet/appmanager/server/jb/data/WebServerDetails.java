/* One poll of a JBoss request processor's figures: its values as properties, kept by ApplnData. */
package com.adventnet.appmanager.server.jb.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

public class WebServerDetails extends ApplnData {
}
