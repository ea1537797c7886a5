/*
 * Handles SNMP responses during discovery. multiRequest maps the request id, as a string, to the
 * AdvanceSRS that sent it, and credentialObj maps each remote host to its credentials; both must
 * be filled before responses arrive. callback passes a received PDU and the host's credentials to
 * Discovery.processSnmp. When no PDU arrives and the sender does not report SNMP discovery, the
 * host goes to the non-SNMP list. Separately, putResult and putIcmpNodes build a cache of
 * responding addresses.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.nms.topodb.Network;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * SnmpClient that receives the responses to SNMP discovery requests and hands
 * the SNMP enabled and non SNMP targets over to the Discovery.
 */

public class AdvanceNetSearcher implements SnmpClient {

	private Hashtable snmpNodes = new Hashtable();
	public Hashtable credentialObj = new Hashtable();
	private Vector icmpNodes = new Vector();
	//## contains mapping between requestID and the AdvanceSRS that sent the request
	public Hashtable multiRequest = new Hashtable();

    private Discovery disc =  null;

	public AdvanceNetSearcher() {

    }

    public AdvanceNetSearcher(Discovery disc) {
        this.disc = disc;
    }

    boolean requestComplete = false;

    public void setRequestComplete(boolean request)
    {
    	requestComplete = request;
    }

    public void putResult(String ipaddr, SnmpPDU pdu) {

		// Every address given a PDU is also added to icmpNodes, so that list holds SNMP and
		// ICMP-only nodes alike.
		snmpNodes.put(ipaddr, pdu);
		icmpNodes.addElement(ipaddr);
	}

    public Hashtable getResultCache()
    {
    	return snmpNodes;
    }

    public void putIcmpNodes(String ipaddr) {
		icmpNodes.addElement(ipaddr);
	}

    public Vector getIcmpNodes()
    {
    	return icmpNodes;
    }

    Network net = null;


    /**
     * Returns false only for an unknown request id. Handled requests are removed from
     * multiRequest, except a null PDU whose sender reports SNMP discovery, which keeps its entry.
     */
    public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID)
    {
    	String stk = null;
    	AdvanceSRS server= null;
    	String idString = String.valueOf(requestID);
    	try
		{
    		server=(AdvanceSRS)multiRequest.get(idString);
    		if( server == null ) {
    			return false;
    		}
    		stk = server.getRemoteHost();
			if(pdu != null)
			{
				disc.processSnmp(stk,pdu, (Properties)credentialObj.get(stk));
				if(multiRequest.size()>0 && multiRequest.containsKey(idString))
					multiRequest.remove(idString);
			}
			else
			{
				if (!server.doSNMPDiscovery()) {
					if(multiRequest.size()>0)
						multiRequest.remove(idString);

					disc.addNonSnmpTempList(stk);
				}
			}

		}
		catch(Exception ee)
		{
			if(multiRequest.size() > 0 && multiRequest.containsKey(idString)){
				multiRequest.remove(idString);
			}
			ee.printStackTrace();
		}
    	return true;
    }

    /**
     * Every PDU is accepted, whatever its community.
     */
    public boolean authenticate(SnmpPDU pdu, String community)
    {
        return true;
    }

    public void debugPrint(String debug) {
    }
}
