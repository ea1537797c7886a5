/*
 * Sets up, verifies and tears down host monitors through the AMDCInf interface.
 * CheckAuthentication runs the probe: it goes over SNMP, over WMI by running a script, or over a
 * Telnet/SSH session running uname. It returns a Properties holding authentication passed or
 * failed, and it may rewrite os in the caller's Properties through getWindowsVersion.
 * ScheduleDataCollection waits for the host's HostDetails record, brings the event-log,
 * managed-object, RCA-mapper and AM_HOSTINFO rows in line with the request, then saves the record
 * and schedules it. deleteDataCollection gathers the host and child resource ids, clears their
 * rows and topology node, and hands the id list to DataCollectionControllerUtil.deleteMO.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.template.AMProcessTemplateManager;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.appln.services.server.PingTest;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Keeps no per-host state; the only field is a topology API handle, and each method builds its own
 * Properties and statements.
 */
public class ScheduleHostDataCollection implements AMDCInf {

	/**
	 * Fetched once per instance and used by ScheduleDataCollection to retype the host's Node;
	 * deleteDataCollection looks up its own handle.
	 */
	TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");

	/**
	 * Returns true once the HostDetails record is saved and, unless updateOnlyCredentials is true,
	 * scheduled; an exception inside the main try is logged and gives false. os and MODE must be
	 * non-null, because both are dereferenced before that try, so a missing one throws out of the
	 * method instead of returning false.
	 */
	@Override
	public boolean ScheduleDataCollection(Properties p) {
		// Defaults to 300 when pollinterval is absent or not a number, because parseInt throws on
		// null or bad text and the empty catch keeps this value.
		int poll = 300;
		try {
			poll = Integer.parseInt(p.getProperty("pollinterval"));
		} catch (Exception e) {
		}
		String username = null;
		String password = null;

		username = p.getProperty("username");
		password = p.getProperty("password");

		String os = p.getProperty("os");
		String name = p.getProperty("name");
		String id = p.getProperty("id");
		String mode = p.getProperty("MODE");
		String snmp = p.getProperty("SNMPPORT");

		// v1/v2 hosts keep the v3 fields as empty strings and v3 hosts keep an empty community, so
		// one fixed AM_HOSTINFO column list can be written for either kind.
		String snmpUserName="",snmpContextName="",snmpSecurityLevel="",snmpAuthProtocol="",snmpAuthPassword="",snmpPrivProtocol="",snmpPrivPassword="", snmpcommunity ="";
		// Any version text other than v3 (case-insensitive), including the default V1V2, takes the
		// community branch.
		String snmpVersion = p.getProperty("SNMPVERSION", "V1V2");
		boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		if( snmpVersion.equalsIgnoreCase("v3"))
		{
			snmpUserName = p.getProperty("SNMPUserName");
			snmpContextName = p.getProperty("contextName");
			snmpSecurityLevel = p.getProperty("securityLevel");
			snmpAuthProtocol = p.getProperty("authProtocol");
			snmpAuthPassword = p.getProperty("authPassword","");
			snmpPrivProtocol = p.getProperty("privProtocol");
			snmpPrivPassword = p.getProperty("privPassword","");
		}
		else
		{
			snmpcommunity = p.getProperty("SNMPCOMMUNITY");
		}
		
		String prompt = p.getProperty("prompt");
		Scanner s = null;

		// This runs after the version branch, so with no SNMPPORT the community becomes public
		// even for a v3 host.
		if (snmp == null) {
			snmp = "161";
			snmpcommunity = "public";
		}
		// A non-empty privateKey or sshPKAuthChecked overrides both earlier settings and stores
		// the literal keyBasedAuth as the community value.
		if ((p.getProperty("privateKey") != null && !p.getProperty("privateKey").equals("")) || (p.getProperty("sshPKAuthChecked") != null && !p.getProperty("sshPKAuthChecked").equals("")))
		{
			snmpcommunity = "keyBasedAuth";
		}
		String telnet = p.getProperty("TELNETPORT");
		if (telnet == null) {
			telnet = "23";
		}
		String displayname = p.getProperty("DISPLAYNAME");

		// construct the property

		Properties userProps = new Properties();

		// userProps becomes the HostDetails properties at the end. The optional values are set
		// only when present, because Properties, being a Hashtable, throws on a null value.
		userProps.setProperty("resourceName", name);
		if (username != null)
			userProps.setProperty("userName", username);
		if (password != null)
			userProps.setProperty("password", password);
		userProps.setProperty("resourceType", os);
		if (prompt != null)
			userProps.setProperty("prompt", prompt);
		userProps.setProperty("pollInterval", String.valueOf(poll));

		AMLog.debug("HostResource : Operating System" + os);
		// category names the metric groups collected for the OS type. Matching is exact and
		// case-sensitive except for the Novell substring test, and any type not listed falls back
		// to Node.
		String category = null;
		if (os.equals("Linux")) {
			category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		} else if(os.toLowerCase().indexOf("novell") != -1) {
			category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		} else if (os.equals("FreeBSD")) {
			category = "Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}
		else if (os.equals("Mac OS")) {
			category = "Disk Utilization,CPU Utilization,System Load,Memory Utilization";
		}	
		else if (os.equals("SUN") ||  os.equals("AIX") || os.equals("HP-UX") || os.equals("HP-TRU64")) {
			category = "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
		}		
		else if (os.equals("Windows 2000")|| os.equals("Windows 2003")|| os.equals("Windows XP")|| os.equals("Windows Vista")|| os.equals("Windows 2008")|| os.equals("Windows 7") || os.equals("Windows 8") || os.equals("Windows 10")
					|| os.equals("Windows 2012") || os.equals("Windows 2016") || os.equals("Windows 2019")) {
			category = "Disk Utilization,CPU Utilization,Memory Utilization";
		}
		else if (os.equals("WindowsNT")) {
			// WindowsNT polled over WMI leaves out CPU Utilization; any other mode keeps all three
			// groups.
			if (mode != null && mode.equals("WMI")) {
				category = "Disk Utilization,Memory Utilization";
			}
			else {
				category = "Disk Utilization,CPU Utilization,Memory Utilization";
			}
		} else {
			category = "Node";
		}
		userProps.setProperty("category", category);
		// -1 means no TIMEOUT and is not written to userProps. In WMI mode any value under 120,
		// including that -1, is raised to 300: TIMEOUT=60 gives 300, TIMEOUT=200 stays 200, and no
		// TIMEOUT at all gives 300.
		int timeout = -1;
		try {
			timeout = Integer.parseInt(p.getProperty("TIMEOUT"));
		} catch (Exception ex) {
			timeout = -1;
		}
		if (mode.equalsIgnoreCase("WMI") && (timeout < 120)) {
			timeout = 300;
		}
		if (timeout != -1) {
			userProps.setProperty("TIMEOUT", String.valueOf(timeout));
		}

		try {
			// Round-tripping through parseInt normalises the values, so " 0161 " becomes "161".
			// The results are put into SQL as unquoted numbers, and non-numeric text throws here,
			// which makes the method return false.
			id = String.valueOf(Integer.parseInt(id.trim()));
			snmp = String.valueOf(Integer.parseInt(snmp.trim()));
			telnet = String.valueOf(Integer.parseInt(telnet.trim()));
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");

			HostDetails Host1 = null;
			// Blocks, checking every 200 ms, until the collection API returns the HOST record for
			// name; exceptions from getCollectData are swallowed and the loop keeps waiting.
			while (Host1 == null) {
				try {
					Host1 = (HostDetails) api.getCollectData(name, "HOST");
				} catch (Exception e) {
				}
				Thread.sleep(200);
			}
			// The OS type stored before this call. It is compared with os below to decide whether
			// alerts, RCA mappings and templates are rebuilt.
			String oldOSType = Host1.getResourceType();

			ResultSet rs = null;
			AMConnectionPool cPool = AMConnectionPool.getInstance();
			String eventlog_status = p.getProperty("eventlog_status");
			try {
				// For WMI hosts AM_HOSTEVENTLOGSTATUS holds 1 after eventlog_status true and 0
				// after false, and changes to it are applied only on a transition.
				if (mode.equalsIgnoreCase("WMI")) {
					rs = cPool.executeQueryStmt("select AM_HOSTEVENTLOGSTATUS.STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id);
					if (rs.next()) {
						int status = -1;
						status = rs.getInt("STATUS");
						// An existing 0 row turns into 1 when eventlog_status is true.
						if(status == 0 && "true".equalsIgnoreCase(eventlog_status)) {
							cPool.executeUpdateStmt("update AM_HOSTEVENTLOGSTATUS set STATUS=1 where RESOURCEID="+id);
						}
						else if(status == 1 && ("null".equalsIgnoreCase(eventlog_status) || "false".equalsIgnoreCase(eventlog_status))) {
							// An existing 1 row is turned off only by the literal text null or
							// false; a missing property is a Java null, for which equalsIgnoreCase
							// is false, so the row stays 1.
							cPool.closeStatement(rs);
							// For each EventLogRuleMatched attribute id of this OS type, the
							// host's status is reset to 0, alerts keyed id_attributeid are deleted
							// (host 10005 with attribute 1234 gives 10005_1234), collected
							// event-log rows are dropped and RCA is re-run on the host's Health
							// attribute.
							rs = cPool.executeQueryStmt("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+escapeQuotes(os)+"' and ATTRIBUTE='EventLogRuleMatched'");
							while(rs.next()) {
								int attributeid = rs.getInt("ATTRIBUTEID");
								cPool.executeUpdateStmt("update AM_HOSTEVENTLOGSTATUS set STATUS=0 where RESOURCEID="+id);
								FaultUtil.deleteAlertsForEntity(id+"_"+attributeid);
								cPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+id);
								HostResourceMonitor hm = new HostResourceMonitor();
								AMRCAnalyser am = new AMRCAnalyser();
								am.applyRCA(Integer.parseInt(id), hm.getAttributeId("Health", os), System.currentTimeMillis());
							}
						}
					}
					else {
						// With no row yet, a row is inserted only when eventlog_status is true or
						// false (case-insensitive); any other value inserts nothing.
						if(eventlog_status !=null && eventlog_status.equalsIgnoreCase("true")) {
							String query1 = "insert into AM_HOSTEVENTLOGSTATUS values("+id+","+1+")";
							cPool.executeUpdateStmt(query1);
						}
						else if(eventlog_status !=null && eventlog_status.equalsIgnoreCase("false")) {
							String query1 = "insert into AM_HOSTEVENTLOGSTATUS values("+id+","+0+")";
							cPool.executeUpdateStmt(query1);
						}
					}
				}
				// Non-WMI modes keep no event-log state: the status row, the cached event id_731
				// and the host's category 731 alerts and events are removed.
				if (!mode.equalsIgnoreCase("WMI")) {
					FaultUtil.deleteEventFromCache(id + "_731");
					cPool.executeUpdateStmt("delete from AM_HOSTEVENTLOGSTATUS where RESOURCEID="+id);
					cPool.executeUpdateStmt("delete from Alert where CATEGORY='731' and SOURCE='"+id+"'");
					cPool.executeUpdateStmt("delete from Event where CATEGORY='731' and SOURCE='"+id+"'");
				}
			} catch (Exception e) {
				// Failures anywhere in the event-log block are only printed, and scheduling
				// continues.
				System.out.println("in the exception loop");
				e.printStackTrace();
			}
			// A credential-only update skips the type and display-name writes and the final
			// scheduling, but still rewrites AM_HOSTINFO and the HostDetails properties.
			if(!updateOnlyCredentials){
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				// The OS type changed, so the steps run in this order: old alerts and attribute
				// dependencies are removed, the managed object is retyped, then RCA mapper rows on
				// both child and parent sides are moved from the old OS's availability and health
				// attribute ids to the new OS's ids. After that, dependencies and process
				// templates are built again for the new type.
				if(!os.equals(oldOSType)) {
					FaultUtil.deleteAlertsForResource(id);
					adder.deleteInterDependantAttributes(Integer.parseInt(id));
					String updatequery1 = "update AM_ManagedObject  set TYPE='"+escapeQuotes(os)+"' , DISPLAYNAME='"+escapeQuotes(displayname)+"' , DCSTARTED=2 where RESOURCEID="+id+"";
					// With Constants.sqlManager set, the display name is left as it is and only
					// the type and DCSTARTED are written.
					if(Constants.sqlManager) {
						updatequery1 = "update AM_ManagedObject  set TYPE='"+escapeQuotes(os)+"' , DCSTARTED=2 where RESOURCEID="+id+"";
					}
					cPool.executeUpdateStmt(updatequery1);
					String updatequery2 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+Constants.getAvailabilityIDForOS(os)+" where CHILDRESOURCEID="+id+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+Constants.getAvailabilityIDForOS(oldOSType);
					cPool.executeUpdateStmt(updatequery2);
					String updatequery3 = "update AM_RCAMAPPER set CHILD_RESOURCEATTRIBUTEMAPPERID="+Constants.getHealthIDForOS(os)+" where CHILDRESOURCEID="+id+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+Constants.getHealthIDForOS(oldOSType);
					cPool.executeUpdateStmt(updatequery3);
					String updatequery4 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+Constants.getAvailabilityIDForOS(os)+" where PARENTRESOURCEID="+id+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+Constants.getAvailabilityIDForOS(oldOSType);
					cPool.executeUpdateStmt(updatequery4);
					String updatequery5 = "update AM_RCAMAPPER set PARENT_RESOURCEATTRIBUTEMAPPERID="+Constants.getHealthIDForOS(os)+" where PARENTRESOURCEID="+id+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+Constants.getHealthIDForOS(oldOSType);
					cPool.executeUpdateStmt(updatequery5);

					// The five statements are joined with semicolons and newlines into one entry,
					// in the same order they ran.
					EnterpriseUtil.addUpdateQueryToFile(updatequery1+";\n"+updatequery2+";\n"+updatequery3+";\n"+updatequery4+";\n"+updatequery5);

					adder.addInterDependentAttributes(Integer.parseInt(id));

					AMProcessTemplateManager.associateNewServerToTemplate(os,Integer.parseInt(id),mode);      			
				}
				else{
					// With an unchanged OS type, only the display name and DCSTARTED=2 are
					// written.
					String updatequery = "update AM_ManagedObject  set DISPLAYNAME='"+escapeQuotes(displayname)+"' , DCSTARTED=2 where RESOURCEID="+id+"";
					cPool.executeUpdateStmt(updatequery);

					EnterpriseUtil.addUpdateQueryToFile(updatequery);
				}
			}
			// Retypes the topology node named name; a failing lookup or update ends the method
			// with false.
			Node obj = (Node) tapi.getByName(name);
			obj.setType(os);
			tapi.updateObject(obj);
			String hostinfoupdate = "select * from AM_HOSTINFO where RESOURCEID="+id;
			// Closes the event-log result set still held in rs before rs is reused for
			// AM_HOSTINFO.
			if (rs != null) {
				cPool.closeStatement(rs);
			}
			rs = cPool.executeQueryStmt(hostinfoupdate);
			
			// The encoded community and v3 passwords go into the SQL below without surrounding
			// quotes, unlike the other text columns, which are quoted and passed through
			// escapeQuotes.
			snmpcommunity = DBQueryUtil.encode(snmpcommunity);
			snmpAuthPassword = DBQueryUtil.encodetoBytes(snmpAuthPassword);
			snmpPrivPassword = DBQueryUtil.encodetoBytes(snmpPrivPassword);
			
			// Updates the existing AM_HOSTINFO row or inserts one. The insert relies on the
			// table's column order: id, mode, telnet port, SNMP port, community, version, v3 user,
			// context, security level, auth protocol, auth password, priv protocol, priv password,
			// timeout.
			if (rs.next()) {
				String updQ = "update AM_HOSTINFO set MODE='"+escapeQuotes(mode)+"' , SNMPPORT="+snmp+" , TELNETPORT="+telnet+" , SNMPCOMMUNITY="+snmpcommunity+",SNMPVERSION='"+escapeQuotes(snmpVersion)+"',USERNAME='"+escapeQuotes(snmpUserName)+"',CONTEXTNAME='"+escapeQuotes(snmpContextName)+"',SECURITYLEVEL='"+escapeQuotes(snmpSecurityLevel)+"',AUTHPROTOCOL='"+escapeQuotes(snmpAuthProtocol)+"',AUTHPASSWORD="+snmpAuthPassword+",PRIVPROTOCOL='"+escapeQuotes(snmpPrivProtocol)+"',PRIVPASSWORD="+snmpPrivPassword+",TIMEOUT="+timeout+" where RESOURCEID="+id;
				cPool.executeUpdateStmt(updQ);
				EnterpriseUtil.addUpdateQueryToFile(updQ);
			} else {
				cPool.executeUpdateStmt("insert into AM_HOSTINFO values("+id+",'"+escapeQuotes(mode)+"',"+telnet+","+snmp+","+snmpcommunity+",'"+escapeQuotes(snmpVersion)+"','"+escapeQuotes(snmpUserName)+"','"+escapeQuotes(snmpContextName)+"','"+escapeQuotes(snmpSecurityLevel)+"','"+escapeQuotes(snmpAuthProtocol)+"',"+snmpAuthPassword+",'"+escapeQuotes(snmpPrivProtocol)+"',"+snmpPrivPassword+","+timeout+")");
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_HOSTINFO values("+id+",'"+escapeQuotes(mode)+"',"+telnet+","+snmp+","+snmpcommunity+",'"+escapeQuotes(snmpVersion)+"','"+escapeQuotes(snmpUserName)+"','"+escapeQuotes(snmpContextName)+"','"+escapeQuotes(snmpSecurityLevel)+"','"+escapeQuotes(snmpAuthProtocol)+"',"+snmpAuthPassword+",'"+escapeQuotes(snmpPrivProtocol)+"',"+snmpPrivPassword+","+timeout+")");
				// Event-log rules are applied here only for a newly inserted WMI host.
				if("WMI".equalsIgnoreCase(mode)){
					EventLogUtil.applyEventLogRules(id);
				}
				// A new row with an unchanged OS type gets its template association here; when the
				// type changed and updateOnlyCredentials was false, the branch above already did
				// it.
				if(os.equals(oldOSType)){
			    AMProcessTemplateManager.associateNewServerToTemplate(os,Integer.parseInt(id),mode);      			
			  }
			}
			try {
				cPool.closeStatement(rs);
			} catch (Exception e) {

			}

			// The record is marked active and configured, its properties are replaced by userProps
			// plus the current Telnet login and password prompts, and it is saved before any
			// scheduling.
			Host1.setActive(true);
			userProps.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
			userProps.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
			Host1.setProperties(userProps);
			Host1.setConfigured(true);
			api.updateCollectData(Host1);
			if(!updateOnlyCredentials){
				AMDataCollectionHandler.getInstance();
				AMDataCollectionHandler.scheduleDataCollection(Host1, true);
			}
		} catch (Exception e) {
			AMLog.fatal("HostResource : Datacollection scheduling failed for " + name + "(" + os + ")", e);
			e.printStackTrace();
			return false;
		}
		AMLog.debug("HostResource : Datacollection scheduling completed for " + name);
		return true;
	}

	/**
	 * Builds a fresh Properties holding authentication passed or failed, with an error text on
	 * most paths; CLI success adds os and a wrong-OS failure adds actualOS. In SNMP and WMI modes
	 * a detected Windows version is also written into the caller's p as os.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
		Properties toreturn = new Properties();
		CLISession session = null;
		CLITelnetHandler telnetHandler = null;
		String host = p.getProperty("HOST");
		String givenhost = "";
		if (p.getProperty("givenhost") != null) {
			givenhost = p.getProperty("givenhost");
		}
		String port = p.getProperty("PORT");
		String user = p.getProperty("username","");
		String pass = p.getProperty("password");		
		String sshPKAuthChecked = p.getProperty("sshPKAuthChecked");
		String instance = p.getProperty("instance");
		String os = p.getProperty("os");
		// An unselected or generic Windows choice becomes Windows 7 before the protocol-class
		// lookup; getWindowsVersion may replace it with the detected version later.
		if(os != null && ("ToSelectValue".equalsIgnoreCase(os) || "Windows".equalsIgnoreCase(os)))
		{
			os="Windows 7";
		}
		String mode = p.getProperty("MODE");

		String telnetport = p.getProperty("TELNETPORT");
		String prompt = p.getProperty("prompt");
		String sshPKFileName = p.getProperty("sshPKFileName");

		String dcErrors = null;
		// When testCredentialReq is true, the OS version detection and the rewrite of os in SNMP
		// and WMI modes are skipped.
		boolean isAuthCheckReqFrmTestCreden = p.getProperty("testCredentialReq") != null && p.getProperty("testCredentialReq").equals("true");
		// Initialisation
		PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(os);
		// Without a protocol class for the OS type the check fails at once, with no connection
		// attempted.
		if (pdcifc == null) {
			dcErrors = "Protocol Class For this Object " + os + " is null. Cannot proceed datacollection.";
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", "The Monitoring for the "+os+" is not supported.");
			AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + port);
			return toreturn;
		}

		String initCmd = HostResourceUtil.getInstance().getInitialCommand(os);

		// hostProps describes a temporary HostDetails-style target used only for this probe. Its
		// category is limited to Disk Utilization, and the prompt defaults to $ when none is
		// given.
		Properties hostProps = new Properties();
		hostProps.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
		if (pass != null) {
			hostProps.setProperty("password", pass);
		}
		hostProps.setProperty("givenhost", givenhost);
		if (sshPKAuthChecked != null) {
			hostProps.setProperty("sshPKAuthChecked", sshPKAuthChecked);
			if(p.getProperty("privateKey") != null){
				hostProps.setProperty("privateKey", p.getProperty("privateKey"));
			}
			if(sshPKFileName != null){
				hostProps.setProperty("sshPKFileName", sshPKFileName.trim());
			}
		}
		// Mac OS is renamed Darwin after the protocol and initial-command lookups, so the uname -s
		// comparison below and the maxSessions lookup use Darwin.
		if (os.equals("Mac OS")) {
			os = "Darwin";
		}
		hostProps.setProperty("resourceType", os);
		hostProps.setProperty("dcXmlName", "conf/application/HostResource.xml");
		hostProps.setProperty("errorMsg", "Data collection yet to start");
		hostProps.setProperty("configured", "true");
		hostProps.setProperty("userName", user);
		hostProps.setProperty("componentName", "HOST");
		hostProps.setProperty("configClass", "com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails");
		hostProps.setProperty("applnDiscPort", "-1");
		hostProps.setProperty("targetAddress", host);
		if (prompt != null) {
			hostProps.setProperty("prompt", prompt);
		} else {
			hostProps.setProperty("prompt", "$");
		}
		hostProps.setProperty("storeData", "true");
		hostProps.setProperty("category", "Disk Utilization");
		hostProps.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		hostProps.setProperty("dcDtdName", "conf/application/HostResource.dtd");
		hostProps.setProperty("dcClass", "com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor");
		if (initCmd != null) {
			hostProps.setProperty("initialCommand", initCmd);
		}
		// Same timeout rule as in ScheduleDataCollection: -1 when absent or invalid, and raised to
		// 300 in WMI mode when below 120.
		int timeout = -1;
		try {
			timeout = Integer.parseInt(p.getProperty("TIMEOUT"));
		} catch (Exception ex) {
			timeout = -1;
		}
		if (mode.equalsIgnoreCase("WMI") && (timeout < 120)) {
			timeout = 300;
		}
		if (timeout != -1) {
			hostProps.setProperty("TIMEOUT", String.valueOf(timeout));
		}

		// Telnet and SSH probes use the shared CLITelnetHandler. Debug tracing is switched on when
		// the am.log.config value in AM_GLOBALCONFIG is neither -1 nor 1, and a failed lookup is
		// ignored.
		if (mode.equals("TELNET") || mode.equals("SSH")) {
			AMLog.debug("mode is " + mode);
			telnetHandler = CLITelnetHandler.getInstance();
			hostProps.setProperty("port", telnetport);
			hostProps.setProperty("MODE", mode);
			AMConnectionPool cPool = AMConnectionPool.getInstance();
			String selectLevel = "select VALUE from AM_GLOBALCONFIG where NAME='am.log.config'";
			try {
				ResultSet rs = cPool.executeQueryStmt(selectLevel);
				if (rs.next()) {
					int level = rs.getInt("VALUE");
					if ((level != -1) && (level != 1)) {
						hostProps.setProperty("debug", "true");
					}
				}
				rs.close();				
			} catch (Exception e) {				
			}
		}
		String maxSessions = HostResourceUtil.getInstance().getMaxSessions(os);
		if (maxSessions != null) {
			hostProps.setProperty("maxSessions", maxSessions);
		}
		String hostoperatingsystem = System.getProperty("os.name");
		Hashtable outputs = null;
		String exceptionmessage = null;
		String errorFromOutput = null;
		// SNMP mode hands the whole check to HostSnmpDataCollector.checkAgent; in the LAMP
		// category the OS is fixed to Linux and the agent result is returned unchanged.
		if (mode.equals("SNMP")) {
			if (Constants.getCategorytype().equals("LAMP")) {
				return HostSnmpDataCollector.checkAgent(p, "Linux");
			}
			Properties authresult = HostSnmpDataCollector.checkAgent(p, null);

			AMLog.debug("HOST:CHECKAUTHENTICATION:SNMP MODE:HOST::" + host + "        authresult::" + authresult);
			// On a passed SNMP check for a Windows type, sysOID and sysDescr are passed in that
			// order, because the SNMP branch of getWindowsVersion reads index 0 then 1. The
			// detected name replaces os only in p, not in the returned result.
			if(!isAuthCheckReqFrmTestCreden && authresult != null && authresult.getProperty("authentication") != null && authresult.getProperty("authentication").equals("passed") && os.toLowerCase().startsWith("windows")){
				Vector output = new Vector();
				output.add(authresult.getProperty("sysOID"));
				output.add(authresult.getProperty("sysDescr"));
				String osVersion = getWindowsVersion(os, "SNMP", output);
				p.setProperty("os", osVersion);
			}
			return authresult;
		} else if (os.indexOf("Linux") == -1 && os.indexOf("SUN") == -1 && os.indexOf("AIX") == -1 && os.indexOf("HP-UX") == -1 && os.indexOf("HP-TRU64") == -1 && os.indexOf("FreeBSD") == -1 && os.indexOf("Mac OS") == -1 && os.indexOf("Darwin") == -1) {

			// Reached by any OS type whose name contains none of the Unix-like names tested above,
			// whatever MODE holds apart from SNMP; the probe runs conf-os-info.vbs over WMI.
			try {
				Hashtable h = new Hashtable();
				h.put("conf-os-info.vbs", new Vector());
				// User and password are wrapped in double quotes for this call only; a null
				// password becomes the quoted text null.
				hostProps.setProperty("userName", "\"" + user + "\"");
				hostProps.setProperty("password", "\"" + pass + "\"");
				outputs = pdcifc.doAndGetResult(hostProps, h);

				AMLog.debug("HOST:CHECKAUTHENTICATION:WMI MODE:HOST::" + host + "        output::" + outputs);

			} catch (Exception e) {
				e.printStackTrace();
				exceptionmessage = e.getMessage();
			}
			// outputs stays null when the WMI call failed
			if (outputs != null) {
				errorFromOutput = (String) outputs.get("ErrorMsg");
			}
			// An ErrorMsg in the script output decides the result ahead of any exception text. The
			// known login-timeout, access-denied and RPC messages map to localized texts, and any
			// other text is returned verbatim as failed.
			if (errorFromOutput != null) {
				dcErrors = errorFromOutput;
				if ((errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")) || (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied."))) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
					if (errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.")) {
						dcErrors += FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
					}
				}
				if (errorFromOutput.trim().equalsIgnoreCase("Error #  The RPC server is unavailable.")) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.rpccheck.text");
					dcErrors = dcErrors + FormatUtil.getString("am.webclient.troubleshooting.errormessage2.text");
				}
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error", dcErrors);

				AMLog.debug("Host Resource (error) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + port);
				return toreturn;
			}
			// Unrecognised exception text is returned as is. It counts as passed only if that
			// text equals "Monitoring Initiated Successfully.".
			if (exceptionmessage != null) {
				dcErrors = exceptionmessage;

				if ((exceptionmessage.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out")) || (exceptionmessage.trim().equalsIgnoreCase("Error #  Access is denied."))) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
					if (exceptionmessage.trim().equalsIgnoreCase("Error #  Access is denied.")) {
						dcErrors += FormatUtil.getString("am.webclient.troubleshooting.errormessage.text");
					}
				} else {
					dcErrors = exceptionmessage;
				}
				if (dcErrors.equals("Monitoring Initiated Successfully.")) {
					toreturn.setProperty("authentication", "passed");
				} else {
					toreturn.setProperty("authentication", "failed");
				}
				toreturn.setProperty("error", dcErrors);
			}
			// Neither an ErrorMsg nor an exception means passed. Outside credential tests, the
			// script's CONF_OS_NAME line decides os in both p and the result; dcErrors gets a
			// success text here, but no error key is set in the result on this path.
			if (dcErrors == null) {
				toreturn.setProperty("authentication", "passed");
				// Set default message if monitoring is initialized sucessfully
				dcErrors = FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text");
				if(!isAuthCheckReqFrmTestCreden){
					String osVersion = getWindowsVersion(os, "WMI", (Vector)outputs.get("conf-os-info.vbs"));
					p.setProperty("os", osVersion);
					AMLog.debug("##DISCOVERY## Authentication Passed..OsVersion is:" + osVersion);
					toreturn.setProperty("os", osVersion);
				}
			}
			AMLog.debug("Host Resource (exception) : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + port);
			return toreturn;
		}
		// The remaining Unix-like types are checked over a CLI session: uname -s runs between two
		// echo markers, and its output lines are compared with the chosen OS.
		String actualos = "";
		try {
			// Check For OS Name
			session = telnetHandler.getNewSession(hostProps);

			Hashtable h = new Hashtable();
			h.put("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END", new Vector());
			Hashtable output = telnetHandler.getCommandOutput(session, h, host, true, prompt, timeout);

			AMLog.debug("HOST:CHECKAUTHENTICATION:CLI MODE:HOST::" + host + "        output::" + output);

			String error = (String) output.get("ErrorMsg");
			Vector v = null;
			Vector breakVector = new Vector();

			Vector compareVector = new Vector();
			// An ErrorMsg from the command means the OS could not be read; the check fails with
			// that text in the osnotfound message, and the session is closed first.
			if (error != null) {
				toreturn.setProperty("authentication", "failed");
				toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text", new String[] { error }));
				if (session != null) {
					try {
						session.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				return toreturn;
			}

			// Output is keyed by the exact command text placed in h, so this lookup string must
			// stay identical to the one at the put above.
			v = (Vector) output.get("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END");
			boolean isSelected = false;
			// Stops at the first matching line. HP-TRU64 accepts OSF1, FreeBSD also accepts
			// OpenBSD or NetBSD, and every other type must appear as a case-insensitive substring,
			// so SUN matches SunOS and Darwin matches Darwin.
			for (int i = 0; i < v.size(); i++) {
				actualos = (String) v.get(i);
				try {
					if (os.indexOf("HP-TRU64") != -1 && (actualos.toUpperCase().indexOf("OSF1") != -1)) {
						isSelected = true;
						break;
					}

					else if (os.indexOf("FreeBSD") != -1 && (actualos.toUpperCase().indexOf("OPENBSD") != -1 || actualos.toUpperCase().indexOf("NETBSD") != -1)) {
						isSelected = true;
						break;
					}

					else {
						if ((actualos.toUpperCase().indexOf(os.toUpperCase()) != -1)) {
							isSelected = true;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// With no match, actualos holds the last line read. An empty last line, or no output
			// at all, gives the authentication-and-prompt message without actualOS; otherwise the
			// wrong-OS message names both types and actualOS is returned.
			if (!isSelected) {
				toreturn.setProperty("authentication", "failed");
				if (actualos.equals("")) {
					toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
					return toreturn;
				} else {
					toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.wrongos.text", new String[] { os, actualos }));
				}
				toreturn.setProperty("actualOS", actualos);
				return toreturn;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// LoginException messages are matched by substring to choose a localized text, and the
			// session is closed before the matching starts.
			if (e instanceof LoginException) {
				String message = e.getMessage();

				if (session != null) {
					try {
						session.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				if (message != null && message.indexOf("Login & password not accepted") != -1) {

					if (mode.equals("SSH")) {
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text", new String[] { DBUtil.getHelpLink() });
					} else {
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
					}
				} else if (message != null && message.indexOf("Login Parameter incorrect") != -1 && message.indexOf("Read timed out") != -1) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
					// For Telnet only, a login read timeout also resets the stored and cached
					// login and password prompts to login: and Password:, so later sessions use
					// those prompts.
					if (mode.equalsIgnoreCase("telnet")) {
						DBUtil.updateServerConfigValue("am.cli.telnet.loginprompt", "login: ");
						DBUtil.updateServerConfigValue("am.cli.telnet.passwordprompt", "Password: ");
						Constants.setTelnetLoginPrompt("login: ");
						Constants.setTelnetPasswordPrompt("Password: ");
					}
				} else if (message != null && message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") != -1) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
				} else if (message != null && ((message.indexOf("Invalid passphrase") != -1) || (message.indexOf("Assertion failed, next byte value") != -1))) {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
				} else if (message != null && message.indexOf("UnknownHostException") != -1) {
					dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[] { host });
				} else if (message != null && message.indexOf("is not supported") != -1) {
					dcErrors = message+"."+FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
				} else {

					// Unrecognised login failures: key-based SSH, where sshPKAuthChecked equals
					// checked, gets the key-authentication message, and plain SSH gets the generic
					// text plus the daemon-restart hint.
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
					String temp = hostProps!=null ? hostProps.getProperty("sshPKAuthChecked"):"";
					if(mode !=null && mode.equalsIgnoreCase("SSH") && temp != null && temp.equalsIgnoreCase("checked"))
					{
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
					}
					else if (mode != null && mode.equals("SSH")) {
						dcErrors = dcErrors + "<br>" + FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text", new String[] { DBUtil.getHelpLink() });
					}

				}

			} else if (e instanceof ConnectException) {
				// After a ConnectException, a positive ping status means the host answers but the
				// Telnet or SSH port does not, so the message names that port; otherwise the
				// system is reported down.
				int status = new PingTest().ping(host);
				if (status > 0) {
					if (mode.equals("TELNET")) {
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text", new String[] { String.valueOf(hostProps.getProperty("port")) });
					} else {
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text", new String[] { String.valueOf(hostProps.getProperty("port")) });
					}
				} else {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");

				}
				if (session != null) {
					try {
						session.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// Any other exception uses its own message. A message naming the SSH library jars
				// is swapped for a help text, and a null message becomes the check-details text.
				if (session != null) {
					try {
						session.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				dcErrors = e.getMessage();

				if (dcErrors != null) {
					if (dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1) {
						dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text", new String[] { DBUtil.getHelpLink() });
					}
				} else {
					dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
				}

			}
			e.printStackTrace();
		}
		// dcErrors is still null only after the CLI check matched; the matched uname line is then
		// returned as os.
		if (dcErrors == null) {
			if (actualos != null && !actualos.equals("")) {
				toreturn.setProperty("os", actualos);
			}
			toreturn.setProperty("authentication", "passed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
		} else {
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", dcErrors);
		}
		AMLog.debug("Host Resource : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for host of type" + os + " in " + host + " : " + port);

		AMLog.debug("CHECK AUTHENTICATION :To Return --> checkAuth===>" + toreturn);
		return toreturn;
	}

	/**
	 * Returns false if reading the host row or its child ids fails. Otherwise it returns the
	 * result of DataCollectionControllerUtil.deleteMO for the host and every id gathered, even
	 * when removing the collection entry or the topology node fails.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid, Properties p) {
		Vector resourceList = new Vector();
		ResultSet rs = null;
		try {
			TopoAPI tapi = null;
		
			AMConnectionPool cPool =AMConnectionPool.getInstance();
			String resourcename = p.getProperty("RESOURCENAME");
			String type = p.getProperty("RESOURCETYPE");
			String mode=p.getProperty("MODE");
			// Name, type and mode from the database replace the values in p when the row exists;
			// the LEFT JOIN keeps a host with no AM_HOSTINFO row, whose MODE then reads as null.
			String resourcedetails = "SELECT RESOURCENAME,TYPE,MODE FROM AM_ManagedObject am LEFT JOIN AM_HOSTINFO ah on am.RESOURCEID=ah.RESOURCEID WHERE am.RESOURCEID="+resourceid;
			try {
				tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
				rs = cPool.executeQueryStmt(resourcedetails);
				if (rs.next()) {
					resourcename = rs.getString("RESOURCENAME");
					type = rs.getString("TYPE");
					mode=rs.getString("MODE");	
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				cPool.closeStatement(rs);
			}
			AMLog.debug("HOST:DELETE RESOURCE:\tresourcename::::" + resourcename + "   type::::" + type+"  mode:"+mode);
			// The host is dropped from HostResourceMonitor's configured table and, for Telnet or
			// SSH, from CLITelnetHandler before any rows are deleted.
			HostResourceMonitor.alreadyconfigured.remove(resourcename);		 				
			if("telnet".equalsIgnoreCase(mode) || "ssh".equalsIgnoreCase(mode))
			{
				CLITelnetHandler.removeResource(resourcename);
			}	
			// Children are those mapped to this host in AM_PARENTCHILDMAPPER, within the listed types.
			String childresourceids = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND TYPE IN ('Disk','Disk IO Stats','NetInterface','NetAdapter','CPU Core','ScheduledTask','HOST_CONF_PROC','HOST_CONF_NET','HOST_CONF_PRNT','Hw_Fan','Hw_PowerSupply','Hw_Temperature','Hw_Cpu','Hw_Disk','Hw_Array','Hw_Chassis','Hw_Memorydevice','Hw_Voltage','Hw_Battery','Page Space')";
			String net_resid = null;
			String scheduledTasks_resid = null;
			String confMOResIds = null;
			String pageSpaceResIds = null;
			// resourceList starts with the host id and collects every child, process and service
			// id for deleteMO.
			resourceList.add(String.valueOf(resourceid));
			try {
				rs = cPool.executeQueryStmt(childresourceids);
				String restype;
				// Ids of NetInterface, ScheduledTask, configuration and Page Space children are
				// also joined into comma-separated lists for the per-table deletes below; for
				// example, NetInterface children 201 and 202 give net_resid 201,202.
				while (rs.next()) {
					resourceList.add(String.valueOf(rs.getInt("RESOURCEID")));
					restype = rs.getString("TYPE");
					if (restype.equals("NetInterface"))
					{
						if (net_resid == null)
						{
							net_resid = rs.getString("RESOURCEID");
						}
						else
						{
							net_resid = net_resid + "," + rs.getString("RESOURCEID");
						}
					}
					else if (restype.equals("ScheduledTask"))
					{
						scheduledTasks_resid = (scheduledTasks_resid == null)? rs.getString("RESOURCEID") : (scheduledTasks_resid + "," + rs.getString("RESOURCEID"));
					}
					else if (restype.equals("HOST_CONF_PROC") || restype.equals("HOST_CONF_NET") || restype.equals("HOST_CONF_PRNT"))
					{
						if (confMOResIds == null)
						{
							confMOResIds = rs.getString("RESOURCEID");
						}
						else
						{
							confMOResIds = confMOResIds + "," + rs.getString("RESOURCEID");
						}
					}
					else if(restype.equals("Page Space"))
					{
						if(pageSpaceResIds == null)
						{
							pageSpaceResIds = rs.getString("RESOURCEID");
						}
						else
						{
							pageSpaceResIds = pageSpaceResIds+","+rs.getString("RESOURCEID");
						}
					}
				}
				cPool.closeStatement(rs);
				if (net_resid != null)
				{
					cPool.executeUpdateStmt("DELETE FROM AM_NETWORKINTERFACE WHERE RESID IN ("+ net_resid + ")");
				}
				if (scheduledTasks_resid != null)
				{
					cPool.executeUpdateStmt("DELETE FROM AM_SCHEDULEDTASKSMONITORDATA WHERE TASKID IN ("+ scheduledTasks_resid + ")");
				}
				if (confMOResIds != null)
				{
					// The host's own id is placed ahead of the child ids, so its
					// AM_HOST_CONFIG_INFO rows go too, but only when at least one configuration
					// child exists.
					confMOResIds = resourceid + "," + confMOResIds;
					String query = "DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID IN ("+ confMOResIds+")";
					cPool.executeUpdateStmt(query);
				}
				if(pageSpaceResIds != null)
				{
					cPool.executeUpdateStmt("DELETE FROM AM_HOSTPGSPACEDATACOLLECTED WHERE "
							+ "RESOURCEID IN ("+pageSpaceResIds+")");
				}
				cPool.executeUpdateStmt("DELETE FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID="+resourceid);
				cPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGMONITORDATA WHERE RESOURCEID="+resourceid);
				
				String query = "";
				
				boolean isProcess = false;
				// Process ids are added to resourceList before their AM_HOST_PROCESS_INFO rows are
				// deleted, so deleteMO still receives them.
				rs = cPool.executeQueryStmt("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid + "");
				while (rs.next()) {
					resourceList.add(String.valueOf(rs.getInt(1)));
					isProcess = true;
				}
				cPool.closeStatement(rs);
				if (isProcess) {
					query = "DELETE FROM AM_HOST_PROCESS_INFO WHERE PARENTID=" + resourceid;
					cPool.executeUpdateStmt(query);
				}

				// Service children are only added to resourceList; no service-specific table is
				// cleared here.
				rs = cPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " AND AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND TYPE='Service'");
				while (rs.next()) {
					resourceList.add(String.valueOf(rs.getInt(1)));
				}			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				cPool.closeStatement(rs);
			}

			try {
				if (resourcename != null) {
					// Removes the HOST collection entry and, when the name resolves to a topology
					// Node, deletes that node. On a managed server, delete statements for
					// CollectData, HostDetails, ManagedObject, TopoObject and Node are also
					// queued, the last three limited to this server's index as OWNERNAME.
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "HOST");
					Object toGet = tapi.getByName(resourcename);
					if (toGet instanceof com.adventnet.nms.topodb.Node) {
						com.adventnet.nms.topodb.Node n = (com.adventnet.nms.topodb.Node) toGet;
						try {
							tapi.deleteObject(n, false, false);

							if (EnterpriseUtil.isManagedServer()) {
								int ownerName = EnterpriseUtil.getManagedServerIndex();
								EnterpriseUtil.addUpdateQueryToFile("DELETE FROM CollectData WHERE (( RESOURCENAME = '" + escapeQuotes(resourcename) + "' ) and ( COMPONENTNAME = 'HOST' ))");
								EnterpriseUtil.addUpdateQueryToFile("DELETE FROM HostDetails WHERE (( RESOURCENAME = '" + escapeQuotes(resourcename) + "' ) and ( COMPONENTNAME = 'HOST' ))");
								EnterpriseUtil.addUpdateQueryToFile("DELETE FROM ManagedObject  WHERE (NAME= '" + escapeQuotes(resourcename) + "' AND OWNERNAME = "+ownerName+" )");
								EnterpriseUtil.addUpdateQueryToFile("DELETE FROM TopoObject  WHERE (NAME= '" + escapeQuotes(resourcename) + "' AND OWNERNAME = "+ownerName+" )");
								EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Node  WHERE (NAME= '" + escapeQuotes(resourcename) + "' AND OWNERNAME = "+ownerName+" )");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceList, true);
	}
    
    /**
     * Maps probe output to a known Windows type name. WMI output is searched for the first
     * CONF_OS_NAME line; SNMP output must hold sysOID then sysDescr, each with everything up to
     * its first colon removed. selectedOS comes back when nothing matches, on any exception, or
     * when the match is not in Constants.serverTypes.
     */
    public String getWindowsVersion(String selectedOS, String modeOfMonitoring, Vector output){
        String osVersion = null;
        try{
            AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():selectedOS::::" + selectedOS);
            if(modeOfMonitoring.equalsIgnoreCase("WMI")){
                String tempVar = null;
                for(int i=0; i<output.size(); i++){
                    String line = (String)output.get(i);
                    if(line.startsWith("CONF_OS_NAME")){
                        tempVar = line.substring(line.indexOf(":")+1);
                        tempVar = tempVar.trim().toLowerCase();
                        break;
                    }
                }
                if(tempVar == null || tempVar.length() == 0){
                    return selectedOS;
                }
                
                // Patterns are tried in this order and the first hit wins, so 2000 and 2003 come
                // before 7 and 8, and 2008 before 8. For example, microsoft windows server 2008 r2
                // stops at Windows 2008 and never reaches the 8 pattern. The text is lowercased,
                // but every pattern is case-insensitive.
                if((Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()){
                    osVersion = "Windows 2000";
                } else if ((Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows 2003";
                } else if ((Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows XP";
                } else if ((Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows Vista";
                } else if ((Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()){
                    osVersion = "Windows 7";
                } else if((Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()){
                    osVersion = "Windows 2008";
                } else if ((Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()){
                    osVersion = "Windows 8";
                } else if ((Pattern.compile("Windows(.*)10", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()){
                    osVersion = "Windows 10";
                } else if ((Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows 2012";
                } else if ((Pattern.compile("Windows(.*)2016", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows 2016";
                } else if ((Pattern.compile("Windows(.*)2019", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows 2019";
                } else if ((Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE)).matcher(tempVar).find()) {
                    osVersion = "Windows NT";
                }
            } else if (modeOfMonitoring.equalsIgnoreCase("SNMP")){
                String sysOID = (String)output.get(0);
                String sysDescr = (String)output.get(1);
                
                sysOID = sysOID.substring(sysOID.indexOf(":")+1).trim();
                sysDescr = sysDescr.substring(sysDescr.indexOf(":")+1).trim();
                
                osVersion = HostSnmpDataCollector.getWindowsVersion(sysOID, sysDescr);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        AMLog.debug("ScheduleHostDataCollection.getWindowsVersion():osVersion::::" + osVersion);
        if(osVersion == null){
            return selectedOS;
        }
        // A detected name is used only when Constants.serverTypes contains it; otherwise the
        // selection passed in is kept.
        if(Constants.serverTypes.indexOf(osVersion) != -1){
            return osVersion;
        }
        return selectedOS;
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal: it's
     * becomes it''s. null stays null and then turns into the text null when concatenated.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
