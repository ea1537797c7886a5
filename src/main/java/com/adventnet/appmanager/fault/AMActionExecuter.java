/*
 * Runs the configured alert actions of a monitoring server and reports each outcome in a
 * Hashtable. The alert entry point executeAction(resID, attributeID, severity, message,
 * alertModTime, selectedActions, alertID, actionsOnFly) loads the actions mapped to a resource,
 * attribute and severity. For each one it builds a table of message texts and a map of dollar-tag
 * values, then hands the table to executeAction(int, Hashtable). That method reads the action's
 * NAME and TYPE from AM_ACTIONPROFILE and switches to a sender such as sendEMail, sendSMS,
 * executeProgram, a trap sender or an MBean operation. Email actions can be held back and sent as
 * one consolidated mail, and business-hour rules decide whether mail and SMS actions run now.
 * Separate entry points push notifications to eligible users and forward health alarms to an
 * external event API.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;
import org.htmlparser.util.Translate;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.util.List;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import com.adventnet.appmanager.util.SMSGateWayExecutor;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.Types;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMActionExecuter
{
    /**
     * Shared connection pool used by many of the queries below; it is not final because main
     * replaces it with a pool for a given database before running an action by hand.
     */
    private static AMConnectionPool pool = AMConnectionPool.getInstance();

    /**
     * Action type codes, compared with AM_ACTIONPROFILE.TYPE. The dispatch switch in
     * executeAction(int, Hashtable) matches the literal numbers, while these names are used where
     * a type is passed on, such as TICKET_ACTION and RESTAPI_TICKET_ACTION given to sendLogTicket,
     * or the ticket types tested before the duplicate-ticket check.
     */
    public static final int EMAIL_ACTION = 1;
    public static final int SMS_ACTION = 2;
    public static final int EXECPROGRAM_ACTION = 3;
    public static final int V1TRAP_ACTION = 11;
    public static final int V2TRAP_ACTION = 12;
    public static final int V3TRAP_ACTION = 13;
    /**
     * Type 4 runs an MBean operation and then mails its outcome through
     * executeMBeanOperationActionMail, using the email action linked to the operation.
     */
    public static final int MOP_ACTION = 4;
    public static final int SMSMODEM_ACTION = 5; // No I18N
    /**
     * Type 25 is dispatched as a plain email with actiontype 1, and unlike type 1 it skips the
     * business-hour check even when alert context is present.
     */
    public static final int MANAGER_ACTION = 25; // No I18N
    public static final int TICKET_ACTION = 6;
    public static final int THREADDUMP_ACTION = 7;
    public static final int HEAPDUMP_ACTION = 8;
    public static final int PERFORMGC_ACTION = 9;
    /**
     * Type 10 needs a TTIME value of type Long in additionalInfo; the alert path puts alertModTime
     * there for this type.
     */
    public static final int EXECQUERY_ACTION = 10;
    public static final int STARTINST_ACTION = 14; //Java application start action
    public static final int STOPINST_ACTION = 15; //Java application stop action
    public static final int RESTARTINST_ACTION = 16; //Java application restart action
    public static final int RESTAPI_TICKET_ACTION = 17;
    public static final int SDP_TICKET_CLOSE_ACTION = 18;
    public static final int SERVICENOW_INCIDENT_ACTION = 19; // No I18n
    /**
     * Type 20 sends through the HTTP gateway set up in AM_SMSGATEWAY; in alert runs square
     * brackets are removed from the message before sending.
     */
    public static final int SMSGATEWAY_ACTION = 20;
    public static final int VMSTART_ACTION = 101; ///VM start action
    public static final int VMSTOP_ACTION = 102; //VM stop action
    public static final int VMRESTART_ACTION = 103; //VM restart action
    public static final int HYPERVMSTART_ACTION = 201; ///HyperVM start action
    public static final int HYPERVMSTOP_ACTION = 202; //HyperVM stop action
    public static final int HYPERVMRESTART_ACTION = 203; //HyperVM restart action
    public static final int XENVMSTART_ACTION = 801; ///XenVM start action
    public static final int XENVMSTOP_ACTION = 802; //XenVM stop action
    public static final int XENVMRESTART_ACTION = 803; //XenVM restart action
    /**
     * Codes 301 to 303 share one case in the dispatch switch and are all handed to
     * WinServiceActionUtil with the action ID.
     */
    public static final int WINSERVICE_START_ACTION=301; //Windows service start action
    public static final int WINSERVICE_STOP_ACTION=302; //Windows service stop action
    public static final int WINSERVICE_RESTART_ACTION=303; //Windows service restart action

    /**
     * Runs an action with no alert context. The null additionalInfo makes mail, SMS and modem
     * actions skip the business-hour check, marks ticket actions as test runs, and makes the types
     * that write into additionalInfo (7 to 9 and 14 to 16) throw inside the dispatcher, which then
     * returns null.
     */
    public static Hashtable executeAction(int actionID)
        {
                return executeAction(actionID,null);
        }

    /**
     * Sends one email for a comma-separated list of action IDs. It reads the alert texts and chart
     * images from additionalInfo, enriches replacevalues with customer, attribute and threshold
     * data, drops IDs that fail the business-hour check and calls sendConsolidatedEMail with the
     * rest. It returns null when no profile row matches, when every ID is filtered out, or on any
     * exception.
     */
    public static Hashtable executeConsolidatedAction(String actionID,Hashtable additionalInfo)
        {

                ResultSet nametyperesult =null;
                try{
                    Hashtable result =null;
                    int resID=-1;
                    int attrID =-1;
                    String message = null;
                    String htmlmessage = null;
                    String shortMsg = null;
                    HashMap replacevalues = null;
                    HashMap servergraph = new HashMap();
                    String cpugraph = null;
                    String memgraph = null;
                    String diskgraph = null;
                    // The keys read here are the ones the alert path puts into each action table:
                    // message, htmlmessage, shortmessage, resId, replacevalues and the three chart
                    // image keys.
                    if(additionalInfo != null){
                        message = (String)additionalInfo.get("message");
                        htmlmessage = (String)additionalInfo.get("htmlmessage");
                        shortMsg = (String)additionalInfo.get("shortmessage");
                        if(additionalInfo.get("resId") != null){
                            // The alert path stores resId as an Integer, so the cast matches; a
                            // String under this key would throw and end the call with null.
                            resID = (Integer)additionalInfo.get("resId");
                        }
                        replacevalues = (HashMap)additionalInfo.get("replacevalues");
                        cpugraph = (String)additionalInfo.get("image.part.cpu.logo@adventnet.com");
                        memgraph = (String)additionalInfo.get("image.mem.logo@adventnet.com");
                        diskgraph = (String)additionalInfo.get("image.disk.logo@adventnet.com");
                        // attrID is held as a String under attributeID in replacevalues. When
                        // replacevalues is absent the lookup throws, which is caught here, so
                        // attrID stays -1 and the attribute and threshold merge below is skipped.
                        try{
                            if(replacevalues.get("attributeID") != null){
                                attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Only charts that were drawn are added; the keys are the content IDs that the
                    // snapshot table refers to with cid: image links, so a missing chart simply
                    // has no attachment.
                    if(cpugraph != null){
                        servergraph.put("image.part.cpu.logo@adventnet.com",cpugraph);
                    }
                    if(memgraph != null){
                        servergraph.put("image.mem.logo@adventnet.com",memgraph);
                    }
                    if(diskgraph != null){
                        servergraph.put("image.disk.logo@adventnet.com",diskgraph);
                    }
                    // only a plain list of numeric ids is put into the query
                    actionID = ( actionID!=null && actionID.length()>0 && actionID.matches("[0-9,\\s-]+") )?actionID:"0" ;
                    // The IN list allows several IDs. Only the first returned row supplies the
                    // name that is logged and stored; its TYPE is logged but not used to choose a
                    // sender, because this path always mails.
                    String query ="select NAME,TYPE from AM_ACTIONPROFILE where ID in ("+actionID+")";
                        nametyperesult = AMConnectionPool.executeQueryStmt(query); // No I18N
                        if(nametyperesult.next()){
                                String name =nametyperesult.getString(1);
                                result = new Hashtable();
                                result.put("name",name);
                                AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING Consolidated ACTION ---> ACTIONID : "+actionID+" ACTION NAME : "+name+" Of TYPE : "+nametyperesult.getInt(2) + " for Entity:" +resID+"_"+attrID); // No I18N
                                if(replacevalues != null){
                                        // When EnterpriseUtil.isIt360MSPEdition() holds, customer
                                        // and site fields are fetched and merged into
                                        // replacevalues, overwriting any key of the same name; the
                                        // lookup method depends on whether MONITORTYPE is HAI.
                                        if(EnterpriseUtil.isIt360MSPEdition() && resID>0){
                                                // the API used to get the custDetailsMap depends on the MONITORTYPE
                                                String methodToGetDetails = "HAI".equals(replacevalues.get("MONITORTYPE")) ? "getCustSiteDetailsForBSG" : "getCustSiteDetails"; // No I18N

                                                Map<String, String> custSiteMap = new HashMap<String, String>();

                                                // The customer API class is loaded by name at run
                                                // time and its static method invoked by reflection;
                                                // if the class or method is missing the exception
                                                // ends the whole call with null.
                                                Class c = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");

                                                Method meth = c.getMethod(methodToGetDetails,new Class[]{int.class});// No I18N
                                                Object custDetailsObj = meth.invoke(null, new Object[]{resID});
                                                custSiteMap = (HashMap<String, String>) custDetailsObj;
                                                if(custSiteMap != null && !custSiteMap.isEmpty()){
                                                replacevalues.putAll(custSiteMap); // Merge custom properties of customer/ site
                                                }
                                                }
                                        // Attribute values and the threshold message are merged
                                        // only off the admin server and only when both IDs are
                                        // known. putAll runs in order, so a threshold entry
                                        // overwrites an attribute value with the same key.
                                        if((!EnterpriseUtil.isAdminServer()) && resID>0 && attrID>0 ){
                                                Map<String, String> attributeValuesMap = new HashMap<String, String>();
                                                Map<String, String> thresholdMsgMap = new HashMap<String, String>();

                                                attributeValuesMap = FaultUtil.getAttributesValues(resID, attrID);
                                                if(attributeValuesMap != null && !attributeValuesMap.isEmpty()){
                                                        replacevalues.putAll(attributeValuesMap); // Merge custom properties of REsource/ Monitors
                                                }
                                                if(replacevalues.get("SEVERITYASNUMBER") != null)
                                                {
                                                        // SEVERITYASNUMBER is the alert severity as text,
                                                        // set by the alert path; it picks which threshold
                                                        // message getThresholdMessage returns.
                                                        int severity = Integer.parseInt((String) replacevalues.get("SEVERITYASNUMBER"));
                                                        thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
                                                        if(thresholdMsgMap != null && !thresholdMsgMap.isEmpty()){
                                                                replacevalues.putAll(thresholdMsgMap);
                                                        }

                                                }
                                        }

                                 result.put("replacevalues",replacevalues);
                                }
                                // actiontype 1 marks the result as an email outcome whatever TYPE
                                // the first profile row had.
                                result.put("actiontype","1");
                                // A null additionalInfo is a test run: the full ID list is mailed
                                // with no business-hour filtering and no chart images.
                                if(additionalInfo == null) {
                                    return sendConsolidatedEMail(actionID,message,result,htmlmessage, shortMsg,null);
                                }else{
                                    boolean sendMailInBusihrs = false;
                                    // Example: for actionID "3,7" where only 7 passes
                                    // checkActionExecutionWithBusinessHour, selectedActionID
                                    // becomes "7" and sendMailInBusihrs is true; if neither
                                    // passes, nothing is sent and the method falls through to
                                    // return null.
                                    StringTokenizer st = new StringTokenizer(actionID,",");
                                    String selectedActionID = "";
                                    int actID;
                                    // keep only the actions allowed to run at this business hour
                                    while(st.hasMoreTokens()){
                                        actID = Integer.parseInt(st.nextToken());
                                        if(checkActionExecutionWithBusinessHour(actID)){
                                            if(!"".equals(selectedActionID))
                                                selectedActionID = selectedActionID + ",";

                                            selectedActionID = selectedActionID + String.valueOf(actID);
                                            
                                            sendMailInBusihrs = true;
                                        }
                                    }
                                    if(sendMailInBusihrs){
                                        // servergraph is created above and never reassigned, so
                                        // the size test alone decides whether the chart images are
                                        // passed for attachment.
                                        if( servergraph!= null && servergraph.size()>0){
                                            return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage, shortMsg,servergraph);
                                        }else{
                                        return sendConsolidatedEMail(selectedActionID,message,result,htmlmessage, shortMsg,null);
                                    }
                                    }
                                }
                    }
                }catch(Exception ex){
                        ex.printStackTrace();
                }finally{
                        try {
                            AMConnectionPool.closeStatement(nametyperesult);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }

                // Reached after an exception, when no profile row matched, or when the
                // business-hour filter removed every ID.
                return null;
        }

    private static final char CHARACTERSPACE = '\u00a0';
    private static final String POWERSHELLERRORDELIMITER = "-";
    

	/**
	 * Central dispatcher for one action. It reads alert context from additionalInfo, enriches
	 * replacevalues like executeConsolidatedAction, loads NAME and TYPE and switches on TYPE.
	 * Senders that build a result table end the method with it; cases that only trigger work
	 * (dumps, instance, VM, service, SQL job and container actions) break, so the method returns
	 * null for them, for an unknown type, for an unmatched ID and after any exception.
	 */
	public static Hashtable executeAction(int actionID,
			Hashtable additionalInfo) {
		ResultSet nametyperesult = null;

		try {

			String message = null, htmlmessage = null, shortMsg = null;
			int resID = -1;
			int attrID = -1;
			HashMap replacevalues = null;

			// Adding graphical representation
			HashMap servergraph = new HashMap();
			String cpugraph = null;
			String memgraph = null;
			String diskgraph = null;

			if (additionalInfo != null) {
				message = (String) additionalInfo.get("message");
				htmlmessage = (String) additionalInfo.get("htmlmessage");
				shortMsg = (String) additionalInfo.get("shortmessage");

				if(additionalInfo.get("resId")!=null){
					resID = (Integer) additionalInfo.get("resId");
				}
				replacevalues = (HashMap) additionalInfo.get("replacevalues");

				// Adding graphical representation
				cpugraph = (String) additionalInfo.get("image.part.cpu.logo@adventnet.com");
				memgraph = (String) additionalInfo.get("image.mem.logo@adventnet.com");
				diskgraph = (String) additionalInfo.get("image.disk.logo@adventnet.com");

				try {
					// Unlike the consolidated path, a resId string in replacevalues overrides the
					// Integer from additionalInfo. Both parses share one try, so a non-numeric
					// attributeID also skips the resId parse and leaves the earlier values.
					if (replacevalues != null && replacevalues.get("attributeID") != null) {
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}

					if (replacevalues != null && replacevalues.get("resId") != null) {
						resID = Integer.parseInt((String) replacevalues.get("resId"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//Adding graphical representation
			if(cpugraph != null){
				servergraph.put("image.part.cpu.logo@adventnet.com", cpugraph);
			}

			if(memgraph != null){
				servergraph.put("image.mem.logo@adventnet.com", memgraph);
			}
			if(diskgraph != null){
				servergraph.put("image.disk.logo@adventnet.com", diskgraph);
			}

			// actionID is an int, so the concatenated query can only contain digits and a minus
			// sign.
			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "+ actionID;
			
			nametyperesult = AMConnectionPool.executeQueryStmt(query);
			if (nametyperesult.next()) {
				String name = nametyperesult.getString(1);
				Hashtable result = new Hashtable();
				result.put("name", name);
				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING ACTION ---> ACTIONID : "
								+ actionID + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt(2)
								+ " for Entity:" + resID+"_"+attrID);

				if (replacevalues != null) {
					// This path always calls getCustSiteDetails; the MONITORTYPE-based choice of
					// method is made only in executeConsolidatedAction.
					if(EnterpriseUtil.isIt360MSPEdition()&&resID>0){
						Map<String, String> custSiteMap = new HashMap<>();
						Class managerClass = Class.forName("com.calvodex.it360.sp.customermanagement.CustomerManagementAPI");
						Method meth = managerClass.getMethod("getCustSiteDetails",int.class);
						Object custDetailsObj = meth.invoke(null,resID);
						custSiteMap =(HashMap)custDetailsObj;
						if(custSiteMap!=null && !custSiteMap.isEmpty()){
							replacevalues.putAll(custSiteMap);
						}
					}
					if (!EnterpriseUtil.isAdminServer() && resID > 0 && attrID >0) {
						Map<String,String> attributeValuesMap = new HashMap<>();
						Map<String,String> thresholdMsgMap = new HashMap<>();
						attributeValuesMap = FaultUtil.getAttributesValues(resID,attrID);
						if(attributeValuesMap!=null && !attributeValuesMap.isEmpty()){
							replacevalues.putAll(attributeValuesMap);
						}
						if(replacevalues.get("SEVERITYASNUMBER") != null){
							int severity =Integer.parseInt((String) replacevalues.get("SEVERITYASNUMBER"));
							thresholdMsgMap = FaultUtil.getThresholdMessage(resID, attrID, severity);
							if(thresholdMsgMap!=null && !thresholdMsgMap.isEmpty()){
								replacevalues.putAll(thresholdMsgMap);
							}
						}
					}
					result.put("replacevalues", replacevalues);
				}

				// TYPE picks the sender. Mail, SMS, modem and gateway SMS honour business hours
				// only when additionalInfo is present; a null table means a test run that sends at
				// once.
				switch (nametyperesult.getInt(2)) {
				case 1:
					result.put("actiontype", "1");

					if (additionalInfo == null) {
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					} else {
						// When the business-hour check fails the case breaks, nothing is sent and
						// the method returns null.
						if (checkActionExecutionWithBusinessHour(actionID)) {
							if(servergraph != null && servergraph.size()>0){
								return sendEMail(actionID, message, result, htmlmessage, shortMsg, servergraph);
							} else {
							  return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
							}
						}
					}
					break;
				case 2:
					result.put("actiontype", "2");

					if (additionalInfo == null) {
						return sendSMS(actionID, message, result);
					} else {
						if (checkActionExecutionWithBusinessHour(actionID)) {
							return sendSMS(actionID, message, result);
						}
					}
					break;
				case 3:
					// An escalation message, when present, is appended by executeProgram as a
					// quoted last argument of the command line.
					String escalationmessage = null;
					if (additionalInfo != null) {
						escalationmessage = (String) additionalInfo.get("escalationmessage");
					}
					if (escalationmessage != null) {
						result.put("escalationmessage", escalationmessage);
					}
					result.put("actiontype", "3");

					return executeProgram(actionID, result);
				case 4:
					result.put("actiontype", "4");
					// selectedValues is null, so argument values come from the stored
					// AM_MBEANOPERATIONACTION_ARGVALUES rows rather than from a caller.
					return executeMBeanOperationActionMail(actionID, message, result, htmlmessage, shortMsg,null,additionalInfo);
				case 5:
					result.put("actiontype", "5");

					if (additionalInfo == null) {
						return sendModemSMS(actionID, message, result);
					} else {
						if (checkActionExecutionWithBusinessHour(actionID)) {
							return sendModemSMS(actionID, message, result);
						}
					}
					break;
				case 6:
					result.put("actiontype", "6");
					// TICKET_ACTION tells sendLogTicket which ticket kind to build; resID here is
					// the value resolved above from additionalInfo or replacevalues.
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, TICKET_ACTION);

					//alert-rca : starting thread dump when alert is generated
				case 7:
					// Types 7, 8 and 9 all call triggerThreadDump; the TYPE written into
					// additionalInfo tells it which operation to run. additionalInfo must not be
					// null here, or the put throws and the catch returns null.
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE","7");
					JDK15Util jdk15 = new JDK15Util();
					jdk15.triggerThreadDump(additionalInfo);
					break;
				case 8:
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE","8");
                    jdk15 = new JDK15Util();
					jdk15.triggerThreadDump(additionalInfo);
					break;
				case 9:
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE","9");
                    jdk15 = new JDK15Util();
					jdk15.triggerThreadDump(additionalInfo);
					break;
				case 10:
					// TTIME must be present as a Long; a missing value makes the unboxing throw
					// and the method return null.
					long alertModTime = (Long) additionalInfo.get("TTIME");
					result.put("actiontype", "10");
					return ExecuteQueryAction.executeQuery(actionID, message, htmlmessage, result,resID,alertModTime);

				case 11:
					result.put("actiontype", "11");
					// Trap actions run without any business-hour check and need no additionalInfo.
					return sendV1Trap(actionID, result);
				case 12:
					result.put("actiontype", "12");
					return sendV2Trap(actionID, result);
				case 13:
					result.put("actiontype", "13");
					return sendV3Trap(actionID, result);
				case 14:
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "14");
					// The instance action class is loaded by name and must implement
					// InvokeCallForEc2Inst; types 14, 15 and 16 differ only in the TYPE value
					// written into additionalInfo.
					String clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
					((InvokeCallForEc2Inst)(Class.forName(clsname).newInstance())).executeEc2InstanceAct(actionID, additionalInfo);
					break;
				case 15:
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "15");
					clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
					((InvokeCallForEc2Inst)(Class.forName(clsname).newInstance())).executeEc2InstanceAct(actionID, additionalInfo);
					break;
				case 16:
					additionalInfo.put("name", name);
					additionalInfo.put("TYPE", "16");
					clsname = "com.calvodex.appmanager.amazon.util.EC2InstanceAction";
					((InvokeCallForEc2Inst)(Class.forName(clsname).newInstance())).executeEc2InstanceAct(actionID, additionalInfo);
					break;
				case 17:
					result.put("actiontype", "17");
					// isTestAction is true exactly when there is no alert context, which lets
					// sendLogTicket treat the call as a test.
					result.put("isTestAction", (additionalInfo==null)?"true":"false");
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, RESTAPI_TICKET_ACTION);
			    case 19:
					result.put("actiontype", "19");
					result.put("isTestAction", (additionalInfo==null)?"true":"false");
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, SERVICENOW_INCIDENT_ACTION);
				case 20:
					result.put("actiontype", "20");
					if(additionalInfo == null){
						return sendGateWaySMS(actionID,message, result);
					}
					else{
						if (checkActionExecutionWithBusinessHour(actionID)) {
							// Square brackets are stripped from alert messages before a gateway
							// SMS; a test run passes the message as given, which may be null.
							message=message.replace("[", "");
							message=message.replace("]", "");
							return sendGateWaySMS(actionID,message, result);
						}
					}
					break;
				case 101:
					// The same VMUtil call serves the start, stop and restart codes, so it must
					// tell them apart from the action ID and additionalInfo it is given.
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
				case 102:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
				case 103:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
					
				case 201:
					AMLog.logActionInfo("AMActionExecuter : HYPERVMSTART_ACTION ");
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
				case 202:
					AMLog.logActionInfo("AMActionExecuter : HYPERVMSTOP_ACTION ");
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
				case 203:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;

				//to trigger stop,start, reset of windows service
				case 301:
				case 302:
				case 303:
					WinServiceActionUtil.triggerWinServiceAction(actionID,additionalInfo);
					break;
				//to trigger stop,start, reset of sql jobs
				case 401:
				case 402:
				case 403:
					// Codes 401 to 403 have no named constant in this class; they share one case
					// and go to ExecuteQueryAction with the action ID.
					ExecuteQueryAction.triggerSqlJobAction(actionID, additionalInfo);
					break;
				case 25:
					// Manager actions report actiontype 1 and mail without a business-hour check,
					// even in alert runs, and never attach chart images.
					result.put("actiontype", "1");
					return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);

				case 801:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;
									
				case 802:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;

				case 803:
					VMUtil.triggerVMAction(actionID,additionalInfo);
					break;

				case 850:
				case 851:
				case 852:
					// Codes 850 to 852 go to DockerActionUtil with the same inputs as the VM
					// actions.
					DockerActionUtil.triggerAction(actionID,additionalInfo);
					break;

				default:
					break;
				}

			}
		} catch (Exception e) {
			// Every failure, including a missing class, a null additionalInfo where one is written
			// to, or a failed query, is printed and turns into a null return.
			e.printStackTrace();

		} finally {

			try {
				AMConnectionPool.closeStatement(nametyperesult);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * Decides whether an action may run now under its business-hour rule. With no mapping row the
	 * action always runs. With a row, TYPE true means run only inside the day's window and false
	 * means run only outside it; on a day missing from SELECTEDDAYS the whole day counts as
	 * outside. Errors are logged and give false.
	 */
	public static boolean checkActionExecutionWithBusinessHour(int actionID){
		boolean toRet = false;		
		Date currentDate = new Date();
		// Date.getDay gives 0 for Sunday through 6 for Saturday in the JVM's default time zone,
		// which selects today's set of hour and minute columns.
		int day = currentDate.getDay();
		String StartHourColumnName = null;
		String EndHourColumnName = null;
		String StartMinuteColumnName = null;
		String EndMinuteColumnName = null;
		String selectedDay = null;
		switch(day){
		case 0:
			StartHourColumnName = "SUNDAYSTARTTIME";
			EndHourColumnName = "SUNDAYENDTIME";
			StartMinuteColumnName = "SUNDAYSTARTMINUTE";
			EndMinuteColumnName = "SUNDAYENDMINUTE";
			selectedDay = "Sunday";
			break;
		case 1:
			StartHourColumnName = "MONDAYSTARTTIME";
			EndHourColumnName = "MONDAYENDTIME";
			StartMinuteColumnName = "MONDAYSTARTMINUTE";
			EndMinuteColumnName = "MONDAYENDMINUTE";
			selectedDay = "Monday";
			break;
		case 2:
			StartHourColumnName = "TUESDAYSTARTTIME";
			EndHourColumnName = "TUESDAYENDTIME";
			StartMinuteColumnName = "TUESDAYSTARTMINUTE";
			EndMinuteColumnName = "TUESDAYENDMINUTE";
			selectedDay = "Tuesday";
			break;
		case 3:
			StartHourColumnName = "WEDNESDAYSTARTTIME";
			EndHourColumnName = "WEDNESDAYENDTIME";
			StartMinuteColumnName = "WEDNESDAYSTARTMINUTE";
			EndMinuteColumnName = "WEDNESDAYENDMINUTE";
			selectedDay = "Wednesday";
			break;
		case 4:
			StartHourColumnName = "THURSDAYSTARTTIME";
			EndHourColumnName = "THURSDAYENDTIME";
			StartMinuteColumnName = "THURSDAYSTARTMINUTE";
			EndMinuteColumnName = "THURSDAYENDMINUTE";
			selectedDay = "Thursday";
			break;
		case 5:
			StartHourColumnName = "FRIDAYSTARTTIME";
			EndHourColumnName = "FRIDAYENDTIME";
			StartMinuteColumnName = "FRIDAYSTARTMINUTE";
			EndMinuteColumnName = "FRIDAYENDMINUTE";
			selectedDay = "Friday";
			break;
		case 6:
			StartHourColumnName = "SATURDAYSTARTTIME";
			EndHourColumnName = "SATURDAYENDTIME";
			StartMinuteColumnName = "SATURDAYSTARTMINUTE";
			EndMinuteColumnName = "SATURDAYENDMINUTE";
			selectedDay = "Saturday";
			break;
		}
		ResultSet rs = null;
		// Only the first mapping row is read, so an action is judged by a single business-hour
		// definition even if several rows exist.
		String query = "SELECT "+StartHourColumnName+","+EndHourColumnName+","+StartMinuteColumnName+","+EndMinuteColumnName+",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			int startHour=-1;
			int endHour=-1;
			int startMinute=-1;
			int endMinute=-1;
			String tempSelectedStr = null;
			boolean executeDuringBH = false;
			
			// Example: window 9:00 to 18:00, SELECTEDDAYS containing Monday, TYPE true. On Monday
			// at 10:30 isValidBH is true and the action runs; at 19:00 it does not. With TYPE
			// false both answers flip, and on an unlisted Sunday the action runs only when TYPE is
			// false.
			if(rs.next()){
				startHour = rs.getInt(1);
				endHour = rs.getInt(2);
				startMinute = rs.getInt(3);
				endMinute = rs.getInt(4);
				tempSelectedStr = rs.getString(5);
				executeDuringBH = rs.getBoolean(6);
				// SELECTEDDAYS is matched with indexOf on the English day name, so any stored text
				// containing the name counts for that day.
				if(tempSelectedStr.indexOf(selectedDay)!=-1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
					if(!executeDuringBH){
						toRet = !isValidBH;
					}else{
						toRet = isValidBH;
					}
				}else{
					if(!executeDuringBH){
						toRet = true;
					}else{
						toRet = false;
					}
				}
			}else{
				// No business-hour mapping means the action is unrestricted.
				toRet = true;
			}			
		}catch(Exception e){
			AMLog.logActionInfo("Error occured while checking the action to be executed in the business hour.\nError Message:"+e.getMessage());			
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				AMLog.logActionInfo("Error occured while closing the resultset when checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
			}
		}
		return toRet;
	}

	/**
	 * Builds today's start and end instants from the hour and minute values and tests the current
	 * time strictly between them. Example: 9:00 to 17:30 gives true at 12:00 and false at 8:59 or
	 * 18:00. A window whose end is earlier than its start, such as 22:00 to 6:00, never contains
	 * the current time and gives false.
	 */
	public static boolean checkTimeWithinBusinessHour(int startHour,int startMinute,int endHour,int endMinute){
		// new Date() carries today's date and its own milliseconds; only hours, minutes and
		// seconds are overwritten, through the deprecated local-time setters.
		java.util.Date startDate = new java.util.Date();
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		startDate.setSeconds(0);
		java.util.Date endDate = new java.util.Date();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		endDate.setSeconds(0);	
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long currentTime = System.currentTimeMillis();
		if(currentTime > startTime && currentTime < endTime){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Sends the mail action stored in AM_EMAILACTION for actionID. The stored text either stands
	 * alone or, with APPENDMESSAGE set, fills the alert message's ~userinfo~ slot; dollar tags are
	 * then filled and MAILFORMAT 1 strips HTML from the plain part. success is true only when
	 * sendMessage returns null; otherwise message holds the returned text or a localised reason.
	 * No row leaves result unchanged.
	 */
	public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception
	{
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;//NO I18N
		ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
		try {
		if (res1.next())
		{
			String from_address = res1.getString("frmaddr");//NO I18N
			String to_address = res1.getString("toaddr");//NO I18N
			String subject = res1.getString("subj");//NO I18N
			int mailformat = res1.getInt("mailfmt");//NO I18N
			boolean appendmessage = res1.getBoolean("appendmsg");//NO I18N
			// The alert's short text is appended to the subject only for APPENDMESSAGE actions;
			// subject "Alert" with short text "CPU critical" gives "Alert - CPU critical".
			if(shortMessage!=null && appendmessage){
				subject=subject+" - "+shortMessage;//NO I18N
			}
			
			String mess = res1.getString("mess");//NO I18N
			String cc_address = "";//NO I18N
			AMLog.logActionInfo("FAULT -->Sending Mail");//NO I18N
			String html_mess = res1.getString("mess");//NO I18N
			// mess starts as the stored text. With APPENDMESSAGE the alert message becomes the
			// body and the stored text fills its ~userinfo~ marker; without it the alert text is
			// not used and only the stored text is sent.
			if(appendmessage){
				if(message!=null){
					mess=FormatUtil.findReplace(message,"~userinfo~",mess); 
				}
				if(htmlMessage!=null){	                	
					// The HTML body is filled twice: first with the stored text, then any
					// ~userinfo~ still present gets the Not Provided text, so no raw marker
					// reaches the reader.
					html_mess=FormatUtil.findReplace(htmlMessage,"~userinfo~",res1.getString("mess"));                 	
					html_mess=FormatUtil.findReplace(html_mess,"~userinfo~"," - Not Provided - ");//NO I18N
				}
			}
			// Dollar tags are replaced after the ~userinfo~ merge, so tags written in the stored
			// action text are filled as well as those in the alert message.
			if(result.get("replacevalues")!=null){
				mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
				html_mess = FaultUtil.replaceAllDollarTags(html_mess,(HashMap)result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
			}
			// For MAILFORMAT 1, <br> is turned into newlines before the remaining HTML tags are
			// stripped, so the plain text keeps its line breaks.
			if (mailformat == 1){
				mess = replaceBr(mess);
				mess = FormatUtil.findAndReplaceHTMLTags(mess);
			}
			String returnVal = null;
			SmtpMailer mailer = null;
			try
			{
				mailer = new SmtpMailer(from_address, to_address, cc_address, subject);

				// The longer sendMessage overload is used only when chart images exist, so they
				// can be attached for the cid: references in the HTML snapshot table.
				if(servergraph!=null){
					returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null,null,servergraph);
				}
				else{
					returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null);
				}
				if(returnVal == null){
					result.put("success","true");//NO I18N
				}
				else{
					result.put("success","false");//NO I18N
					result.put("message",returnVal);//NO I18N
				}
			}
			catch(IOException ioex){
				result.put("success","false");//NO I18N
				result.put("message", ioex.getMessage());//NO I18N
			}
			catch(MessagingException mex)
			{
				// The MessagingException chain is walked through getNextException. Each recognised
				// cause overwrites message, so the caller sees the text for the last recognised
				// cause in the chain.
				result.put("success","false");//NO I18N
				mex.printStackTrace();
				Exception ex = mex;

				// walk the chain of nested exceptions
				do
				{
					// For a SendFailedException all three address lists are logged; within them
					// the last address of the last non-null list decides the message.
					if (ex instanceof SendFailedException)
					{
						SendFailedException sfex = (SendFailedException)ex;
						Address[] invalid = sfex.getInvalidAddresses();
						if (invalid != null)
						{
							AMLog.logActionInfo("MAIL : Invalid Addresses ... ");//NO I18N
							if (invalid != null)
							{
								for (int i = 0; i < invalid.length; i++){ 
									AMLog.logActionInfo("MAIL : Invalid addresses are ... " +  invalid[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
								}
							}
						}
						Address[] validUnsent = sfex.getValidUnsentAddresses();
						if (validUnsent != null)
						{
							AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");//NO I18N
							if (validUnsent != null)
							{
								for (int i = 0; i< validUnsent.length; i++){
									AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
								}
							}
						}
						Address[] validSent = sfex.getValidSentAddresses();
						if (validSent != null)
						{
							AMLog.logActionInfo("MAIL : Valid Sent Addresses");//NO I18N
							if (validSent != null)
							{
								for (int i = 0; i < validSent.length; i++){
									AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validSent[i]);//NO I18N
								}
							}
						}
					}
					else if(ex instanceof AuthenticationFailedException){
						AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");//NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));//NO I18N
					}
					else if(ex instanceof UnknownHostException){
						AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available"); //NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));//NO I18N
					}
					else if(ex instanceof ConnectException){
						AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running"); //NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));//NO I18N
					}
					else if(ex instanceof NoRouteToHostException || ex instanceof SocketException)
					{
						AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");//NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));//NO I18N
					}
					// Only a MessagingException can have a next exception; any other cause stops
					// the walk after one pass.
					if(ex instanceof MessagingException){
						ex = ((MessagingException)ex).getNextException();
					}else{
						ex = null;
					}
				}
				while (ex != null);
			}
			finally{
				// The mailer is closed whether sending succeeded or failed; exceptions other than
				// the two caught types still escape to the caller after this.
				if(mailer != null){
					mailer.close();
				}
			}
		}
		} finally {
			AMConnectionPool.closeStatement(res1);
		}
		return result;
	}

	/**
	 * Rebuilds a comma-separated ID list with each entry parsed as a long, so only numbers reach
	 * the IN clause. Example: " 3, 7" gives "3,7"; an empty entry, as in "3,,7", or any
	 * non-numeric text throws NumberFormatException.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	/**
	 * Sends one mail for several email actions. Sender, subject, body, format and append flag come
	 * from the first returned row; every further row adds only its TOADDRESS. Example: rows for
	 * IDs 3 and 7 with recipients a and b give one mail from row 3's sender to "a,b". With no rows
	 * every field stays empty and a mail with empty addresses is attempted.
	 */
	public static Hashtable sendConsolidatedEMail(String action_id, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception {
		
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, "
					   +"APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+toIdList(action_id)+")";//NO I18N
		ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
		String from_address="";
		String to_address="";
		String subject="";
		int mailformat=0;
		boolean appendmessage=false;
		String mess="";
		String html_mess="";
		String cc_address = ""; //No I18N
		if(res1.next()){
			from_address = res1.getString("frmaddr");//NO I18N
			to_address = res1.getString("toaddr");//NO I18N
			subject = res1.getString("subj");//NO I18N
			mailformat = res1.getInt("mailfmt");//NO I18N
			appendmessage = res1.getBoolean("appendmsg");//NO I18N
			mess = res1.getString("mess");//NO I18N
			html_mess = res1.getString("mess");//NO I18N
		}
		
		// Each further row contributes its recipients only; their subjects and texts are ignored.
		while(res1.next()){
			to_address = to_address +","+res1.getString("toaddr");//NO I18N
		}
		
		if(shortMessage!=null && appendmessage){
			subject=subject+" - "+shortMessage;//NO I18N
		}
		
		AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");//NO I18N
		
		// The HTML body is filled before mess is replaced, because it needs the stored text still
		// held in mess; swapping the two blocks would put the alert text into ~userinfo~.
		if(appendmessage){
			if(htmlMessage!=null){
				html_mess=FormatUtil.findReplace(htmlMessage,"~userinfo~",mess);
				html_mess=FormatUtil.findReplace(html_mess,"~userinfo~"," - Not Provided - ");//NO I18N
			}
			if(message!=null){
				mess=FormatUtil.findReplace(message,"~userinfo~",mess);
			}				
		}
		
		if(result.get("replacevalues")!=null){
			mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
			html_mess = FaultUtil.replaceAllDollarTags(html_mess,(HashMap)result.get("replacevalues"));
			subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
		}
		String returnVal = null;
		SmtpMailer mailer = null;
		try
		{
			mailer = new SmtpMailer(from_address, to_address, cc_address, subject);
			if(servergraph!=null){
				returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null,null,servergraph);
			}
			else{
				returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null);
			}
			if(returnVal == null){
				result.put("success","true");//NO I18N
			}
			else{
				result.put("success","false");//NO I18N
				result.put("message",returnVal);//NO I18N
			}
		}
		catch(IOException ioex){
			result.put("success","false");//NO I18N
			result.put("message", ioex.getMessage());//NO I18N
		}
		catch(MessagingException mex)
		{
			result.put("success","false");//NO I18N
			mex.printStackTrace();
			Exception ex = mex;

			// walk the chain of nested exceptions
			do
			{
				if (ex instanceof SendFailedException)
				{
					SendFailedException sfex = (SendFailedException)ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null)
					{
						AMLog.logActionInfo("MAIL : Invalid Addresses ... ");//NO I18N
						if (invalid != null)
						{
							for (int i = 0; i < invalid.length; i++){ 
								AMLog.logActionInfo("MAIL : Invalid addresses are ... " +  invalid[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
							}
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null)
					{
						AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");//NO I18N
						if (validUnsent != null)
						{
							for (int i = 0; i< validUnsent.length; i++){
								AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
							}
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null)
					{
						AMLog.logActionInfo("MAIL : Valid Sent Addresses");//NO I18N
						if (validSent != null)
						{
							for (int i = 0; i < validSent.length; i++){
								AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validSent[i]);//NO I18N
							}
						}
					}
				}
				else if(ex instanceof AuthenticationFailedException){
					AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));//NO I18N
				}
				else if(ex instanceof UnknownHostException){
					AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));//NO I18N
				}
				else if(ex instanceof ConnectException){
					AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));//NO I18N
				}
				else if(ex instanceof NoRouteToHostException || ex instanceof SocketException)
				{
					AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));//NO I18N
				}
				if(ex instanceof MessagingException){
					ex = ((MessagingException)ex).getNextException();
				}else{
					ex = null;
				}
			}
			while (ex != null);
		}finally{
			try{
				if(mailer != null){
					mailer.close();
				}
				// The ResultSet is closed here, after sending, together with the mailer, so a
				// failure in one close is printed and does not hide the result.
				if(res1 != null){
					AMConnectionPool.closeStatement(res1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Sends an SMS action as a mail through the mail server chosen by the SMSMailServer global
     * setting. The stored text is followed by a newline and the alert message, then dollar tags
     * are filled. Failures are reported under success and message the same way as in sendEMail.
     */
    private static Hashtable sendSMS(int actionID, String message, Hashtable result) throws SQLException,Exception {
        
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess from AM_SMSACTION where ID="+actionID;
        ResultSet res2 = pool.executeQueryStmt(query);
        if (res2.next()) {

            String fromAddress = res2.getString("frmaddr");
            String toAddress = res2.getString("toaddr");
            String msg = res2.getString("mess");
            if (message != null) {
                msg = msg + "\n" + message;
            }
            AMLog.logActionInfo("FAULT -->Sending SMS");

            // An empty SMSMailServer setting falls back to server 1; the ID is parsed and passed
            // to the SmtpMailer constructor.
            String smsMailServerId = DBUtil.getGlobalConfigValue("SMSMailServer");
            if("".equals(smsMailServerId)){
                smsMailServerId = "1";
            }
            SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "", Integer.parseInt(smsMailServerId), false);
            // Tag replacement runs on the combined text, so tags inside the alert message are
            // filled too.
            if (result.get("replacevalues") != null) {
                msg = FaultUtil.replaceAllDollarTags(msg,((HashMap)result.get("replacevalues")));
            }
            try {
                String returnVal = mailer.sendSMSMessage(msg, null, null);
                if (returnVal == null) {
                    result.put("success", "true");
                }
                else{
                    result.put("success","false");
                    result.put("message", returnVal);
                }
            } catch (IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                Exception ex = mex;
                do {
                    if (ex instanceof SendFailedException) {
                        SendFailedException sfex = (SendFailedException) ex;
                        Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid") + invalid[i]);
                                }
                            }
                        }

                        Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
                                }
                            }
                        }
                    }//end of if instance of
                    else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    }
                    else if(ex instanceof NoRouteToHostException || ex instanceof SocketException){
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while (ex instanceof MessagingException && (ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            }//end of catch
            // The mailer is closed after both the success path and the handled failure paths.
            mailer.close();
        }//end of if
        
        AMConnectionPool.closeStatement(res2);
        return result;
    }

    /**
     * Runs the command stored in AM_SERVERCMDACTION on this server or on a remote host mapped to
     * the action. The command is HTML-decoded, tags filled, the escalation text appended and its
     * length capped. The local path waits up to ABORTAFTER seconds for the process; result gets
     * success, message, command and an empty execprogramoutput.
     */
    private static Hashtable executeProgram(int actionID, Hashtable result) throws SQLException,Exception {

        String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout,DIRTOEXECUTE dir from AM_SERVERCMDACTION where ID ="+actionID;
        ResultSet res3 = pool.executeQueryStmt(query);
        if(res3.next()){
            Properties hostProps = new Properties();
            // COMMAND and DIRTOEXECUTE are stored HTML-encoded; Translate.decode restores
            // characters such as quotes before the text is used.
            String cmd = Translate.decode(res3.getString("cmd"));
            result.put("command", cmd);
            // ABORTAFTER is the timeout in seconds; it drives both the local polling loop and the
            // remote session, and a non-numeric value makes parseInt throw out of the method.
            int timeout = Integer.parseInt(res3.getString("timeout"));
            // The literal command "Restart The Service" first restarts a Windows service over WMI,
            // using servicename and resourceid that the alert path sets for Service resources;
            // afterwards the command text still runs as an ordinary command below.
            if(cmd.equals("Restart The Service")){
                ApplnDataCollectionAPI api = (ApplnDataCollectionAPI )NmsUtil.getAPI("ApplnDataCollectionAPI");
                HashMap replacevalues = (HashMap)result.get("replacevalues");
                String serviceToRestart = (String)replacevalues.get("servicename");
                String resid = (String)replacevalues.get("resourceid");
                HostDetails host = null;
                Properties hostProps1 = null;
                WMIDataCollector datacol = new WMIDataCollector();
                String ostype = null;
                ResultSet modetails =null;
               try{
                    // The parent of the service resource is its host; the host's stored user name
                    // and password are wrapped in double quotes for the script call.
                    modetails = pool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resid+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
                   if(modetails.next()){
                        String name = modetails.getString("RESOURCENAME");
                        host =  (HostDetails)api.getCollectData(name, "HOST");
                        ostype = modetails.getString("TYPE");
                        // For VirtualMachine parents the display name is used as the address to
                        // reach.
                        if("VirtualMachine".equals(ostype))
                        host.setResourceName(host.getDisplayName());
                        hostProps1 =host.getProperties();
                        hostProps1.setProperty("userName", "\""+hostProps1.getProperty("userName")+"\"");
                        hostProps1.setProperty("password", "\""+hostProps1.getProperty("password")+"\"");
                   }
                }catch(Exception ee){
                   ee.printStackTrace();
                }finally{
                    AMConnectionPool.closeStatement(modetails);
                }
               String sname = serviceToRestart;
               Hashtable commands = new Hashtable();
               Vector args = new Vector();
                                 args.add("Restart");
                                commands.put(sname,sname);

                // restart_service.vbs receives the service name as both key and value and the
                // single argument Restart; the third element of the returned per-service vector is
                // the script's return code.
                Hashtable cmdresult = datacol.executeCommands(host.getResourceName(),hostProps1.getProperty("userName"), hostProps1.getProperty("password"), commands, args, "restart_service.vbs");
                String outputofcommand = (String)((Vector)cmdresult.get(sname)).get(2);
                // Return code 0 means the restart worked; 14 is logged as a disabled service and
                // any other code is logged with its value. No case changes result.
                if (!outputofcommand.equals("0")){
                    if(outputofcommand.equals("14"))
                        AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
                    else
                        AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);

                }
            }
            // A row in AM_ACTIONHOST_MAPPER makes this a remote action; null means local
            // execution.
            Properties remoteHostDetails = getRemoteHostPropsFromAction(actionID);
            if(result.get("replacevalues")!=null){
                cmd = FaultUtil.replaceAllDollarTags(cmd,((HashMap)result.get("replacevalues")));
                                                                   }

            if(result.get("escalationmessage") != null){
                 cmd = cmd + " \""+(String)result.get("escalationmessage")+"\"";
            }
            // A command longer than size plus one keeps its first size characters and its last
            // character. Example: size 100 and a 150-character command give 101 characters, so a
            // closing quote from the escalation text survives.
            int size = AMAutomaticPortChanger.getExeActionSize();
            if(cmd.length()>size+1){
                 cmd = cmd.substring(0,size)+cmd.substring(cmd.length()-1);
                AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than "+size+" characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to "+size+".");
            }
            // An empty stored directory means the server's working directory.
            String dirToExec =System.getProperty("user.dir");
            if(!Translate.decode(res3.getString("dir")).trim().equals("")){
                dirToExec = Translate.decode(res3.getString("dir"));
            }

            // sc is the shell prefix for this server: sh on Unix-like systems, cmd /c on Windows.
            String sc="sh ";
            if(System.getProperty ("os.name").toLowerCase().startsWith ("windows")){
                sc="cmd /c ";
            }
            // For remote hosts the prefix follows the command, not this server: cmd /c by default,
            // sh when the directory or command contains a forward slash, and no prefix at all when
            // shouldAppend finds no path in the first word.
            if(remoteHostDetails !=null){
                sc="cmd /c ";
                if( (dirToExec!=null && dirToExec.indexOf("/")!=-1) || (cmd!=null && cmd.indexOf("/")!=-1)){
                    sc="sh ";
                }
                if(!shouldAppend(cmd)){
                    sc ="";
                }
            }
            if(remoteHostDetails !=null){//For remote host
                // The remote output map is keyed by command text; the value under echo $? is the
                // status after cd and the value under echo $?1 the status after the command.
                Hashtable output = executeRemoteAction(remoteHostDetails,sc,cmd,dirToExec,result,timeout);
                // An empty map, as returned after a login or connection failure, leaves result
                // with only the message executeRemoteAction set.
                if(output.size()>0){
                // A non-zero status after cd ends the action with a directory message and no
                // success key.
                if(output.get("echo $?")!=null && !String.valueOf(output.get("echo $?")).equals("0")){
                    AMLog.logActionInfo("Directory does not exist");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                    res3.close();
                    return result;
                }
                else if(output.get("echo $?1")!=null && !String.valueOf(output.get("echo $?1")).startsWith("0")){
                    result.put("success","false");
                    result.put("message",FormatUtil.getString("am.webclient.script.noscript"));
                }
                // This check runs after the echo $?1 check and sets success again, so its outcome
                // is the one kept: ErrorMsg gives false with that text, otherwise true with the
                // exit-code text and the value under echo $?.
                if(output.get("ErrorMsg")!=null){
                    result.put("success","false");
                    result.put("message",output.get("ErrorMsg"));
                }
                else{
                    result.put("success","true");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+output.get("echo $?") );
                }
                result.put("execprogramoutput" ,"");
              }
                res3.close();
                return result;
             }
            else{
                AMLog.logActionInfo("FAULT -->Executing command .."+sc+cmd+" from "+dirToExec);
                // The working directory must exist on this server; otherwise only a message is
                // returned, with no success key.
                File directory = new File (dirToExec);
                if(!directory.exists()){
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                    res3.close();
                    return result;
                }
                try{
                    Process p = null;
                    int exitCode = -1;
                     boolean timedout = true;
                    String arg = "";
                    String cmd1="";
                    String[] cmdArray = new String[3];
                    // When running from the server's own directory the script must exist there.
                    // The command is split at its first space: "run.sh -v" checks dirToExec/run.sh
                    // and becomes that absolute path followed by " -v".
                    if(dirToExec.trim().equals(System.getProperty("user.dir").trim())){
                        // The cmd may come as a single token or with space separated arguments,
                        // so split off the script name to verify its path
                        if(cmd.indexOf(" ")!=-1){
                            cmd1 = cmd.substring(0,cmd.indexOf(" "));
                            arg = cmd.substring(cmd.indexOf(" "));
                            cmd=cmd1;
                        }
                        File f = new File(dirToExec+File.separator+cmd);
                        AMLog.logActionInfo("the script path:"+dirToExec+File.separator+cmd);
                        if(!f.exists()){
                            result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                            res3.close();
                            return result;
                        }
                            cmd = dirToExec+File.separator+cmd+arg;

                   }

                    String command="";
                    // On Windows the command is given to Runtime.exec as one string, which is
                    // split on whitespace; a .bat path that contains spaces is wrapped in quotes
                    // first.
                    if(System.getProperty ("os.name").toLowerCase().startsWith ("windows")){
                       if(cmd.indexOf(".bat")!=-1){
                          // cmdScr is everything up to and including "bat" and cmdArgs the rest.
                          // Example: "C:\My Tools\x.bat -a" gives cmdScr "C:\My Tools\x.bat", and
                          // since it contains a space cmd becomes the quoted path followed by "
                          // -a".
                          String cmdScr = cmd.substring(0,cmd.indexOf("bat")+3);
                          String cmdArgs = cmd.substring(cmd.indexOf("bat")+3);
                          cmd1 = "".equals(cmd1)?cmdScr:cmd1;
                          if(cmdScr.trim().indexOf(" ")!=-1){
                              cmd1 = cmd1.trim().indexOf("\\")!=-1?cmd1.replace("\"", "\\\""):cmd1;
                              cmdScr = cmd1;
                              cmd = cmdScr.trim().indexOf(" ")!=-1?"\""+cmdScr+"\""+cmdArgs:cmdScr+cmdArgs;
                          }else{
                              cmd = cmdScr+cmdArgs;
                          }
                        }
                        command = sc+cmd;
                        AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+command);
                        p= Runtime.getRuntime().exec(command,null,directory);
                    }else{
                        cmdArray[0] = "sh";
                        cmdArray[1] = "-c";
                        cmdArray[2] = sc+cmd;
                        p= Runtime.getRuntime().exec(cmdArray,null,directory);
                    }
                    // The reader drains the process's output so the process cannot stall on a full
                    // pipe, and flags the Windows unknown-command error. It is an inner class, so
                    // an AMActionExecuter instance is created only to own it.
                    ScriptOutputReader os = (new AMActionExecuter()).new ScriptOutputReader("ScriptOutputReader",p);//Reader to clear the buffer
                    os.start();
                    // The poll interval is timeout*1000/13 milliseconds, capped at 100. Example:
                    // timeout 10 gives 769, capped to 100; timeout 1 gives 76.
                    int n1 = (timeout*1000)/13;//Sleep time before checking if it is completed
                    int n = (n1 >= 100)?100 : n1;
                    Thread.sleep(n);//To wait for process completion
                    int total_time = 0;
                    exitCode = -1;
                    timedout = true;
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running. Each miss sleeps n ms and adds n to total_time, so the loop gives
                    // up a little after timeout seconds; a miss also interrupts the reader thread
                    // if it is still alive.
                    while (total_time <= (timeout*1000)){
                           try{
                                    exitCode = p.exitValue();
                                    AMLog.logActionInfo("the exitCode:"+exitCode);
                                    timedout = false;
                                    break;
                            }catch(IllegalThreadStateException ite){
                                    ite.printStackTrace();
                                    Thread.sleep(n);
                                    total_time += n;
                                    if(os.isAlive())
                                        os.interrupt();
                            }catch(Exception exc2){
                                    exc2.printStackTrace();
                                    if(os.isAlive())
                                        os.interrupt();
                            }//end of exception
                    }

          try{
              // After a normal exit the reader gets up to timeout seconds to finish, so resultVal
              // reflects the whole error stream.
              if(!timedout && timeout > 0){
                  os.join(timeout*1000L);
              }
              // resultVal false means the shell reported the command as unknown; the process is
              // destroyed and the action fails with a not-recognized message.
              if(!os.resultVal){
                    result.put("success","false");
                    result.put("message",FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));
                    p.destroy();
                    res3.close();
                    return result;
              }
              if(p!=null){
              p.destroy();

              }
              }catch(Exception e){
                  e.printStackTrace();
              }
              // A timed-out process was destroyed above; result then gets a timeout message and no
              // success key.
              if(timedout){
                   result.put("message",FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{timeout+""}));
                   AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{timeout+""}));
              }
              else{
                    result.put("success","true");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
                    AMLog.logActionInfo("FAULT --> Action executed successfully");
                    AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
              }
                result.put("execprogramoutput","");
                  }//end of try :Local execution
                    catch(Exception exc){
                        result.put("success","false");
                        result.put("message",FormatUtil.getString("am.webclient.execaction.localexception.text"));
                        AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
                        exc.printStackTrace();
                    }//end of catch
              }//end of Local action
            }
        res3.close();
        return result;
    }

    /**
     * Loads the remote host mapped to the action into the Properties passed to
     * CLITelnetHandler.getCLISession and PowershellUtil. The password is decoded by the query and
     * then by decodeSplCharacters, and the prompt is HTML-decoded. Returns null when the action
     * has no host mapping; SQL errors propagate to the caller.
     */
    private static Properties getRemoteHostPropsFromAction(int actionID) throws SQLException{
         Properties hostProps = null;
         ResultSet rs = null;
         String hostdetailsquery = "SELECT HOSTNAME,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" AS PASSWORD,MODE,PROMPT,PORT FROM AM_SCRIPTHOSTDETAILS INNER JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID WHERE AM_ACTIONHOST_MAPPER.ACTIONID="+actionID;
         try{
             rs = pool.executeQueryStmt(hostdetailsquery);
             if(rs.next()){
                 hostProps = new Properties();
                 hostProps.setProperty("targetAddress",rs.getString("HOSTNAME"));
                 hostProps.setProperty("userName",rs.getString("USERNAME"));
                 hostProps.setProperty("password",FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));
                 hostProps.setProperty("prompt",Translate.decode(rs.getString("PROMPT")));
                 hostProps.setProperty("port",rs.getString("PORT"));
                 hostProps.setProperty("MODE",rs.getString("MODE"));
                 // Login and password prompts are matched on a colon.
                 hostProps.setProperty("loginPrompt",":");
                 hostProps.setProperty("passwordPrompt",":");
                 hostProps.setProperty("debug","true");
                 hostProps.setProperty("actionId",String.valueOf(actionID));
             }
         }catch(SQLException e){
              throw e;
         }finally{
              AMConnectionPool.closeResultSet(rs);
         }
        return hostProps;
    }

    /**
     * Thread that reads a process's standard output to the end, then its error stream, logging
     * each line. resultVal starts true and turns false when an error line contains the Windows
     * unknown-command text; the loop stops at that line, so false is final.
     */
    class ScriptOutputReader extends Thread{
        Process p = null;
        /**
         * volatile, because run writes it on the reader thread and executeProgram reads it on its
         * own thread.
         */
        volatile Boolean resultVal = true;
        public ScriptOutputReader(String name,Process p){
            super(name);
            this.p = p;
        }
        @Override
        public void run(){
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s="";
                // Standard output is read to its end before the error stream is opened.
                while((s = reader.readLine())!=null){
                    AMLog.info("Stream::"+s);
                }
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while((s = reader.readLine())!=null){
                    AMLog.info("ErrorStream::"+s+" for the process::"+p);
                    if(s.indexOf("recognized as an internal or external command")!=-1){
                        resultVal  = false;
                        break;
                    }
                    else{
                        resultVal = true;
                    }
                }
                reader.close();
             }
             catch(Exception e){
             }
        }
    }

    //Appending is o.k. only if the first token of cmd contains a path separator, eg: /opt/script.sh or "C:/Beans"
    private static boolean shouldAppend(String cmd){
        // Only the first space-separated token is checked. Example: "/opt/run.sh -x" and
        // "C:\Temp\a.bat" give true, "run.sh" gives false; a null or blank command gives true.
        boolean toreturn = true;
        int temp = 1;
        if(cmd!=null){
            StringTokenizer token = new StringTokenizer(cmd," ");
            while(token.hasMoreTokens()){
                if(temp==1){
                   String first = token.nextToken();
                   if(first!=null){
                       if(first.indexOf("/")==-1 && first.indexOf("\\")==-1){//Neither a unix nor a windows path, eg: C:\Windows\Temp\Bean.bat
                           toreturn = false;
                       }
                       else{//A path is specified
                           toreturn = true;
                       }
                   }
                   break;
                }
            temp++;
            }
        }
    return toreturn;
    }

	/**
	 * Runs a command on a remote host and returns output keyed by command. WMI hosts go through
	 * RemoteFileExecution.ps1 and get Success or ErrorMsg; other modes open a CLI session, send
	 * cd, echo $?, the command and echo $? again, and trim each status to its first line. Login
	 * failures put a message into result and return an empty map.
	 */
	private static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout){
		Hashtable output = new Hashtable();
		// The default prompt is replaced right away by the decoded prompt stored for the host.
		String cmdPrompt = "$";
		// Translate.decode turns HTML character references back into characters, so a stored
		// prompt of &#36; becomes $.
		cmdPrompt = Translate.decode(hostProps.getProperty("prompt"));
		String monitoringmode = hostProps.getProperty("MODE");
		if(monitoringmode != null && monitoringmode.equals("WMI")){
			// The PowerShell helper reads HostName, UserName and Password, so the CLI-style keys
			// are copied under those names.
			hostProps.setProperty("HostName",hostProps.getProperty("targetAddress"));
			hostProps.setProperty("UserName",hostProps.getProperty("userName"));
			hostProps.setProperty("Password",hostProps.getProperty("password"));
			// Backslashes in the directory are doubled before the arguments are escaped.
			dirToExec = dirToExec.replace("\\", "\\\\");
            
            StringBuffer psArgs = new StringBuffer();
            psArgs=gettingPowershellArguments(psArgs, cmd.trim(),dirToExec.trim(),timeout);
            
         	String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1",false, psArgs.toString(), null, timeout);
         	
         	// The response starts with a status code before its first "-". 200 means success; 400
         	// to 403 map to localised messages, 400 with a troubleshooting link; any other leading
         	// text is shown with the link. Example: "401-text" gives the message for code 401.
         	StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
        	String errorCode = stringTokenizer.nextToken();
        	if(errorCode.equals("200")) {
        		output.put("Success", "Success");
        	} else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
        		String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode);
        		if(errorCode.equals("400") ) {
        			output.put("ErrorMsg", errorMessage +" "+ FormatUtil.getString("am.remotefile.troubleshooting.link"));
        		} else {
        			output.put("ErrorMsg", errorMessage);
        		}
        	} else {
        		output.put("ErrorMsg", errorCode +" "+ FormatUtil.getString("am.remotefile.troubleshooting.link"));
        	}
			AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+hostProps.getProperty("actionId")+" is : "+response);
			return output;
		}
		// SSH_KEY is run as SSH with key-based authentication, signalled through SNMPCOMMUNITY and
		// useCanonicalHostname.
		if(monitoringmode != null && monitoringmode.equals("SSH_KEY")){
			String sshPKAuthChecked = "checked";
			monitoringmode = "SSH";
			hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
			hostProps.setProperty("useCanonicalHostname", "false");
			hostProps.setProperty("MODE", "SSH");
		}
		try{
			CLISession sess = null;
			// The list starts with the prompt, followed by the commands in send order, so the
			// first echo $? reports cd and the second the command.
			ArrayList ht = new ArrayList();
			ht.add(cmdPrompt);
			ht.add("cd "+dirToExec);
			ht.add("echo $?");
			ht.add(sc+" "+cmd);
			ht.add("echo $?");
			try {
                sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
			}catch(Exception exc){
				exc.printStackTrace();
				// Passphrase errors and other login failures each get their own message, and an
				// Unable to connect error gets a host-name message. Other session errors fall
				// through with sess still null.
				if (exc instanceof LoginException){
					String message = exc.getMessage();

					if ((message != null) && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
						result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
						return output;
					}
					result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
					return output;
				}
				else if((exc.getMessage() != null) && (exc.getMessage().indexOf("Unable to connect:") != -1)){
					result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
					return output;
				}
			}
			try{
			// Status values may span several lines; only the first, trimmed, is kept.
			output =  CLITelnetHandler.getInstance().getCommandOutputforScript(sess, ht, timeout, "action");
			if(output.get("echo $?") != null){
				StringTokenizer st = new StringTokenizer((String)output.get("echo $?"), "\n");
				if(st.hasMoreTokens()){
					String token = st.nextToken().trim();
					output.put("echo $?", token);
				}
			}
			if(output.get("echo $?1") != null){
				StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"), "\n");
				if(st.hasMoreTokens()){
					String token = st.nextToken().trim();
					output.put("echo $?1", token);
				}
			}
			// serversite marks the map as coming from a remote run.
			output.put("serversite","remote");
			}finally{
			if(sess!=null){
				// The session is closed even when reading output throws.
				CLITelnetHandler.getInstance().close(sess);
			}
			}
		}catch(Exception e){e.printStackTrace();}
		return output;
	}
        
    /**
     * Turns a command line into the PowerShell argument string, with pieces separated by the
     * non-breaking space (char 160). The first word is followed by the directory and timeout;
     * spaces inside double quotes stay in the word and the quotes are dropped; each piece goes
     * through WMIUtil.escapePSArgs. Example: run.ps1 "a b" c with directory D and timeout 30 gives
     * run.ps1, D, 30, a b and c in that order.
     */
    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd,String dirToExec,int timeout){
        StringBuffer forArgs=new StringBuffer();
        int count=0;
        boolean isDirectoryAndTimeoutAdded=false;
        for(int i=0;i<cmd.length();i++){
            // count is the number of quotes seen so far; an even count means outside quotes, so a
            // space there ends the current word.
            if(cmd.charAt(i)==' ' && (count%2==0 || count==0)){
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs=new StringBuffer();
                if(!isDirectoryAndTimeoutAdded){
                psArgs.append((char)160);
                psArgs.append(WMIUtil.escapePSArgs(dirToExec));
                psArgs.append((char)160);
                psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                isDirectoryAndTimeoutAdded=true;
                }
                psArgs.append((char)160);
            }            
            else if(cmd.charAt(i)=='"'){count++;}
            else{
                forArgs.append(cmd.charAt(i));
            }
        }
          psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
          // A command with no unquoted space still gets the directory and timeout after its only
          // word.
          if(!isDirectoryAndTimeoutAdded){
              psArgs.append((char)160);
              psArgs.append(WMIUtil.escapePSArgs(dirToExec));
              psArgs.append((char)160);
              psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
          }
        return psArgs;
    }
	/**
	 * Appends one OID and one value per $1 to $7 tag, in tagM order, to the varbinds built so far;
	 * other tags add nothing. With trapBool the values are MONITORNAME, MONITORTYPE, HOSTNAME,
	 * ATTRIBUTE, SEVERITY, DATE and RCAMESSAGE for $1 to $7, or "-" when missing; without it every
	 * value is "-". Example: "$1 $5" adds the OIDs ending .2 and .6 with monitor name and
	 * severity. trapArry is changed in place.
	 */
	private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool){

		HashMap trapMap= new HashMap();
		String oidStr = "";
		if(trapBool){
		for(int i = 0; i < tagM.length; i++){
			if(tagM[i].equals("$1")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
				trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
			}
			if(tagM[i].equals("$2")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
				trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
			}
			if(tagM[i].equals("$3")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
				trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
			}
			if(tagM[i].equals("$4")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
				trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
			}	
			if(tagM[i].equals("$5")){	
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
				trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
			}
			if(tagM[i].equals("$6")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
				trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
			}
			if(tagM[i].equals("$7")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
			}
		}
		}
		else{
			for(int i = 0; i < tagM.length; i++){
				if(tagM[i].equals("$1")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
					trapArry.add("-");
				}
				if(tagM[i].equals("$2")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$3")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$4")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";					
					trapArry.add("-");
				}	
				if(tagM[i].equals("$5")){	
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$6")){		
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
					trapArry.add("-");
				}
				if(tagM[i].equals("$7")){		
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add("-");
				}
			}
		}
		trapMap.put("trapArry",trapArry);
		trapMap.put("oidStr",oidStr);
		return trapMap;
	}


	/**
	 * Sends an SNMP v1 trap built from AM_V1_TRAPACTION. actionID -1 is the global trap path:
	 * values come from the GTrap keys in result and a fixed list of eight OIDs is used. Otherwise
	 * the values are the comma-split VARBINDS followed by alert values, the OIDs are OBJECTID plus
	 * oidStr, and dollar tags are filled when replacevalues exists.
	 */
	private static Hashtable sendV1Trap(int actionID,Hashtable result) throws SQLException ,Exception{
		String agentHost=InetAddress.getLocalHost().getHostName();
		long agentuptime = 0 ;
		try{
			Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
			// serverStartupTime is read by reflection from AMServerFramework; on failure it stays
			// 0, so uptime counts from the epoch.
			agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
		}catch(Exception e){
			AMLog.logActionInfo("Error is getting system start up time");
			e.printStackTrace();
		}
		// Uptime is in hundredths of a second, the SNMP TimeTicks unit: 5,000 ms since startup
		// gives 500.
		long upTime = (System.currentTimeMillis() - agentuptime)/10;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;
		ResultSet res4 = AMConnectionPool.executeQueryStmt(query);
		try{
			if(res4.next()){
				TrapSender trapSender = new TrapSender();
				AMLog.logActionInfo("FAULT --> v1Trap action");
				int messageFormat = res4.getInt(10);
				String arr[]=null;
				ArrayList<String> trapArry= new ArrayList<String>();
				HashMap resultValues = (HashMap)result.get("replacevalues");
				// VARBINDS is split on commas; each piece is a value paired by position with an
				// OID from OBJECTID and oidStr.
				trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
				String tagString = (res4.getString(8));
				String oidStr = "";
				String[] tagM = tagString.split(" ");
				int count = 7;
				boolean tagBoolean = false;

				// The trap's agent host is the alert's HOSTNAME when known, otherwise this
				// server's name.
				if(resultValues != null && resultValues.get("HOSTNAME") != null){
					agentHost = (String)resultValues.get("HOSTNAME");
				}
				// VARBINDS that starts with "$" but not with a named tag such as $MONITORNAME is
				// read as numbered tags $1 to $7 for createTrapArray; any other text gets all
				// seven alert values appended after it.
				if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
					tagBoolean = true;
					count = tagM.length;
				}

				if(result != null && result.get("replacevalues") != null){				
					if(tagBoolean){
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8";						
						trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
						trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
					}
					arr = trapArry.toArray(new String[0]);
					for(int i=0; i < arr.length ; i++){
						arr[i]=FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
						// MESSAGEFORMAT 1 turns <br> into newlines and strips HTML from each
						// value.
						if(messageFormat==1) {
							arr[i] = FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
							arr[i] = FormatUtil.findAndReplaceHTMLTags(arr[i]);
						}
					}
				}
				else{
					// Without replacevalues the values stay placeholders: numbered tags and the
					// default seven each become "-".
					if(tagBoolean){	
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else{
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8";						
						for(int i=0 ; i< 7 ; i++){
							trapArry.add("-");	
						}
					}
					arr = trapArry.toArray(new String[0]);
				}
				// The global trap is sent only when messageGTrap is present, and success reports
				// the sender's boolean.
				if(actionID == -1){
					try
					{
						String temp =(String)result.get("messageGTrap");
						String monitorType = (String)result.get("typeGTrap");
						String hostName	=	(String)result.get("HOSTNAME");
						// URL monitors use the host name stored in hostGTrap instead of HOSTNAME.
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String)result.get("hostGTrap");
						}
						if(hostName == null || hostName.equalsIgnoreCase("null")) {
								hostName = "-";
						} 
						ArrayList<String> globalArry = new ArrayList<String>();
						// The first value is a product text, using the rebranded product name when
						// rebranding is on.
						if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
						}
						else{
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("product.name")}));
						}
						// MONITORNAME from the monitor-name lookup wins over the display name in
						// monNameGTrap.
						String s1=(String)result.get("MONITORNAME");
						if(s1!=null)
						globalArry.add(s1);
						else
							globalArry.add((String)result.get("monNameGTrap"));//no i18n
						globalArry.add((String)result.get("typeGTrap"));//no i18n
						globalArry.add(hostName);
						globalArry.add((String)result.get("attributedispGTrap"));//no i18n
						globalArry.add((String)result.get("severityGTrap"));//no i18n
						globalArry.add((String)result.get("alertTimeGTrap"));//no i18n
						globalArry.add((String)result.get("messageGTrap"));//no i18n
						String[] globalStArr= globalArry.toArray(new String[0]);
						if(temp!=null){
							// res4 columns by position: 1 destination host, 2 port, 3 decoded
							// community, 4 generic type, 5 specific type, 6 enterprise, 7 MIB
							// name.
							boolean status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(".1.3.6.1.4.1.2162.1.1.2.1"+","+".1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8"),res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,globalStArr);
							AMLog.logActionInfo("GlobalV1Trap-->success"+globalArry);
							result.put("success", ""+status);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else if(actionID != -1) {
					// OBJECTID followed by oidStr gives the OID list; with OBJECTID x and oidStr
					// ",a,b" the OIDs are x, a and b, matched in order to the values in arr.
					boolean status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(res4.getString(9)+oidStr),res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,arr);
					AMLog.logActionInfo("SNMPV1Trap-->success"+ trapArry);
					result.put("success", ""+status);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		AMConnectionPool.closeStatement(res4);
		return result;
	}

	/**
	 * Sends an SNMP v2c trap from AM_V2_TRAPACTION, building values and OIDs the same way as
	 * sendV1Trap. Uptime is a fixed 10000 and the trap OID comes from SNMPTRAPOID; there is no
	 * agent host or generic and specific type.
	 */
	private static Hashtable sendV2Trap(int actionID, Hashtable result)
			throws SQLException, Exception {
		long upTime = 10000;
		int messageFormat;
		String[] v2arr = null;
		HashMap resultValues;
		ArrayList<String> trapArry;
		boolean status;
		String tagString;
		String oidStr;
		String temp;
		boolean tagBoolean;
		HashMap trapMap;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,"
				+ DBQueryUtil.decodeToString("COMMUNITY") + ","
				+ "SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="
				+ actionID;
		ResultSet res5 = pool.executeQueryStmt(query);

		if (res5.next()) {
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v2Trap action");
			String mess = res5.getString(6);
			messageFormat = res5.getInt(8);

			resultValues = (HashMap) result.get("replacevalues");
			trapArry = new ArrayList<String>();
			// Column 6 is VARBINDS; its comma-split pieces seed the value list.
			trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
			tagString = res5.getString(6);
			oidStr = "";
			String[] tagM = tagString.split(" ");
			int count = 7;

			tagBoolean = false;
			if (tagString != null
					&& tagString.startsWith("$")
					&& !(tagString.startsWith("$MONITORNAME")
							|| tagString.startsWith("$ATTRIBUTE")
							|| tagString.startsWith("$SEVERITYASNUMBER")
							|| tagString.startsWith("$SEVERITY")
							|| tagString.startsWith("$HOSTIP")
							|| tagString.startsWith("$MONITORTYPE")
							|| tagString.startsWith("$OBJECTNAME")
							|| tagString.startsWith("$HOSTNAME")
							|| tagString.startsWith("$PORT")
							|| tagString.startsWith("$DATE")
							|| tagString.startsWith("$OID") || tagString
								.startsWith("$RCAMESSAGE"))) {
				tagBoolean = true;
				count = tagM.length;
			}

			if (result != null && result.get("replacevalues") != null) {
				if (tagBoolean) {
					trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, true);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");
				} else {
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
							+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
							+ ".1.3.6.1.4.1.2162.1.1.2.8";

				trapArry
						.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues
								.get("MONITORNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues
								.get("MONITORTYPE")
								: "-");
				trapArry
						.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues
								.get("HOSTNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues
								.get("ATTRIBUTE")
								: "-");
				trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues
						.get("SEVERITY") : "-");
				trapArry
						.add((String) resultValues.get("DATE") != null ? (String) resultValues
								.get("DATE")
								: "-");
				trapArry
						.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues
								.get("RCAMESSAGE")
								: "-");
				}
				v2arr = trapArry.toArray(new String[0]);
				for (int j = 0; j < v2arr.length; j++) {
					v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],
							(HashMap) result.get("replacevalues"));
					if (messageFormat == 1) {
						v2arr[j] = FormatUtil.findAndReplaceAll(v2arr[j],
								"<br>", "\n");
						v2arr[j] = FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
					}
				}
			} else {
				if (tagBoolean) {
					trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, false);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");
				} else {

					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
							+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
							+ ".1.3.6.1.4.1.2162.1.1.2.8";

					for (int i = 0; i < 7; i++) {
						trapArry.add("-");
					}
				}
				v2arr = trapArry.toArray(new String[0]);
			}
			// Global path, built from the GTrap keys as in sendV1Trap.
			if (actionID == -1) {
				try {
					temp = (String) result.get("messageGTrap");
					String monitorType = (String) result.get("typeGTrap");
					String hostName = (String) result.get("HOSTNAME");
					if ((monitorType != null)
							&& monitorType.equalsIgnoreCase("UrlMonitor")) {
						hostName = (String) result.get("hostGTrap");
					}
					if (hostName == null || hostName.equalsIgnoreCase("null")) {
						hostName = "-";
					}
					ArrayList<String> globalArry = new ArrayList<String>();
					if ((OEMUtil.getOEMString("isRebranded") != null)
							&& (OEMUtil.getOEMString("isRebranded")
									.equals("true"))) {
						globalArry.add(FormatUtil.getString(
								"am.webclient.mail.trap.default.text",
								new String[] { OEMUtil
										.getOEMString("rebrand.product.name") }));
					} else {
						globalArry.add(FormatUtil.getString(
								"am.webclient.mail.trap.default.text",
								new String[] { OEMUtil
										.getOEMString("product.name") }));
					}
					String s1 = (String) result.get("MONITORNAME");
					if (s1 != null) {
						globalArry.add(s1);
					} else {
						globalArry.add((String) result.get("monNameGTrap"));
					}
					globalArry.add((String) result.get("typeGTrap"));
					globalArry.add(hostName);
					globalArry
							.add((String) result.get("attributedispGTrap"));

					globalArry.add((String) result.get("severityGTrap"));
					globalArry.add((String) result.get("alertTimeGTrap"));
					globalArry.add((String) result.get("messageGTrap"));
					String[] globalStArr = globalArry.toArray(new String[0]);
					if (temp != null) {

						status = trapSender.sendV2CTrap(res5.getString(1),
								res5.getInt(2), res5.getString(3),
								"./mibs/APPLICATION-MANAGER-MIB "
										+ res5.getString(5),
								getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,"
												+ ".1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
												+ ".1.3.6.1.4.1.2162.1.1.2.8"),
								upTime, res5.getString(4),
								globalStArr);
						AMLog.logActionInfo("GlobalV2cTrap-->success"
								+ globalArry);
						result.put("success", "" + status);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			else if (actionID != -1) {
			// res5 columns by position: 1 host, 2 port, 3 community, 4 trap OID, 5 MIB name, 7
			// OBJECTID.
			status = trapSender.sendV2CTrap(res5.getString(1),
					res5.getInt(2), res5.getString(3),
					"./mibs/APPLICATION-MANAGER-MIB "
					+res5.getString(5), getArray(res5.getString(7)
							+ oidStr), upTime,
					res5.getString(4), v2arr);
			AMLog.logActionInfo("SNMPV2CTrap-->success"
			+ trapArry);
			result.put("success", ""
					+ status);
			}
		}
		AMConnectionPool.closeStatement(res5);
		return result;
	}

	/**
	 * Sends an SNMP v3 trap from AM_V3_TRAPACTION using properties for host, port, user, context,
	 * engine ID and trap OID. The values are the comma-split VARBINDS with dollar tags filled and,
	 * for MESSAGEFORMAT 1, HTML removed; the OIDs are OBJECTID followed by a fixed list of five.
	 * success is the sender's boolean.
	 */
	private static Hashtable sendV3Trap(int actionID, Hashtable result)
			throws SQLException, Exception

	{
		long upTime = 10000;
		int messageFormat;
		String mess;
		String[] v3arr;
		HashMap resultValues;
		ArrayList<String> trapArry;
		boolean status;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,"
				+ "ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="
				+ actionID;
		ResultSet res6 = pool.executeQueryStmt(query);

		if (res6.next()) {
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v3Trap action");
			mess = res6.getString("VARBINDS");
			messageFormat = res6.getInt("MESSAGEFORMAT");
			v3arr = getArray(mess);

			if (result.get("replacevalues") != null) {
				resultValues = (HashMap) result.get("replacevalues");
				trapArry = new ArrayList<String>();
				trapArry.add(res6.getString(6));
				trapArry
						.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues
								.get("MONITORNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues
								.get("MONITORTYPE")
								: "-");
				trapArry
						.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues
								.get("HOSTNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues
								.get("ATTRIBUTE")
								: "-");
				trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues
						.get("SEVERITY") : "-");
				trapArry
						.add((String) resultValues.get("DATE") != null ? (String) resultValues
								.get("DATE")
								: "-");
				trapArry
						.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues
								.get("RCAMESSAGE")
								: "-");
				v3arr = trapArry.toArray(new String[0]);
				v3arr = getArray(mess);
				for (int k = 0; k < v3arr.length; k++) {
					v3arr[k] = FaultUtil.replaceAllDollarTags(v3arr[k],
							(HashMap) result.get("replacevalues"));
					if (messageFormat == 1) {
						v3arr[k] = FormatUtil.findAndReplaceAll(v3arr[k],
								"<br>", "\n");
						v3arr[k] = FormatUtil.findAndReplaceHTMLTags(v3arr[k]);
					}
				}
			}

			// Destination and security settings are handed to TrapSender.sendV3Trap as Properties;
			// the port is turned into text.
			Properties trapToSendProperties = new Properties();
			trapToSendProperties.setProperty("hostName", res6
					.getString("DESTINATIONHOST"));
			trapToSendProperties.setProperty("targetPort", res6
					.getInt("DESTINATIONPORT")
					+ "");
			trapToSendProperties.setProperty("userName", res6
					.getString("USERNAME"));
			trapToSendProperties.setProperty("contextName", res6
					.getString("CONTEXTNAME"));
			trapToSendProperties
					.setProperty("engineID", res6.getString("ENGINEID"));
			trapToSendProperties.setProperty("trapOID", res6
					.getString("SNMPTRAPOID"));

			status = trapSender
					.sendV3Trap(
							trapToSendProperties,
							getArray(res6.getString("OBJECTID")
									+ ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
									+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7"),
							upTime, v3arr);
			result.put("success", "" + status);
		}

		AMConnectionPool.closeStatement(res6);
		return result;
	}

	/**
	 * Converts <br> to newlines and drops everything from the last "<a" on. Example: "Down<br>see
	 * <a href=x>view</a>" gives "Down", a newline and "see ".
	 */
	public static String removeHTMLTags(String message) {
		message = replaceBr(message);
		if (message.indexOf("<a") != -1) {
			message = message.substring(0, message.lastIndexOf("<a"));
		}
		return message;
	}

	/**
	 * Test entry for MBean actions: puts the profile name into a new result and runs the operation
	 * with the caller's argument values. selectedValues is indexed from 0 while ARGINDEX starts at
	 * 1.
	 */
	public static Hashtable executeMBeanOperationAction(int actionID,
			String[] selectedValues) throws SQLException {
		String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "
				+ actionID;
		ResultSet nametyperesult = pool.executeQueryStmt(query);
		Hashtable result = new Hashtable();
		if (nametyperesult.next()) {
			String name = nametyperesult.getString(1);
			result.put("name", name);
		}
		AMConnectionPool.closeStatement(nametyperesult);
		return executeMBeanOperationAction(actionID, result, selectedValues);
	}

	/**
	 * Runs the MBean operation, then mails its outcome through the email action linked by
	 * EMAIL_ACTION_ID. The mail's own success is discarded: the returned success and message
	 * describe the operation only.
	 */
	private static Hashtable executeMBeanOperationActionMail(int actionID,
			String message, Hashtable result, String htmlmessage,
			String shortMsg, String[] selectedValues, Hashtable additionalInfo)
			throws SQLException {
		String subject = FormatUtil
				.getString("am.fault.executembeanaction.mail.subject");
		StringBuilder htmltable = new StringBuilder();
		String info = "";
		int emailid = 0;
		String query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, "
				+ "ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,"
				+ "AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid from "
				+ "AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on "
				+ "AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on "
				+ "AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  "
				+ "AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on "
				+ "AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on "
				+ "AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID="
				+ "AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID="
				+ actionID;
		ResultSet res = null;
		try {
			String mess = "";
			String targetname = "";
			res = pool.executeQueryStmt(query);
			// Only the target name, the linked mail's stored text and its ID are read from the
			// joined row; with no row emailid stays 0.
			if (res.next()) {
				targetname = res.getString(2);
				mess = res.getString(7);
				emailid = res.getInt(8);
			}
			HashMap dollarValues = result != null ? (HashMap) result
					.get("replacevalues") : null;
			String hostname = dollarValues != null ? (String) dollarValues
					.get("HOSTNAME") : "";
			String retVal = mess;
			String execMessage = "";
			String execResult = "true";
			// The operation runs on the same result table and adds mBeanName, operationName and
			// argsCount, which fill the details table.
			result = executeMBeanOperationAction(actionID, result,
					selectedValues);
			execResult = (String) result.get("success");
			execMessage = (String) result.get("message");
			retVal = (String) result.get("message");
			htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
			htmltable
					.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
					.append(
							FormatUtil
									.getString("am.fault.executembeanaction.mail.details"))
					.append("<b></font></td></tr>");
			htmltable.append("<tr><td>ACTION NAME :" + (String)result.get("name")
					+ "</td></tr>");
			htmltable.append("<tr><td>MBEAN NAME :"
					+ (String) result.get("mBeanName") + "</td></tr>");
			htmltable.append("<tr><td>OPERATION NAME :"
					+ (String) result.get("operationName") + "</td></tr>");
			htmltable.append("<tr><td>ARGS COUNT :"
					+ (String) result.get("argsCount") + "</td></tr>");
			htmltable.append("</table><br/>");

			htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
			htmltable
					.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
					.append(
							FormatUtil
									.getString("am.fault.executembeanaction.mail.result"))
					.append("<b></font></td></tr>");
			htmltable.append("<tr><td>" + retVal + "</td></tr>");
			htmltable.append("</table>");
			info = htmltable.toString();
			// A test run fills the test mail template with the action name, the stored text, the
			// details tables and this server's host and web port.
			if (additionalInfo == null) {
				String htmlResult = JDK15Util.getTestEmailActionTemplate();
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~TOP_HEADING~",
								FormatUtil
										.getString("am.webclient.managermail.testing.heading.text"));
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~ACTION_NAME_LABEL~",
								FormatUtil
										.getString("am.webclient.common.action.name"));
				htmlResult = FormatUtil.findReplace(htmlResult,
						"~ACTION_NAME_VALUE~", (String) result.get("name"));
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~HEADING_2~",
								FormatUtil
										.getString("am.webclient.common.action.message"));
				htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~",
						mess + "<br/><br/>" + info);
				String host;
				host = InetAddress.getLocalHost().getHostName();
				htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
				String port;
				port = System.getProperty("webserver.port");
				htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~reportby~",
								FormatUtil
										.getString("am.webclient.managermail.reportby.text"));
				htmlResult = FormatUtil.findReplace(htmlResult,
						"~product name~", OEMUtil.getOEMString("product.name"));
				htmlmessage = htmlResult;
			}

			else {
				// An alert run uses the alert texts: the subject becomes the short message, the
				// plain body is the HTML message with ~userinfo~ replaced by the operation result,
				// and ~mytable~ in the HTML body receives the details tables.
				message = (String) additionalInfo.get("message");
				subject = (String) additionalInfo.get("shortmessage");
				htmlmessage = (String) additionalInfo.get("htmlmessage");
				message = FormatUtil.findReplace(htmlmessage, "~userinfo~",
						retVal);
				htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~",
						info);
			}
			if (result.get("replacevalues") != null) {
				message = FaultUtil.replaceAllDollarTags(message,
						(HashMap) result.get("replacevalues"));
				htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage,
						(HashMap) result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,
						(HashMap) result.get("replacevalues"));
			}
			// sendEMail merges these with the linked action's own text, using subject as its short
			// message.
			result = sendEMail(emailid, message, result, htmlmessage, subject,
					null);
			// success and message are reset to the operation's outcome; message is emptied when
			// the operation succeeded.
			result.put("success", execResult);
			result.put("message", "");
			if (execResult.equalsIgnoreCase("false")) {
				result.put("message", execMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message", FormatUtil
					.getString("am.webclient.testaction.mbeanexception")
					+ " - " + ex.getMessage());
		} finally {
			try {
				if (res != null) {
					AMConnectionPool.closeStatement(res);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return result;
	}
    /**
     * Resolves the MBean (its group name), the operation and its arguments for the action,
     * converts argument strings to their declared types and invokes the operation through the JMX
     * helper for the resource type. On success message is the returned value or a void text; a
     * NumberFormatException or an invocation error gives success false and a message.
     */
    private static Hashtable executeMBeanOperationAction(int actionID, Hashtable result, String[] selectedValues) throws SQLException {

        String query = "select AM_ACTIONPROFILE.NAME,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME,AM_MBEANOPERATIONACTION.ARGSCOUNT,AM_ManagedObject.TYPE from AM_ACTIONPROFILE,AM_CAM_DC_GROUPS,AM_ManagedObject,AM_MBEANOPERATIONACTION where AM_ACTIONPROFILE.ID ="+actionID+" AND AM_ACTIONPROFILE.ID=AM_MBEANOPERATIONACTION.ID and AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID and AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID";

        Object [] argValuesArr = null;
        String [] argTypesArr = null;
        ResultSet res4 = pool.executeQueryStmt(query);

        if(res4.next()){
            String actionName = res4.getString(1);
            int resourceID = res4.getInt(2);
            String mBeanName = res4.getString(3);
            String operationName = res4.getString(4);
            int argsCount = res4.getInt(5);
            String resType = res4.getString(6);

            result.put ("mBeanName",mBeanName);
            result.put ("operationName",operationName);
            result.put ("argsCount",String.valueOf(argsCount));

            // Arguments are read in ARGINDEX order, so the arrays line up with the operation's
            // signature.
            if (argsCount > 0){
                ResultSet res5 = null;
                try{
                    String operationDetailsQuery="SELECT ARGINDEX,ARGTYPE,VALUE FROM AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES WHERE AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND AM_MBEANOPERATIONACTION.ID='"+actionID+"' order by ARGINDEX";

                    AMLog.logActionInfo("operationDetailsQuery======" + operationDetailsQuery);
                    res5 = pool.executeQueryStmt(operationDetailsQuery);
                    ArrayList argValues=null, argTypes=null;
                    while(res5.next()){
                        if (argValues == null) argValues=new ArrayList();
                        if (argTypes == null) argTypes=new ArrayList();
                        int argIndex = res5.getInt(1);
                        String argType = res5.getString(2);
                        Object value = null;

                        // Caller-supplied values replace stored ones by position: ARGINDEX 2 takes
                        // selectedValues[1].
                        if(selectedValues==null)
                            value = res5.getString(3);
                        else
                            value= selectedValues[argIndex-1];

                        // The literal text "null" stands for a null argument.
                        if("null".equals(value)){
                            value=null;
                        }
                        // Tag replacement runs before type conversion, so a tag that resolves to a
                        // number can feed a numeric argument.
                        if (result.get("replacevalues") != null){
                            value=FaultUtil.replaceAllDollarTags((String)value,(HashMap)result.get("replacevalues"));
                        }

                        // Changing the types based on the class name
                        if (argType.equals("java.lang.Boolean")){
                            // Wrapper and primitive names get matching boxed values; any other
                            // type keeps the string. For a primitive, Class.toString() gives just
                            // its name, so argType keeps the same text such as "int". Example:
                            // type int and value "42" give Integer 42; "4x" throws
                            // NumberFormatException.
                            value=new Boolean((String) value);
                        }
                        else if (argType.equals("boolean")){
                            argType=boolean.class.toString();
                            value=new Boolean((String) value);
                        }
                        else if (argType.equals("java.lang.Integer")){
                            value=new Integer((String) value);
                        }
                        else if (argType.equals("int")){
                            argType=int.class.toString();
                            value=new Integer((String) value);
                        }
                        else if (argType.equals("java.lang.Long")){
                            value=new Long((String) value);
                        }
                        else if (argType.equals("long")){
                            argType=long.class.toString();
                            value=new Long((String) value);
                        }
                        else if (argType.equals("java.lang.Double")){
                            value=new Double((String) value);
                        }
                        else if (argType.equals("double")){
                            argType=double.class.toString();
                            value=new Double((String) value);
                        }
                        else if (argType.equals("java.lang.Float")){
                            value=new Float((String) value);
                        }
                        else if (argType.equals("float")){
                            argType=float.class.toString();
                            value=new Float((String) value);
                        }

                        argValues.add(value);
                        argTypes.add(argType);
                    }
                    AMConnectionPool.closeStatement(res5);
                    if (argValues !=null ){
                        argValuesArr=new Object[argValues.size()];
                        argTypesArr=new String[argTypes.size()];
                        for (int i=0; i < argValues.size(); i++){
                            argValuesArr[i]=argValues.get(i);
                            argTypesArr[i]=(String)argTypes.get(i);
                        }
                    }
                }
                catch(NumberFormatException nex){
                    result.put("success","false");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanparsingerror")+nex.getMessage());
                    AMConnectionPool.closeStatement(res5);
                    AMConnectionPool.closeStatement(res4);
                    return result;
                }
            }//argsCount > 0

            String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
            // JMX1.2-MX4J-RMI resources use the JMX 1.2 helper and all others CAMJMXUtil; both are
            // loaded by name and must implement CAMJMXUtilInterface.
            if(resType.equals("JMX1.2-MX4J-RMI")){
                className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
            }
            Object retVal = null;
            try{
                retVal = ((CAMJMXUtilInterface)Class.forName(className).newInstance()).invokeMBeansOperations(resourceID, mBeanName, operationName, argValuesArr, argTypesArr);

                AMLog.logActionInfo("FAULT -->Executing mbean operation .." +actionName+ " and .."+result);
                // A non-null return is shown after a localised prefix; null is reported as a void
                // operation.
                if(retVal!=null){
                    retVal = FormatUtil.getString("am.webclient.testaction.mbeanvalueretrurn")+retVal;
                }
                else {
                    retVal = FormatUtil.getString("am.webclient.testaction.mbeanretrunvoid");
                }
                result.put("success","true");
                result.put ("message",retVal);
            }
            catch(Exception ee){
                result.put("success","false");
                result.put("message",FormatUtil.getString("am.webclient.testaction.mbeanexception")+operationName+" - "+ee.getMessage());
                AMConnectionPool.closeStatement(res4);
                return result;
            }
            AMLog.logActionInfo("FAULT -->Executing mbean operation .." +actionName+ " and .."+result);
            result.put ("success","true");
        }
        AMConnectionPool.closeStatement(res4);
        return result;
    }

    /**
     * Splits on commas with StringTokenizer, which skips empty pieces: "a,,b" gives a and b.
     * Spaces are kept, so "a, b" gives "a" and " b".
     */
    private static String [] getArray (String fromDB){
        StringTokenizer strTok = new StringTokenizer (fromDB, ",");
        String [] varbinds = new String[strTok.countTokens()];
        int i = 0;
        while(strTok.hasMoreElements()){
            String oneToken = strTok.nextToken();
            varbinds[i] = oneToken;
            i++;
        }
        return varbinds;
    }
    
    
    /**
     * Sends a push notification for a severity change when push notifications are enabled.
     * Unchanged severity is ignored except for health attributes and attribute 18. The message
     * gets <br> turned into newlines, list tags removed and the resource display name prefixed,
     * then goes to the users allowed to see the resource.
     */
    public static void executePNSAction(int resID, int attributeID, int previousSeverity, int severity, String message, long alertModTime) {
        boolean isPnsEnabled = AMPushNotificationManager.isPNSEnabled();
        if(isPnsEnabled) {
            boolean isHealthAttr = FaultUtil.isHealthId(String.valueOf(attributeID));
            boolean isMGHealthAttr = (attributeID == 18);
            AMLog.logActionInfo(
                    "AMActionExecuter : executePNSAction - Pushnotifications Enabled for ResourceID : " + resID + ", attributeID : " + attributeID +
                            " ### isHealthAttr:" + isHealthAttr + ", ### isMGHealthAttr:" + isMGHealthAttr +
                            " ### previous severity:" + previousSeverity + ", current severity:" + severity +
                            ", alertModTime : " + alertModTime + " and Message :" + message);
            // Example: a warning repeated for a non-health attribute, previous 4 and current 4,
            // sends nothing.
            if (!(isHealthAttr || isMGHealthAttr) && (previousSeverity == severity)) {
                return;
            }
            try{
                List<String> usersToBeNotified = getEligibleUsers(resID+"", AMPushNotificationManager.getNotificationEnabledUsers());
                if(usersToBeNotified.size() > 0) {
                    try {
                        // A failure while cleaning the message or reading the resource name keeps
                        // whatever text had been built so far.
                        message = FormatUtil.removeListTags(FormatUtil.replaceStringBySpecifiedString(message, "<br>", "\n", 0));
                        try {
                            String resName = DBUtil.getDisplaynameforResourceID(String.valueOf(resID));
                            message = resName.isEmpty() ? message :resName+":"+message;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logActionInfo("AMActionExecuter : executePNSAction - Exception in getting resourcename for resid: " + resID+". Error Message :"+e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification message to be sent for resID : " + resID +
                            ", attributeID : " + attributeID + ", previousSeverity : " + previousSeverity + ", severity : " + severity +
                            ", alertModTime : " + alertModTime +", Message :"+message+" and Users : " + usersToBeNotified + ". " +
                            "[Available Users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers()+"]");
                    // The health flag sent here comes from AMAttributesCache, while the skip check
                    // above used FaultUtil.isHealthId.
                    AMPushNotificationManager.sendPushNotifications(resID+"", severity+"", message,
                            AMAttributesCache.isHealthAttribute(attributeID), usersToBeNotified);
                } else {
                    AMLog.logActionInfo("AMActionExecuter : executePNSAction - Push Notification no eligible usersToBeNotified for resID : " +
                            resID + ", attributeID : " + attributeID + ", previousSeverity : " + previousSeverity + ", severity : " + severity +
                            ", alertModTime : " + alertModTime +", Message :"+message+" and available users for receiving notification : "+AMPushNotificationManager.getNotificationEnabledUsers());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards a health-attribute alarm as an event to the addEvent API reached through
     * RequestUtil. It climbs the parent chain to a server-type resource, resolves a host name,
     * maps severity and posts source, severity, message, entity, alarmCode and eventType.
     * Non-health attributes and empty host names are only logged.
     */
    public static void escalateAlarmToOpm(Alert alert) {
        int severity = alert.getSeverity();
        // The alert's source and category hold the resource ID and attribute ID as numeric text.
        int resID = Integer.parseInt(alert.getSource());
        int attributeID = Integer.parseInt(alert.getCategory());
        String message = alert.getMessage();
        
        if (!AMAttributesCache.isHealthAttribute(attributeID)) {
            AMLog.logActionInfo("AMActionExecuter.escalteAlarmToOpm: This attribute is not a health attribute-"+attributeID);
            return;
        }
            
        Properties parentProp = null;
        int resourceId = resID;
        String parentHost = null;
        
        String typeQuery = "select RESOURCENAME,TYPE from AM_ManagedObject where resourceid="+resourceId;
        AMLog.info("AMActionExecutor: EscalateAlarmToOPM: Qry:"+typeQuery);
        ArrayList<ArrayList> rows = DBUtil.getRows(typeQuery);
        AMLog.info("AMActionExecutor: EscalateAlarmToOPM: rows:"+rows);
        // The resource must exist in AM_ManagedObject; its first row supplies the starting name
        // and type for the parent walk.
        String resourceName = (String)rows.get(0).get(0);
        String type = (String)rows.get(0).get(1);
        List<String> serverTypeList = Arrays.asList(Constants.resourceTypes_array);
        AMLog.info("AMActionExecutor: EscalateAlarmToOPM: ServerType List: "+serverTypeList);
        // Walk up the parent chain until a server-level resource is reached
        while(!serverTypeList.contains(type)) {
            // The walk stops at the first type in resourceTypes_array or at a resource with no
            // parent, keeping the last resource found.
            parentProp = getParentDetails(resourceId);
            AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: Type:"+type+" ParentProps:"+parentProp);
            if (parentProp == null) break;
            
            resourceId = Integer.parseInt(parentProp.getProperty("resourceId"));
            type = parentProp.getProperty("type");
            resourceName = parentProp.getProperty("resourceName");
        }
        
        AMLog.info("AMActionExecutor: EscalateAlarmsToOPM: parentHost:"+parentHost);
        // Server types other than Node use their own name as host; anything else asks getHost and
        // then falls back to ConfMonitorUtil.
        if (Constants.serverTypes.contains(type) && !type.equals("Node")) {
            parentHost = resourceName;
        }
        else {
            parentHost = getHost(resourceId,resourceName,type);
            AMLog.info("AMActionExecutor: EscalateAlarmsToOPM: getHost:"+parentHost);
            if(parentHost == null || "null".equalsIgnoreCase(parentHost) || "".equals(parentHost)){
                parentHost = ConfMonitorUtil.getHostName(type, resourceId+"");
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmsToOPM: original :"+parentHost);
            }
        }
        
        AMLog.logActionInfo("AMActionExecutor: EscalateAlarmsToOPM: final parentHost:"+parentHost);
        try{
            if (parentHost !=null && !parentHost.equals("")){
                parentHost=parentHost.trim();
                // A trailing dot is removed: "srv1.corp." becomes "srv1.corp".
                parentHost=parentHost.endsWith(".")?parentHost.substring(0, parentHost.length()-1):parentHost;
                String opSeverity = "" + severity;
                // Severity 4 is sent as 3; other values pass through as their number, so 1 stays
                // "1".
                if(severity == 4)
                    opSeverity = "3";
                // The RCA part of the message is turned into plain text, then XML special
                // characters are escaped for the XML API.
                message = SDPIntegUtil.replaceXMLSpecialChars(getRCAMessagePlainText(message));
                // The entity is the alert's entity with an APM_ prefix.
                String entity = "APM_" + alert.getEntity();
                
                String opmApiKey = RequestUtil.opm_apikey;
                
                String urlString = "/api/xml/events/addEvent?apiKey="+opmApiKey;
                Properties props = new Properties();
                props.setProperty("source",parentHost);
                props.setProperty("severity",opSeverity);
                props.setProperty("message",message);
                props.setProperty("entity",entity);
                props.setProperty("alarmCode",String.valueOf(attributeID));
                props.setProperty("eventType","Applications_Alarm");
                
                AMLog.logActionInfo("AMActionExecuter : escalteAlarmToOpm: Alarm Details :: "+props);
                
                String connResponse = RequestUtil.getURLResponse(urlString,props);
                
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: "+connResponse);
                
            }
            else {
                AMLog.logActionInfo("AMActionExecutor: EscalateAlarmsToOPM: skipping escalation as parentHost value = "+parentHost);
            }
        }
        
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Finds the host name for a non-server resource. Files and directories use localhost for
     * SERVERSITE 1, else their mapped remote host; SSL certificate monitors use their own name;
     * URL, sequence, RBM and script monitors use their parent's name; configurable monitors read
     * the host column of their AM_ARGS table; the rest use the TARGETNAME of their InetService
     * entry. Returns null when nothing matches.
     */
    public static String getHost(int resId, String resName, String type){
        String parentHost = null;
        ResultSet rs = null;
        if(type.equals("directory") || type.equals("file"))
        {
            String fileDirQuery = "select amo.RESOURCEID,fdir.SERVERSITE from AM_ManagedObject amo join AM_FILEDIR fdir on amo.RESOURCEID=fdir.RESOURCEID  join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=amo.TYPE where amo.RESOURCEID="+resId;
            ArrayList<ArrayList> rows = DBUtil.getRows(fileDirQuery);
            if(rows!=null && rows.size() > 0) {
                String hostType = (String) rows.get(0).get(1);
                
                if(hostType.equals("1"))
                    parentHost = "localhost";
                else {
                    // The union covers hosts added only as script hosts and hosts that are
                    // themselves monitored resources.
                    String remoteFileQuery = "select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID and AM_SCRIPTHOST_MAPPER.SCRIPTID="+resId+
                    " union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and smap.SCRIPTID="+resId;
                    ArrayList<ArrayList> remoteHost = DBUtil.getRows(remoteFileQuery);
                    if(remoteHost!=null && remoteHost.size() > 0) {
                        parentHost = (String) remoteHost.get(0).get(0);
                    }
                }
            }
        }
        else if (type.equals("SSLCertificateMonitor")) {
            parentHost = resName;
        }
        else
        {
            List<String> associateMoType = Arrays.asList(new String[] { "UrlMonitor", "UrlSeq", "RBM", "RBMUR", "Script Monitor"});
            if (associateMoType.contains(type)) {
            	Properties hostDetails = getParentDetails(resId);
            	if(hostDetails != null)
            		parentHost=hostDetails.getProperty("resourceName");
                // These types return here even without a parent, so they never reach the later
                // lookups.
                return parentHost;
            }
            // Configurable monitors keep their host in a type-specific args table
            String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
            // Single quotes in the type are doubled for the SQL literal.
            String confMonitorQuery ="select DISTINCT TYPEID ,TYPENAME from AM_MONITOR_TYPES where AM_MONITOR_TYPES.AMCREATED='YES' and AM_MONITOR_TYPES.TYPENAME='"+type.replace("'", "''")+"'";
            try {
                rs = pool.executeQueryStmt(confMonitorQuery);
                if(rs.next())
                {
                    String typeID = rs.getString(1);
                    // The column holding the host depends on the monitor type; null, empty or
                    // "null" means the type has none, and the InetService lookup runs instead.
                    String confHost = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(rs.getString(2));
                    if(confHost != null && confHost.length()!=0 && !confHost.equalsIgnoreCase("null"))
                    {
                        StringBuffer queryBuff = new StringBuffer();
                        queryBuff.append("select AM_ManagedObject.RESOURCEID,");
                        queryBuff.append(DBQueryUtil.escapeDBColumn(confHost));
                        queryBuff.append(",DISPLAYNAME from AM_ARGS_");
                        queryBuff.append(typeID);
                        queryBuff.append(",AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_ARGS_");
                        queryBuff.append(typeID);
                        queryBuff.append(".RESOURCEID");
                        // EUM child resources are excluded from this lookup.
                        queryBuff.append(" and AM_ARGS_"+typeID+".RESOURCEID="+resId+" and "+eumChildListCond);
                        AMLog.debug("In AMActionExecuter : getHost :: Query to get monList : "+queryBuff.toString());
                        ArrayList<ArrayList> confMonList = DBUtil.getRows(queryBuff.toString());
                        if(confMonList != null && confMonList.size() > 0){
                            parentHost=(String)confMonList.get(0).get(1);
                            return parentHost;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if(rs != null)
                    AMConnectionPool.closeStatement(rs);
            }
            // Quotes in resName are doubled; a null resName puts the text null into the literal.
            String query = "select AM_ManagedObject.RESOURCENAME RESOURCENAME "+
            " from  InetService, AM_ManagedObject , AM_ManagedResourceType "+
            " where InetService. NAME ='"+(resName == null ? null : resName.replace("'", "''"))+"' "+
            " and  AM_ManagedObject.RESOURCENAME=InetService. TARGETNAME  "+
            " AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
            AMLog.debug("In AMActionExecuter : getHost :: Query to get ParentHost : "+query);
            ArrayList<ArrayList> rows = DBUtil.getRows(query);
            if(rows!=null && rows.size() > 0) {
                parentHost = (String) rows.get(0).get(0);
            }
        }
        return parentHost;
    }
    
    
    /**
     * Returns the first parent of resID as resourceId, resourceName and type, or null when there
     * is none or the query fails.
     */
    private static Properties getParentDetails(int resID){
        ResultSet rs = null;
        String query = "select   AM_PARENTCHILDMAPPER.PARENTID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE  "+
        " from AM_PARENTCHILDMAPPER ,AM_ManagedObject"+
        " where CHILDID= "+resID+" and AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID ";
        try{
            AMLog.info("AMActionExecutor: getParentDetails: "+query);
            rs = pool.executeQueryStmt(query);

            if(!rs.next()) return null;
            Properties parentProp = new Properties();
            parentProp.put("resourceId", rs.getString(1));
            parentProp.put("resourceName", rs.getString(2));
            parentProp.put("type", rs.getString(3));
            AMLog.info("AMActionExecutor: getParentDetails: parentProp:"+parentProp);
            return parentProp;
        } catch(SQLException e) {
            e.printStackTrace();
        } finally {
            if(rs != null)
                AMConnectionPool.closeStatement(rs);
        }
        return null;
    }
    
    // Removes non-admin users that have no access to the given resource
   private static List<String> getEligibleUsers(String resourceId, List<String> usersList){
       // Users whose properties cannot be loaded are kept. Removal happens on usersList itself, so
       // the list object passed in is changed and returned.
       List<String> usersToRemove = new ArrayList<>();
       for (String user : usersList) {
           Properties userProps = DBUtil.getUserInfo(user);
           // ADMIN and ENTERPRISEADMIN see every resource; other users must have resourceId among
           // their resources.
           if (userProps != null && !userProps.getProperty("ROLE").equals("ADMIN") && !userProps.getProperty("ROLE").equals("ENTERPRISEADMIN")) {
               Vector resList = FaultUtil.getResourceIdentity(user);
               if (!resList.contains(resourceId)) {
                   usersToRemove.add(user);
               }
           }
       }
       if(!usersToRemove.isEmpty()){
           usersList.removeAll(usersToRemove);
       }
       return usersList;
   }

    /**
     * These overloads fill in alertModTime -1, no selected actions and alertID -1; an alertModTime
     * of -1 makes the alert path read MODTIME from the Alert table.
     */
    public static void executeAction(int resID, int attributeID, int severity, String message) throws Exception {
        executeAction(resID, attributeID, severity, message, -1L);
    }

    /**
     * A null selectedActions means the actions mapped in AM_ATTRIBUTEACTIONMAPPER for this
     * resource, attribute and severity.
     */
    public static void executeAction(int resID, int attributeID, int severity, String message, long alertModTime) throws Exception {
        executeAction(resID, attributeID,severity, message,alertModTime, null);
    }

    public static void executeAction(int resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions) throws Exception {
        executeAction(resID, attributeID,severity, message,alertModTime, selectedActions, -1);
    }
          
 /**
  * Alert-driven entry point. It shapes the message, sends the global trap when enabled, then, when
  * actions are on, loads the actions for the resource, attribute and severity or the selected IDs,
  * builds one table of texts and dollar values per action and runs it. Email actions are held back
  * and sent together when consolidated mail is on. Returns the result of the last action run, or
  * an empty table.
  */
 public static Hashtable executeAction(int resID,int attributeID,int severity,String message,long alertModTime,List<Integer> selectedActions, int alertID, boolean actionsOnFly)throws Exception{
		
		Hashtable actionResponse=new Hashtable();
		java.util.Properties tempProp = null;
                
                // Messages over 5000 characters are cut to their first 5000.
                if(message != null && message.length() > 5000){
                    AMLog.logActionInfo("AMAlertListener : Message for severity truncated to 5000 characters for severity: " + severity + ", entity: " + resID + "_" + attributeID + ",  alert time: " + (new Date(alertModTime)).toString() + " and alertID : " + alertID);
                    message = message.substring(0, 5000);
                }       
                ArrayList<Integer> dependentList = null;
                // The resource's other real-time attribute values are added as extra lines only
                // when this attribute has dependents.
                ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(attributeID);
                StringBuffer additionalInfo = new StringBuffer();
                try{
                    if( attrDependentMap != null ){
                         Map<Integer, HashMap<String,String>> map = AMAttributesCache.getRealTimeAttrValues(resID);
                         if( map != null){
                            additionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
                            for(Map.Entry<Integer, HashMap<String,String>> entry : map.entrySet()){
                                // The attribute that raised the alert is left out of the extra
                                // lines.
                                if( !(entry.getKey() == attributeID) ){ //skip for the actual value that has come alert.
                                  if( entry.getValue().get("value") != null ){
                                        additionalInfo.append(entry.getValue().get("displayName")+ " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : ""   )+ "<br>");
                                    }
                                }
                            }
                         }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The extra lines go right after the first "]" that precedes a <br>. Example:
                // "Down [CPU]<br>rest" with extra text X becomes "Down [CPU]X<br>rest".
                int index = message.indexOf("]<br>");
                if( index != -1 ){
                    message = message.substring(0, index + 1 ) + additionalInfo.toString() + message.substring(index + 1);
                }

                Hashtable resultGlobalHash = new Hashtable();
                // The global trap is sent once per alert, before any actions, and V1 is chosen
                // when both V1 and V2 are enabled.
                if ((Constants.getGlobalV1Trap().equals("enable"))|| (Constants.getGlobalV2Trap().equals("enable"))){
                    String gbltype ="";
                    // One row joins the resource and the attribute; its values fill the keys that
                    // sendV1Trap and sendV2Trap read on the -1 path.
                    String queryGlobal = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE as type, AM_ManagedObject.TYPE restype,AM_ATTRIBUTES.DISPLAYNAME attrdispname,AM_ATTRIBUTES.TYPE attrtype from AM_ManagedObject,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID='"+resID+"' and AM_ATTRIBUTES.ATTRIBUTEID='"+attributeID+"'";
                    ResultSet resultGlobal = null;
                    try {
                        resultGlobal = AMConnectionPool.executeQueryStmt(queryGlobal);
                        if (resultGlobal.next()) {
                            resultGlobalHash.put("messageGTrap", message);
                            resultGlobalHash.put("monNameGTrap", resultGlobal.getString("resdispname"));
                            resultGlobalHash.put("hostGTrap", resultGlobal.getString("resname"));
                            gbltype = resultGlobal.getString("type");
                            // HAI resources are shown with the localised group type, and SSL
                            // certificate monitors report their domain as host.
                            if (gbltype.equalsIgnoreCase("hai")) {
                                gbltype = FormatUtil.getString("am.webclient.mg.type");
                            }else if("SSLCertificateMonitor".equalsIgnoreCase(gbltype)){
                           ResultSet rs = null;
                            try {
                                rs = AMConnectionPool.executeQueryStmt("select * from AM_ARGS_"+Constants.getTypeId(gbltype)+" where RESOURCEID="+resID);
                                if(rs.next()){
                                    resultGlobalHash.put("hostGTrap",rs.getString("domain"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally{
                                AMConnectionPool.closeStatement(rs);
                            }
                            }else {
                                gbltype = resultGlobal.getString("type");
                            }
                            try{
                                // Child resources get their parent's type prefixed: parent type P
                                // and type T give "P --> T".
                                boolean isParentResource = DBUtil.isMonitorLevelResource(gbltype);
                                if(isParentResource == false)
                                {
                                    String arr[] = WinServiceActionUtil.getParentResourceDetails(String.valueOf(resID),gbltype);
                                    if(arr != null && arr.length >= 2)
                                    {
                                        gbltype = arr[1]+" --> "+gbltype;
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            resultGlobalHash.put("typeGTrap", gbltype);
                            Date dGtrap = new Date(alertModTime);
                            // The alert time is formatted as dd/MM/yyyy HH:mm:ss in the default
                            // locale.
                            SimpleDateFormat sdfGTrap = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                            resultGlobalHash.put("alertTimeGTrap", sdfGTrap.format(dGtrap));
                            String alarmStatus = "" + severity;
                            // Severity 1 is Down for availability attributes (attrtype 1) and
                            // Critical otherwise; 4 is Warning; 5 is Up or Clear; any other
                            // severity stays its number.
                            if (severity == 1) { 
                                if (resultGlobal.getString("attrtype").equals("1")) {
                                    alarmStatus = "Down";
                                }
                                else{
                                    alarmStatus = "Critical";
                                }
                            }
                            else if (severity == 4) {
                                alarmStatus = "Warning";
                            }
                            else if (severity == 5) {
                                if (resultGlobal.getString("attrtype").equals("1")) {
                                    alarmStatus = "Up";
                                }
                                else{
                                    alarmStatus = "Clear";
                                }
                            }
                            resultGlobalHash.put("severityGTrap", alarmStatus);
                            resultGlobalHash.put("attributedispGTrap", resultGlobal.getString("attrdispname"));
                        }
                        try{
                            ArrayList tempList = new ArrayList();
                            tempList.add(String.valueOf(resID));
                            tempProp = FaultUtil.getMonitorName(tempList, true);
                            if ( tempProp.get((String) tempList.get(0)) != null && tempProp.get((String) tempList.get(0)) instanceof Map ) {
                                Map hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
                                String monitorName = (String)hostNameIpProp.get((String) tempList.get(0));
                                String dollarHostName = ((String) hostNameIpProp.get("HOSTNAME"));
                                String dollarHostIp = ((String) hostNameIpProp.get("HOSTIP"));
                                if( dollarHostName != null ){
                                    resultGlobalHash.put("HOSTNAME", dollarHostName);
                                }
                                if( dollarHostIp != null ){
                                    resultGlobalHash.put("HOSTIP", dollarHostIp);
                                }
                                // Only the text before "-->" is kept as the monitor name.
                                monitorName = monitorName.indexOf("-->") != -1 ? monitorName.substring(0,monitorName.indexOf("-->")) : monitorName;
                                resultGlobalHash.put("MONITORNAME", monitorName);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }finally{
                        AMConnectionPool.closeStatement(resultGlobal);
                    }
                    if (Constants.getGlobalV1Trap().equals("enable")) {
                        sendV1Trap(-1, resultGlobalHash);
                    }else if(Constants.getGlobalV2Trap().equals("enable")){
                        sendV2Trap(-1, resultGlobalHash);
                    }
                }
                boolean issnapshot=false;
                String monitorName = "";
                ArrayList tempList = new ArrayList();
                tempList.add(resID+"");
                AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
                // FaultUtil.ACTIONS_ENABLED switches all actions off at once; the global trap
                // above is sent either way.
                if (FaultUtil.ACTIONS_ENABLED) {
                    final String NOT_AVAILABLE="Resource not available.";
                    String alarmMessage=null;
                    // When the not-available phrase appears, alarmMessage drops as many leading
                    // characters as the phrase has; it always ends with <br>.
                    if( message.indexOf(NOT_AVAILABLE) != -1)
                        alarmMessage=message.substring(NOT_AVAILABLE.length() )+"<br>";
                    else
                        alarmMessage=message+"<br>";

                    // One dollar-value map serves every action in the loop: keys set for one
                    // action remain for the next, and every table holds the same map.
                    final HashMap dollarValues = new HashMap(11);
                    HashMap resultActionHash = new HashMap();

                    String query = "select AM_ManagedObject.RESOURCENAME RESNAME, AM_ManagedObject.DISPLAYNAME RESDISPNAME,AM_ManagedObject.TYPE as TYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ATTRIBUTEACTIONMAPPER.ACTIONID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE from AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES, AM_ManagedObject,AM_ACTIONPROFILE  where AM_ATTRIBUTEACTIONMAPPER. ID="+resID+"  and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE = "+attributeID+" and AM_ATTRIBUTEACTIONMAPPER.SEVERITY ="+severity+" and AM_ATTRIBUTEACTIONMAPPER. ID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID";
                    if(selectedActions != null){
                        // With selected actions the attribute mapping is bypassed. List.toString
                        // without its brackets gives the IN list: [3, 7] becomes "3, 7".
                        query = "select AM_ManagedObject.RESOURCENAME RESNAME, AM_ManagedObject.DISPLAYNAME RESDISPNAME,AM_ManagedObject.TYPE as TYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ACTIONPROFILE.ID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE  from AM_ManagedObject " +
                                " join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE " +
                                "cross join AM_ACTIONPROFILE where AM_ManagedObject.RESOURCEID="+resID+" "
                                    + "and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" "
                                    + "and AM_ACTIONPROFILE.ID in ("+selectedActions.toString().substring(1, selectedActions.toString().length()-1)+")";
                    }

                    // When ticketing is on, stale ticket mappings for this entity and severity are
                    // removed before the duplicate check below.
                    if(APMHelpDeskUtil.isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()){
                    	APMHelpDeskUtil.deleteTicketMappingForInvalidTickets(resID, attributeID, severity);
                    }
                    // The rows are collected into a map using the ACTIONID column named here, and
                    // the loop walks its values, one per action ID.
                    resultActionHash = DBUtil.getResultInHashMap(query,"ACTIONID",null,false);
                    Hashtable constable = new Hashtable();
                    StringBuffer consactionids=new StringBuffer();
                    boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
                    for (Iterator it = resultActionHash.values().iterator(); it.hasNext();) {
                        HashMap resultHash = (HashMap) it.next();
                        int actionTypeInt = Integer.parseInt((String)resultHash.get("ACTIONTYPE"));
                        // Ticket actions for an entity that already has a ticket are skipped
                        // unless the cached previous severity differs from this one; a ticket
                        // raised at warning followed by a critical alert goes ahead.
                        if((actionTypeInt == RESTAPI_TICKET_ACTION || actionTypeInt == SERVICENOW_INCIDENT_ACTION) && ExecuteSDPTicketAction.isDuplicateTicket(resID, attributeID, severity)){
                        	//Specific check to see if previous severity and current severity of alert are same
                        	Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resID + "_" + attributeID);
                        	if(alertInfo == null  || alertInfo.get("PREVIOUSSEVERITY") == severity){
                        		AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
                    			continue;
                        	}else{
                        		AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity "+alertInfo.get("PREVIOUSSEVERITY") +" and Current Severity "+alertInfo.get("SEVERITY")+" are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
                        	}
                        }
                        // On the admin server, email actions for managed-server resources run only
                        // for servers listed in am.mailFromAdmin.forSelectedMAS or when
                        // actionsOnFly is set; resID / RANGE gives the server number.
                        if (Integer.parseInt((String) resultHash.get("ACTIONTYPE")) == 1 && EnterpriseUtil.isAdminServer() && resID >= EnterpriseUtil.RANGE) {
                    String masIDsforEmailFromAdmin = DBUtil.getGlobalConfigValue("am.mailFromAdmin.forSelectedMAS");
                    List<String> masList = Arrays.asList(masIDsforEmailFromAdmin.split(","));
                    int serverId = resID / EnterpriseUtil.RANGE;
                    if (masList.contains(String.valueOf(serverId)) || actionsOnFly) {
                    AMLog.logActionInfo("EMAIL WILL ALSO BE SENT FROM ADMIN FOR RESOURCEID:" +resID );
                     }
                    else{
                    AMLog.logActionInfo("EMAIL NOT TRIGGERED FOR RESID:" + resID );
                    continue;
                }
                }
                        monitorName = String.valueOf(resultHash.get("RESDISPNAME"));
                        dollarValues.put("ATTRIBUTE", FaultUtil.getString(String.valueOf(resultHash.get("ATTRDISPNAME"))));
                        dollarValues.put("SEVERITYASNUMBER", "" + severity);
                        // For attribute 721 the whole message, stripped of HTML, becomes
                        // RCAMESSAGE instead of its RCA part.
                        if (attributeID == 721) {
                            dollarValues.put("RCAMESSAGE", FormatUtil.findAndReplaceHTMLTags(message));
                        }
                        else{
                            dollarValues.put("RCAMESSAGE", getRCAMessage(message));
                        }
                        dollarValues.put("RCAMSG_PLAINTEXT", getRCAMessagePlainText(message));
                        dollarValues.put("attributeID", "" + attributeID);
                        dollarValues.put("ALERTID", "" + alertID);
                        dollarValues.put("ENTITY", resID + "_" + attributeID);
                        String sevAsString = "";
                        // Same severity words as the global trap, except that other severities
                        // give an empty string.
                        if (severity == 1) {
                            if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
                                sevAsString = "Down";
                            }
                            else{
                                sevAsString = "Critical";
                            }
                        }
                        else if (severity == 4) {
                            sevAsString = "Warning";
                        }
                        else if (severity == 5) {
                            if (Integer.parseInt((String) resultHash.get("ATTRTYPE")) == 1) {
                                sevAsString = "Up";
                            }
                            else{
                                sevAsString = "Clear";
                            }
                        }
                        dollarValues.put("SEVERITY", sevAsString);
                        String resourceType = String.valueOf(resultHash.get("RESTYPE"));
                        String hostName = null;
                        // URL monitors, elements and sequences use their URL as URL and HOSTNAME;
                        // monitors and sequences then take the parent host's name and address when
                        // found.
                        if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")) {
                            dollarValues.put("URL", String.valueOf(resultHash.get("RESNAME")));
                            dollarValues.put("HOSTNAME", String.valueOf(resultHash.get("RESNAME")));
                            String tempQuery = null;
                            ResultSet tempResult = null;
                            if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")) {
                                tempQuery = "select AM_ManagedObject.RESOURCENAME as NAME,TARGETADDRESS IPADD from AM_PARENTCHILDMAPPER,AM_ManagedObject,CollectData where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=" + resID + " and TYPE !='HAI' and CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME";
                            }
                            if (tempQuery != null) {
                                try {
                                    tempResult = AMConnectionPool.executeQueryStmt(tempQuery);
                                    if (tempResult.next()) {
                                        dollarValues.put("HOSTNAME", tempResult.getString("NAME"));
                                        dollarValues.put("HOSTIP", tempResult.getString("IPADD"));
                                    }
                                }
                                catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }finally{
                                    if( tempResult != null ){
                                        AMConnectionPool.closeStatement(tempResult);
                                    }
                                }
                            }
                        }
                        String monitorType = resourceType;
                        try{
                        boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
                        if(isParentResource == false)
                        {
                            String arr[] = WinServiceActionUtil.getParentResourceDetails(String.valueOf(resID),resourceType);
                            if(arr != null && arr.length >= 2)
                            {
                                monitorType = arr[1]+" --> "+resourceType;
                            }
                        }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        dollarValues.put("MONITORTYPE",monitorType);
                        // Server-type resources get host and port from InetService; JBOSS-server
                        // takes PORT from its configuration arguments instead.
                        if (resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET") || resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("JDK1.5")) {
                            String q = "select InetService.TARGETNAME HOST, InetService.TARGETADDRESS HOSTIP, portno PORT from AM_ManagedObject,InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID=" + resID;
                            ResultSet r = null;
                            try {
                                r = AMConnectionPool.executeQueryStmt(q);
                                if (r.next()) {
                                    hostName = r.getString("HOST");
                                    dollarValues.put("PORT", "" + r.getInt("PORT"));
                                }
                                if (resourceType.equals("JBOSS-server")) {
                                    ArrayList argsList = null;
                                    HashMap host_port = new HashMap();
                                    host_port.put("host", "HOST");
                                    host_port.put("port", "PORT");
                                    argsList = new ArrayList(host_port.keySet());
                                    Properties argsValues = null;
                                    argsValues = DBUtil.getConfArgumentsValuesForID(resourceType, "" + resID, argsList);
                                    dollarValues.put("PORT", "" + argsValues.getProperty("port"));
                                }
                                // For health attributes at Critical or Warning the server snapshot
                                // is prepared: CPU, memory and disk gauges are drawn as JPEG
                                // images for the host, and a disk value of -1 is skipped.
                                if (Integer.parseInt((String) resultHash.get("ATTRTYPE"))==2 && sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))) {
                                issnapshot=true;
                                if(hostName!=null)
                                try{
                                   DialChartSupport cm = new DialChartSupport();
                                   ChartInfo cinfo = new ChartInfo();
                                   RepairTables api=new RepairTables();
                                   Properties server = api.getValuesForHost(hostName);
                                   String cpuvalue = server.getProperty("cpuvalue");
                                   String memvalue = server.getProperty("memvalue");
                                   String diskvalue = server.getProperty("diskvalue");
                                   if(cpuvalue!=null)
                                   {
                                   cm.setValue(Long.parseLong(cpuvalue));
                                   cinfo.setDataSet(cm);
                                   cinfo.setHeight("90");
                                   cinfo.setWidth("109");
                                   String cpuimage = cinfo.getCustomMeterChartAsJPG();
                                   dollarValues.put("cpuimage", cpuimage);
                                 }
                                 if(memvalue!=null)
                                 {
                                   cm.setValue(Long.parseLong(memvalue));
                                   cinfo.setDataSet(cm);
                                   cinfo.setHeight("90");
                                   cinfo.setWidth("109");
                                   String memimage = cinfo.getCustomMeterChartAsJPG();
                                   dollarValues.put("memimage", memimage);
                                 }
                                 if(diskvalue!=null && Integer.parseInt(diskvalue)!=-1)
                                 {
                                   cm.setValue(Long.parseLong(diskvalue));
                                   cinfo.setDataSet(cm);
                                   cinfo.setHeight("90");
                                   cinfo.setWidth("109");
                                   String diskimage = cinfo.getCustomMeterChartAsJPG();
                                   dollarValues.put("diskimage", diskimage);
                                 }
                                 dollarValues.put("cpuvalue", cpuvalue);
                                 dollarValues.put("memvalue", memvalue);
                                 dollarValues.put("diskvalue", diskvalue);
                                }catch(Exception ed)
                                     {ed.printStackTrace();
                                     }
                                   }
                            }
                            catch (Exception ex2) {
                                ex2.printStackTrace();
                            }finally{
                                if( r != null ){
                                    AMConnectionPool.closeStatement(r);
                                }
                            }
                        }
                        else if (!resourceType.equals("Custom-Application") && !resourceType.equals("UrlMonitor") && !resourceType.equals("UrlSeq") && resourceType.equals("Service")) {
                            dollarValues.put("servicename", String.valueOf(resultHash.get("RESNAME")));
                            dollarValues.put("resourceid", String.valueOf(resID));
                        }

                        // For JMX and SNMP style resources the group name and attribute name
                        // become OBJECTNAME and OID.
                        if (resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("SAP-CCMS")) {
                            String tq = "select AM_CAM_DC_GROUPS.GROUPNAME OBJNAME,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME OID from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID and RESOURCEID=" + resID + " and ATTRIBUTEID=" + attributeID;
                            ResultSet t = null;
                            try {
                                t = AMConnectionPool.executeQueryStmt(tq);
                                if (t.next()) {
                                    dollarValues.put("OBJECTNAME", t.getString("OBJNAME"));
                                    dollarValues.put("OID", t.getString("OID"));
                                }
                            }
                            catch (Exception ex3) {
                                ex3.printStackTrace();
                            }finally{
                                if( t != null ){
                                    AMConnectionPool.closeStatement(t);
                                }
                            }
                        }
                        // Monitor names and host data are fetched at most once per alert and
                        // reused for each action.
                        if(tempProp == null){
                            tempProp = FaultUtil.getMonitorName(tempList, true);
                        }
                        Map hostNameIpProp = new HashMap();
                        try{
                            // actionstatus 0 disables actions for the resource; the method returns
                            // at once, so this and any later actions are not run.
                            if(tempProp.get((String) tempList.get(0)+"_"+"actionstatus") != null){
                                String actionstatus = (String)tempProp.get((String) tempList.get(0)+"_"+"actionstatus");
                                if( actionstatus != null && actionstatus.equals("0")){
                                    AMLog.logActionInfo("AMActionExecuter : The Actions are disabled for resourceid_attribute :"+resID+"_"+attributeID);
                                    return actionResponse;
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        // HOSTNAME and HOSTIP from the monitor-name lookup override the values set
                        // above.
                        if (tempProp.get((String) tempList.get(0)) != null) {
                            try {
                                if ( tempProp.get((String) tempList.get(0)) instanceof Map ) {
                                    hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
                                    monitorName = (String) hostNameIpProp.get((String) tempList.get(0));
                                    String dollarHostName =(String) hostNameIpProp.get("HOSTNAME");
                                    String dollarHostIp = (String)hostNameIpProp.get("HOSTIP");
                                    if( dollarHostName != null ){
                                        dollarValues.put("HOSTNAME", dollarHostName);
                                    }
                                    if( dollarHostIp != null ){
                                        dollarValues.put("HOSTIP",dollarHostIp );
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        int actionID = Integer.parseInt((String) resultHash.get("ACTIONID"));
                        int actionType = Integer.parseInt((String) resultHash.get("ACTIONTYPE"));
                        Hashtable table = new Hashtable();
                        // Types outside this list get texts built per type below; the listed types
                        // (email, dumps, VM, service and SQL job actions) share the branch further
                        // down, which can add the snapshot table.
                        if (actionType != 1 && actionType != 7 && actionType != 8 && actionType != 9 && actionType != 101 && actionType != 102 && actionType != 103 && actionType != 201 && actionType != 202 && actionType != 203 && actionType != 801 && actionType != 802 && actionType != 803 && actionType !=301 && actionType !=302 && actionType != 303 && actionType !=401 && actionType != 402 && actionType != 403 ) {
                            // Ticket actions get both the HTML and plain mail texts, the short
                            // message and resId.
                            if (actionType == 6 || actionType == 17  || actionType == 18 || actionType == 19) {
                                String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                                table.put("htmlmessage", htmlmessage);
                                // Index 1 marks plain-text content, so getMessage looks for a
                                // newline rather than <br> when skipping to the root cause.
                                String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                                table.put("message", message1);
                                String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                table.put("shortmessage", shortmessage);
                                table.put("resId",resID);
                            }
                            else if (actionType == 10) {
                                String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                                table.put("htmlmessage", htmlmessage);
                                String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                                table.put("message", message1);
                                String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                table.put("shortmessage", shortmessage);
                                table.put("resId",resID);
                                // Query and MBean actions also need the alert time under TTIME.
                                table.put("TTIME",alertModTime);
                            } else if (actionType == 4){
                                String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                                table.put("htmlmessage", htmlmessage);
                                String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1);
                                table.put("message", message1);
                                String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                table.put("shortmessage", shortmessage);
                                table.put("resId",resID);
                                table.put("TTIME",alertModTime);
                            }else if (actionType == 14 || actionType == 15 || actionType == 16) {
                                String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),resID);
                                table.put("htmlmessage", htmlmessage);
                                String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")),resID);
                                table.put("message", message1);
                                String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                table.put("shortmessage", shortmessage);
                                table.put("resId",resID);
                                table.put("TTIME",alertModTime);
                                AMLog.logActionInfo("message for amazon : "+htmlmessage);
                                AMLog.logActionInfo("AMActionExecuter : message for amazon :" + htmlmessage);
                            }else if (actionType == 2 || actionType == 5 || actionType == 20) {
                                // SMS types get only the short message, or the full default
                                // template when APPEND_FULL_INFO_TO_SMS is set.
                                String message2 = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                if (FaultUtil.APPEND_FULL_INFO_TO_SMS) {
                                    message2 = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")),resID,5);
                                }
                                table.put("message", message2);
                            }
                        }
                        else {
                            String htmlmessage = null;
                            // The last getMessage argument tells it which result placeholder to
                            // keep for the action to fill: 7 for dumps, 101 for VM, 301 for
                            // services, 401 for SQL jobs.
                            if (actionType == 7 || actionType == 8 || actionType == 9) {
                                htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")), resID, 7);
                            }
                            else if( actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202 || actionType == 203|| actionType == 801 || actionType == 802 || actionType == 803 ){
                                htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")), resID, 101);
                            }else if( actionType == 301 || actionType == 302 || actionType == 303){
                                htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")), resID, 301);
                            }else if( actionType == 401 || actionType == 402 || actionType == 403){
                                htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")), resID, 401);
                            }else {
                                htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0,String.valueOf(resultHash.get("TYPE")), resID);
                            }

                           // The ServerSnapshot setting defaults to true when missing; any value
                           // other than true turns inline charts off.
                           boolean isInline = true;
                              try{
                                 String inlinequery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='ServerSnapshot'";
                                 String val = "true";
                                 ResultSet set = null;
                                  try{
                                     set = AMConnectionPool.executeQueryStmt(inlinequery);
                                     if(set.next()){
                                             val = set.getString("VALUE");
                                     }
                                     if( val != null && val.equalsIgnoreCase("true") ){
                                         isInline = true;
                                     }else{
                                         isInline = false;
                                     }
                                  }catch(Exception ex3){
                                      ex3.printStackTrace();
                                  }finally{
                                      if( set != null ){
                                          AMConnectionPool.closeStatement(set);
                                      }
                                  }
                                   }catch(Exception ex){
                                       ex.printStackTrace();
                                   }
                              // The snapshot table shows CPU, memory and disk values and their
                              // images through cid: links; the image data go into the table under
                              // the same keys so the mail can attach them.
                              if(issnapshot && isInline)
                              {
                                  String htmltable = "<table border='0' cellpadding='5' cellspacing='0' width='100%'> <tr> <td  bgcolor='#AAAAAA' colspan='4'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>"+FormatUtil.getString("am.webclient.serversnapshot.heading") +"-"+(String)dollarValues.get("HOSTNAME")+"<b></font></td></tr>";
                                  if((String)dollarValues.get("cpuvalue")!=null)
                                  htmltable=htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization") +"-"+(String)dollarValues.get("cpuvalue")+"%<b></font></td>";//NO I18N
                                else
                                  htmltable=htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("webclient.performance.reports.index.cpuutilization") +"</b></font></td>";//NO I18N

                                   if((String)dollarValues.get("memvalue")!=null)
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading") +"-"+(String)dollarValues.get("memvalue")+"%</b></font></td>"; //No I18N
                                 else
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("am.webclient.memoryutilization.heading") +"</font></b></td>";//No I18N

                                   if((String)dollarValues.get("diskvalue")!=null && !((String)dollarValues.get("diskvalue")).equals("-1"))
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization") +"-"+(String)dollarValues.get("diskvalue")+"%</b></font></td></tr>";
                                   else
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'><b>"+FormatUtil.getString("Disk Utilization") +"</b></font></td></tr>";//NO I18N

                                   String cpugraph=(String)dollarValues.get("cpuimage");
                                   String memgraph=(String)dollarValues.get("memimage");
                                   String diskgraph=(String)dollarValues.get("diskimage");
                                   if(cpugraph!=null)
                                   htmltable=htmltable + "<tr><td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.part.cpu.logo@adventnet.com\"/></td>";
                                   else
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";//NO I18N
                                   if(memgraph!=null)
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.mem.logo@adventnet.com\"/></td>";
                                   else
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td>";//NO I18N
                                   if(diskgraph!=null)
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><img src=\"cid:image.disk.logo@adventnet.com\"/></td></tr></table>";
                                   else
                                   htmltable=htmltable + "<td bgcolor='#F9F9F5' align='center'><font face='verdana, helvetica, arial' size='2'>"+FormatUtil.getString("am.webclient.manager.slatab.nodatamessage.text")+"</font></td></tr></table>";
                                   htmlmessage=FormatUtil.findReplace(htmlmessage,"~mytable~",htmltable);
                                  if(cpugraph!= null){
                                    table.put("image.part.cpu.logo@adventnet.com", cpugraph);
                                  }
                                  if(memgraph!= null){
                                    table.put("image.mem.logo@adventnet.com", memgraph);
                                  }
                                  if(diskgraph!= null){
                                    table.put("image.disk.logo@adventnet.com", diskgraph);
                                  }
                                }else
                                {
                                 // Without a snapshot the ~mytable~ placeholder is blanked.
                                 htmlmessage=FormatUtil.findReplace(htmlmessage,"~mytable~"," ");}
                            table.put("htmlmessage", htmlmessage);
                            String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")));
                            table.put("message", message1);
                            String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                            // For attribute 721 the stripped message is also appended to the short
                            // message.
                            if (attributeID == 721 ) {
                                shortmessage = shortmessage + " " + FormatUtil.findAndReplaceHTMLTags(message);
                            }
                            table.put("shortmessage", shortmessage);
                        }
                        dollarValues.put("MONITORNAME", monitorName);
                        Date d = new Date(System.currentTimeMillis());
                        // DateFormat custom gives MM/dd/yyyy HH:mm:ss; otherwise Date.toString is
                        // used.
                        String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
                        if (dateformat != null && dateformat.equals("custom")) {
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                            dollarValues.put("DATE", simpledateformat.format(d));
                        }
                        else {
                            dollarValues.put("DATE", d.toString());
                        }
                        String entityId = resID + "_" + attributeID + "";
                        String pickedBy = "";
                        String annotateMessage = "";
                        // Annotations are read oldest first; only notes containing "Annotation :"
                        // are kept, each as owner -----> note on its own line.
                        String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where ENTITY='" + entityId + "' order by MODTIME";
                        ResultSet set1 = null;
                        try {
                            set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
                            while (set1.next()) {
                                String annotatedBy = set1.getString("OWNER");
                                String annotation = set1.getString("ANNOTATION").trim();
                                if (annotation.indexOf("Annotation :") != -1) {
                                    // 12 is the length of "Annotation :", so the prefix is
                                    // dropped.
                                    annotation = annotation.substring(12, annotation.length());
                                    String tempNotes = "";
                                    tempNotes = annotatedBy + " -----> " + annotation;
                                    annotateMessage = annotateMessage + "<br>" + tempNotes;
                                }
                            }
                        }
                        catch (Exception ex4) {
                            ex4.printStackTrace();
                        }finally{
                            if( set1 != null ){
                                AMConnectionPool.closeStatement(set1);
                            }
                        }
                        dollarValues.put("ANNOTATION", annotateMessage);
                        long tempAlertModTime = alertModTime;
                        String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='" + entityId+"'";
                        ResultSet set2 = null;
                        try {
                            set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
                            if (set2.next()) {
                                    // An alert time of -1 is replaced by the Alert row's MODTIME,
                                    // and the row's owner becomes TECHNICIAN.
                                    if( tempAlertModTime == -1 ){
                                        tempAlertModTime = set2.getLong("MODTIME");
                                    }
                                    if( set2.getString("OWNER") != null){
                                            pickedBy = set2.getString("OWNER");
                                    }
                            }
                        }
                        catch (Exception ex5) {
                            ex5.printStackTrace();
                        }finally{
                            if( set2 != null ){
                                AMConnectionPool.closeStatement(set2);
                            }
                        }
                         // Actions that mail as a side effect (dumps, instance, container, VM,
                         // service and SQL job actions) get the linked AM_JREACTIONS mail settings
                         // put into the table, which reaches their handler as additionalInfo.
                         if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 14 || actionType == 15 || actionType == 16 || actionType == 850 || actionType == 851 || actionType == 852 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402 || actionType == 403) {
                            String htmlmessage = (String) table.get("htmlmessage");
                            String message2 = (String) table.get("message");
                            String shortMsg = (String) table.get("shortmessage");
                            ResultSet res1 = null;
                            try {
                                query = "select EA.FROMADDRESS frmaddr, EA.TOADDRESS toaddr, " + "EA.SUBJECT subj, EA.MESSAGE mess, EA.MAILFORMAT mailfmt, EA.APPENDMESSAGE appendmsg " + "from AM_EMAILACTION EA,AM_JREACTIONS TA " + "where TA.EMAIL_ACTION_ID=EA.ID " + "and TA.ID=" + actionID;
                                res1 = AMConnectionPool.executeQueryStmt(query);
                                if (res1.next()){
                                    String fromAddress = res1.getString("frmaddr");
                                    String toAddress = res1.getString("toaddr");
                                    String subject = res1.getString("subj");
                                    int mailformat = res1.getInt("mailfmt");
                                    boolean appendmessage = res1.getBoolean("appendmsg");
                                    if (shortMsg != null && appendmessage) {
                                        subject = subject + " - " + shortMsg;
                                    }
                                    String mess = res1.getString("mess");
                                    String ccAddress = "";
                                    AMLog.logActionInfo("AMActionExecuter : FAULT -->Sending Java Actions");
                                    String htmlMess = res1.getString("mess");
                                    if (appendmessage) {
                                        if (message2 != null) {
                                            mess = FormatUtil.findReplace(message2, "~userinfo~", mess);
                                        }
                                        if (htmlmessage != null) {
                                            htmlMess = FormatUtil.findReplace(htmlmessage, "~userinfo~", res1.getString("mess"));
                                            htmlMess = FormatUtil.findReplace(htmlMess, "~userinfo~", " - Not Provided - ");
                                        }
                                    }
                                    if (table.get("replacevalues") != null) {
                                        mess = FaultUtil.replaceAllDollarTags(mess, (HashMap) table.get("replacevalues"));
                                        htmlMess = FaultUtil.replaceAllDollarTags(htmlMess, (HashMap) table.get("replacevalues"));
                                        subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) table.get("replacevalues"));
                                    }
                                    table.put("fromAddress", fromAddress);
                                    table.put("toAddress", toAddress);
                                    table.put("ccAddress", ccAddress);
                                    table.put("subject", subject);
                                    table.put("mess", mess);
                                    table.put("htmlMess", htmlMess);
                                    table.put("mailformat", mailformat);
                                }
                                    // entityId, actionID and TTIME are added to the shared dollar
                                    // values for these handlers.
                                    dollarValues.put("entityId",String.valueOf(resID));
                                    dollarValues.put("actionID",actionID);
                                    dollarValues.put("TTIME",alertModTime);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }finally{
                                if( res1 != null ){
                                    AMConnectionPool.closeStatement(res1);
                                }
                            }
                      }
                      dollarValues.put("TECHNICIAN", pickedBy);
                      Date d1 = new Date(tempAlertModTime);
                      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                      dollarValues.put("STATUSFROM", sdf.format(d1));
                      dollarValues.put("resId", String.valueOf(resID));
                      table.put("replacevalues", dollarValues);
                      // Custom fields that are empty on the resource are filled from its parent.
                      MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues, String.valueOf(resID));
                        // E-mail actions are collected and sent once as a consolidated mail
                        if(actionType == 1 && isConsolidatedMailChecked){
                           // The first email ID is written as is and later ones with a leading
                           // comma; constable keeps the table of the last email action, whose
                           // texts are used for the whole consolidated mail.
                           if(constable!=null && constable.isEmpty() )
                           consactionids.append(actionID);
                           else
                           consactionids.append(",").append(actionID);
                           constable=table;
                           continue;
                        }
                        actionResponse = executeAction(actionID, table);
                    }
                    // Two or more email IDs go through executeConsolidatedAction and a single one
                    // through the normal dispatcher. Example: IDs 3 and 7 give "3,7" and one
                    // consolidated mail.
                    if(consactionids!=null && consactionids.toString().contains(","))
                    actionResponse=executeConsolidatedAction(consactionids.toString(),constable);
                    else if(consactionids!=null && !"".equals(consactionids.toString()))
                    actionResponse=executeAction(Integer.parseInt(consactionids.toString()),constable);
                }

                else {
                    AMLog.logActionInfo("AMActionExecuter : Actions are disabled");
                }
                return actionResponse;
}    

    /**
     * Runs with actionsOnFly false, so admin-server email filtering applies.
     */
    public static void executeAction(final int resID, final int attributeID, final int severity, final String message, final long alertModTime, final List<Integer> selectedActions, final int alertID) throws Exception {
        executeAction(resID, attributeID, severity, message, alertModTime, selectedActions, alertID, false);
    }

    /**
     * These overloads default type to empty text, resID to -1 and aType to -1.
     */
    public static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, "");
    }

    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, -1);
    }

    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type, final int resID) throws Exception {
        return getMessage(template, resName, dispName, attribute, message, indexForMessageTruncationFix, type, resID, -1);
    }

    /**
     * Fills a mail or message template: source with the display name, resource name and parent,
     * localised labels, host, port, product name and server link, the first part of the alert as
     * ~message~ and the rest as ~rootcause~. Result placeholders that aType does not use are
     * blanked.
     */
    private static String getMessage(final String template, final String resName, String dispName, final String attribute, final String message, final int indexForMessageTruncationFix, final String type, final int resID, final int aType) throws Exception {
        final String host = Constants.getAppHostName();
        final String port = System.getProperty("webserver.port");
        final String sslPort = System.getProperty("ssl.port");
        String resourceDetails = dispName;
        String displayName = "";
        String resType = "";
        // The resource name is added in brackets only when it differs from the display name and is
        // not blank.
        if (!resName.equals(dispName)) {
            AMLog.logActionInfo("the type:" + type);
            if (!resName.trim().equals("")) {
                resourceDetails = resourceDetails + " [" + resName + "]";
            }
        }
        ResultSet rs = null;
        try {
            String dispQuery = "select DISPLAYNAME,TYPE from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=PARENTID and CHILDID=" + resID;
            // In the SQL manager build, host child types show both the host and its SQL monitor.
            if (Constants.sqlManager && (type.equals("Disk") || type.equals("Services") || type.equals("Process") || type.toLowerCase().startsWith("netinterface") || type.toLowerCase().startsWith("windows")) ) {
                dispQuery = "select AM_ManagedObject.DISPLAYNAME as DISPLAYNAME, AM_ManagedObject.TYPE,AM2.DISPLAYNAME as SQLDISPLAYNAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID join SQLDBM_SQL_HOST_MAPPING on  SQLDBM_SQL_HOST_MAPPING.HOSTID=AM_PARENTCHILDMAPPER.PARENTID join AM_ManagedObject AM2 on AM2.RESOURCEID=SQLDBM_SQL_HOST_MAPPING.SQLID where CHILDID=" + resID;
                final AMConnectionPool pool = AMActionExecuter.pool;
                rs = AMConnectionPool.executeQueryStmt(dispQuery);
                if (rs.next()) {
                    displayName = "Host : " + rs.getString("DISPLAYNAME") + " , SQL Monitor : " + rs.getString("SQLDISPLAYNAME");
                    resType = rs.getString("TYPE");
                }
            } else {
                final AMConnectionPool pool = AMActionExecuter.pool;
                rs = AMConnectionPool.executeQueryStmt(dispQuery);
                if (rs.next()) {
                    displayName = rs.getString("DISPLAYNAME");
                    resType = rs.getString("TYPE");
                }
            }
            AMConnectionPool.closeStatement(rs);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        // The parent's name is appended unless the parent is a group (HAI).
        if (!resType.equals("HAI") && !displayName.trim().equals("")) {
            dispName += " [" + displayName + "]";
        }
        final String sourceFilled = FormatUtil.findReplace(template, "~source~", dispName);
        final String fline = FormatUtil.findReplace(sourceFilled, "~topheading~", FormatUtil.getString("am.webclient.managermail.heading.text"));
        final String moni = FormatUtil.findReplace(fline, "~monitor~", FormatUtil.getString("jmxnotification.monitor"));
        final String atti = FormatUtil.findReplace(moni, "~attri~", FormatUtil.getString("am.webclient.rca.attribute"));
        final String attrFilled = FormatUtil.findReplace(atti, "~attribute~", FormatUtil.getString(attribute));
        final String addinfo = FormatUtil.findReplace(attrFilled, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
        final String rc = FormatUtil.findReplace(addinfo, "~rc~", FormatUtil.getString("am.webclient.managermail.rootcause.text"));
        final String repby = FormatUtil.findReplace(rc, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
        final String reas = FormatUtil.findReplace(repby, "~reason~", FormatUtil.getString("webclient.fault.customview.reason"));
        final String hostFilled = FormatUtil.findReplace(reas, "~host~", host);
        String threadinfo = hostFilled;
        // Placeholders for action results are cleared unless the action type fills them
        if (aType != 7) {
            threadinfo = FormatUtil.findReplace(hostFilled, "~threaddumpinfo~", "");
        }
        if (aType != 101) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~VM_ACTION_RESULTS~", "");
        }
        if (aType != 850 && aType != 852 && aType != 851) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~CONTAINER_ACTION_RESULTS~", "");
        }
        if (aType != 301) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~WINSERVICE_ACTION_RESULTS~", "");
        }
        if (aType != 401) {
            threadinfo = FormatUtil.findReplace(threadinfo, "~SQLJOB_ACTION_RESULTS~", "");
        }
        String nameFilled = null;
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
            nameFilled = FormatUtil.findReplace(threadinfo, "~product name~", OEMUtil.getOEMString("rebrand.product.name"));
        } else {
            nameFilled = FormatUtil.findReplace(threadinfo, "~product name~", OEMUtil.getOEMString("product.name"));
        }
        final String portFilled = FormatUtil.findReplace(nameFilled, "~port~", port);
        String halfmessage = null;
        // ~message~ gets the text up to the first ". ", the whole message for types matched by the
        // startsWith test, or an 80-character cut.
        if (message.indexOf(". ") != -1) {
            halfmessage = FormatUtil.getTruncatedAlertMessage(message, message.indexOf(". "));
        } else if (type.startsWith("OpManager")) {
            halfmessage = message;
        } else {
            halfmessage = FormatUtil.getTruncatedAlertMessage(message, 80);
        }
        final String messageFilled = FormatUtil.findReplace(portFilled, "~message~", halfmessage);
        String linkFilled = "";
        // The link points to the plug-in host when running as a plug-in, otherwise https with the
        // SSL port or http with the web port.
        if (PluginUtil.isPlugin()) {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", RequestUtil.getURL("/", PluginUtil.getPluginHost()));
        } else if (EnterpriseUtil.isSslEnabled) {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "https://" + host + ":" + sslPort);
        } else {
            linkFilled = FormatUtil.findReplace(messageFilled, "~serverlink~", "http://" + host + ":" + port);
        }
        // The root cause starts one character after the message part, then skips past the next
        // <br> (index 0) or newline (index 1). Example: a 20-character message part in an HTML
        // alert starts the search at 21 and begins after the following <br>.
        final int startAfterDot = halfmessage.length() + 1;
        int startIndex = startAfterDot;
        if (indexForMessageTruncationFix == 0) {
            if (message.indexOf("<br>", startIndex) != -1) {
                startIndex = message.indexOf("<br>", startIndex) + 4;
            }
        } else if (indexForMessageTruncationFix == 1 && message.indexOf("\n", startIndex) != -1) {
            startIndex = message.indexOf("\n", startIndex) + 1;
        }
        String rcaFilled = null;
        // parseRootCauseMsg replaces the first link by its text and URL before the text is cut.
        final String message2 = parseRootCauseMsg(message);
        String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
        if (setAsClearMsg.indexOf("{") != -1) {
            setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        // A cleared alert keeps the whole parsed message as root cause.
        if (message2.contains(setAsClearMsg)) {
            rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", message2);
        } else {
            String remMessage = "";
            if (type != null && type.startsWith("OpManager")) {
                remMessage = message2;
            } else if (Constants.sqlManager) {
                remMessage = message2;
            } else {
                try {
                    // A blank text, a startIndex beyond the text or an Error attribute keeps the
                    // full text.
                    remMessage = ((message2 != null) && (message2.trim().length()>0) && (startIndex <= message2.length())) ? message2.substring(startIndex, message2.length()) : message2;                                        
                    if("Error".equalsIgnoreCase(attribute)){
                        remMessage = message2;
                    }
                } catch (Exception e) {
                    AMLog.logActionInfo("Exception occured in AMActionExecuter.getMessage : startIndex : " + startIndex + " message.length " + message2.length());
                    remMessage = message2;
                }
            }
            // For aType 5 a clear message uses the first part as root cause.
            if (aType == 5 && halfmessage.indexOf(" is clear") != -1) {
                AMLog.logActionInfo("halfmessage : " + halfmessage);
                rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", halfmessage);  //NO I18N
            } else {
                AMLog.logActionInfo("Remmessage : " + remMessage);
                rcaFilled = FormatUtil.findReplace(linkFilled, "~rootcause~", remMessage);
            }
        }
        return rcaFilled;
    }

    /**
     * Replaces the first link by its text followed by " at " and its URL. Example: Down <a
     * class="resourcename" href='/p'target=_blank>view</a> gives "Down view at /p". Text without
     * both "<a" and "</a>" is returned as is.
     */
    public static String parseRootCauseMsg(final String msg) {
        String msg2="";
        if (msg.indexOf("<a") != -1 && msg.indexOf("</a>") != -1) {
            String url = msg.substring(msg.indexOf("<a"), msg.indexOf("</a>") + 4);
            final String searchstr = "target=_blank>";
            final int searchstrindex = url.indexOf(searchstr) + searchstr.length();
            final int endindex = url.indexOf("</a>");
            String viewmsg = url.substring(searchstrindex, endindex);
            String hreftag = url.substring(url.indexOf("<a"), searchstrindex);
            hreftag = FormatUtil.findAndReplaceAll(hreftag, "<a class=\"resourcename\" href='", "");
            hreftag = FormatUtil.findAndReplaceAll(hreftag, "'target=_blank>", "");
            viewmsg = msg.substring(0, msg.indexOf("<a")) + viewmsg;
            msg2 = viewmsg + " at " + hreftag;
        }
        else{
            msg2 = msg;
        }
        return msg2;
    }
    /**
     * Picks a localised one-line summary by attribute type and severity: type 1 down or up, type 2
     * health critical, warning or clear, other types name the attribute. Example: type 2, severity
     * 4 and resource Web1 give the health-warning text for Web1. Combinations without a text, such
     * as type 1 with severity 4, give an empty string.
     */
    public static String getShortMessage(final String resourceName, String attributeName, final int attributeType, final int severity) {
        attributeName = FormatUtil.getString(attributeName);
        String toReturn = "";
        if (attributeType == 1) {
            if (severity == 1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitordown", new Object[] { resourceName });
            } else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.monitorup", new Object[] { resourceName });
            }
        } else if (attributeType == 2) {
            if (severity == 1) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthcritical", new Object[] { resourceName });
            } else if (severity == 4) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthwarning", new Object[] { resourceName });
            } else if (severity == 5) {
                toReturn = FaultUtil.getString("am.fault.action.shortmessage.healthclear", new Object[] { resourceName });
            }
        } else if (severity == 1) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributecritical", new Object[] { attributeName, resourceName });
        } else if (severity == 4) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributewarning", new Object[] { attributeName, resourceName });
        } else if (severity == 5) {
            toReturn = FaultUtil.getString("am.fault.action.shortmessage.attributeclear", new Object[] { attributeName, resourceName });
        }
        return toReturn;
    }

    /**
     * Removes list tags, then turns each <br> into a newline.
     */
    public static String replaceBr(String withBr) {
        withBr = FormatUtil.removeListTags(withBr);
        withBr = FormatUtil.replaceStringBySpecifiedString(withBr, "<br>", "\n", 0);
        return withBr;
    }

    /**
     * Returns the part of the alert after the first <br> that follows the truncated head, or the
     * head itself for a cleared alert. setAsClearMsg is cut before its first { so only its fixed
     * prefix is compared.
     */
    private static String getRCAMessage(final String message) {
        final String halfmessage = FormatUtil.getTruncatedAlertMessage(message);
        String setAsClearMsg = FormatUtil.getString("am.fault.alertcleared.message");
        if (setAsClearMsg.indexOf("{") != -1) {
            setAsClearMsg = setAsClearMsg.substring(0, setAsClearMsg.indexOf("{"));
        }
        if (halfmessage.startsWith(setAsClearMsg)) {
            return halfmessage;
        }
        final int startAfterDot = halfmessage.length() + 1;
        final int startIndex = message.indexOf("<br>", startAfterDot) + 4;
        final String rcaMessage = message.substring(startIndex, message.length());
        return rcaMessage;
    }

    /**
     * Same RCA text with HTML tags removed.
     */
    private static String getRCAMessagePlainText(final String message) {
        final String rcaMessagePlainText = FormatUtil.findAndReplaceHTMLTags(getRCAMessage(message));
        return rcaMessagePlainText;
    }

    // Standalone check: runs a sample script with a timeout, then executes the given action ID
    public static void main(final String args[]) throws Exception {
        String dirToExec = System.getProperty("user.dir");
        final String cmd = "a.bat";
        dirToExec = "C:\\build\\sample\\app";
        String sc = "sh ";
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            sc = "cmd /c ";
        }
        AMLog.logActionInfo("FAULT -->Executing command .." + sc + cmd + " from " + dirToExec);
        // Uses the same polling as executeProgram, with a 10-second timeout.
        final Process p = Runtime.getRuntime().exec(sc + cmd, null, new File(dirToExec));
        final int timeout = 10;
        final int n1 = timeout * 1000 / 13;
        final int n = (n1 >= 100) ? 100 : n1;
        Thread.sleep(n);
        int total_time = 0;
        int exitCode = -1;
        boolean timedout = true;
        while (total_time <= timeout * 1000) {
            try {
                exitCode = p.exitValue();
                timedout = false;
                break;
            } catch (final IllegalThreadStateException ite2) {
                Thread.sleep(n);
                total_time += n;
            } catch (final Exception exc2) {
                exc2.printStackTrace();
            }
        }
        if (timedout) {
            AMLog.logActionInfo(" Program timed out");
        } else {
            AMLog.logActionInfo(" Program exited with code " + exitCode);
        }
        // Needs exactly one argument, the action ID.
        if (args.length != 1) {
            AMLog.logActionInfo(" Arguments <action ID> are missing");
            System.exit(0);
        }
        final AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/AMDB", "root", "<DB_PASSWORD>", "org.gjt.mm.mysql.Driver");
        // The shared pool is replaced so that executeAction queries the given database.
        AMActionExecuter.pool = pool;
        final Hashtable result = executeAction(Integer.parseInt(args[0]));
        AMLog.logActionInfo(" Result is ..." + result);
        System.exit(0);
    }

    /**
     * Sends an SMS through the HTTP gateway set in AM_SMSGATEWAY, with the number and text from
     * the action's AM_SMSGATEWAYACTION row. ~mobileno~ and ~message~ in the parameter template are
     * filled, headers parsed, and parameters either sent as one data body or split into pairs;
     * SMSGateWayExecutor makes the request and fills result.
     */
    private static Hashtable sendGateWaySMS(final int actionID, final String shortmsg, Hashtable result) {
        final HashMap smsGateWaySettings = new HashMap();
        long id = 0L;
        String mobileNo = "";
        String message = " ";
        String method = "GET";
        String url = "";
        String params = "";
        String requestHeader ="";
        String sslEnabled = "true";
        String payLoadType = "F";
        ResultSet res = null;
        ResultSet res1 = null;
        final HashMap headersMap = new HashMap();
        final HashMap paramsMap = new HashMap();
        String query= "SELECT METHOD,URL,PARAMS,REQUESTHEADER,SSLENABLED,PAYLOADTYPE from AM_SMSGATEWAY";
        
        try{
                res = AMConnectionPool.executeQueryStmt(query);
                if(res.next()){
                        method = res.getString("METHOD");
                        url = res.getString("URL");
                        params = res.getString("PARAMS");
                        requestHeader = res.getString("REQUESTHEADER");
                        sslEnabled = res.getString("SSLENABLED");
                        payLoadType = res.getString("PAYLOADTYPE");
                }
        }catch(Exception ee){
                ee.printStackTrace();
                AMLog.debug("***Exception occurd in Gateway Action due to improper gateway configuration");
                result.put("success", "failed");
                result.put("message", FaultUtil.getString("Please check the details given in SMS Gateway Configuration"));
                return result;
        }finally{
                AMConnectionPool.closeResultSet(res);
        }
        query = "SELECT MOBILENO,MESSAGE FROM AM_SMSGATEWAYACTION WHERE ID=" + actionID;
        try {
        	final AMConnectionPool pool = AMActionExecuter.pool;
            res1 = AMConnectionPool.executeQueryStmt(query);
            if (res1.next()) {
                mobileNo = res1.getString(1);
                message = res1.getString(2);
            }

        } catch (final Exception ee) {
            ee.printStackTrace();
        }finally{
                AMConnectionPool.closeResultSet(res1);
        }

        smsGateWaySettings.put("url", url);
        // Tags are filled before the alert text is prefixed, so tags inside the alert text are
        // left as they are.
        if (result.get("replacevalues") != null) {
            message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
        }
        if (shortmsg != null) {
            message = shortmsg + "\n" + message;
        }
        params = params.replace("~mobileno~", mobileNo);
        params = params.replace("~message~", message);
        String urlPath = "";
        // A trailing _DEL_ is removed; 5 is its length.
        if(requestHeader.endsWith("_DEL_")){
                requestHeader = requestHeader.substring(0, requestHeader.length() - 5);
        }
        if(!"NA".equalsIgnoreCase(requestHeader)){
                // Pairs are separated by the whole string "_DEL_", and empty pairs are skipped.
                // Each pair must hold a ':', or the second nextElement throws; only the text
                // up to a second ':' becomes the value, so "Auth:abc" gives Auth -> abc.
                for(String pair : requestHeader.split("_DEL_")){
                        if(pair.length() == 0){
                                continue;
                        }
                        StringTokenizer st1 = new StringTokenizer(pair, ":");
                        String name = (String) st1.nextElement();
                        String value = (String) st1.nextElement();
                
                        headersMap.put(name, value);
                }
                // Header values may carry credentials, so only the names are logged
                AMLog.debug("GATEWAY Header::::"+headersMap.keySet());
        }else {
                headersMap.put("NA", "NA");
        }
		// XML, text and JSON POST payloads are sent whole under the data key.
		if ("POST".equals(method) && ("X".equals(payLoadType) || "T".equals(payLoadType) || "J".equals(payLoadType))) {
				paramsMap.put("data", params);
		} else {
				String delimiter = "&"; //No I18N
				// Form POST pairs are separated by _DEL_, others by &. Example: GET params
				// "to=~mobileno~&msg=~message~" with 123 and Down give urlPath "to=123&msg=Down&"
				// and the map to=123, msg=Down. Pieces without = are dropped.
				if ("POST".equals(method) && "F".equals(payLoadType)) { //NO I18N
					delimiter = "_DEL_"; //NO I18N
				}
				try {
					for (final String requestParameter : params.split(delimiter)) {
						if (requestParameter.contains("=")) {   //NO I18N
							final String key = requestParameter.substring(0, requestParameter.indexOf('=')); //NO I18N
							final String value = requestParameter.substring(requestParameter.indexOf('=') + 1); //NO I18N
							urlPath += key + "=" + value + "&"; //NO I18N
							paramsMap.put(key, value);
						}
					}
				} catch(Exception e) {
					AMLog.debug("***Exception occurd in Gateway Action due to improper Request parameter syntax");
					result.put("success", "failed"); //NO I18N
					result.put("message", FaultUtil.getString("Request Parameter of Gateway was improper")); //NO I18N
					return result;
				}
		}
        smsGateWaySettings.put("urlPath", urlPath);
        smsGateWaySettings.put("params", paramsMap);
        smsGateWaySettings.put("requestHeader", headersMap);
        smsGateWaySettings.put("method",method);
        smsGateWaySettings.put("sslEnabled",sslEnabled);
        smsGateWaySettings.put("mobileNo",mobileNo);
        smsGateWaySettings.put("message", message + "\n" + shortmsg);
		smsGateWaySettings.put("payLoadType", payLoadType);
        SMSGateWayExecutor.getInstance();
        result = SMSGateWayExecutor.sendGateWaySMS(smsGateWaySettings, shortmsg, result);
        return result;
    }

    /**
     * Queues the action's SMS on the attached modem for each comma-separated number. The stored
     * text is followed by the alert text, then tags are filled; a failed read leaves the blank
     * defaults.
     */
    private static Hashtable sendModemSMS(final int actionID, final String shortmsg, Hashtable result) {
        int id = 0;
        String mobileNo = " ";
        String message = " ";
        boolean res = false;
        String query;
        query = "select ID,MOBILENO,MESSAGE from AM_SMSMODEMACTION where ID=" + actionID;
        try {
        	final AMConnectionPool pool = AMActionExecuter.pool;
            final ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
            if (res1.next()) {
                id = res1.getInt("ID");

                mobileNo = res1.getString("MOBILENO");

                message = res1.getString("MESSAGE");
            }
            res1.close();
            if (shortmsg != null) {
                message = message + "\n" + shortmsg;
            }

            if (result.get("replacevalues") != null) {
                message = FaultUtil.replaceAllDollarTags(message, (HashMap) result.get("replacevalues"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // res is overwritten for each number, so success reflects the call for the last number in
        // the list.
        try {
            final StringTokenizer toToken = new StringTokenizer(mobileNo, ",");
            while (toToken.hasMoreTokens()) {
                final String toNumb = toToken.nextToken();
                res = sendsmsNotify(toNumb, message);
            }
            if (res) {
                result.put("success", "true");
            } else {
                result.put("success", "false");
                result.put("message", FormatUtil.getString("smsaction.failure.message"));
            }
        } catch (final Exception ex) {
            AMLog.logActionInfo("SMS Modem :Exception Occured while executing the sms action through modem.");
            ex.printStackTrace();
            result.put("success", "false");
            result.put("message", ex.getMessage());
        }
        return result;
    }

    // Records an SMS notification in the outgoing SMS table when the modem is connected.
    public static boolean sendsmsNotify(String recipient,String text)
    {
        // Writes a row into SMS_OUT with a new ID and fixed values for the send fields; only a
        // connected modem gets a row. Returns true when the insert ran, false otherwise.
        try
        {
            CMainThread mainThread = null;
            SMSServer jsms = null;
            jsms = SMSServer.getInstance();
            mainThread = jsms.getMainThread();
            CService srv = mainThread.getService();
            boolean status = false;
            // A disconnected modem logs the alert text and returns false without touching the
            // table.
            if(srv.getConnected())
            {
                // fails on a null alert text
                text.length();
                PreparedStatement ps = null;
                try{
                    // Only the new ID is concatenated, from getIncrementedID; recipient and text
                    // are bound as parameters.
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into SMS_OUT(ID,recipient,text,dispatch_date,status_report,flash_sms,src_port,dst_port,validity_period,curr_time) values("
                            +DBQueryUtil.getIncrementedID("ID","SMS_OUT")+",?,?,?,?,?,?,?,?,?);");
                    ps.setString(1, recipient);
                    ps.setString(2, text);
                    ps.setObject(3, null,Types.BIGINT);
                    ps.setInt(4, 0);
                    ps.setInt(5, 0);
                    ps.setInt(6, -1);
                    ps.setInt(7, -1);
                    ps.setInt(8, -1);
                    // curr_time gets the current time in milliseconds.
                    ps.setLong(9, System.currentTimeMillis());
                    ps.executeUpdate();
                    status=true;
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    ps.close();
                }
            }
            else
            {
                AMLog.logActionInfo("Unable send SMS for the below alert as the Modem is not connected");
                AMLog.logActionInfo("The alert :"+text);
                return false;
            }
            return status;
        }catch(Exception ex){
            AMLog.logActionInfo("Exception in connecting the modem");
            ex.printStackTrace();
        }
        return false;
    }
    }
