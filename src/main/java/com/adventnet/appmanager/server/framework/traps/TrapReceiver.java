/*
 * Receives SNMP traps, turns each into an HTML-formatted message, matches it against the enabled
 * trap listener rows in the database and raises fault events from the result. receivedTrap is the
 * entry point: it resolves the sender's host and IP, builds a varbind summary, runs a
 * version-specific query and, for each matching row, formats the text (optionally through
 * parseMessageVarbinds), picks a severity and calls addEvent and processTrap. A trap that matches
 * no row is recorded through the three-argument addEvent as an unsolicited event. processTrap
 * feeds the severity into a monitor's health and into the parent monitor groups of the listener
 * through threshold events and RCA. Varbind values pass through escapeHtml before they are
 * appended to any message.
 */
package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.beans.TrapEvent;
import com.adventnet.snmp.beans.TrapListener;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as a TrapListener; the receiver calls receivedTrap once for each trap that arrives.
 */
public class TrapReceiver implements TrapListener {
/**
 * A TRAPSEVERITY of 0 means the severity is not fixed but computed from the varbinds by
 * TrapReceiverUtil.applyVarBindthreshold.
 */
public static final int CONFIGURED_VARBIND=0;


	/**
	 * Dispatches on the PDU command: one branch handles v1 traps, another handles v2c/v3 traps and
	 * informs, and anything else is only logged. Exceptions inside each branch are caught and
	 * printed, so a failure ends processing of this trap only.
	 */
	public void receivedTrap(TrapEvent trap)
	{	
		// Starts with an empty PDU so the code below still has an object to read if getTrapPDU
		// throws.
		SnmpPDU pdu = new SnmpPDU();		
		try
	        {
			pdu = trap.getTrapPDU();		      
			
			
			AMLog.debug("Trap Received :- Version : "+pdu.getVersion()+" Command : "+pdu.getCommand()+" Host : "+trap.getRemoteHost()+ " TrapType : "+trap.getTrapType()+" Specific Type : "+trap.getSpecificType()+" Trap OID : "+pdu.getTrapOID()+" Username : "+pdu.getUserName());
				
	        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		SnmpTarget tg=new SnmpTarget();
		AMThresholdApplier apply = new AMThresholdApplier();
		tg.setCharacterEncoding("UTF-8");
		long uptime=0;
		// Taken once so every event, formatted date and log line for this trap carries the same
		// timestamp.
		long dataCollectionTime=System.currentTimeMillis();
		String remotehost="";
		String remoteip="";
		String snmpversion="";
		String generictype="";
		String specifictype="";
		String trapoid="";
		String trapoid_label="";
		String message="";
		// When mibs is null, OIDs are shown without a name label; MIB modules are loaded from the
		// cache, or all MIBs are loaded when the cache check fails, before mibOps resolves names.
		String mibs=  FaultUtil.getMibsToLoad();
		MibOperations mibOps = SNMPUtil.getMibOperation();
		boolean success =  SNMPUtil.checkCacheModulesAndLoadMibs();
		if(!success){
			SNMPUtil.loadAllMibs();
		}
		
		// Stays true until any configuration row matches; if still true after the row loop, the
		// trap is recorded as unsolicited.
		boolean unsolicited_traps=true;
		// Indexed by the generic trap type from the PDU, e.g. generic type 2 yields "linkDown" and
		// 6 yields "enterpriseSpecific".
		String[] type={"coldStart", "warmStart", "linkDown", "linkUp", "authenticationFailure", "egpNeighborLoss", "enterpriseSpecific" };
		// Called for its side effect before the static query calls below; the returned instance is
		// discarded.
		AMConnectionPool.getInstance();
		 		      
 		try
 		{
 			System.out.println("pdu.getCommand()"+pdu.getCommand());
 			// SNMPv1 trap PDU
 			if(pdu.getCommand() == -92)
 			{

 				StringBuffer messageBuff = new StringBuffer();
 				
 							
 				String resolveHost = FaultUtil.resolveHostForTrap();
 								
 				snmpversion="v1";
 				
 				// Under isIt360 the address comes from the agent address field inside the PDU
 				// rather than from the packet sender; remoteip is always the numeric form, while
 				// remotehost is the canonical name when resolveHost is null, blank or "true".
 				if(Constants.isIt360)
 				{
 					InetAddress pduAdd1= pdu.getAgentAddress();
 					if(resolveHost!=null && !resolveHost.trim().equals("") && !resolveHost.equals("true"))
 					{
 						remotehost = pduAdd1.getHostAddress();
 					}
 					else
 					{
 						remotehost = pduAdd1.getCanonicalHostName();
 					}
 					remoteip = pduAdd1.getHostAddress();
 				}
 				else
 				{
	 	  			if(resolveHost != null && resolveHost.trim().length() != 0 && !resolveHost.equalsIgnoreCase("true")) // Host resolution off: use the address as received
	 				{
	 					remotehost = trap.getRemoteHost();
	 					remoteip = trap.getRemoteHost();
	 				}				
	 				else // Otherwise resolve the canonical host name
	 				{
	 					// If the name lookup fails, the exception reaches the outer catch and the
	 					// trap produces no event at all.
	 					remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
	 					remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
	 				}
 				}
 									
 				// specifictype is kept as a string so it can be compared against the
 				// comma-separated SPECIFICTYPE column.
 				generictype = type[trap.getTrapType()];
 				specifictype = String.valueOf(trap.getSpecificType());
 				trapoid = pdu.getEnterprise().toString();
 				
 				// Adds a readable name after the OID in every message, e.g. trapoid followed by "
 				// (name) ".
 				if(mibs != null)
 					trapoid_label = " ("+mibOps.toString(pdu.getEnterprise())+") ";

					
 				uptime=trap.getUpTime();

				// Default summary: per varbind, its name, three non-breaking spaces, the type
				// string, three more spaces, the escaped value and a line break. This summary
				// feeds the pattern matcher, the threshold call, the debug logs and any message
				// without a usable custom template.
				Enumeration e=pdu.getVariableBindings().elements();
 		                                         
 		            	while(e.hasMoreElements())
 		            	{                      
 		             		SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
 		             		varbind.getObjectID();
 		             		SnmpVar variable =varbind.getVariable();
 		             		String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
 	
							messageBuff.append(varbindName); 
 							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
 							messageBuff.append(variable.getTypeString()); 
 							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
 							messageBuff.append(escapeHtml(variable.toString())); 
 							messageBuff.append("<br>"); 

 		                }
 				try
 				{
 					// Only enabled (TRAPSTATUS=1) v1 (TRAPVERSION=0) listeners for this generic
 					// type are fetched; enterprise OID, specific type and host are filtered per
 					// row in Java.
 					String query="select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_V1TRAPCONFIG.GENERICTYPE, AM_V1TRAPCONFIG.SPECIFICTYPE, AM_V1TRAPCONFIG.ENTERPRISEOID from AM_TRAPLISTENERCONFIG, AM_V1TRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V1TRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=0 and AM_V1TRAPCONFIG.GENERICTYPE="+trap.getTrapType();
					ResultSet rs = AMConnectionPool.executeQueryStmt(query);
					String text="";
					
					try {
					while(rs.next())
					{
						// The list items are not trimmed, so "5,6" matches specific type 6 but "5,
						// 6" does not; a null column leaves an empty list, matching no
						// enterprise-specific trap.
						String specificTypes = rs.getString("SPECIFICTYPE");
						List<String> specificTypeList = new ArrayList<String>();
						if (specificTypes != null)
						{
								specificTypeList = Arrays.asList(specificTypes.trim().split(","));
						}
						// A row matches when its enterprise OID is blank or a prefix of trapoid,
						// when either its generic type is not 6 or its SPECIFICTYPE is "*" or
						// lists the specific type, and when TRAPHOST is "-1" or equals remotehost
						// ignoring case. Example: OID "1.3.6.1.4.1.9", generic 6, types "1,2",
						// host "-1" accepts enterprise "1.3.6.1.4.1.9.1" with specific type 2 but
						// not 3.
						if((rs.getString("ENTERPRISEOID").equalsIgnoreCase("")|| trapoid.startsWith(rs.getString("ENTERPRISEOID")))&&(!(rs.getInt("GENERICTYPE") == 6) || ("*".equals(specificTypes) || specificTypeList.contains(specifictype))) && (rs.getString("TRAPHOST").equalsIgnoreCase("-1") || rs.getString("TRAPHOST").equalsIgnoreCase(remotehost)))
					{
						// A non-empty TRAPVARBINDS template replaces the default summary for this
						// row only; an empty parse result falls back to messageBuff.
						String trapVarbindStr = rs.getString("TRAPVARBINDS");
												
						StringBuffer customMessageBuff = messageBuff;	
						
						if ((trapVarbindStr != null) && (!trapVarbindStr.equals("")))
						{
							customMessageBuff = new StringBuffer();
							
							parseMessageVarbinds(trapVarbindStr,pdu,customMessageBuff);
							
								if(customMessageBuff.toString().equals(""))
									customMessageBuff = messageBuff;
							
						}
						
							String trapName = rs.getString("TRAPNAME");
							long trapid = rs.getLong("TRAPID");
							
							// Enterprise-specific traps use a template that also carries the
							// specific type.
							if(rs.getInt("GENERICTYPE")== 6)	
							{
								text = FaultUtil.getString("am.fault.trapreceived.specifictype.message",new Object[] {generictype,remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),specifictype,customMessageBuff.toString()});
							}
							else
							{
								text = FaultUtil.getString("am.fault.trapreceived.generictype.message",new Object[] {generictype,remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),customMessageBuff.toString()});
							}
									
							// Several rows can match one trap; each produces its own event,
							// actions and association processing.
							unsolicited_traps=false;	
						
									
							// Severities 1, 4 and 5 are fixed values (Critical, Warning, Clear in
							// getSeverityString) and 0 means varbind thresholds; any other value
							// is handled by the pattern matcher branch below.
							if((rs.getInt("TRAPSEVERITY") ==5) || (rs.getInt("TRAPSEVERITY") ==1) || (rs.getInt("TRAPSEVERITY") ==4) ||(rs.getInt("TRAPSEVERITY") ==CONFIGURED_VARBIND))	
							{
								int severity = rs.getInt("TRAPSEVERITY");
								
								if(rs.getInt("TRAPSEVERITY") == CONFIGURED_VARBIND)
								{
									// The result map must hold an Integer under "severity" and the
									// replacement message under "rcaMessage"; a missing severity
									// throws, and the catch below then ends processing of all
									// remaining rows.
									Map result =TrapReceiverUtil.applyVarBindthreshold(pdu.getVariableBindings(),trapid,messageBuff.toString(),text);
									severity=((Integer)result.get("severity")).intValue();
									text=((String)result.get("rcaMessage"));
								}
								
								
								
								addEvent(rs.getInt("TRAPID"),severity,remotehost,text,dataCollectionTime,unsolicited_traps);
								if( rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP") )
								{
									boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
									boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
									// Passes remoteip, not remotehost, because processTrap looks
									// the monitor up by IP address.
									processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
								}
								
							}	
							else
							{
								// Severity comes from matching the default summary against the
								// listener's configured patterns; actions run here directly
								// because this branch does not call addEvent, and only when the
								// result is not -1. processTrap is still called with the returned
								// value.
								int severity = apply.applyPatternMatcher(rs.getInt("TRAPID"),TrapReceiverUtil.TRAP_ATTRIBUTE,messageBuff.toString(),dataCollectionTime,text);
								
								if( FaultUtil.ACTIONS_ENABLED && (severity != -1) ) {
	
									AMActionExecuter.executeAction(rs.getInt("TRAPID"), TrapReceiverUtil.TRAP_ATTRIBUTE, severity, text, dataCollectionTime);						  
								}
								
								if( rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP") ) {
									
									boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
									boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
									 
									processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
								}
							}
	
							AMLog.debug("Trap received (v1) from "+remotehost+ "("+remoteip+")"+" at "+FormatUtil.formatDT(dataCollectionTime+"")+" with Enterprise Oid : "+(trapoid+trapoid_label)+"and Trap Varbinds : "+messageBuff.toString());
	
							}
					}
	
					} finally {
							// Releases the statement even when handling a row throws.
							AMConnectionPool.closeStatement(rs);
					}
				// Unsolicited events always use the default summary, never a template.
				if(unsolicited_traps)
				{
					text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v1.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),specifictype,messageBuff.toString()});
					addEvent(remotehost,text,dataCollectionTime);
					AMLog.debug("Unsolicited trap received (v1) from "+remotehost+ "("+remoteip+")"+" at "+FormatUtil.formatDT(dataCollectionTime+"")+" with Enterprise Oid : "+(trapoid+trapoid_label)+", Specific Type : "+specifictype+" and Trap Varbinds : "+messageBuff.toString());
				}
				}
				
