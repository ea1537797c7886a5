/* Adds a host that answered the discovery's SNMP request: its type from sysDescr, its name from sysName, the
 * credential that answered; a new host becomes a monitor collected over SNMP; then its application discovery (PerformPortDiscovery) is queued. */
package com.adventnet.appmanager.server.discovery;

import java.util.Date;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class SNMPResponseHandler implements Runnable {
    private Properties props;

    public SNMPResponseHandler(Properties props) {
        this.props = props;
    }

    public void run() {
        Discovery disc = (Discovery) props.get("discInstance");
        String ip = props.getProperty("ipAddress");
        SnmpPDU pdu = (SnmpPDU) props.get("pdu");
        Properties cred = props.get("credProps") != null ? (Properties) props.get("credProps") : new Properties();
        String sysDescr = value(pdu, 0);
        String sysName = value(pdu, 2);
        Properties device = new Properties();
        device.setProperty("ipAddress", ip);
        device.setProperty("name", sysName.length() > 0 ? sysName : ip);
        device.setProperty("displayName", sysName.length() > 0 ? sysName : ip);
        device.setProperty("type", getTypeFromSysDescr(sysDescr));
        device.setProperty("sysDescr", sysDescr);
        device.setProperty("sysOID", value(pdu, 1));
        device.setProperty("snmpport", cred.getProperty("PORT", "161"));
        String credType = cred.getProperty("CREDENTIALTYPE", "SNMP v2");
        device.setProperty("version", "SNMP V3".equalsIgnoreCase(credType) ? "v3" : ("SNMP v1".equalsIgnoreCase(credType) ? "v1" : "v2"));
        if ("SNMP V3".equalsIgnoreCase(credType)) {
            device.setProperty("userName", cred.getProperty("snmpUserName", ""));
            device.setProperty("contextName", cred.getProperty("snmpContextName", ""));
        } else {
            device.setProperty("community", cred.getProperty("snmpCommunityString", "public"));
        }
        Node added = disc.addSNMPObject(device);
        if (added == null) {
            return;
        }
        Properties portProps = NonSNMPResponseHandler.portDiscoveryProps(props, cred, added);
        if ("-1".equals(portProps.getProperty("resourceID"))) {
            portProps.setProperty("resourceID", String.valueOf(addHostMonitor(added, null, (Scheduler) props.get("dcSchedule"))));
        }
        NonSNMPResponseHandler.updateDiscoveredDevice(disc, portProps, added, device.getProperty("type"));
        portProps.setProperty("isSNMP", "true");
        portProps.setProperty("credentialID", cred.getProperty("CREDENTIALID", "-1"));
        portProps.setProperty("snmpPort", device.getProperty("snmpport"));
        portProps.setProperty("deviceName", added.getName());
        ((Scheduler) props.get("portSchedule")).scheduleTask(new PerformPortDiscovery(portProps), new Date(System.currentTimeMillis()));
    }

    /**
     * Makes the added host a monitor of its name and type and schedules its collection (on dcSchedule) over SNMP, or in the
     * CLI mode of the credential that passed (cli, its properties as the CLI check gives them); its id, -1 if it fails.
     */
    static int addHostMonitor(Node added, Properties cli, Scheduler dcSchedule) {
        try {
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(added.getName());
            ammo.setType(added.getType());
            String displayName = added.getDisplayName() != null ? added.getDisplayName() : added.getName(); // a CLI host has no sysName
            ammo.setDISPLAYNAME(displayName);
            ammo.setDESCRIPTION(added.getType() + " host " + added.getIpAddress());
            AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
            Properties dcProps = new Properties();
            if (cli == null) {
                dcProps = new DiscoveryUtil().getPropertiesAsRequiredForHostDataCollection(added, ammo.getRESOURCEID());
            } else {
                dcProps.putAll(cli);
                dcProps.putAll(new DiscoveryUtil().getBasicProperties(String.valueOf(ammo.getRESOURCEID()), displayName));
            }
            dcProps.setProperty("resID", String.valueOf(ammo.getRESOURCEID()));
            dcProps.setProperty("credentialPassed", "true");
            dcProps.setProperty("dcClassName", ScheduleHostDataCollection.class.getName());
            // on the discovery's data collection scheduler: the discovery stops the handlers' own once every host is counted
            dcSchedule.scheduleTask(new PerformDataCollection(dcProps), new Date(System.currentTimeMillis()));
            return ammo.getRESOURCEID();
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("SNMPResponseHandler : host " + added.getName() + " not added as a monitor : " + e.getMessage());
            return -1;
        }
    }

    private static String value(SnmpPDU pdu, int index) {
        try {
            SnmpVarBind bind = pdu.getVariableBinding(index);
            return bind == null || bind.getVariable() == null ? "" : bind.getVariable().toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** The host type that sysDescr names; "Node" for any other device. */
    static String getTypeFromSysDescr(String sysDescr) {
        String d = sysDescr.toLowerCase();
        String[][] types = {{"windows", "Windows"}, {"linux", "Linux"}, {"sunos", "Sun Solaris"}, {"solaris", "Sun Solaris"}, {"aix", "AIX"},
                {"hp-ux", "HP-UX"}, {"freebsd", "FreeBSD"}, {"darwin", "Mac OS"}};
        for (int i = 0; i < types.length; i++) {
            if (d.indexOf(types[i][0]) != -1) {
                return types[i][1];
            }
        }
        return "Node";
    }
}
