// Stand-in for the framework's SNMP exception.
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {
	public SnmpException(String message) {
		super(message);
	}
}