				catch(Exception ex)
				{
					// A failure here ends v1 processing; if the query itself failed, no
					// unsolicited event is raised either.
					ex.printStackTrace();
				}
				
				
			}
			// SNMPv2c/v3 trap or inform PDU
			else if(pdu.getCommand()==-89 || pdu.getCommand()==-90)
			{
				StringBuffer messageBuff = new StringBuffer();
				String resolveHost = FaultUtil.resolveHostForTrap();
				
				AMLog.debug("TrapReceiver:v2c trap: pdu version: " + pdu.getVersion());
				// PDU version 1 is reported as v2c; any other version value is treated as v3.
				snmpversion=pdu.getVersion()==1?"v2c":"v3";//No I18N
				boolean isSnmpV2cVersion=snmpversion.equalsIgnoreCase("v2c");//No I18N
				String v3UserName="";
				String v3ContextName="";
				String v3EngineID="";
				// User name, context name and engine ID are read only for v3; the user name and
				// engine ID decide which rows match.
				if(snmpversion.equalsIgnoreCase("v3"))//No I18N
				{
					if(null!=pdu.getUserName())
					{
						v3UserName=new String(pdu.getUserName());
					}
					if(null!=pdu.getContextName())
					{
						v3ContextName=new String(pdu.getContextName());
					}
					if(null!=pdu.getEngineID())
					{
						v3EngineID=new String(pdu.getEngineID());
					}
				}
				
				if(Constants.isIt360)
 				{
 					InetAddress pduAdd1= pdu.getAgentAddress();
 					if(resolveHost!=null && !resolveHost.trim().equals("") && !resolveHost.equals("true"))
 					{
 						remotehost = pduAdd1.getHostAddress();
 					}
 					else
 					{
 						remotehost = pduAdd1.getCanonicalHostName();
 					}
 					remoteip = pduAdd1.getHostAddress();
 				}
	 			else
	 			{
		 			if(resolveHost != null && resolveHost.trim().length() != 0 && !resolveHost.equalsIgnoreCase("true")) // Host resolution off: use the address as received //NO I18N
	 				{
	 					remotehost = trap.getRemoteHost();
	 					remoteip = trap.getRemoteHost();
	 				}				
	 				else // Otherwise resolve the canonical host name //NO I18N
	 				{
	 					remotehost = InetAddress.getByName(trap.getRemoteHost()).getCanonicalHostName();
	 					remoteip = InetAddress.getByName(trap.getRemoteHost()).getHostAddress();
	 				}
	 			}
				// A missing trap OID leaves trapoid empty, which only a configured OID of "" can
				// match exactly.
				if(pdu.getTrapOID() != null){
	 				trapoid = pdu.getTrapOID().toString();
	 				if(mibs != null)
	 					trapoid_label = " ("+mibOps.toString(pdu.getTrapOID())+") ";				
	 			}
				
					
 				uptime=trap.getUpTime();
                                 
  	            // Same summary format as the v1 branch, but null varbind entries are skipped.
  	            Enumeration e=pdu.getVariableBindings().elements();

  	            while(e.hasMoreElements())
  	            {                      
	              		SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
	              		if (varbind != null) {
		              		varbind.getObjectID();
		              		SnmpVar variable =varbind.getVariable();
		              		String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());

							messageBuff.append(varbindName); 
							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
							messageBuff.append(variable.getTypeString()); 
							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
							messageBuff.append(escapeHtml(variable.toString())); 
							messageBuff.append("<br>"); 
	              		}
                }
 				try
 				{
	 				// v2c fetches all enabled TRAPVERSION=1 rows and filters OID and host in Java;
	 				// v3 uses TRAPVERSION=2 rows already narrowed in SQL by OID and user name,
	 				// with quotes in the user name doubled.
	 				String query="select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_V2CTRAPCONFIG.TRAPOID from AM_TRAPLISTENERCONFIG, AM_V2CTRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V2CTRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=1"; //No I18N
	 				if("v3".equalsIgnoreCase(snmpversion)){//No I18N
	 					query="select AM_TRAPLISTENERCONFIG.TRAPID, AM_TRAPLISTENERCONFIG.TRAPNAME, AM_TRAPLISTENERCONFIG.TRAPSTATUS, AM_TRAPLISTENERCONFIG.TRAPSEVERITY, AM_TRAPLISTENERCONFIG.TRAPHOST, AM_TRAPLISTENERCONFIG.TRAPVARBINDS, AM_TRAPLISTENERCONFIG.ASSOCIATE_TRAPSEVERITY, AM_TRAPLISTENERCONFIG.ASSOCIATE_MONITORGROUP, AM_V2CTRAPCONFIG.TRAPOID, AM_V3TRAPCONFIG.USERNAME from AM_TRAPLISTENERCONFIG, AM_V2CTRAPCONFIG,AM_V3TRAPCONFIG where AM_TRAPLISTENERCONFIG.TRAPID=AM_V2CTRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPID=AM_V3TRAPCONFIG.TRAPID and AM_TRAPLISTENERCONFIG.TRAPSTATUS=1 and AM_TRAPLISTENERCONFIG.TRAPVERSION=2 and AM_V2CTRAPCONFIG.TRAPOID='"+trapoid+"' and AM_V3TRAPCONFIG.USERNAME='"+v3UserName.replace("'", "''")+"'";//No I18N
	 				}
					ResultSet rs = AMConnectionPool.executeQueryStmt(query);
					String text="";
					try {
					while(rs.next())
					{
						String configuredTrapOid=rs.getString("TRAPOID");//No I18N
						AMLog.debug("TrapReceiver:"+snmpversion+" trap: INCOMING Trap OID: "+ trapoid+" Configured Trap OID: "+configuredTrapOid);//No I18N
						// Only v2c honours a trailing ".*": "1.3.6.1.4.1.9.*" becomes the prefix
						// "1.3.6.1.4.1.9" and any OID starting with it matches; otherwise the OID
						// must be equal ignoring case.
						if(isSnmpV2cVersion && configuredTrapOid.endsWith(".*")){//No I18N
							configuredTrapOid=configuredTrapOid.substring(0, configuredTrapOid.length()-2);
							AMLog.debug("TrapReceiver:v2c trap: INCOMING Trap OID: "+ trapoid+"  Checking startswith with Configured Trap OID: "+configuredTrapOid);//No I18N
							if(!trapoid.startsWith(configuredTrapOid)){
								continue;
							}
						}
						else if(!configuredTrapOid.equalsIgnoreCase(trapoid)){
							continue;
						}
						
						// For v3 the user name must match and either TRAPHOST is "-1" or the
						// engine ID is a key in the V3 details map; the remote host is not
						// compared. For v2c, TRAPHOST must be "-1" or equal remotehost.
						if(snmpversion.equalsIgnoreCase("v3")){//No I18N
							V3TrapReceiverInitializer.getInstance();
							if(!(rs.getString("USERNAME").equalsIgnoreCase(v3UserName) && (rs.getString("TRAPHOST").equalsIgnoreCase("-1") || V3TrapReceiverInitializer.getInstance().getV3Details().containsKey(v3EngineID)))){
								continue;
							}
						}else if(!(rs.getString("TRAPHOST").equalsIgnoreCase("-1") || rs.getString("TRAPHOST").equalsIgnoreCase(remotehost))){
							continue;
						}
						
						{
								
							String trapVarbindStr = rs.getString("TRAPVARBINDS");
												
							StringBuffer customMessageBuff = messageBuff;	
							
							if ((trapVarbindStr != null) && (!trapVarbindStr.equals("")))
							{
								customMessageBuff = new StringBuffer();
								
								parseMessageVarbinds(trapVarbindStr,pdu,customMessageBuff);
								
									if(customMessageBuff.toString().equals(""))
										customMessageBuff = messageBuff;
								
							}
							
							String trapName = rs.getString("TRAPNAME");
							long trapid = rs.getLong("TRAPID");
							
							// Message template depends on the version; the rest of the row
							// handling mirrors the v1 branch.
							if(isSnmpV2cVersion)
							{
								text = FaultUtil.getString("am.fault.trapreceived.v2c.message",new Object[] {remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),customMessageBuff.toString()});
							}
							else
							{
								text = FaultUtil.getString("am.fault.trapreceived.v3.message",new Object[] {remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),customMessageBuff.toString()});
							}
									
							unsolicited_traps=false;	
									
							if((rs.getInt("TRAPSEVERITY") ==5) || (rs.getInt("TRAPSEVERITY") ==1) || (rs.getInt("TRAPSEVERITY") ==4) ||(rs.getInt("TRAPSEVERITY") ==CONFIGURED_VARBIND))	
							{
								int severity = rs.getInt("TRAPSEVERITY");
								
								if(rs.getInt("TRAPSEVERITY") == CONFIGURED_VARBIND)
								{
									Map result =TrapReceiverUtil.applyVarBindthreshold(pdu.getVariableBindings(),trapid,messageBuff.toString(),text);
									severity=((Integer)result.get("severity")).intValue();
									text=((String)result.get("rcaMessage"));
								}
								
								addEvent(rs.getInt("TRAPID"),severity,remotehost,text,dataCollectionTime,unsolicited_traps);
								if( rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP") )
								{
									boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
									boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
									processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
								}
								
							}	
							else
							{
								int severity = apply.applyPatternMatcher(rs.getInt("TRAPID"),TrapReceiverUtil.TRAP_ATTRIBUTE,messageBuff.toString(),dataCollectionTime,text);
								
								if( FaultUtil.ACTIONS_ENABLED && (severity != -1) ) {
	
									AMActionExecuter.executeAction(rs.getInt("TRAPID"), TrapReceiverUtil.TRAP_ATTRIBUTE, severity, text, dataCollectionTime);							  
	  
								}
								
								if( rs.getBoolean("ASSOCIATE_TRAPSEVERITY") || rs.getBoolean("ASSOCIATE_MONITORGROUP") ) {
											
									boolean associateMG = rs.getBoolean("ASSOCIATE_MONITORGROUP");
									boolean associateHost = rs.getBoolean("ASSOCIATE_TRAPSEVERITY");
									 									 
									processTrap(trapName,remoteip,dataCollectionTime,text,severity,trapid,associateMG,associateHost);
								}
							}
	
							AMLog.debug("Trap received ("+snmpversion+") from "+remotehost+ "("+remoteip+")"+" at "+FormatUtil.formatDT(dataCollectionTime+"")+" with Trap Oid : "+(trapoid+trapoid_label)+"and Trap Varbinds : "+messageBuff.toString());
	
						}
					}
	
					} finally {
						AMConnectionPool.closeStatement(rs);
					}
					if(unsolicited_traps)
					{
						// The v3 text is built first and replaced when the trap is v2c.
						text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v3.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),messageBuff.toString()});
						if(isSnmpV2cVersion){
							text = FaultUtil.getString("am.fault.trapreceived.unsolicitedtype.v2c.message",new Object[]{remotehost,remoteip,FormatUtil.formatDT(dataCollectionTime+""),(trapoid+trapoid_label),messageBuff.toString()});
						}
						addEvent(remotehost,text,dataCollectionTime);
						AMLog.debug("Unsolicited Trap received ("+snmpversion+") from "+remotehost+ "("+remoteip+")"+" at "+FormatUtil.formatDT(dataCollectionTime+"")+" with Trap Oid : "+(trapoid+trapoid_label)+"and Trap Varbinds : "+messageBuff.toString());
					}
 				}
 				catch(Exception ex)
 				{
 					ex.printStackTrace();
 				}	    
 			}
 			else
 			{
	 	    	    // Any other command value is only logged; no event is raised.
	 	    	    AMLog.debug("Unexpected SNMP message format recieved.");
	 	    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Records an unsolicited trap: source "-1", a separate group name, an entity keyed by host
	 * name and a fixed severity of 4. No actions run for these events; a null message throws and
	 * is only printed.
	 */
	public void addEvent(String hostname, String message, long dataCollectionTime)
	{
		try
		{
			int attributeID=TrapReceiverUtil.TRAP_ATTRIBUTE;
			Properties eventProp=new Properties();
			Event event=new Event();
			eventProp.put("node","");
			eventProp.put("source","-1");
			eventProp.put("category",""+attributeID);
			eventProp.put("groupName","AppManager_Trap");
			// Unsolicited traps from one host share one entity, e.g. host "router1" yields
			// "router1_" followed by the trap attribute ID.
			eventProp.put("entity",hostname+"_"+attributeID);
			eventProp.put("time",String.valueOf(dataCollectionTime));
			eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime));
			eventProp.put("severity",String.valueOf(4));
			message =  message.replace("\0", ""); //Strip NUL characters from the message
			eventProp.put("text",message);
			event.setProperties(eventProp);
			// Both addEvent variants mark the previous severity as "-1" before handing the event
			// to FaultUtil.
			event.setUserProperty("previousSeverity","-1");
			FaultUtil.addEvent(event);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Convenience form that always allows actions to run.
	 */
	public void addEvent(int resourceID,int severity,String hostname,String message,long dataCollectionTime,boolean unsolicited_traps)
	{
		addEvent(resourceID,severity,hostname,message,dataCollectionTime,unsolicited_traps,true);
	}
	
	/**
	 * Records an event for a matched listener: source and entity come from resourceID (the
	 * listener's TRAPID), so each listener has its own entity. Actions run after the event is
	 * added, only when actions are enabled globally and executeAction is true.
	 */
	public void addEvent(int resourceID,int severity,String hostname,String message,long dataCollectionTime,boolean unsolicited_traps,boolean executeAction)
	{
		try
		{
			int attributeID=TrapReceiverUtil.TRAP_ATTRIBUTE;
			Properties eventProp=new Properties();
			Event event=new Event();
			eventProp.put("node","");
			eventProp.put("source",""+resourceID);
			eventProp.put("category",""+attributeID);
			eventProp.put("groupName","AppManager");
			eventProp.put("entity",resourceID+"_"+attributeID);
			eventProp.put("time",String.valueOf(dataCollectionTime));
			eventProp.put("statusChangedTime",String.valueOf(dataCollectionTime));
			eventProp.put("severity",String.valueOf(severity));
			message =  message.replace("\0", ""); //Strip NUL characters from the message
			eventProp.put("text",message);
			event.setProperties(eventProp);
			event.setUserProperty("previousSeverity","-1");
			FaultUtil.addEvent(event);

			if( FaultUtil.ACTIONS_ENABLED && executeAction ) {
				
				AMActionExecuter.executeAction(resourceID, attributeID, severity, message);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
                                                                 
	
	/**
	 * Standalone entry that registers a listener on port 1062 and prints a message; traps are
	 * delivered to receivedTrap through the receiver.
	 */
	public static void main(String args[])
	{
		TrapReceiver listener= new TrapReceiver();
		SnmpTrapReceiver trapreceiver=new SnmpTrapReceiver();
		trapreceiver.setPort(1062);
		trapreceiver.addTrapListener(listener);
		System.out.println("Waiting to receive traps .......");
	}
	
	
	/**
	 * Appends each non-null varbind as name, spaced "=", escaped value and a line break to the
	 * caller's buffer; it is used for the "$*" template forms.
	 */
	public void getAllVarbinds(Vector varbinds,StringBuffer messageBuff)
	{
		Enumeration e=varbinds.elements();
     	while(e.hasMoreElements())
     	{                      
      		SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
      		if (varbind != null) {
	      		varbind.getObjectID();
	      		SnmpVar variable =varbind.getVariable();
	      		String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
	
				messageBuff.append(varbindName); 
				messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
				messageBuff.append("="); 
				messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
				messageBuff.append(escapeHtml(variable.toString())); 
				messageBuff.append("<br>");
      		}
         }
	}
	
	/**
	 * Expands a TRAPVARBINDS template into messageBuff. Text with no "$" is appended literally;
	 * exactly "$*" lists every varbind; a list such as "$1,$3" lists those varbinds as name =
	 * value lines; anything else is free text where "$*" and "$N" are replaced by values.
	 */
	public void parseMessageVarbinds(String trapVarbindStr,SnmpPDU pdu,StringBuffer messageBuff)
	{
		if (trapVarbindStr != null) {
			// Trimming first lets " $* " count as the "$*" form.
			trapVarbindStr = trapVarbindStr.trim();
		}
		
		if ((trapVarbindStr == null) || (trapVarbindStr.equals("")) || (trapVarbindStr.indexOf("$") == -1)) {
			
			// A null template appends the text "null"; receivedTrap only calls this with non-empty
			// templates.
			messageBuff.append(trapVarbindStr);
		}
		else {
			
			if (trapVarbindStr.equals("$*"))
			{
				getAllVarbinds(pdu.getVariableBindings(),messageBuff);
				
				AMLog.debug("Parsed Trap Message Varbinds : messageBuff=="+messageBuff.toString());
			}
			else if (trapVarbindStr.indexOf("$") != -1)
			{
				String tempStr = trapVarbindStr;
				// Stripping every "$" turns "$1,$3" into "1,3", which the regex accepts. Indexes
				// use digits 1-9 only, so "$10" becomes "10", fails the regex and is handled as
				// free text instead.
				tempStr = tempStr.replaceAll("\\$", "");
				// Plain list of 1-based varbind indexes, e.g. "$1,$3"
				String regex = "^[1-9]+(,[1-9]+)*$";
				if(tempStr.matches(regex)){
					String[] indexes = tempStr.split(",");
					for(int i=0; i<indexes.length; i++){
						// Indexes are 1-based in the template, so "$3" reads the binding at
						// position 2; a null binding is skipped.
						SnmpVarBind varbind = pdu.getVariableBinding(Integer.parseInt(indexes[i])-1);
						if((varbind != null))
						{
							varbind.getObjectID();
							SnmpVar variable =varbind.getVariable();
							String varbindName = TrapReceiverUtil.getVarBindName(varbind.getObjectID());
	      		
							messageBuff.append(varbindName); 
							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
							messageBuff.append("="); 
							messageBuff.append("&nbsp;&nbsp;&nbsp;"); 
							messageBuff.append(escapeHtml(variable.toString())); 
							messageBuff.append("<br>"); 
						}							
					}
				}	else	{
					
					// Free text template: substitute $* and $N with varbind values
					String customStr = trapVarbindStr;
					
					if(customStr.contains("$*")) {
						
						StringBuffer allVarbindBuffer = new StringBuffer();
						getAllVarbinds(pdu.getVariableBindings(),allVarbindBuffer);
						// quoteReplacement keeps "$" and "\" in varbind values from being read as
						// group references.
						customStr = customStr.replaceAll("\\$\\*", Matcher.quoteReplacement(allVarbindBuffer.toString()));
					}
					
					// Each "$N" is replaced by the escaped value plus a line break, e.g. "Port $2
					// down" with varbind 2 "eth0" gives "Port eth0<br> down". When the binding is
					// null the "$N" text stays, since the following append copies it unchanged. A
					// digit run too large for an int throws and ends processing of the trap.
					String varbindRegexStr = "\\$\\d+";
					Pattern pattern = Pattern.compile(varbindRegexStr);
					Matcher m = pattern.matcher(customStr);
					while(m.find())
					{
						String match = m.group();
						match = match.replaceAll("\\$", "").trim();
						int index = Integer.parseInt(match);
						SnmpVarBind varbind =pdu.getVariableBinding(index-1);
						if(null !=varbind) 
						{
							varbind.getObjectID();
							SnmpVar variable =varbind.getVariable();
							TrapReceiverUtil.getVarBindName(varbind.getObjectID());
							m.appendReplacement(messageBuff, Matcher.quoteReplacement(escapeHtml(variable.toString())+"<br>"));
							
						}
						
					}
					// Copies the text after the last replacement, or the whole template when
					// nothing matched.
					m.appendTail(messageBuff);
				}
			}
			
		}

		
	}
	/**
	 * Two independent parts: with associateHost, the monitor whose IP sent the trap gets a
	 * threshold event and RCA on its health; with associateMG, each parent group of the listener
	 * gets an event and RCA. Several failures return early only when associateMG is false, so the
	 * group part still runs otherwise.
	 */
	public static void processTrap(
								   String trapName,
								   String trapSourceIP,
								   long dataCollectionTime,
								   String deviceEventMessage,
								   int deviceHealthStatus,
								   long trapid,
								   boolean associateMG,
								   boolean associateHost
	)
	{ 
		
		AMLog.debug("processTrap called" + trapSourceIP + "Message : " + deviceEventMessage + " status : " +  deviceHealthStatus +  "tarp id : " + trapid + "Associate to MG is : " + associateMG + " Associate to Host :  " + associateHost  );
				
		String resourceName = null;
		AMThresholdApplier threshold = new AMThresholdApplier();
		
		if (associateHost) {
		//Get resourceName from trapSourceIP
			if (trapSourceIP != null) {
			
				// A loopback source is replaced by the local host's address so the lookup by IP
				// can find this server's own resource; if that fails, the loopback address is used
				// as is.
				if(trapSourceIP.trim().equalsIgnoreCase("127.0.0.1")) {
					
					try {
						
						trapSourceIP = InetAddress.getLocalHost().getHostAddress();
					}
					catch ( UnknownHostException unknowne ) {
						
						AMLog.debug("Trap Receiver :: ProcessTrap : Unable to find the host from which trap received");
						unknowne.printStackTrace();
						
						if( ! associateMG ) {
							return ;
						}
					}
				}
	
				resourceName = DBUtil.getResourceName(trapSourceIP);
				
				if (resourceName == null) {
					
					AMLog.debug("Trap Receiver :: ProcessTrap : ResourceName of server is not exist");
					
					if( ! associateMG ) {
						
						return ;
					}
				}

				// Wraps the message with "Trap Received [name]", the severity word, the trap name
				// and the resource name; this happens only when a source IP was given.
				deviceEventMessage = FaultUtil.getString("am.fault.threshold.trap.message",new Object[]{(FormatUtil.getString("Trap Received")+" ["+trapName+"] "),(getSeverityString(deviceHealthStatus)),trapName,resourceName,deviceEventMessage});
			}
	
			//calling applyRCA for the SourceIP
	
			String attributeName = "TrapReceived";
			String resourceType = "";
	
			// With no source IP, resourceName is still null at this point.
			String resourceId = DBUtil.getResourceIdForResourceName(resourceName);
	
			if (resourceId != null) {
				
				resourceType = DBUtil.getResourceType(resourceId);
	
				ResultSet rs = null;
	
				// Resources of type "Node" or "snmp-node" return early here when no group
				// association is requested.
				if (((resourceType.equalsIgnoreCase("Node")) || (resourceType.equalsIgnoreCase("snmp-node")))) {
					
					AMLog.debug("Trap Receiver :: ProcessTrap : Trap Received from host of type 'unknown' is excluded");
					
					if( ! associateMG ) {
						
						return ;
					}
				}
				
	
				String attrId = DBUtil.getAttrID(resourceType, attributeName);
					
					AMLog.debug("Trap Receiver ** processTrap *** resourceId : " + resourceId + " * TrapID : " + trapid + " * attrName : " + attributeName + " * resourceType : " + resourceType + " * attrId : " + attrId + " * resourceName : " + resourceName);
				
				int healthAttriId = Constants.getHealthIDforResourceID(resourceId);
	
				String deviceAvaStatus = "1";
				String reason = "";
	
				
				// The threshold event is skipped when attrId equals the health ID minus one, e.g.
				// health ID 101 and attrId "100"; RCA on the health attribute runs in either case.
				// A null attrId makes parseInt throw.
				if( ( healthAttriId - 1 ) != Integer.parseInt(attrId) )
				{	    		
					threshold.addEvent(resourceId,attrId,resourceType,0,String.valueOf(dataCollectionTime),""+deviceHealthStatus,deviceEventMessage);
				}
					AMLog.debug("RCA applied for health ...");	
				new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), healthAttriId, dataCollectionTime, true, false,2);	  
				
				
			}
		}
		if( associateMG ) {
	
			AMConnectionPool.getInstance();
			ResultSet rs = null;
			AMRCAnalyser am = new AMRCAnalyser();

			// Parent rows of the listener's TRAPID give the monitor groups it belongs to.
			String query = "Select PARENTID from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID="+trapid;

			try {

				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {

					String resourceID = rs.getString("PARENTID");
					int healthAttriId = Constants.getHealthIDforResourceID(resourceID);
					AMLog.debug("Trap Receiver :: ProcessTrap : Alert escalating for Monitor Group : " + resourceID);
					// The same event, keyed on trapid with type "Trap", is added once per parent
					// before RCA runs on that parent's health attribute.
					threshold.addEvent(trapid+"","3200","Trap",0,String.valueOf(dataCollectionTime),""+deviceHealthStatus,deviceEventMessage);	        	
					am.applyRCA(rs.getInt("PARENTID"), healthAttriId, dataCollectionTime, true, false,2);	        		
				}
			}
			catch( Exception ex ) {
				
				ex.printStackTrace();
				
				AMLog.debug("Trap Receiver :: ProcessTrap : Error in applyRCA for Monitor Groups associated to TrapListener : " + trapid);
			}
			finally {

				// rs is null only when the query itself failed.
				if (rs != null) AMConnectionPool.closeStatement(rs);
			}
		}
	}
	
	/**
	 * Maps 1, 4 and 5 to localized Critical, Warning and Clear; any other value, such as 0 or -1,
	 * gives an empty string.
	 */
	public static String getSeverityString(int severity) {
		
		String severityString = "";
		
		if( severity == 1 ) {
			
			severityString  = FaultUtil.getString("Critical");
		}
		else if ( severity == 4 ) {
			
			severityString = FaultUtil.getString("Warning");
		}
		else if ( severity == 5 ) {
			
			severityString = FaultUtil.getString("Clear");
		}
		
		return severityString;
	}
	
	/**
	 * Replaces the five HTML-special characters so varbind values show as text inside HTML
	 * messages, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value returns null,
	 * which StringBuffer.append writes as "null".
	 */
	private static String escapeHtml(String value) {
		
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
