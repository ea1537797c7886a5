// Stand-in for the framework's SNMPv3 handshake result: whether engine discovery with the agent
// succeeded.
package com.adventnet.snmp.beans;

public class V3HandShakeResultEvent extends java.util.EventObject {
	private final boolean success;

	public V3HandShakeResultEvent(Object source, boolean success) {
		super(source);
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
