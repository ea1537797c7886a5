// Stand-in for the framework's SNMP API class: owns the one SNMP4J engine (UDP transport, v1/v2c/v3
// with USM) that sessions and targets share, and keeps the database settings handed to it.
package com.adventnet.snmp.snmp2;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI {

	private static Snmp snmp = null;
	/** SNMP4J security level of each v3 user name, set when the user is registered. */
	public static final java.util.Map securityLevels = new java.util.Hashtable();
	String driverName, url, userName, password;

	public void start() throws SnmpException {
		getSnmp();
	}

	public void initJdbcParams(String driverName, String url, String userName, String password) {
		this.driverName = driverName;
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	/** An SNMP4J engine for v1, v2c and v3 (USM with MD5/SHA, DES/AES) on the given transport. */
	public static Snmp createSnmp(TransportMapping transport) {
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addPrivacyProtocol(new PrivDES());
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		return new Snmp(dispatcher, transport);
	}

	/** The shared engine, created and listening on first use. */
	public static synchronized Snmp getSnmp() throws SnmpException {
		if (snmp == null) {
			try {
				Snmp s = createSnmp(new DefaultUdpTransportMapping());
				s.listen();
				snmp = s;
			} catch (java.io.IOException e) {
				throw new SnmpException("Cannot open the SNMP transport: " + e.getMessage());
			}
		}
		return snmp;
	}
}
