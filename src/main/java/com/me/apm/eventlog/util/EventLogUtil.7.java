package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventLogUtil {

	private static HashMap eventypemap = new HashMap();
              
	public static void mapScalarandTabularattributes(String wmifile,String montype,boolean createeventlogs) throws Exception{

		// These monitor types never create event log rules from the configuration file, whatever
		// the caller passes.
		if(montype.equals("LyncServer") || montype.equals("BizTalkServer") || montype.equals("ActiveDirectory") || montype.equals("NetworkPolicyServer")){
			createeventlogs = false;
		}

		HashMap<String,HashMap<String,String>> WMIQueryClassDetails = new HashMap<String,HashMap<String,String>>();
		HashMap<String,HashMap<String,String>> propValueConversion = new HashMap<String,HashMap<String,String>>(); 
		HashMap<String,String> classConds = new HashMap<String,String>();
		HashMap<String,String> namespaceClass = new HashMap<String,String>();
		String classTag 		= "CLASS";
		String fileName = "."+File.separator+"conf"+File.separator+"WMIConfigurations"+File.separator+wmifile;
		String servicetable =null;

		HashMap<String,ArrayList> eventlogs = new HashMap<String,ArrayList>();
		HashMap<String,String> eventlogrules = new HashMap<String,String>();
		StringBuffer xmlerror = new StringBuffer();

		HashMap<String,StringBuilder> versionclassmap = new HashMap<String,StringBuilder>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities and XInclude are turned off, so parsing the configuration file
			// reads nothing outside that file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(fileName);
			// A missing configuration file is not an error; the method then does nothing.
			if (file.exists()){
				Document doc = db.parse(file);
				Element rootElement = doc.getDocumentElement();
				// Check NAMESPACE & CLASS Tags
				NodeList nameSpaceList = rootElement.getElementsByTagName("NAMESPACE");
				int nameSpaceLength = nameSpaceList.getLength();

				for (int i = 0; i < nameSpaceLength; i++) { 
					Element currentNamespace = (Element) nameSpaceList.item(i);
					String path = currentNamespace.getAttribute("PATH");
					NodeList classNode = currentNamespace.getElementsByTagName("CLASS");
					for(int j = 0; j < classNode.getLength(); j++){
						Element currentClass = (Element) classNode.item(j);
						String classId = currentClass.getAttribute("ID");
						String className = currentClass.getAttribute("NAME");
						HashMap<String,String> classDetails = new HashMap<String, String>();
						classDetails.put("Namespace", path);
						classDetails.put("Version", currentClass.getAttribute("APPVERSION"));
						classDetails.put("Group", currentClass.getAttribute("GROUP"));
						classDetails.put("ClassId", classId);
						classDetails.put("Classname", className);
						classDetails.put("AltClassname", currentClass.getAttribute("ALTERNATECLASS"));
						NodeList classProperty = currentClass.getElementsByTagName("PROPERTY");

						ArrayList<String> columns  = new ArrayList<String>();
						ArrayList<String> wmiClassProperty = new ArrayList<String>();
						int classPropLength = classProperty.getLength();
						for(int k = 0; k < classPropLength; k++){
							Element childNode = (Element) classProperty.item(k);
							String name = childNode.getAttribute("NAME");
							String mappingName = childNode.getAttribute("MAPPINGNAME");
							columns.add(mappingName);
							wmiClassProperty.add(name);

							NodeList propertyValueConverison = childNode.getElementsByTagName("VALUE");
							if(propertyValueConverison.getLength() > 0 ){								
								HashMap<String,String> actvsdes = new HashMap<String,String>();
								for(int p = 0; p < propertyValueConverison.getLength(); p++){
									Element valueNode = (Element) propertyValueConverison.item(p);
									String actualValue = valueNode.getAttribute("ACTUALVALUE");
									String desiredValue = valueNode.getAttribute("DESIREDVALUE");
									actvsdes.put(actualValue, desiredValue);
								}
								// The key is classId plus mapping name, for example class "7" and
								// column "Status" give "7_Status". It maps each ACTUALVALUE to its
								// DESIREDVALUE.
								propValueConversion.put(classId+"_"+mappingName, actvsdes);
							}
						}

						NodeList classConditions = currentClass.getElementsByTagName("CONDITION");

						if(classConditions !=null && classConditions.getLength() > 0 ){
							// Only the first CONDITION of a class is used. It is keyed by class
							// name, not ID, so a later class with the same NAME replaces the
							// earlier condition.
							Element condition = (Element)classConditions.item(0);
							String value = condition.getAttribute("VALUE");
							classConds.put(className,value);
						}
						// Columns are cached under montype_classId in the order of the PROPERTY
						// elements.
						AMAttributesCache.setWMIClassAttributes(montype+"_"+classId,columns);
						classDetails.put("Classproperty", wmiClassProperty.toString());
						WMIQueryClassDetails.put(classId, classDetails);
					}              
				} 
				AMAttributesCache.setWMIQueryClassDetails(montype, WMIQueryClassDetails);
				AMAttributesCache.setWMIPropValueConversion(montype, propValueConversion);
				AMAttributesCache.setWMIClassConditions(montype, classConds);

				rootElement.normalize();
				NodeList classlist = doc.getElementsByTagName(classTag);
				int length = classlist.getLength();

				HashSet<String> scalartables = new HashSet<String>();
				HashSet<String> tabulartables = new HashSet<String>();
				for(int i=0; i<length; i++) {

					Node node = classlist.item(i);
					NamedNodeMap attributes = node.getAttributes();

					Node group = attributes.getNamedItem("GROUP");
					String tableid = attributes.getNamedItem("ID").getNodeValue();

					Node version = attributes.getNamedItem("VERSION");
					if(version !=null){
						String[] versionstoapply = version.getNodeValue().split(",");
						for(String vers : versionstoapply){
							if(versionclassmap.containsKey(vers)){
								StringBuilder classids = versionclassmap.get(vers);
								classids.append(tableid+",");
							}
							else{
								StringBuilder classids = new StringBuilder();
								classids.append(tableid+",");
								versionclassmap.put(vers,classids);
							}

						}
					}
					if(group != null) {
						scalartables.add(tableid);
					}
					else {
						tabulartables.add(tableid);
						ArrayList<String> wmiattributes = new ArrayList<String>();

						NodeList propertylist = node.getChildNodes();
						for(int j=0; j<propertylist.getLength(); j++) {
							Node property =  propertylist.item(j);
							if(property!=null && property.toString().trim().length() > 0) {
								NamedNodeMap propattributes = property.getAttributes();
								Node mappingname = propattributes.getNamedItem("MAPPINGNAME");
								if(mappingname != null) {
									String mappedcolumn = mappingname.getNodeValue();
									wmiattributes.add(mappedcolumn);
								}
							}
						}
					}
				}

				NodeList servicelist = rootElement.getElementsByTagName("SERVICES");

				if(servicelist!=null && servicelist.getLength() >0) {
					Node servicenode = servicelist.item(0);
					NamedNodeMap attrs = servicenode.getAttributes();
					servicetable = attrs.getNamedItem("ID").getNodeValue();
				}



				if(createeventlogs) {
					HashMap<String,HashMap<String,ArrayList>> metricsVsrules = new HashMap<String,HashMap<String,ArrayList>>();
					NodeList eventLogslist = rootElement.getElementsByTagName("EVENTLOGS");
					int eventlogssize = eventLogslist.getLength();
					if(eventlogssize > 0) {
						for(int i=0; i<eventLogslist.getLength(); i++) {
							Element eventLog = (Element)eventLogslist.item(i);
							// A missing LogFile attribute becomes "" and is recorded as an error.
							// Events are still grouped under it, but the error stops any rule
							// creation.
							String logfile = eventLog.getAttributes().getNamedItem("LogFile") != null ?eventLog.getAttributes().getNamedItem("LogFile").getNodeValue() :"";

							if(logfile==null || logfile.trim().length() == 0) { xmlerror.append(" logfile Missing in EVENTLOGS Tag |"); }

							if(eventLog != null) {
								NodeList eventlist = eventLog.getElementsByTagName("EVENT");
								for(int k=0; k<eventlist.getLength(); k++) {
									Element eventnode = (Element) eventlist.item(k);
									Hashtable<String, String> eventLogRuleDetails = getEventLogRuleDetails(eventnode);
									// Problems are collected in xmlerror instead of stopping at
									// the first one, so a single exception can report every faulty
									// EVENT.
									if(eventLogRuleDetails==null || eventLogRuleDetails.size() == 0) xmlerror.append(" Event Log Rule Details are missing");

									String rulename = eventLogRuleDetails.get("RULENAME");
									if("-1".equals(rulename) || rulename == null) { xmlerror.append(" RULENAME Tag is missing for an Event |"); }

									String eventid= eventLogRuleDetails.get("EVENTID");
									if("-1".equals(eventid) || eventid == null) { xmlerror.append(" EVENTID Tag is missing for an Event |"); }


									ArrayList<String> logdetails = new ArrayList<String>();

									String source = eventLogRuleDetails.get("SOURCE");
									String category = eventLogRuleDetails.get("CATEGORY");
									String username =eventLogRuleDetails.get("USERNAME");
									String eventtype = eventLogRuleDetails.get("EVENTTYPE");
									String discription = eventLogRuleDetails.get("DISCRIPTION");
									String severity = eventLogRuleDetails.get("SEVERITY");

									// Absent values get defaults before storage: "-1" for text
									// fields, "0" for the event type and "1" for severity.
									if(!isValid(source)) source = "-1";
									if(!isValid(category)) category = "-1";
									if(!isValid(username)) username = "-1";
									if(!isValid(eventtype)) eventtype = "0";
									if(!isValid(discription)) discription = "-1";
									if(!isValid(severity)) severity = "1";

									String matchcount = eventLogRuleDetails.get("MATCHCOUNT");
									String clearevent = eventLogRuleDetails.get("CLEAREVENT");
									String clearType = eventLogRuleDetails.get("CLEARTYPE");
									String isMsgRegex = eventLogRuleDetails.get("ISMESSAGEREGEX");
									String matchRules = eventLogRuleDetails.get("MATCHRULES");
									String logTime = eventLogRuleDetails.get("LOGTIME");
									String logEndTime = eventLogRuleDetails.get("LOG_ENDTIME");                                        
									String cleareventsource = eventLogRuleDetails.get("CLEAREVENTSOURCE");
									String cleareventcategory = eventLogRuleDetails.get("CLEAREVENTCATEGORY");
									String cleareventusername = eventLogRuleDetails.get("CLEAREVENTUSERNAME");
									String pollstoretry = eventLogRuleDetails.get("ALARMCOUNT");
									String clearpollscount = eventLogRuleDetails.get("CLEARCOUNT");

									if(!isValid(matchcount)) matchcount = "1";
									// This check has to run before the defaults below, because
									// after them CLEAREVENT and CLEARCOUNT both always hold a
									// value and could no longer be told apart from absent ones.
									if(isValid(clearevent) && isValid(clearpollscount)){
										xmlerror.append("| EVENT TAG Attributes cannot contain both CLEAREVENT Attribute and CLEARCOUNT Attribute");
									}
									if(!isValid(clearevent)) clearevent = "-1";
									if(!isValid(clearType)) clearType = "0";
									if(!isValid(isMsgRegex)) isMsgRegex = "0";
									if(!isValid(matchRules)) matchRules = "1";
									if(!isValid(logTime)) logTime = "";
									if(!isValid(logEndTime)) logEndTime = "";
									if(!isValid(clearpollscount)) clearpollscount = "1";
									if(!isValid(pollstoretry)) pollstoretry = "1";

									// This is a positional record of 25 entries that addlogRule
									// reads by index, so the order must not change. Index 0 is the
									// rule name, and index 8 is a "-1" placeholder that
									// createEventLogRules replaces with the rule type of the log
									// file.
									logdetails.add(rulename); logdetails.add(eventid); logdetails.add(source); logdetails.add(category);
									logdetails.add(username); logdetails.add(eventtype); logdetails.add(discription); logdetails.add(severity);
									logdetails.add("-1");logdetails.add("1");logdetails.add("WindowsEventLogs");logdetails.add("1");
									logdetails.add(clearType); logdetails.add(clearpollscount); logdetails.add(matchcount); logdetails.add(pollstoretry);
			                                                logdetails.add("-1"); logdetails.add(clearevent); logdetails.add(isMsgRegex); logdetails.add(matchRules);logdetails.add(logTime);
									logdetails.add(logEndTime); logdetails.add(cleareventsource);logdetails.add(cleareventcategory);logdetails.add(cleareventusername);

									// Events are grouped by log file so that createEventLogRules
									// can create one rule type per file.
									if(eventlogs.containsKey(logfile)) {
										ArrayList events = eventlogs.get(logfile);
										events.add(logdetails);
									}
									else {
										ArrayList events = new ArrayList();
										events.add(logdetails);
										eventlogs.put(logfile,events);
									}

								}
							}
						}
					}
					else {
						// A file without an EVENTLOGS section disables the WMI configuration for
						// this monitor type.
						AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set ENABLED='NO' where MONTYPE='"+quoteLiteral(montype)+"'");
					}
					
					if(xmlerror.toString().length() > 0) {
						// Rules are created only when no EVENT in the file had an error. The
						// exception is caught and printed below, so the caller never sees it and
						// nothing is created for this monitor type.
						throw new Exception("Error while parsing configuration file "+fileName+" :\n Error is " + xmlerror);
					}
					createEventLogRules(montype,eventlogs);

				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the node value of the first child of the first matching element. It returns "-1"
	 * when the tag is absent, has no children, or an exception occurs, and null when that first
	 * child is an element.
	 */
	public static String getTagvalue(Element datanode, String Tag) {
	    try {

	    	NodeList rulename= datanode.getElementsByTagName(Tag);
	    	if (rulename != null && rulename.getLength() > 0) {
	    		NodeList subList= rulename.item(0).getChildNodes();
	    		if (subList != null && subList.getLength() > 0) {
	    			return (subList.item(0)).getNodeValue();
	    		}
	    	}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return "-1";
	}



	/**
	 * For each log file, one rule type is created and given to all its events. After that, each
	 * event that passes checkforRuleName becomes a rule and is linked to the health attribute of
	 * the monitor type.
	 */
	public static void createEventLogRules(String montype,HashMap<String,ArrayList> metricsVsrules) {

		ResultSet rs = null;

		try {
			String healthid = AMAttributesCache.getHealthId(montype);
			Set<String> keys = metricsVsrules.keySet();
			Iterator<String> it = keys.iterator();
			String logFilename="";
			int ruletype = -1;
			while(it.hasNext()) {
				logFilename =it.next();
				int[] returnval = createRuleType("EventLogs",logFilename);
				ruletype = returnval[1];
				ArrayList logs = metricsVsrules.get(logFilename);
				Iterator eventlogit = logs.iterator();					
				while(eventlogit.hasNext()){
					ArrayList<String> logdetails = (ArrayList<String>)eventlogit.next();
					if(checkforRuleName(logdetails.get(0))){
						// This replaces the "-1" placeholder at index 8 with the rule type created
						// for this log file.
						logdetails.set(8, String.valueOf(ruletype));
						HashMap<String,String> logprops = new HashMap<String, String>();
						int ruleid = addlogRule(logdetails,logprops);
						logprops.put("ruleid", String.valueOf(ruleid));
						logprops.put("status", "1");
						logprops.put("rulename", logdetails.get(0));
						insertResourceGroups(healthid, logprops);
					}
				}
		
			}
			// LOGSCREATED is set only after every log file has been processed without an
			// exception.
			AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set LOGSCREATED='true' where MONTYPE='"+quoteLiteral(montype)+"'");

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}


	/**
	 * Returns null for an unknown event type ID and "" when the lookup throws.
	 */
	public static String getEventType(String eventTypeId) {
		try{
			// The cache is loaded on first use. If AM_EVENTTYPE is empty, it stays empty and is
			// queried again on every call.
			if(eventypemap.size() == 0){
				populateEventTypeCache();
			}
			String eventTypeDisc = (String)eventypemap.get(eventTypeId);
			return eventTypeDisc;	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	private static void populateEventTypeCache(){

		ResultSet rs = null;
		try{
			if(eventypemap.size() == 0){
				rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE");
				while(rs.next()) {
					String type = rs.getString("EVENTTYPE");
					String tempDescription = rs.getString("DESCRIPTION");
					eventypemap.put(type, tempDescription);
				}
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal, for example a'b
	 * becomes a''b. Null is passed through.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static ArrayList getEventRuleDetails(String ruleId){
		return AMAttributesCache.getEventLogRuleDetails(ruleId);
	}
	public static ArrayList getWindowsClusterRules(int clusterResId){
		return AMAttributesCache.getWindowsClusterRules(clusterResId);
	}


	public static HashMap getEventLogAttrListForResourceType(ArrayList resourceTypes) {
		ResultSet rs = null;
		HashMap typeVsAttr = new HashMap();
		try {
			// An empty list returns an empty map without querying.
			if(resourceTypes.size() > 0) {
				StringBuilder typeList = new StringBuilder();
				for(int i=0; i<resourceTypes.size(); i++) {
					if(i > 0) {
						// The joined values give a quoted IN list. For example, types A and B
						// become 'A','B' once the surrounding quotes are added.
						typeList.append("','");
					}
					typeList.append(quoteLiteral(String.valueOf(resourceTypes.get(i))));
				}
				String types = typeList.toString();
				rs = AMConnectionPool.executeQueryStmt(
						"select ATTRIBUTEID,RESOURCETYPE from AM_Attributes where RESOURCETYPE in ('" + types + "') and ATTRIBUTE='EventLogRuleMatched'");	
				while(rs.next()) {
					String type = rs.getString("RESOURCETYPE");
					String attrId = String.valueOf(rs.getInt("ATTRIBUTEID"));
					ArrayList attrList = null;
					if(typeVsAttr.containsKey(type)){
						attrList = (ArrayList)typeVsAttr.get(type);
					}
					else {
						attrList = new ArrayList();
						typeVsAttr.put(type, attrList);
					}
					attrList.add(attrId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return typeVsAttr;
	}

	/**
	 * For every selected resource and every EventLogRuleMatched attribute of its type, this
	 * deletes the alerts keyed resourceId_attributeid and then reruns root cause analysis so
	 * health reflects the removal.
	 */
	public static void deleteEventLogAlertForResourceId(String[] servers) {
		try {
			AMLog.info("EventLogUtil : Deleting the Eventlog alert for Servers ids "+ Arrays.toString(servers));
			HashMap<String,ArrayList<String>> typeVsResrcId = getResourcetypeSelcted(servers);
			Set set = typeVsResrcId.keySet();
			set.toString();
			ArrayList resourceTypeKeys = new ArrayList(typeVsResrcId.keySet());
			HashMap typeVsAttrIds = getEventLogAttrListForResourceType(resourceTypeKeys);
			for (Iterator type = typeVsResrcId.keySet().iterator(); type.hasNext();) {
				String resrcType = (String)type.next();
				ArrayList resourceIds = (ArrayList)typeVsResrcId.get(resrcType);
				ArrayList attrIds = (ArrayList)typeVsAttrIds.get(resrcType);
				for(int i=0;i<resourceIds.size();i++) {
					String resourceId = (String)resourceIds.get(i);
					for(int j=0;j<attrIds.size(); j++) {
						String attributeid = (String)attrIds.get(j);
						FaultUtil.deleteAlertsForEntity(resourceId+"_"+attributeid);
						// Event monitor data is kept for Windows Cluster resources
						if(!"Windows Cluster".equals(resrcType)){
							AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+Integer.parseInt(resourceId.trim()));
						}
						String healthAttrId = AMAttributesCache.getHealthId(resrcType);
						// RCA runs after the alert deletion so that health is recomputed without
						// the removed alerts.
						new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), Integer.parseInt(healthAttrId), System.currentTimeMillis());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
