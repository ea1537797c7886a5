package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DockerActionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.appmanager.vserver.VMUtil;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AMActionExecuter {
	private static AMConnectionPool pool = AMConnectionPool.getInstance();

	/**
	 * Runs the action profile with this ID and returns what the matching sender returns. It
	 * returns null when no profile row exists, when the type only triggers a side action, when the
	 * business-hour check blocks the send, or when anything throws.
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
					if (replacevalues != null && replacevalues.get("attributeID") != null) {
						attrID = Integer.parseInt((String)replacevalues.get("attributeID"));
					}

					if (replacevalues != null && replacevalues.get("resId") != null) {
						// A "resId" in replacevalues, parsed from a String, overrides the Integer
						// "resId" read above. If parsing attributeID throws, this step is skipped
						// and resID keeps the earlier value.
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

			String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "+ actionID;
			
			nametyperesult = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is used. With no row the method returns null.
			if (nametyperesult.next()) {
				String name = nametyperesult.getString(1);
				Hashtable result = new Hashtable();
				result.put("name", name);
				AMLog.logActionInfo("AMActionExecuter : FAULT --> TRIGGERING ACTION ---> ACTIONID : "
								+ actionID + " ACTION NAME : " + name + " Of TYPE : " + nametyperesult.getInt(2)
								+ " for Entity:" + resID+"_"+attrID);

				if (replacevalues != null) {
					// Customer site details are looked up by reflection and only for a positive
					// resID.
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
					// Attribute values are merged before SEVERITYASNUMBER is read, so that key may
					// come from them. Each putAll overwrites existing keys, so later maps win over
					// earlier ones and over the caller's values.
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

				// Types that end in break do their work in place and fall through to the null
				// return. Types that return hand back the helper's result.
				switch (nametyperesult.getInt(2)) {
				case 1:
					result.put("actiontype", "1");

					// A null additionalInfo sends at once, without the business-hour check.
					// Otherwise a send blocked by that check breaks out and returns null.
					if (additionalInfo == null) {
						return sendEMail(actionID, message, result, htmlmessage, shortMsg, null);
					} else {
						if (checkActionExecutionWithBusinessHour(actionID)) {
							// servergraph is never null. It is passed only when at least one graph
							// image was supplied.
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
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, 6);

					//alert-rca : starting thread dump when alert is generated
				case 7:
					// These types write into additionalInfo, so it must be non-null. A null map
					// ends in the outer catch and a null return.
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
					// TTIME must be present as a Long, or the unboxing throws and the method
					// returns null.
					long alertModTime = (Long) additionalInfo.get("TTIME");
					result.put("actiontype", "10");
					return ExecuteQueryAction.executeQuery(actionID, message, htmlmessage, result,resID,alertModTime);

				case 11:
					result.put("actiontype", "11");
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
					// A null additionalInfo marks the ticket as a test action.
					result.put("isTestAction", (additionalInfo==null)?"true":"false");
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, 17);
			    case 19:
					result.put("actiontype", "19");
					result.put("isTestAction", (additionalInfo==null)?"true":"false");
					return ExecuteSDPTicketAction.sendLogTicket(actionID, message, result, htmlmessage, shortMsg, resID, 19);
				case 20:
					result.put("actiontype", "20");
					if(additionalInfo == null){
						return sendGateWaySMS(actionID,message, result);
					}
					else{
						if (checkActionExecutionWithBusinessHour(actionID)) {
							// Square brackets are stripped only on the business-hour path, and
							// message must be non-null there.
							message=message.replace("[", "");
							message=message.replace("]", "");
							return sendGateWaySMS(actionID,message, result);
						}
					}
					break;
				case 101:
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
					ExecuteQueryAction.triggerSqlJobAction(actionID, additionalInfo);
					break;
				case 25:
					// Type 25 is sent as an email action of type "1", with no business-hour check.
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
					DockerActionUtil.triggerAction(actionID,additionalInfo);
					break;

				default:
					break;
				}

			}
		} catch (Exception e) {
			// Every failure, including the checked exceptions from the reflective calls, is only
			// printed, and the caller gets null.
			e.printStackTrace();

		} finally {

			try {
				// This runs on every return path, so the result set is closed even when a case
				// returns early.
				AMConnectionPool.closeStatement(nametyperesult);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		return null;
	}

}
