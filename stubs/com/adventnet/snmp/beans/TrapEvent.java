// Stand-in for the framework's trap event: the received trap PDU and its sender, generic and
// specific type and up time.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpPDU;

public class TrapEvent extends java.util.EventObject {
	private final SnmpPDU pdu;
	private final String remoteHost;
	private final int trapType, specificType;
	private final long upTime;

	public TrapEvent(Object source, SnmpPDU pdu, String remoteHost, int trapType, int specificType, long upTime) {
		super(source);
		this.pdu = pdu;
		this.remoteHost = remoteHost;
		this.trapType = trapType;
		this.specificType = specificType;
		this.upTime = upTime;
	}

	public SnmpPDU getTrapPDU() { return pdu; }
	public String getRemoteHost() { return remoteHost; }
	public int getTrapType() { return trapType; }
	public int getSpecificType() { return specificType; }
	public long getUpTime() { return upTime; }
}
