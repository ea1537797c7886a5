package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.calvodex.appmanager.vservers.vmware.TraversalSpecBuilder;
import com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil;
import com.calvodex.eum.adm.util.JDBCUrl;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class DiscoveryUtil {

	CredentialManagerUtil credUtil = new CredentialManagerUtil();

	ADMUtil admUtil = new ADMUtil();

	private static final String NMS_HOME = System.getProperty("webnms.rootdir");

	/**
	 * Builds the properties needed to collect host resources for a device.
	 */
	public Properties loadProperties(Properties p) {
		// Commands to collect OS name, network connections and processes
		String sudo_cmds = "echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END#echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";
		// Each command group is separated by '#' and its output is wrapped between _ST and _END
		// echo markers; this list matches the sudo one without the sudo prefix.
		String non_sudo_cmds = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END#echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END#echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";

		Properties props = new Properties();

		String deviceType = p.getProperty("deviceType");
		String ipAddress = p.getProperty("ipAddress");
		String credtype = p.getProperty("CREDENTIALTYPE");
		String mode = credtype != null ? credtype : "TELNET";
		String credId = p.get("CREDENTIALID") != null ? (String) p.get("CREDENTIALID") : "-1";
		String credName = (String) p.get("CREDENTIALNAME");
		String username = p.getProperty("username", "");

		// CREDENTIALID "-1", or no id at all, means no stored credential; the username passed in
		// is then kept, defaulting to "".
		if (!"-1".equals(credId)) {
			// With a stored credential, the credential row replaces the empty props object, so its
			// keys such as sshPKAuth and passphrase become visible to the SSH check below.
			props = credUtil.rowNameVsValue(Long.parseLong(credId));
			username = props.getProperty("username");
		}

		props.setProperty("userName", username);
		props.setProperty("MODE", mode);
		props.setProperty("os", deviceType);
		props.setProperty("pollinterval", "300");
		props.setProperty("targetAddress", ipAddress);
		props.setProperty("resourceType", deviceType);
		props.setProperty("type", deviceType);
		props.setProperty("sudoCmdCheck", "true");
		props.setProperty("sudoCmds", sudo_cmds);
		props.setProperty("nonSudoCmds", non_sudo_cmds);
		props.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
		props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		props.setProperty("dcXmlName", "conf/application/HostResource.xml");
		props.setProperty("errorMsg", "Data collection yet to start");
		props.setProperty("configured", "true");
		props.setProperty("componentName", "HOST");
		props.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
		props.setProperty("applnDiscPort", "-1");
		props.setProperty("storeData", "true");
		props.setProperty("category", "Disk Utilization");
		props.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		props.setProperty("dcDtdName", "conf/application/HostResource.dtd");
		props.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");

		// HostResourceUtil, to get the corresponding host type settings
		String initCmd = HostResourceUtil.getInstance().getInitialCommand(deviceType);
		if (initCmd != null) {
			props.setProperty("initialCommand", initCmd);
		}

		String maxSessions = HostResourceUtil.getInstance().getMaxSessions(deviceType);

		if (maxSessions != null) {
			props.setProperty("maxSessions", maxSessions);
		}

		AMConnectionPool conPool = AMConnectionPool.getInstance();

		String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
		ResultSet rs = null;
		try {
			rs = conPool.executeQueryStmt(selectLevel);
			if (rs.next()) {
				int logLevel = rs.getInt("VALUE");
				// Levels -1 and 1 leave debug off; any other stored level turns it on. A failed
				// query also leaves debug off.
				if (logLevel != -1 && logLevel != 1) { // Detailed logs
					props.setProperty("debug", "true");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Only a stored credential row can set sshPKAuth, so private key login is configured only
		// when a credential id was given and the mode is SSH, in any case.
		if ("SSH".equalsIgnoreCase(credtype) && props.getProperty("sshPKAuth", "").equalsIgnoreCase("true")) {
			String passphrase = props.getProperty("passphrase", "");

			// The key file name is built from the credential name under the webnms.rootdir folder,
			// and the passphrase is sent as the password.
			String privateKeyFileName = NMS_HOME + File.separator + "credentialManager_privateKey_" + credName + ".txt";
			props.setProperty("sshPKAuthChecked", "checked");
			props.setProperty("sshPKFileName", privateKeyFileName.trim());
			props.setProperty("password", passphrase);
		}

		return props;
	}

	public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output) {
		String osVersion = null;
		try {
			AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);

			// Detection runs only for WMI; any other mode returns selectedOS.
			if (modeOfMonitoring.equalsIgnoreCase("WMI")) {
				String tempVar = null;
				for (int i = 0; i < output.size(); i++) {
					String line = (String) output.get(i);
					if (line.startsWith("CONF_OS_NAME")) {
						tempVar = line.substring(line.indexOf(":") + 1);
						tempVar = tempVar.trim().toLowerCase();
						break;
					}
				}

				// WMI output with no CONF_OS_NAME line, or an empty value, keeps the OS the user
				// selected.
				if (tempVar == null || tempVar.length() == 0) {
					return selectedOS; // No output from WMI, so return actual OS
										// selected
				} else if (Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2000";
				} else if (Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2003";
				} else if (Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows XP";
				} else if (Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows Vista";
				} else if (Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 7";
				} else if (Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2008";
				} else if (Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 8";
				} else if (Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 2012";
				} else if (Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows NT";
				} else if (Pattern.compile("Windows(.*)10(.*)", Pattern.CASE_INSENSITIVE).matcher(tempVar).find()) {
					osVersion = "Windows 10";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AMLog.logDiscoveryInfo("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);

		// Will return the WMI'ed OS name ONLY if it is present in serverTypes
		// list
		// Otherwise, will return the actual OS selected

		if (osVersion == null) {
			return selectedOS;
		} else {
			// A detected version is returned only if Constants.serverTypes lists it; otherwise the
			// caller's selection is kept.
			if (Constants.serverTypes.indexOf(osVersion) != -1) {
				return osVersion;
			} else {
				return selectedOS;
			}
		}
	}

	/**
	 * Returns the running process details in an array object
	 */
	public String[][] getProcessRunningDetails(Properties props) {
		SnmpTarget snmpTarget = new SnmpTarget();

		String[][] result = null;
		AMLog.logDiscoveryInfo("devProps in getting running processes details(SNMP) " + props);

		// Collect hrSWRunIndex .1.3.6.1.2.1.25.4.2.1.1
		// hrSWRunName .1.3.6.1.2.1.25.4.2.1.2
		// hrSWRunPath .1.3.6.1.2.1.25.4.2.1.4
		// hrSWRunParameters .1.3.6.1.2.1.25.4.2.1.5

		int snmpPort = Integer.parseInt(props.getProperty("port"));

		String credentialID = props.getProperty("credentialID");
		String host = props.getProperty("HOST");
		try {

			Properties credAndDeviceProps = credUtil.getSnmpProps(null, credentialID);
			credAndDeviceProps.setProperty("SNMPPORT", snmpPort + "");
			credAndDeviceProps.setProperty("HOST", host);

			snmpTarget = initializeSnmpTargetAsPerSNMPVersion(credAndDeviceProps);
			String[] Oids = new String[] { ".1.3.6.1.2.1.25.4.2.1.1", ".1.3.6.1.2.1.25.4.2.1.2", ".1.3.6.1.2.1.25.4.2.1.4", ".1.3.6.1.2.1.25.4.2.1.5" };

			snmpTarget.setObjectIDList(Oids);
			// Returns null when the walk fails, because the catch returns the unset result.
			result = snmpTarget.snmpGetAllList();
		} catch (Exception ex) {
			ex.printStackTrace();
			return result;
		} finally {
			// Runs on both success and failure. If initialization throws, the target created above
			// is the one released.
			snmpTarget.releaseResources();
		}
		return result;
	}

	public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
		SnmpTarget snmpTarget = new SnmpTarget();
		snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));
		// Without SNMPPORT the standard SNMP port 161 is used.
		snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("SNMPPORT", "161")));
		String snmpVersion = hostProperties.getProperty("SNMPVERSION");
		if ("v3".equalsIgnoreCase(snmpVersion)) {
			snmpTarget.setSnmpVersion(3);
			snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
			snmpTarget.setContextName(hostProperties.getProperty("contextName"));
		} else {
			// The global Constants.snmpVersion decides, not the host properties: "v2c" gives 1,
			// anything else 0.
			snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c") ? 1 : 0);
			snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY", "public"));
		}
		snmpTarget.setCharacterEncoding(Constants.getCharSet());
		String timeOutValue = hostProperties.getProperty("timeout");
		// Lowercase "timeout" wins over "TIMEOUT"; if both are missing or empty, the timeout is 5.
		timeOutValue = timeOutValue == null ? hostProperties.getProperty("TIMEOUT") : timeOutValue;
		int timeOut = timeOutValue != null && !timeOutValue.equals("") ? Integer.parseInt(timeOutValue) : 5;
		snmpTarget.setTimeout(timeOut);
		return snmpTarget;
	}

	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsFromUrl(Properties props) {
		Map<String, Map<String, List<Map<String, String>>>> valueToReturn = new HashMap<String, Map<String, List<Map<String, String>>>>();
		Map<String, List<Map<String, String>>> conMap = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> listOfConn = new ArrayList<Map<String, String>>();
		try {
			AMLog.logDiscoveryInfo("Inside getConnection details from URL..");
			Properties connectionProps = (Properties) props.get("DeepDiscoveryProps");

			List<String> connectionUrl = (ArrayList<String>) connectionProps.get("JDBCConnectionUrl");

			String host = props.getProperty("IPADDRESS");
			String port = props.getProperty("port");

			for (int i = 0; i < connectionUrl.size(); i++) {
				String url = connectionUrl.get(i);
				try {
					// Each URL is parsed in its own try, so one unparsable URL is skipped and the
					// others are still returned.
					JDBCUrl jdbcUrl = new JDBCUrl(url);
					Map<String, String> jdbcMap = new HashMap<String, String>();

					jdbcMap.put("sourceIp", host);
					jdbcMap.put("sourcePort", port);

					String dbType = getResourceTypeAsPerReqFormat(jdbcUrl.getDatabaseType());
					jdbcMap.put("DB_TYPE", dbType);

					String destIp = jdbcUrl.getHostIp();
					// A localhost URL points at the monitored machine itself, so the source
					// address is used as the destination.
					if ("localhost".equalsIgnoreCase(jdbcUrl.getHostName().toLowerCase())) {
						destIp = host;
					}
					jdbcMap.put("destinationIp", destIp);
					jdbcMap.put("destinationPort", Integer.toString(jdbcUrl.getPortNumber()));
					if (jdbcUrl.getDatabase() != null) {
						jdbcMap.put("DATABASE", jdbcUrl.getDatabase());
					}
					// URL attributes are added last, so a URL attribute with the same key replaces
					// the values set above.
					jdbcMap.putAll(jdbcUrl.getAttributes());
					listOfConn.add(jdbcMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The result has the shape {"CONNECTION_DETAILS": {"JDBC": [one map per connection]}};
			// an early failure returns an empty map.
			conMap.put("JDBC", listOfConn);
			valueToReturn.put("CONNECTION_DETAILS", conMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return valueToReturn;
	}

	public Map<String, Map<String, List<Map<String, String>>>> getJDBCConnectionDetailsAsRequiredFormat(Properties getConnProps) {
		Map<String, Map<String, List<Map<String, String>>>> valueToReturn = new HashMap<String, Map<String, List<Map<String, String>>>>();
		Map<String, List<Map<String, String>>> conMap = new HashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> listOfCon = (ArrayList<Map<String, String>>) ((Properties) getConnProps.get("DeepDiscoveryProps"))
				.get("JDBCConnectionDetails");

		String sIp = getConnProps.getProperty("IPADDRESS");
		String port = getConnProps.getProperty("port");
		// The maps inside the DeepDiscoveryProps list are changed in place, so the caller's props
		// see the new sourceIp, destinationIp and DB_TYPE.
		for (Map<String, String> con : listOfCon) {
			con.put("sourceIp", sIp);
			con.put("sourcePort", port);
			String destIp = getIp(con.get("destinationIp"));
			String dbType = getResourceTypeAsPerReqFormat(con.get("DB_TYPE"));

			con.put("destinationIp", destIp);
			con.put("DB_TYPE", dbType);
		}
		conMap.put("JDBC", listOfCon);
		valueToReturn.put("CONNECTION_DETAILS", conMap);
		return valueToReturn;
	}

	// method just to convert hostname to ip
	public String getIp(String hostName) {
		String hostIp = "";
		try {
			InetAddress address = InetAddress.getByName(hostName);
			hostIp = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return hostName;
		}
		return hostIp;
	}

	HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();

	public Properties addMonitorToAPM(String ip, String port, String type, Properties extraProcessDetails) {
		long resourceID = -1l;
		Properties resProps = new Properties();
		try {
			// The type is normalized first, because preConfMap is looked up with the normalized
			// name.
			type = admUtil.getResourceTypeForPreConf(type);
			// PreConfMonitors
			boolean isPreConfMon = preConfMap.containsKey(type);
			if (isPreConfMon) {
				resProps = toAddPreConfMonitor(ip, type, port, extraProcessDetails);
			} else {
				resProps = toAddConfMonitorWithNoCred(ip, type, port, extraProcessDetails);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns empty properties if the type lookup or the add fails.
		return resProps;
	}

	public Properties toAddConfMonitorWithNoCred(String hostName, String credentialType, String port, Properties extraProcessDetails) {

		long resourceID = -1l;
		Properties resProps = new Properties();
		try {

			Properties deviceProperties = new Properties();
			deviceProperties.setProperty("host", hostName);
			// The credentialType argument is stored as the monitor type.
			deviceProperties.setProperty("montype", credentialType);
			deviceProperties.setProperty("port", port);
			deviceProperties.put("AddedVia", "PortDiscovery");
			// extraProcessDetails is added last, so any of its keys override host, montype, port
			// and AddedVia.
			deviceProperties.putAll(extraProcessDetails);

			resProps = addConfMonitor(deviceProperties);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resProps;
	}

	public Properties addConfMonitor(Properties props) {
		long resourceID = -1l;
		Properties toRet = new Properties();
		try {
			boolean isAlreadyPresent = NewMonitorUtil.checkIfMonitorAlreadyExists(props, props.getProperty("montype"));
			AMLog.logDiscoveryInfo("Received Device properties for adding ConfMonitor:" + "(from " + props.getProperty("AddedVia") + " ) HostName:"
					+ props.getProperty("host") + " monType:" + props.getProperty("montype") + " Port :" + props.getProperty("port") + " isAlreadyPresent :"
					+ isAlreadyPresent);
			if (!isAlreadyPresent) {
				// Create New Monitor
				boolean monitorAdded = false;

				// The creator class is loaded by name at run time and must implement
				// ConfCreateMoInf.
				ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();

				String montype = props.getProperty("montype");
				String host = props.getProperty("host");
				String port = props.getProperty("port");

				String displayname = host + "_" + montype + "_" + port;

				props.setProperty("displayname", displayname);
				props.setProperty("dcstarted", "1");
				props.setProperty("dcsuccess", "true");

				resourceID = inf.createMo(props);
				AMLog.logDiscoveryInfo("Resource id of New Conf Monitor " + displayname + " is " + resourceID);
				toRet.setProperty("isAlreadyPresent", "false");
			} else {
				// A missing or non-numeric EXISTING-RESID throws here; the catch then returns
				// toRet without a resourceID.
				resourceID = Long.parseLong(props.getProperty("EXISTING-RESID"));
				toRet.setProperty("isAlreadyPresent", "true");
			}

			// Set only after creation or lookup succeeds, so callers must allow for a missing
			// resourceID.
			toRet.setProperty("resourceID", resourceID + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;

	}

	public ObjectContent[] getObjectContentFromVIWebService(VimPortType vimService, String esx_host_address, String rootFolder, Map vmwareEntityProps,
			boolean isESXAPI) throws InvalidLogin, RemoteException, Exception {
		TraversalSpecBuilder tSpecBuilder = new TraversalSpecBuilder(vmwareEntityProps);
		// The ESX API resolves the root folder from the host alone; otherwise the given rootFolder
		// is used.
		if (isESXAPI) {
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address));
		} else {
			tSpecBuilder.setObjectRef(VMWareAPIUtil.getRootFolderRef(esx_host_address, rootFolder));
		}
		PropertyFilterSpec pfSpec = tSpecBuilder.constructPropFilterSpec();

		ManagedObjectReference propCollectorRef = VMWareAPIUtil.getPropCollectorRef(esx_host_address);
		ObjectContent[] oc = null;
		oc = vimService.retrieveProperties(propCollectorRef, new PropertyFilterSpec[] { pfSpec });
		return oc;

	}

	public Map getObjectProps(ObjectContent oc) {
		Map objectProps = new HashMap();
		DynamicProperty[] propSet = oc.getPropSet();
		int len = propSet.length;
		String objectType = oc.getObj().getType();
		// Keys are prefixed with the lowercased object type, e.g. property "vm" of a HostSystem
		// becomes "hostsystem.vm", the key getVMMOs reads.
		String entityName = objectType.toLowerCase() + ".";
		for (int j = 0; j < len; j++) {
			String propName = oc.propSet[j].name;
			Object val = oc.propSet[j].val;
			propName = entityName + propName;
			objectProps.put(propName, val);
		}
		return objectProps;

	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password, boolean val) throws InvalidLogin,
	MalformedURLException, RemoteException, Exception {
		// Delegates with no SSL version, i.e. sslVersion null.
		return getVimService(esx_host_address, port, userName, password, null, val);
	}

	public VimPortType getVimService(String esx_host_address, String port, String userName, String password, String sslVersion, boolean val)
			throws InvalidLogin, MalformedURLException, RemoteException, Exception {
		VimPortType vimService = null;
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		vimService = sessionMgr.getVimService(esx_host_address, port, userName, password, sslVersion, val);
		return vimService;
	}

	/**
	 * Expects props built by getObjectProps from a HostSystem; without "hostsystem.vm" the cast
	 * result is null and the next line throws.
	 */
	public ManagedEntity[] getVMMOs(Map objectProps, String esx_host_address) {
		VMWareSessionHandler sessionMgr = VMWareSessionHandler.getInstance();
		ArrayOfManagedObjectReference vmRefArray = (ArrayOfManagedObjectReference) objectProps.get("hostsystem.vm");
		ManagedObjectReference vmMORArray[] = vmRefArray.getManagedObjectReference();
		// Uses the session handler's existing connection for this host, so a session must already
		// be open.
		ServerConnection sc = sessionMgr.getServerConnection(esx_host_address);
		ManagedEntity vmMOS[] = MorUtil.createManagedEntities(sc, vmMORArray);
		return vmMOS;
	}

}
