// Stand-in for the framework's SNMP probe of a host: reads the host's interface addresses
// (ipAddrTable with the interface names of ifDescr) over SNMP v1 through SNMP4J.
package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpPing
{
    public String host;
    public int port = 161;
    public String community = "public";
    public int timeout = 5000;
    private Snmp snmp;

    /**
     * The host's interfaces by name, each a table holding "IPAddr" and "NetMask"; null when the
     * host does not answer.
     */
    public Hashtable getInterfaces()
    {
        try
        {
            if (snmp == null)
            {
                snmp = new Snmp(new DefaultUdpTransportMapping());
                snmp.listen();
            }
            Address address = GenericAddress.parse("udp:" + host + "/" + port);
            CommunityTarget target = new CommunityTarget(address, new OctetString(community));
            target.setVersion(SnmpConstants.version1);
            target.setTimeout(timeout);
            TableUtils tables = new TableUtils(snmp, new DefaultPDUFactory());
            OID[] columns = {new OID("1.3.6.1.2.1.4.20.1.1"), new OID("1.3.6.1.2.1.4.20.1.2"), new OID("1.3.6.1.2.1.4.20.1.3")};
            List rows = tables.getTable(target, columns, null, null);
            Hashtable interfaces = new Hashtable();
            for (int i = 0; i < rows.size(); i++)
            {
                TableEvent row = (TableEvent) rows.get(i);
                VariableBinding[] vb = row.getColumns();
                if (row.isError() || vb == null || vb[0] == null)
                {
                    continue;
                }
                String name = vb[1] == null ? vb[0].getVariable().toString() : ifDescr(target, vb[1].getVariable().toString());
                Hashtable values = new Hashtable();
                values.put("IPAddr", vb[0].getVariable().toString());
                if (vb[2] != null)
                {
                    values.put("NetMask", vb[2].getVariable().toString());
                }
                interfaces.put(name, values);
            }
            return interfaces.isEmpty() ? null : interfaces;
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.fail("SNMP request to " + host + " failed", e);
            return null;
        }
    }

    private String ifDescr(CommunityTarget target, String ifIndex) throws Exception
    {
        org.snmp4j.PDU pdu = new org.snmp4j.PDU();
        pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.2." + ifIndex)));
        org.snmp4j.event.ResponseEvent response = snmp.get(pdu, target);
        if (response.getResponse() == null || response.getResponse().getErrorStatus() != 0)
        {
            return ifIndex;
        }
        return response.getResponse().get(0).getVariable().toString();
    }

    public void cleanUp()
    {
        try
        {
            if (snmp != null)
            {
                snmp.close();
            }
        }
        catch (java.io.IOException e)
        {
        }
        snmp = null;
    }
}
