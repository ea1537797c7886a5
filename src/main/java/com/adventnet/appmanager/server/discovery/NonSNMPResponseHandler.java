/* Handles a host that did not answer SNMP: a host that answers ping is checked with the discovery's WMI
 * (on Windows) or CLI credentials, added with the type they tell (or as a plain node); a host whose CLI credential
 * passed becomes a monitor collected in that mode; when a credential passed, its connections are recorded and its
 * application discovery (PerformPortDiscovery) is queued. A host that does not answer is only counted. */
package com.adventnet.appmanager.server.discovery;

import java.net.InetAddress;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;

public class NonSNMPResponseHandler implements Runnable {
    private Properties props;

    public NonSNMPResponseHandler(Properties props) {
        this.props = props;
    }

    public void run() {
        Discovery disc = (Discovery) props.get("discInstance");
        String ip = props.getProperty("ipAddress");
        DiscoveryUtil discUtil = new DiscoveryUtil();
        if (!discUtil.pingTest(ip)) {
            AMLog.logDiscoveryInfo("discoveryId :" + props.getProperty("discoveryID") + " ipAddress :" + ip + " not reachable");
            disc.incrementReqReceivedCounter();
            return;
        }
        boolean windows = Boolean.TRUE.equals(props.get("isAPMRunningInWindowsMachine"));
        Properties argProp = new Properties();
        argProp.setProperty("ipAddress", ip);
        argProp.setProperty("credListStr", props.getProperty("credentialListAsString", ""));
        if (!windows) {
            argProp.setProperty("deviceType", "Linux"); // the CLI check's os, as the VM discovery gives it
        }
        argProp.put("portsMap", props.get("portsMap") != null ? props.get("portsMap") : new JSONObject());
        Properties auth = new Properties();
        try {
            auth = windows ? discUtil.checkWMICredentials(argProp) : discUtil.checkCLICredentials(argProp);
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("NonSNMPResponseHandler : credential check of " + ip + " failed : " + e.getMessage());
        }
        boolean passed = "true".equals(auth.getProperty("isWMIPassed")) || "true".equals(auth.getProperty("isCLIPassed"));
        String deviceName = ip;
        try {
            deviceName = InetAddress.getByName(ip).getHostName();
        } catch (Exception e) {
            // the address stands for the name
        }
        Properties device = new Properties();
        device.setProperty("deviceName", deviceName);
        device.setProperty("ipAddress", ip);
        device.setProperty("type", auth.getProperty("type", passed && "true".equals(auth.getProperty("isWMIPassed")) ? "Windows" : "Node"));
        Node added = disc.addNonSnmpObject(device);
        if (added == null) {
            return;
        }
        Properties portProps = portDiscoveryProps(props, auth, added);
        if ("true".equals(auth.getProperty("isCLIPassed")) && "-1".equals(portProps.getProperty("resourceID"))) {
            portProps.setProperty("resourceID", String.valueOf(SNMPResponseHandler.addHostMonitor(added, auth, (Scheduler) props.get("dcSchedule"))));
        }
        updateDiscoveredDevice(disc, portProps, added, device.getProperty("type"));
        if (!passed) {
            return;
        }
        auth.setProperty("discoveryID", props.getProperty("discoveryID"));
        auth.setProperty("id", portProps.getProperty("resourceID"));
        auth.setProperty("ipAddress", ip);
        new ADMUtil().addToADMDiscoveryInfo(auth);
        ((Scheduler) props.get("portSchedule")).scheduleTask(new PerformPortDiscovery(portProps), new Date(System.currentTimeMillis()));
    }

    /** Records the added device in the discovery's DISCOVEREDDEVICESINFO row (name, monitor, type's image). */
    static void updateDiscoveredDevice(Discovery disc, Properties portProps, Node added, String type) {
        Properties info = new Properties();
        info.setProperty("ipAddress", portProps.getProperty("ipAddress"));
        info.setProperty("discoveryID", portProps.getProperty("discoveryID"));
        info.setProperty("devName", added.getName());
        info.setProperty("type", type);
        info.setProperty("resourceID", portProps.getProperty("resourceID"));
        disc.updateDiscoveredDevicesInfo(info);
    }

    /** The properties PerformPortDiscovery reads, for the added node; its resource id is -1 until the host is a monitor. */
    static Properties portDiscoveryProps(Properties props, Properties cred, Node added) {
        Properties portProps = new Properties();
        String resourceId = "-1";
        try {
            Map details = new DiscoveryUtil().getDeviceDetails(added.getName(), added.getType());
            resourceId = String.valueOf(details.get("resId"));
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("No monitor yet for " + added.getName() + " : " + e.getMessage());
        }
        portProps.setProperty("ipAddress", props.getProperty("ipAddress"));
        portProps.put("credProps", cred);
        portProps.put("discInstance", props.get("discInstance"));
        portProps.put("remoteSchedule", props.get("remoteSchedule"));
        portProps.put("dcScheduler", props.get("dcSchedule"));
        portProps.setProperty("resourceID", resourceId.matches("-?\\d+") ? resourceId : "-1");
        portProps.setProperty("discoveryID", props.getProperty("discoveryID"));
        portProps.setProperty("credentialListAsString", props.getProperty("credentialListAsString", ""));
        return portProps;
    }
}
