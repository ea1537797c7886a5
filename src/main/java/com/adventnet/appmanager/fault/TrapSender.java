/*
 * Builds an SNMP4J PDU for the requested version, adds the caller's OID/value pairs through
 * addValues, and hands it with a target to send, which opens a UDP session, sends once and closes
 * it. Versions 1 and 2c use a community target from target. Version 3 uses a user target with no
 * authentication or privacy, for which send first registers the user. Each send method returns
 * false when sending fails, but a non-numeric generic or specific type in sendV1Trap throws
 * NumberFormatException to the caller, since only the send step catches exceptions.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends the SNMP traps of trap actions (v1, v2c and v3 without authentication) with SNMP4J.
 * Each value is sent as an octet string under the OID at the same index. The MIB names are
 * not needed: OIDs are given numerically.
 */
public class TrapSender
{
    private static void addValues(PDU pdu, String[] oids, String[] values)
    {
        // Pairs oids and values by index and stops at the shorter array, so surplus entries on
        // either side are dropped: three values with two OIDs add at most two bindings, and a null
        // array adds none.
        for (int i = 0; oids != null && values != null && i < oids.length && i < values.length; i++)
        {
            // A blank OID skips its pair, while a null value is still sent, as an empty octet
            // string.
            if (oids[i] == null || oids[i].trim().length() == 0) continue;
            pdu.add(new VariableBinding(new OID(oids[i].trim()), new OctetString(values[i] == null ? "" : values[i])));
        }
    }

    private static boolean send(PDU pdu, Target target, String user)
    {
        Snmp snmp = null;
        try
        {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            if (user != null)
            {
                // For version 3 only, a USM with a newly made local engine ID is added to the
                // global security models, and the user is registered with no authentication or
                // privacy protocols, matching the NOAUTH_NOPRIV level set in sendV3Trap.
                USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
                SecurityModels.getInstance().addSecurityModel(usm);
                snmp.getUSM().addUser(new OctetString(user), new UsmUser(new OctetString(user), null, null, null, null));
            }
            // listen is never called on the session, since a trap expects no reply; any exception
            // here or in the setup is logged and reported as false.
            snmp.send(pdu, target);
            return true;
        }
        catch (Exception e)
        {
            AMLog.logActionInfo("TrapSender : trap not sent : " + e.getMessage());
            return false;
        }
        finally
        {
            // The session and its UDP port are released on success and on failure alike, and an
            // error while closing is ignored.
            try { if (snmp != null) snmp.close(); } catch (Exception e) { }
        }
    }

    private static CommunityTarget target(String host, int port, String community, int version)
    {
        CommunityTarget t = new CommunityTarget();
        t.setCommunity(new OctetString(community == null ? "public" : community));
        // SNMP4J's address form: host trapHost and port 162 give udp:trapHost/162. A null
        // community falls back to public.
        t.setAddress(GenericAddress.parse("udp:" + host + "/" + port));
        t.setVersion(version);
        return t;
    }

    /** A v1 trap of the enterprise with the generic and specific type, from the agent address. */
    public boolean sendV1Trap(String host, int port, String community, String mibs, String[] oids, String enterprise,
        String agentHost, String genericType, String specificType, long upTime, String[] values)
    {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(enterprise));
        pdu.setGenericTrap(Integer.parseInt(genericType.trim()));
        pdu.setSpecificTrap(Integer.parseInt(specificType.trim()));
        if (agentHost != null) pdu.setAgentAddress(new IpAddress(agentHost));
        pdu.setTimestamp(upTime);
        addValues(pdu, oids, values);
        return send(pdu, target(host, port, community, SnmpConstants.version1), null);
    }

    /** A v2c trap with the trap OID. */
    public boolean sendV2CTrap(String host, int port, String community, String mibs, String[] oids, long upTime, String trapOid, String[] values)
    {
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        // In v2c and v3 notifications, sysUpTime and snmpTrapOID must be the first two bindings,
        // so they are added before the caller's values.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTime)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
        addValues(pdu, oids, values);
        return send(pdu, target(host, port, community, SnmpConstants.version2c), null);
    }

    /** A v3 notification (no authentication) to hostName / targetPort for userName, contextName, with trapOID. */
    public boolean sendV3Trap(Properties p, String[] oids, long upTime, String[] values)
    {
        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(PDU.NOTIFICATION);
        if (p.getProperty("contextName") != null) pdu.setContextName(new OctetString(p.getProperty("contextName")));
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTime)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(p.getProperty("trapOID"))));
        addValues(pdu, oids, values);
        UserTarget t = new UserTarget();
        // The port defaults to the standard trap port 162.
        t.setAddress(GenericAddress.parse("udp:" + p.getProperty("hostName") + "/" + p.getProperty("targetPort", "162")));
        t.setVersion(SnmpConstants.version3);
        t.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
        t.setSecurityName(new OctetString(p.getProperty("userName", "")));
        // userName defaults to an empty string, so send always gets a non-null user here and takes
        // its USM path.
        return send(pdu, t, p.getProperty("userName", ""));
    }
}
