// Stand-in for the framework's listener of SNMPv3 handshake (engine discovery) results.
package com.adventnet.snmp.beans;

public interface V3HandShakeResultListener extends java.util.EventListener {
	void receiveHandShakeResult(V3HandShakeResultEvent evt);
}
