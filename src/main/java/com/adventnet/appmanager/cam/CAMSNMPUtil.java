package com.adventnet.appmanager.cam;

import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Properties;

/**
 * SNMP helpers of the custom application monitors: an SnmpTarget for a host from its settings
 * (HOST, SNMPPORT, SNMPVERSION v1 / v2c / v3, SNMPCOMMUNITY, SNMPUserName, contextName,
 * TIMEOUT in seconds); versions numbered as the framework does: 0 v1, 1 v2c, 3 v3.
 */
public class CAMSNMPUtil
{
    public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties host)
    {
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(host.getProperty("HOST"));
        target.setTargetPort(Integer.parseInt(host.getProperty("SNMPPORT", "161").trim()));
        target.setTimeout(Integer.parseInt(host.getProperty("TIMEOUT", "5").trim()));
        String version = host.getProperty("SNMPVERSION", "v1").trim().toLowerCase();
        if (version.equals("v3"))
        {
            target.setSnmpVersion(3);
            target.setPrincipal(host.getProperty("SNMPUserName"));
            if (host.getProperty("contextName") != null) target.setContextName(host.getProperty("contextName"));
        }
        else
        {
            target.setSnmpVersion(version.equals("v2c") || version.equals("v2") ? 1 : 0);
            target.setCommunity(host.getProperty("SNMPCOMMUNITY", "public"));
        }
        return target;
    }
}
