// Stand-in for the framework's SNMP client callback: a session hands each response (or null on a
// time-out) to its clients.
package com.adventnet.snmp.snmp2;

public interface SnmpClient {
	boolean callback(SnmpSession session, SnmpPDU pdu, int requestID);

	boolean authenticate(SnmpPDU pdu, String community);

	void debugPrint(String debug);
}
