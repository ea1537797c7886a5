// Stand-in for the framework's asynchronous request bean, for its SNMPv3 part: registering a
// handshake listener discovers the agent's engine id through SNMP4J on a thread, registers the v3
// user, and tells the listener whether it succeeded.
package com.adventnet.snmp.beans;

import java.util.Vector;

public class SnmpRequestServer {
	private final SnmpTarget target = new SnmpTarget();
	private final Vector listeners = new Vector();

	public void setSnmpVersion(int version) { target.setSnmpVersion(version); }
	public void setTargetHost(String host) { target.setTargetHost(host); }
	public void setTargetPort(int port) { target.setTargetPort(port); }
	/** In seconds. */
	public void setTimeout(int timeout) { target.setTimeout(timeout); }
	public void setPrincipal(String principal) { target.setPrincipal(principal); }
	public void setContextName(String contextName) { target.setContextName(contextName); }
	/** The level follows from the passwords given. */
	public void setSecurityLevel(byte level) { }
	public void setAuthProtocol(int protocol) { target.setAuthProtocol(protocol); }
	public void setAuthPassword(String password) { target.setAuthPassword(password); }
	public void setPrivPassword(String password) { target.setPrivPassword(password); }

	public void addV3HandShakeResultListener(final V3HandShakeResultListener listener) {
		listeners.addElement(listener);
		Thread handShake = new Thread("SNMPv3-HandShake") {
			public void run() {
				boolean success = target.create_v3_tables() == 0;
				if (listeners.contains(listener)) {
					listener.receiveHandShakeResult(new V3HandShakeResultEvent(SnmpRequestServer.this, success));
				}
			}
		};
		handShake.setDaemon(true);
		handShake.start();
	}

	public void removeV3HandShakeListener(V3HandShakeResultListener listener) {
		listeners.removeElement(listener);
	}
}
