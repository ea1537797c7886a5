// Stand-in for the framework's SNMPv3 message header of a PDU; SNMP4J builds the real header, this
// keeps the message id that callers set.
package com.adventnet.snmp.snmp2;

public class Snmp3Message {
	private int msgID;

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgID() {
		return msgID;
	}
}
