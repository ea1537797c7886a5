/* Polls an AS400/iSeries host through the IBM Toolbox for Java (jt400): the share of processing units used
 * (CPU Utilization) and of the system auxiliary storage pool used (Disk Utilization). */
package com.adventnet.appmanager.server.as400.datacollection;

import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemStatus;

public class AS400DataCollector {

    /** Null when the host cannot be reached or refuses the monitor's user (properties userName and password). */
    public ApplnData[] getCollectedData(CollectData configObj) {
        Properties props = configObj.getProperties();
        String host = configObj.getTargetAddress() != null ? configObj.getTargetAddress() : configObj.getResourceName();
        AS400 system = new AS400(host, props.getProperty("userName", ""), props.getProperty("password", ""));
        try {
            system.setGuiAvailable(false);
            SystemStatus status = new SystemStatus(system);
            long time = System.currentTimeMillis();
            return new ApplnData[] {value(configObj, time, "CPU Utilization", "CPUUtilization", status.getPercentProcessingUnitUsed()),
                    value(configObj, time, "Disk Utilization", "Disk-ASP", status.getPercentSystemASPUsed())};
        } catch (Exception e) {
            AMLog.debug("AS400DataCollector : " + host + " not polled : " + e.getMessage());
            return null;
        } finally {
            system.disconnectAllServices();
        }
    }

    private static HostDataCollected value(CollectData configObj, long time, String category, String entity, float percent) {
        HostDataCollected data = new HostDataCollected();
        data.setResourceName(configObj.getResourceName());
        data.setComponentName(configObj.getComponentName());
        data.setCategory(category);
        data.setEntity(entity);
        data.setCurValue(Math.round(percent));
        data.setCollectionTime(time);
        return data;
    }
}
