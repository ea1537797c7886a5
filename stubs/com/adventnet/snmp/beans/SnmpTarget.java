// Stand-in for the framework's synchronous SNMP target bean: gets, multi-gets and table walks
// against one agent (v1, v2c or v3) through SNMP4J, with the last error kept as code and text.
package com.adventnet.snmp.beans;

import java.util.List;

import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class SnmpTarget {
	/** Error codes for v3 failures, as the callers read them. */
	public static final int V3_UNSUPPORTED_SECURITY_LEVEL = 44, V3_UNKNOWN_USER = 46, V3_UNKNOWN_ENGINE_ID = 47,
			V3_WRONG_DIGEST = 48, V3_DECRYPTION_ERROR = 49, V3_DISCOVERY_FAILED = 51, V3_NOT_IN_TIME_WINDOW = 52;
	/** Error code of a request that got no answer in time, or could not be sent. */
	public static final int REQUEST_TIMED_OUT = 100, SEND_FAILED = 101;

	private String targetHost = "localhost";
	private int targetPort = 161;
	private int snmpVersion = 0;
	private String community = "public";
	private String principal = "", contextName = "";
	private String authPassword, privPassword;
	private int authProtocol = 21, privProtocol = 50;
	private int securityModel = 3;
	private boolean v3DatabaseFlag;
	private String characterEncoding = "UTF-8";
	private int timeout = 5;
	private int retries = 0;
	private boolean attemptPartial;
	private String[] objectIDList = new String[0];
	private int errorCode = 0;
	private String errorString = "";
	private MibOperations mibOperations;

	public void setTargetHost(String host) { this.targetHost = host; }
	public String getTargetHost() { return targetHost; }
	public void setTargetPort(int port) { this.targetPort = port; }
	public int getTargetPort() { return targetPort; }
	/** 0 = v1, 1 = v2c, 3 = v3. */
	public void setSnmpVersion(int version) { this.snmpVersion = version; }
	public int getSnmpVersion() { return snmpVersion; }
	public void setCommunity(String community) { this.community = community; }
	public void setPrincipal(String principal) { this.principal = principal == null ? "" : principal; }
	public void setContextName(String contextName) { this.contextName = contextName == null ? "" : contextName; }
	public void setAuthPassword(String password) { this.authPassword = password; }
	public void setPrivPassword(String password) { this.privPassword = password; }
	/** 21 = MD5, 22 = SHA. */
	public void setAuthProtocol(int protocol) { this.authProtocol = protocol; }
	/** 49 = AES, 50 = DES. */
	public void setPrivProtocol(int protocol) { this.privProtocol = protocol; }
	public void setSecurityModel(int model) { this.securityModel = model; }
	public void setV3DatabaseFlag(boolean flag) { this.v3DatabaseFlag = flag; }
	public void setCharacterEncoding(String encoding) { if (encoding != null) this.characterEncoding = encoding; }
	/** In seconds. */
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public void setRetries(int retries) { this.retries = retries; }
	public void setAttemptPartial(boolean attemptPartial) { this.attemptPartial = attemptPartial; }
	public int getErrorCode() { return errorCode; }
	public String getErrorString() { return errorString; }

	public void setObjectID(String oid) { this.objectIDList = new String[] { oid }; }
	public void setObjectIDList(String[] oids) { this.objectIDList = oids; }

	public void setSnmpOIDList(SnmpOID[] oids) {
		objectIDList = new String[oids.length];
		for (int i = 0; i < oids.length; i++) {
			objectIDList[i] = oids[i].toString();
		}
	}

	public synchronized MibOperations getMibOperations() {
		if (mibOperations == null) {
			mibOperations = new MibOperations();
		}
		return mibOperations;
	}

	private int securityLevel() {
		if (authPassword == null) return 1;
		return privPassword == null ? 2 : 3;
	}

	private SnmpPDU request(String[] oids) {
		SnmpPDU pdu = new SnmpPDU();
		pdu.setRemoteHost(targetHost);
		pdu.setRemotePort(targetPort);
		pdu.setVersion(snmpVersion);
		pdu.setCommunity(community);
		pdu.setTimeout(timeout * 1000);
		pdu.setRetries(retries);
		if (snmpVersion == 3) {
			pdu.setUserName(principal.getBytes());
			pdu.setContextName(contextName.getBytes());
			pdu.setSecurityLevel(securityLevel());
		}
		for (int i = 0; i < oids.length; i++) {
			pdu.addNull(new SnmpOID(oids[i]));
		}
		return pdu;
	}

	private void registerUser(OctetString engineID) throws SnmpException {
		OID auth = authPassword == null ? null : (authProtocol == 21 ? AuthMD5.ID : AuthSHA.ID);
		OID priv = privPassword == null || auth == null ? null : (privProtocol == 49 ? PrivAES128.ID : PrivDES.ID);
		UsmUser user = new UsmUser(new OctetString(principal), auth, auth == null ? null : new OctetString(authPassword),
				priv, priv == null ? null : new OctetString(privPassword));
		Snmp snmp = SnmpAPI.getSnmp();
		snmp.getUSM().removeAllUsers(new OctetString(principal), engineID);
		if (engineID == null) {
			snmp.getUSM().addUser(new OctetString(principal), user);
		} else {
			snmp.getUSM().addUser(new OctetString(principal), engineID, user);
		}
		SnmpAPI.securityLevels.put(principal, Integer.valueOf(securityLevel()));
	}

	/** Discovers the agent's engine id and registers the v3 user for it: 0 when done, -1 on failure. */
	public int create_v3_tables() {
		try {
			Snmp snmp = SnmpAPI.getSnmp();
			byte[] engineID = snmp.discoverAuthoritativeEngineID(new UdpAddress(address()), timeout * 1000L);
			if (engineID == null) {
				setError(V3_DISCOVERY_FAILED, "SNMPv3 engine discovery failed for " + targetHost + ":" + targetPort);
				return -1;
			}
			registerUser(new OctetString(engineID));
			setError(0, "");
			return 0;
		} catch (Exception e) {
			setError(V3_DISCOVERY_FAILED, "SNMPv3 engine discovery failed: " + e.getMessage());
			return -1;
		}
	}

	/** Re-registers the v3 user with the current credentials. */
	public void manage_v3_tables() {
		try {
			registerUser(null);
		} catch (SnmpException e) {
			setError(SEND_FAILED, e.getMessage());
		}
	}

	private String address() {
		try {
			return java.net.InetAddress.getByName(targetHost).getHostAddress() + "/" + targetPort;
		} catch (java.net.UnknownHostException e) {
			return targetHost + "/" + targetPort;
		}
	}

	private void setError(int code, String text) {
		this.errorCode = code;
		this.errorString = text;
	}

	/** Sends one request; the response PDU, or null with the error code and text set. */
	private PDU send(PDU pdu, Target target) {
		try {
			Snmp snmp = SnmpAPI.getSnmp();
			if (snmpVersion == 3 && !SnmpAPI.securityLevels.containsKey(principal)) {
				registerUser(null);
			}
			ResponseEvent event = snmp.send(pdu, target);
			PDU response = event.getResponse();
			if (response == null) {
				if (event.getError() instanceof MessageException) {
					int status = ((MessageException) event.getError()).getSnmp4jErrorStatus();
					setError(v3Code(status), event.getError().getMessage());
				} else if (event.getError() != null) {
					setError(SEND_FAILED, event.getError().getMessage());
				} else {
					setError(REQUEST_TIMED_OUT, "Request timed out to: " + targetHost);
				}
				return null;
			}
			if (response.getType() == PDU.REPORT) {
				OID report = response.size() > 0 ? response.get(0).getOid() : new OID();
				setError(reportCode(report), "SNMPv3 report " + report + " from " + targetHost);
				return null;
			}
			if (response.getErrorStatus() != 0) {
				setError(response.getErrorStatus(), response.getErrorStatusText());
				return null;
			}
			setError(0, "");
			return response;
		} catch (Exception e) {
			setError(SEND_FAILED, String.valueOf(e.getMessage()));
			return null;
		}
	}

	private static int v3Code(int status) {
		switch (status) {
		case SnmpConstants.SNMPv3_USM_UNKNOWN_SECURITY_NAME: return V3_UNKNOWN_USER;
		case SnmpConstants.SNMPv3_USM_UNSUPPORTED_SECURITY_LEVEL: return V3_UNSUPPORTED_SECURITY_LEVEL;
		case SnmpConstants.SNMPv3_USM_AUTHENTICATION_FAILURE: return V3_WRONG_DIGEST;
		case SnmpConstants.SNMPv3_USM_DECRYPTION_ERROR: return V3_DECRYPTION_ERROR;
		case SnmpConstants.SNMPv3_USM_NOT_IN_TIME_WINDOW: return V3_NOT_IN_TIME_WINDOW;
		case SnmpConstants.SNMPv3_USM_UNKNOWN_ENGINEID: return V3_UNKNOWN_ENGINE_ID;
		default: return SEND_FAILED;
		}
	}

	private static int reportCode(OID report) {
		if (report.startsWith(SnmpConstants.usmStatsUnsupportedSecLevels)) return V3_UNSUPPORTED_SECURITY_LEVEL;
		if (report.startsWith(SnmpConstants.usmStatsNotInTimeWindows)) return V3_NOT_IN_TIME_WINDOW;
		if (report.startsWith(SnmpConstants.usmStatsUnknownUserNames)) return V3_UNKNOWN_USER;
		if (report.startsWith(SnmpConstants.usmStatsUnknownEngineIDs)) return V3_UNKNOWN_ENGINE_ID;
		if (report.startsWith(SnmpConstants.usmStatsWrongDigests)) return V3_WRONG_DIGEST;
		if (report.startsWith(SnmpConstants.usmStatsDecryptionErrors)) return V3_DECRYPTION_ERROR;
		return SEND_FAILED;
	}

	private static boolean isValue(VariableBinding vb) {
		return vb != null && !vb.isException() && !(vb.getVariable() instanceof org.snmp4j.smi.Null);
	}

	/** The variable bindings of a get of the object ids, or null on failure. */
	public SnmpVarBind[] snmpGetVariableBindings() {
		SnmpPDU request = request(objectIDList);
		PDU response = send(request.toSnmp4jPDU(), request.toSnmp4jTarget());
		if (response == null) {
			return null;
		}
		SnmpVarBind[] result = new SnmpVarBind[response.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new SnmpVarBind(response.get(i), characterEncoding);
		}
		return result;
	}

	/** The value of the first object id, or null when the agent has none or the request fails. */
	public String snmpGet() {
		String[] values = get(new String[] { objectIDList[0] });
		return values == null ? null : values[0];
	}

	/** The values of the object ids (null for each one the agent lacks), or null on failure. */
	public String[] snmpGetList() {
		String[] values = get(objectIDList);
		if (values == null && attemptPartial && objectIDList.length > 1) {
			values = new String[objectIDList.length];
			boolean any = false;
			for (int i = 0; i < objectIDList.length; i++) {
				String[] one = get(new String[] { objectIDList[i] });
				values[i] = one == null ? null : one[0];
				any |= one != null;
			}
			return any ? values : null;
		}
		return values;
	}

	private String[] get(String[] oids) {
		SnmpPDU request = request(oids);
		PDU response = send(request.toSnmp4jPDU(), request.toSnmp4jTarget());
		if (response == null) {
			return null;
		}
		String[] values = new String[oids.length];
		for (int i = 0; i < oids.length && i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			values[i] = isValue(vb) ? new SnmpVarBind(vb, characterEncoding).toString() : null;
		}
		return values;
	}

	/** Walks the object ids as the columns of a table: one row per index, or null on failure. */
	public String[][] snmpGetAllList() {
		try {
			SnmpPDU request = request(new String[0]);
			Target target = request.toSnmp4jTarget();
			DefaultPDUFactory factory = new DefaultPDUFactory(snmpVersion == 0 ? PDU.GETNEXT : PDU.GETBULK);
			if (snmpVersion == 3) {
				factory.setContextName(new OctetString(contextName));
			}
			OID[] columns = new OID[objectIDList.length];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = new SnmpOID(objectIDList[i]).toOID();
			}
			List<TableEvent> rows = new TableUtils(SnmpAPI.getSnmp(), factory).getTable(target, columns, null, null);
			if (rows.size() == 1 && rows.get(0).isError()) {
				setError(rows.get(0).getStatus() == TableEvent.STATUS_TIMEOUT ? REQUEST_TIMED_OUT : SEND_FAILED, rows.get(0).getErrorMessage());
				return null;
			}
			java.util.ArrayList result = new java.util.ArrayList();
			for (TableEvent row : rows) {
				if (row.isError() || row.getColumns() == null) {
					continue;
				}
				String[] values = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					VariableBinding vb = row.getColumns()[i];
					values[i] = isValue(vb) ? new SnmpVarBind(vb, characterEncoding).toString() : null;
				}
				result.add(values);
			}
			if (result.isEmpty()) {
				setError(SEND_FAILED, "No rows for the table columns at " + targetHost);
				return null;
			}
			setError(0, "");
			return (String[][]) result.toArray(new String[result.size()][]);
		} catch (Exception e) {
			setError(SEND_FAILED, String.valueOf(e.getMessage()));
			return null;
		}
	}

	/** Nothing is held per target beyond the shared engine. */
	public void releaseResources() {
	}
}
