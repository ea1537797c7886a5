// Stand-in for the framework's asynchronous SNMP session: sends PDUs through the shared SNMP4J
// engine and hands each response, or null on a time-out, to the registered clients.
package com.adventnet.snmp.snmp2;

import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

public class SnmpSession {
	private final SnmpAPI api;
	private final Vector clients = new Vector();
	private boolean open = false;

	public SnmpSession(SnmpAPI api) {
		this.api = api;
	}

	public void open() throws SnmpException {
		SnmpAPI.getSnmp();
		open = true;
	}

	public void close() {
		open = false;
	}

	public void addSnmpClient(SnmpClient client) {
		clients.addElement(client);
	}

	public void removeSnmpClient(SnmpClient client) {
		clients.removeElement(client);
	}

	public int send(final SnmpPDU request) throws SnmpException {
		if (!open) {
			open();
		}
		final int requestID = request.getReqid();
		final Snmp snmp = SnmpAPI.getSnmp();
		PDU pdu = request.toSnmp4jPDU();
		ResponseListener listener = new ResponseListener() {
			public void onResponse(ResponseEvent event) {
				snmp.cancel(event.getRequest(), this);
				PDU response = event.getResponse();
				SnmpPDU result = null;
				if (response != null) {
					result = SnmpPDU.fromSnmp4jPDU(response, event.getPeerAddress(), null);
					// toSnmp4jPDU never sets the request id, so the response carries the id SNMP4J
					// assigned; it is replaced with the caller's id so that clients can match it.
					result.setReqid(requestID);
					result.setCommunity(request.getCommunity());
					result.setUserName(request.getUserName());
				}
				for (int i = 0; i < clients.size(); i++) {
					((SnmpClient) clients.elementAt(i)).callback(SnmpSession.this, result, requestID);
				}
			}
		};
		try {
			snmp.send(pdu, request.toSnmp4jTarget(), null, listener);
		} catch (java.io.IOException e) {
			throw new SnmpException("Cannot send to " + request.getRemoteHost() + ": " + e.getMessage());
		}
		return requestID;
	}
}
