// Stand-in for the framework's SNMP PDU: request settings (host, port, version, community, v3 user)
// and variable bindings, converted to and from SNMP4J's PDU and target.
package com.adventnet.snmp.snmp2;

import java.net.InetAddress;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

public class SnmpPDU {
	private byte command = (byte) PDU.GET;
	private String remoteHost;
	private int remotePort = 161;
	private int reqid;
	private int retries = 0;
	private int timeout = 5000;
	private int version = 0;
	private String community = "public";
	private byte[] userName, contextName, engineID;
	private int securityModel;
	private int securityLevel = -1;
	private final Snmp3Message msg = new Snmp3Message();
	private Vector variableBindings = new Vector();
	private InetAddress agentAddress;
	private SnmpOID enterprise, trapOID;

	public void setCommand(byte command) { this.command = command; }
	public byte getCommand() { return command; }
	public void setRemoteHost(String host) { this.remoteHost = host; }
	public String getRemoteHost() { return remoteHost; }
	public void setRemotePort(int port) { this.remotePort = port; }
	public int getRemotePort() { return remotePort; }
	public void setReqid(int reqid) { this.reqid = reqid; }
	public int getReqid() { return reqid; }
	public void setRetries(int retries) { this.retries = retries; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public void setVersion(int version) { this.version = version; }
	public int getVersion() { return version; }
	public void setCommunity(String community) { this.community = community; }
	public String getCommunity() { return community; }
	public void setUserName(byte[] userName) { this.userName = userName; }
	public byte[] getUserName() { return userName; }
	public void setContextName(byte[] contextName) { this.contextName = contextName; }
	public byte[] getContextName() { return contextName; }
	public byte[] getEngineID() { return engineID; }
	public void setSecurityModel(int securityModel) { this.securityModel = securityModel; }
	/** SNMP4J security level (1 noAuthNoPriv, 2 authNoPriv, 3 authPriv) for v3 requests. */
	public void setSecurityLevel(int level) { this.securityLevel = level; }
	public Object getMsg() { return msg; }
	public InetAddress getAgentAddress() { return agentAddress; }
	public SnmpOID getEnterprise() { return enterprise; }
	public SnmpOID getTrapOID() { return trapOID; }
	public Vector getVariableBindings() { return variableBindings; }

	public SnmpVarBind getVariableBinding(int index) {
		return (SnmpVarBind) variableBindings.elementAt(index);
	}

	public void addNull(SnmpOID oid) {
		variableBindings.addElement(new SnmpVarBind(oid, new SnmpVar(Null.instance, null)));
	}

	/** The SNMP4J PDU for this request. */
	public PDU toSnmp4jPDU() {
		PDU pdu;
		if (version == 3) {
			ScopedPDU scoped = new ScopedPDU();
			if (contextName != null) {
				scoped.setContextName(new OctetString(contextName));
			}
			pdu = scoped;
		} else {
			pdu = version == 0 ? new PDUv1() : new PDU();
		}
		pdu.setType(command & 0xff);
		for (int i = 0; i < variableBindings.size(); i++) {
			// Only each binding's object id is copied into the SNMP4J PDU, so every binding goes
			// out with an SNMP null value whatever it held; the framework's PDU sends the bound
			// values, for example in a set request.
			pdu.add(new VariableBinding(getVariableBinding(i).getObjectID().toOID()));
		}
		return pdu;
	}

	/** The SNMP4J target for this request: community for v1/v2c, USM user for v3. */
	public Target toSnmp4jTarget() {
		Address address = new UdpAddress(resolve(remoteHost) + "/" + remotePort);
		Target target;
		if (version == 3) {
			UserTarget user = new UserTarget();
			user.setSecurityName(new OctetString(userName == null ? new byte[0] : userName));
			Integer level = (Integer) SnmpAPI.securityLevels.get(user.getSecurityName().toString());
			// A level set on this PDU wins, then the level registered in SnmpAPI.securityLevels
			// for the user name, and when neither exists 1 (noAuthNoPriv).
			user.setSecurityLevel(securityLevel > 0 ? securityLevel : (level != null ? level.intValue() : 1));
			target = user;
		} else {
			target = new CommunityTarget(address, new OctetString(community == null ? "public" : community));
		}
		target.setAddress(address);
		// Version 3 maps to v3, 1 to v2c, and 0 or any other value, such as 2, to v1.
		target.setVersion(version == 3 ? SnmpConstants.version3 : (version == 1 ? SnmpConstants.version2c : SnmpConstants.version1));
		target.setTimeout(timeout);
		target.setRetries(retries);
		return target;
	}

	static String resolve(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			return host;
		}
	}

	/** A PDU received from SNMP4J (a response or a notification). */
	public static SnmpPDU fromSnmp4jPDU(PDU pdu, Address peer, String encoding) {
		SnmpPDU result = new SnmpPDU();
		result.command = (byte) pdu.getType();
		result.reqid = pdu.getRequestID().getValue();
		if (peer instanceof UdpAddress) {
			result.remoteHost = ((UdpAddress) peer).getInetAddress().getHostAddress();
			result.remotePort = ((UdpAddress) peer).getPort();
			result.agentAddress = ((UdpAddress) peer).getInetAddress();
		}
		result.version = pdu instanceof ScopedPDU ? 3 : (pdu instanceof PDUv1 ? 0 : 1);
		if (pdu instanceof PDUv1) {
			PDUv1 v1 = (PDUv1) pdu;
			result.enterprise = new SnmpOID(v1.getEnterprise());
			if (v1.getAgentAddress() != null && v1.getAgentAddress().getInetAddress() != null) {
				result.agentAddress = v1.getAgentAddress().getInetAddress();
			}
		}
		if (pdu instanceof ScopedPDU) {
			result.contextName = ((ScopedPDU) pdu).getContextName().getValue();
			result.engineID = ((ScopedPDU) pdu).getContextEngineID().getValue();
		}
		for (int i = 0; i < pdu.size(); i++) {
			VariableBinding vb = pdu.get(i);
			if (vb.getOid().equals(SnmpConstants.snmpTrapOID) && vb.getVariable() instanceof org.snmp4j.smi.OID) {
				result.trapOID = new SnmpOID((org.snmp4j.smi.OID) vb.getVariable());
			}
			result.variableBindings.addElement(new SnmpVarBind(vb, encoding));
		}
		return result;
	}

	/** Fills in the v3 user name of a received message. */
	public void setReceivedUserName(byte[] userName) {
		this.userName = userName;
	}
}
