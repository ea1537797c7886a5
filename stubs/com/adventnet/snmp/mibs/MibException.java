// Stand-in for the framework's MIB error: a MIB file that cannot be read or parsed.
package com.adventnet.snmp.mibs;

public class MibException extends Exception {
	public MibException(String message) {
		super(message);
	}
}
