/* Collects a host's configuration once (and again after a restart) on its own thread: the operating system
 * details the host reports (the conf-os-info lines "CONF_name: value" over WMI, uname over CLI, sysDescr over SNMP),
 * stored as the host's configuration values (AM_HOST_CONFIG_INFO through DBUtil). */
package com.adventnet.appmanager.server.hostresources.datacollection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

/**
 * Runs once per start on its own thread and takes one of two paths by MODE. Over SNMP it keeps
 * what checkAgent reports. Otherwise it runs a single command through the protocol class for the
 * resource type and reads that command's lines back from the result table. Both paths fill one map
 * of CONF_ names to values, which is written in a single insert only when it is non-empty; every
 * failure ends in a debug log.
 */
public class HostConfInfoCollector extends Thread {
    private Properties props;

    public HostConfInfoCollector(Properties props) {
        super("HostConfInfoCollector");
        this.props = props;
    }

    public void run() {
        HashMap config = new HashMap();
        String resourceId = props.getProperty("resourceId");
        try {
            if ("SNMP".equalsIgnoreCase(props.getProperty("MODE"))) {
                Properties agent = HostSnmpDataCollector.checkAgent(props, null);
                if ("passed".equals(agent.getProperty("authentication"))) {
                    config.put("CONF_OS_NAME", agent.getProperty("sysDescr"));
                }
            } else {
                PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(props.getProperty("resourceType"));
                pdcifc.initialize(props);
                // String.valueOf turns a missing resourceType into "null", so a missing type is
                // treated as not Windows here rather than throwing.
                boolean windows = String.valueOf(props.getProperty("resourceType")).startsWith("Windows");
                String command = windows ? "conf-os-info.vbs" : "uname -sr";
                Hashtable commands = new Hashtable();
                commands.put(command, new Vector());
                Hashtable outputs = pdcifc.doAndGetResult(props, commands);
                // The output table is keyed by the command string itself, so the same key put in
                // the request reads the lines back; a null table or entry just leaves the map
                // empty.
                Vector lines = outputs == null ? null : (Vector) outputs.get(command);
                for (int i = 0; lines != null && i < lines.size(); i++) {
                    // uname lines carry no CONF_ prefix, so one is added to pass the check below:
                    // "Linux 5.4.0" becomes CONF_OS_NAME = "Linux 5.4.0"; with several lines the
                    // last one wins.
                    String line = windows ? String.valueOf(lines.get(i)) : "CONF_OS_NAME: " + lines.get(i);
                    int colon = line.indexOf(':');
                    if (line.startsWith("CONF_") && colon != -1) {
                        // Only the first colon splits, so "CONF_X: a:b" keeps "a:b"; a repeated
                        // name overwrites the earlier value.
                        config.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            if (!config.isEmpty()) {
                HashMap byResource = new HashMap();
                byResource.put(resourceId, config);
                // dcTime falls back to the current time when absent; a non-numeric dcTime throws,
                // is logged below, and nothing is stored.
                DBUtil.insertHostConfigurationDetails(byResource, Long.parseLong(props.getProperty("dcTime", String.valueOf(System.currentTimeMillis()))));
            }
        } catch (Exception e) {
            AMLog.debug("HostConfInfoCollector : configuration of " + resourceId + " not collected : " + e.getMessage());
        }
    }
}
