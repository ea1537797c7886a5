// Stand-in for the framework's trap receiver bean: listens on a UDP port through SNMP4J for v1/v2c/v3
// traps and informs (informs are answered) and hands each one to the registered listeners.
package com.adventnet.snmp.beans;

import java.util.Vector;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;

public class SnmpTrapReceiver implements CommandResponder {
	private int port = 162;
	private boolean trapAuthEnable = true;
	private final Vector listeners = new Vector();
	private Snmp snmp;

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setTrapAuthEnable(boolean enable) {
		this.trapAuthEnable = enable;
	}

	/** Registers the listener and starts listening on the port if not yet started. */
	public synchronized void addTrapListener(TrapListener listener) {
		listeners.addElement(listener);
		if (snmp == null) {
			try {
				Snmp s = SnmpAPI.createSnmp(new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port)));
				s.addCommandResponder(this);
				s.listen();
				snmp = s;
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot listen for traps on port " + port + ": " + e.getMessage(), e);
			}
		}
	}

	public synchronized void removeTrapListener(TrapListener listener) {
		listeners.removeElement(listener);
	}

	public void processPdu(CommandResponderEvent event) {
		PDU pdu = event.getPDU();
		if (pdu == null) {
			return;
		}
		int type = pdu.getType();
		if (type != PDU.V1TRAP && type != PDU.TRAP && type != PDU.INFORM) {
			return;
		}
		if (type == PDU.INFORM) {
			PDU response = (PDU) pdu.clone();
			response.setType(PDU.RESPONSE);
			response.setErrorStatus(0);
			response.setErrorIndex(0);
			try {
				event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
						event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
						event.getStateReference(), new StatusInformation());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SnmpPDU trap = SnmpPDU.fromSnmp4jPDU(pdu, event.getPeerAddress(), null);
		if (event.getSecurityModel() == 3) {
			trap.setReceivedUserName(event.getSecurityName());
		} else if (event.getSecurityName() != null) {
			trap.setCommunity(new String(event.getSecurityName()));
		}
		String host = event.getPeerAddress() instanceof UdpAddress
				? ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress() : String.valueOf(event.getPeerAddress());
		int generic = 6, specific = 0;
		long upTime = 0;
		if (pdu instanceof PDUv1) {
			generic = ((PDUv1) pdu).getGenericTrap();
			specific = ((PDUv1) pdu).getSpecificTrap();
			upTime = ((PDUv1) pdu).getTimestamp();
		} else {
			VariableBinding vb = pdu.getVariable(SnmpConstants.sysUpTime) == null ? null : new VariableBinding(SnmpConstants.sysUpTime, pdu.getVariable(SnmpConstants.sysUpTime));
			if (vb != null && vb.getVariable() instanceof TimeTicks) {
				upTime = ((TimeTicks) vb.getVariable()).getValue();
			}
		}
		TrapEvent trapEvent = new TrapEvent(this, trap, host, generic, specific, upTime);
		Object[] current = listeners.toArray();
		for (int i = 0; i < current.length; i++) {
			((TrapListener) current[i]).receivedTrap(trapEvent);
		}
	}

	/** Stops listening. */
	public synchronized void stop() {
		try {
			if (snmp != null) {
				snmp.close();
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		snmp = null;
	}
}
