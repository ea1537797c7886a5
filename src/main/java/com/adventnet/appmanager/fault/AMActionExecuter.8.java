package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WinServiceActionUtil;
import com.adventnet.awolf.chart.ChartInfo;
import com.adventnet.awolf.data.support.DialChartSupport;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the placeholder values and message tables for an alert and hands them to the action
 * runners.
 */
public class AMActionExecuter{


    private static AMConnectionPool pool = AMConnectionPool.getInstance();
          
 /**
  * Runs the actions configured for one alert on resID/attributeID at the given severity, after an
  * optional global trap. With selectedActions null, the actions mapped to this severity run;
  * otherwise the listed profiles run. Returns the response of the last action executed, or an
  * empty table when none ran.
  */
 public static Hashtable executeAction(int resID,int attributeID,int severity,String message,long alertModTime,List<Integer> selectedActions, int alertID, boolean actionsOnFly)throws Exception{
		
		Hashtable actionResponse=new Hashtable();
		java.util.Properties tempProp = null;
                
                // Truncation happens before the extra info is inserted, so the final message can
                // still grow past 5000 characters.
                if(message != null && message.length() > 5000){
                    AMLog.logActionInfo("AMAlertListener : Message for severity truncated to 5000 characters for severity: " + severity + ", entity: " + resID + "_" + attributeID + ",  alert time: " + (new Date(alertModTime)).toString() + " and alertID : " + alertID);
                    message = message.substring(0, 5000);
                }       
                ArrayList<Integer> dependentList = null;
                // Extra values are gathered only when this lookup returns non-null.
                ArrayList<Integer> attrDependentMap = AMAttributesCache.getResourceRealTimeValues(attributeID);
                StringBuffer additionalInfo = new StringBuffer();
                try{
                    if( attrDependentMap != null ){
                         Map<Integer, HashMap<String,String>> map = (Map<Integer, HashMap<String,String>>) AMAttributesCache.getRealTimeAttrValues(resID);
                         if( map != null){
                            additionalInfo.append(FormatUtil.getString("mailserver.config.additionalInfoHeading"));
                            for(Map.Entry<Integer, HashMap<String,String>> entry : map.entrySet()){
                                // The int operand unboxes the map key, so this compares values.
                                // Only the attribute that raised the alert is left out.
                                if( !(entry.getKey() == attributeID) ){ //skip for the actual value that has come alert.
                                  if( entry.getValue().get("value") != null ){
                                        additionalInfo.append(entry.getValue().get("displayName")+ " : " + entry.getValue().get("value") + " " + (entry.getValue().get("unit") != null ? entry.getValue().get("unit") : ""   )+ "<br>");
                                    }
                                }
                            }
                         }
                    }
                }catch(Exception e){
                    // A failure here is only printed. The alert goes on with whatever was appended
                    // so far.
                    e.printStackTrace();
                }
                // The extra block goes right after the first "]" that is followed by "<br>". For
                // example, "Status [Down]<br>rest" becomes "Status [Down]" + info + "<br>rest".
                // Without that marker the gathered info is dropped.
                int index = message.indexOf("]<br>");
                if( index != -1 ){
                    message = message.substring(0, index + 1 ) + additionalInfo.toString() + message.substring(index + 1);
                }

                Hashtable resultGlobalHash = new Hashtable();
                // The trap block runs when either version is enabled. If both are enabled, only
                // the V1 trap is sent (see below).
                if ((Constants.getGlobalV1Trap().equals("enable"))|| (Constants.getGlobalV2Trap().equals("enable"))){
                    String gbltype ="";
                    String queryGlobal = "select AM_ManagedObject.RESOURCENAME resname, AM_ManagedObject.DISPLAYNAME resdispname,AM_ManagedObject.TYPE as type, AM_ManagedObject.TYPE restype,AM_ATTRIBUTES.DISPLAYNAME attrdispname,AM_ATTRIBUTES.TYPE attrtype from AM_ManagedObject,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID='"+resID+"' and AM_ATTRIBUTES.ATTRIBUTEID='"+attributeID+"'";
                    ResultSet resultGlobal = null;
                    try {
                        resultGlobal = AMConnectionPool.executeQueryStmt(queryGlobal);
                        if (resultGlobal.next()) {
                            resultGlobalHash.put("messageGTrap", message);
                            resultGlobalHash.put("monNameGTrap", resultGlobal.getString("resdispname"));
                            resultGlobalHash.put("hostGTrap", resultGlobal.getString("resname"));
                            gbltype = resultGlobal.getString("type");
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
                                // A resource that is not monitor-level gets its parent's type as a
                                // prefix: parent "X" and type "Y" give "X --> Y". Failures leave
                                // the plain type.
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
                            // The trap carries the alert time day-first, in the default locale.
                            SimpleDateFormat sdfGTrap = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                            resultGlobalHash.put("alertTimeGTrap", sdfGTrap.format(dGtrap));
                            // Severities other than 1, 4 and 5 are sent as the bare number, e.g.
                            // "3". The per-action SEVERITY value below uses "" instead.
                            String alarmStatus = "" + severity;
                            if (severity == 1) { 
                                // Attribute type "1" turns severity 1/5 into Down/Up. All other
                                // types get Critical/Clear.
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
                            // This result is kept in tempProp and reused by the action loop, so
                            // the monitor name is fetched only once when traps are enabled.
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
                                // Only the text before "-->" is kept, with any trailing space. For
                                // example, "Web --> child" gives "Web ".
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
                // Recorded for every alert, even when actions are disabled.
                AMDiagnoseUtil.setLastAlertGeneratedTime(System.currentTimeMillis());
                if (FaultUtil.ACTIONS_ENABLED) {
                    final String NOT_AVAILABLE="Resource not available.";
                    String alarmMessage=null;
                    // The phrase is removed by length, dropping the first 23 characters whenever
                    // the phrase occurs anywhere in the message. For example, "Resource not
                    // available.Host down" becomes "Host down<br>".
                    if( message.indexOf(NOT_AVAILABLE) != -1)
                        alarmMessage=message.substring(NOT_AVAILABLE.length() )+"<br>";
                    else
                        alarmMessage=message+"<br>";

                    // This one map is shared by every action of this alert and put into each
                    // action's table by reference, so keys set while handling one action (PORT,
                    // cpuimage, OBJECTNAME, HOSTIP and so on) stay visible to the actions handled
                    // after it.
                    final HashMap dollarValues = new HashMap(11);
                    HashMap resultActionHash = new HashMap();

                    String query = "select AM_ManagedObject.RESOURCENAME RESNAME, AM_ManagedObject.DISPLAYNAME RESDISPNAME,AM_ManagedObject.TYPE as TYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ATTRIBUTEACTIONMAPPER.ACTIONID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE from AM_ATTRIBUTEACTIONMAPPER,AM_ATTRIBUTES, AM_ManagedObject,AM_ACTIONPROFILE  where AM_ATTRIBUTEACTIONMAPPER. ID="+resID+"  and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE = "+attributeID+" and AM_ATTRIBUTEACTIONMAPPER.SEVERITY ="+severity+" and AM_ATTRIBUTEACTIONMAPPER. ID=AM_ManagedObject.RESOURCEID and AM_ATTRIBUTEACTIONMAPPER. ATTRIBUTE=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID";
                    // With an explicit action list, the severity mapping is bypassed: the listed
                    // action profiles are joined to the resource and attribute directly.
                    // List.toString gives "[3, 7]", and trimming the brackets leaves "3, 7" for
                    // the IN clause.
                    if(selectedActions != null){
                        query = "select AM_ManagedObject.RESOURCENAME RESNAME, AM_ManagedObject.DISPLAYNAME RESDISPNAME,AM_ManagedObject.TYPE as TYPE,AM_ATTRIBUTES.DISPLAYNAME ATTRDISPNAME, AM_ATTRIBUTES.TYPE ATTRTYPE, AM_ACTIONPROFILE.ID ACTIONID,AM_ACTIONPROFILE.TYPE ACTIONTYPE,AM_ManagedObject.TYPE RESTYPE  from AM_ManagedObject " +
                                " join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE " +
                                "cross join AM_ACTIONPROFILE where AM_ManagedObject.RESOURCEID="+resID+" "
                                    + "and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" "
                                    + "and AM_ACTIONPROFILE.ID in ("+selectedActions.toString().substring(1, selectedActions.toString().length()-1)+")";
                    }

                    // Ticket mappings are cleaned before the action rows are read and before the
                    // duplicate-ticket check in the loop runs.
                    if(APMHelpDeskUtil.isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()){
                    	APMHelpDeskUtil.deleteTicketMappingForInvalidTickets(resID, attributeID, severity);
                    }
                    // Rows are keyed by ACTIONID, so each action appears once. HashMap iteration
                    // gives no fixed order in which the actions run.
                    resultActionHash = DBUtil.getResultInHashMap(query,"ACTIONID",null,false);
                    Hashtable constable = new Hashtable();
                    StringBuffer consactionids=new StringBuffer();
                    // Read once for the whole alert, so every action here sees the same setting.
                    boolean isConsolidatedMailChecked = DBUtil.getGlobalConfigValueasBoolean("ConsolidatedMail");
                    for (Iterator it = resultActionHash.values().iterator(); it.hasNext();) {
                        HashMap resultHash = (HashMap) it.next();
                        int actionTypeInt = Integer.parseInt((String)resultHash.get("ACTIONTYPE"));
                        // For action types 17 and 19, a duplicate ticket is skipped unless the
                        // alert cache shows a different previous severity. A missing cache entry
                        // counts as a duplicate.
                        if((actionTypeInt == 17 || actionTypeInt == 19) && ExecuteSDPTicketAction.isDuplicateTicket(resID, attributeID, severity)){
                        	//Specific check to see if previous severity and current severity of alert are same
                        	Map<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(resID + "_" + attributeID);
                        	// severity is an int, so the cached Integer is unboxed and compared by
                        	// value, not by reference.
                        	if(alertInfo == null  || alertInfo.get("PREVIOUSSEVERITY") == severity){
                        		AMLog.logActionInfo("AMActionExecuter : Duplicate ticket. Not generating ticket for action: actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
                    			continue;
                        	}else{
                        		AMLog.logActionInfo("AMActionExecuter : Seems like a Duplicate ticket. However, Previous Severity "+alertInfo.get("PREVIOUSSEVERITY") +" and Current Severity "+alertInfo.get("SEVERITY")+" are different. Hence proceeding with actionType:" + actionTypeInt + ", entity:" + resID + "_" + attributeID + ", alert severity: " + severity + ", alert time: " + (new Date(alertModTime)).toString() + ", alert ID: " + alertID + ", message:" + message);
                        	}
                        }
                        // Only for action type 1 on the admin server with a resource ID of at
                        // least RANGE. Integer division maps IDs in [k*RANGE, (k+1)*RANGE) to
                        // server k, and only servers in the configured list or on-the-fly runs go
                        // on.
                        if (Integer.parseInt((String) resultHash.get("ACTIONTYPE")) == 1 && EnterpriseUtil.isAdminServer() && resID >= EnterpriseUtil.RANGE) {
                    String masIDsforEmailFromAdmin = DBUtil.getGlobalConfigValue("am.mailFromAdmin.forSelectedMAS");
                    // The split does not trim, so a list written "2, 3" yields " 3", which does
                    // not match server 3.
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
                        // Attribute 721 gets HTML tags stripped from the raw message instead of
                        // the getRCAMessage form. The same attribute also appends the stripped
                        // text to the short message further down.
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
                        // URL types first take HOSTNAME from the resource name. UrlMonitor and
                        // UrlSeq then overwrite it with the parent host when a parent row is
                        // found, while UrlEle keeps the resource name.
                        if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlEle") || resourceType.equals("UrlSeq")) {
                            dollarValues.put("URL", String.valueOf(resultHash.get("RESNAME")));
                            dollarValues.put("HOSTNAME", String.valueOf(resultHash.get("RESNAME")));
                            String tempQuery = null;
                            ResultSet tempResult = null;
                            if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")) {
                                // Takes the first non-HAI parent whose name has a CollectData row,
                                // for its name and target address.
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
                        if (resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") || resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") || resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") || resourceType.equals("TELNET") || resourceType.equals("Exchange-server") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") || resourceType.equals("JDK1.5")) {
                            String q = "select InetService.TARGETNAME HOST, InetService.TARGETADDRESS HOSTIP, portno PORT from AM_ManagedObject,InetService where InetService.NAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.RESOURCEID=" + resID;
                            ResultSet r = null;
                            try {
                                r = AMConnectionPool.executeQueryStmt(q);
                                if (r.next()) {
                                    hostName = r.getString("HOST");
                                    dollarValues.put("PORT", "" + r.getInt("PORT"));
                                }
                                // For JBoss, the port read from InetService is overwritten by the
                                // configured "port" argument.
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
                                // The snapshot is taken only for attribute type 2 at Critical or
                                // Warning. issnapshot is never reset in the loop, so once set it
                                // stays on for every later action of this alert.
                                if (Integer.parseInt((String) resultHash.get("ATTRTYPE"))==2 && sevAsString != null && (sevAsString.equals("Critical") || sevAsString.equals("Warning"))) {
                                issnapshot=true;
                                if(hostName!=null)
                                try{
                                   // One chart object and one data set are shared by the three
                                   // gauges. Each gauge is rendered right after its setValue,
                                   // before the next value overwrites the data set.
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
                                 // A disk value of -1 gets no gauge, and the HTML table below
                                 // shows it without a number.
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
                        // Loaded lazily when the trap block did not run; after the first load it
                        // is kept for the remaining actions.
                        if(tempProp == null){
                            tempProp = FaultUtil.getMonitorName(tempList, true);
                        }
                        Map hostNameIpProp = new HashMap();
                        try{
                            // A per-resource actionstatus of "0" returns at once. Any action not
                            // yet reached is skipped, and IDs already gathered for the
                            // consolidated mail are never sent.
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

                        if (tempProp.get((String) tempList.get(0)) != null) {
                            try {
                                if ( tempProp.get((String) tempList.get(0)) instanceof Map ) {
                                    hostNameIpProp = (Map) tempProp.get((String) tempList.get(0));
                                    // This monitor name replaces the one from RESDISPNAME and is
                                    // what MONITORNAME ends up holding.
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
                        // The listed types take the else branch, which uses the server-snapshot
                        // placeholder handling. All other types build their messages here.
                        if (actionType != 1 && actionType != 7 && actionType != 8 && actionType != 9 && actionType != 101 && actionType != 102 && actionType != 103 && actionType != 201 && actionType != 202 && actionType != 203 && actionType != 801 && actionType != 802 && actionType != 803 && actionType !=301 && actionType !=302 && actionType != 303 && actionType !=401 && actionType != 402 && actionType != 403 ) {
                            if (actionType == 6 || actionType == 17  || actionType == 18 || actionType == 19) {
                                String htmlmessage = getMessage(FaultUtil.getHTMLMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), alarmMessage,0);
                                table.put("htmlmessage", htmlmessage);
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
                                String message2 = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                                if (FaultUtil.APPEND_FULL_INFO_TO_SMS) {
                                    message2 = getMessage(FaultUtil.getDefaultMessageTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")),resID,5);
                                }
                                table.put("message", message2);
                            }
                        }
                        else {
                            String htmlmessage = null;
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

                           // The snapshot table is on unless ServerSnapshot exists with a value
                           // other than "true" (case-insensitive). A missing row keeps the default
                           // "true".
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
                              if(issnapshot && isInline)
                              {
                                  // The cid: names in the image tags are the same strings used as
                                  // table keys below, where the rendered images are stored.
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
                                   // ~mytable~ is always replaced, with the snapshot table or with
                                   // a single space, so the placeholder never reaches the mail.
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
                                 htmlmessage=FormatUtil.findReplace(htmlmessage,"~mytable~"," ");}
                            table.put("htmlmessage", htmlmessage);
                            String message1 = getMessage(FaultUtil.getDefaultMailTemplate(), String.valueOf(resultHash.get("RESNAME")), String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), replaceBr(alarmMessage),1,String.valueOf(resultHash.get("TYPE")));
                            table.put("message", message1);
                            String shortmessage = getShortMessage(String.valueOf(resultHash.get("RESDISPNAME")), String.valueOf(resultHash.get("ATTRDISPNAME")), Integer.parseInt((String) resultHash.get("ATTRTYPE")), severity);
                            if (attributeID == 721 ) {
                                shortmessage = shortmessage + " " + FormatUtil.findAndReplaceHTMLTags(message);
                            }
                            table.put("shortmessage", shortmessage);
                        }
                        dollarValues.put("MONITORNAME", monitorName);
                        Date d = new Date(System.currentTimeMillis());
                        String dateformat = DBUtil.getGlobalConfigValue("DateFormat");
                        // DATE is the time the action is built, not the alert time. Only the
                        // "custom" setting gives month-first MM/dd/yyyy; any other value uses
                        // Date.toString.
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
                        // Notes are added oldest first (ordered by MODTIME), each on its own
                        // "<br>" line as "who -----> note".
                        String annotationQuery = "select WHO as OWNER, NOTES as ANNOTATION from ANNOTATION where ENTITY='" + entityId + "' order by MODTIME";
                        ResultSet set1 = null;
                        try {
                            set1 = AMConnectionPool.executeQueryStmt(annotationQuery);
                            while (set1.next()) {
                                String annotatedBy = set1.getString("OWNER");
                                String annotation = set1.getString("ANNOTATION").trim();
                                if (annotation.indexOf("Annotation :") != -1) {
                                    // The first 12 characters, the length of "Annotation :", are
                                    // cut whenever the marker appears anywhere. For example,
                                    // "Annotation : disk full" becomes " disk full", keeping the
                                    // leading space.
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
                        // A caller passing -1 for alertModTime has STATUSFROM taken from the Alert
                        // row's MODTIME. The trap time and log lines above still use the raw
                        // value.
                        long tempAlertModTime = alertModTime;
                        String modTimeQuery = "select MODTIME as MODTIME,WHO as OWNER from Alert where ENTITY='" + entityId+"'";
                        ResultSet set2 = null;
                        try {
                            set2 = AMConnectionPool.executeQueryStmt(modTimeQuery);
                            if (set2.next()) {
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
                         if (actionType == 7 || actionType == 8 || actionType == 9 || actionType == 14 || actionType == 15 || actionType == 16 || actionType == 850 || actionType == 851 || actionType == 852 || actionType == 101 || actionType == 102 || actionType == 103 || actionType == 201 || actionType == 202 || actionType == 203 || actionType == 801 || actionType == 802 || actionType == 803 || actionType == 301 || actionType == 302 || actionType == 303 || actionType == 401 || actionType == 402 || actionType == 403) {
                            String htmlmessage = (String) table.get("htmlmessage");
                            String message2 = (String) table.get("message1");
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
                                    // The short message goes into the subject only when appending
                                    // is enabled.
                                    if (shortMsg != null && appendmessage) {
                                        subject = subject + " - " + shortMsg;
                                    }
                                    String mess = res1.getString("mess");
                                    String ccAddress = "";
                                    AMLog.logActionInfo("AMActionExecuter : FAULT -->Sending Java Actions");
                                    String htmlMess = res1.getString("mess");
                                    // With appendmessage, the profile's own text is put in place
                                    // of ~userinfo~. Any ~userinfo~ still left in the HTML text
                                    // becomes " - Not Provided - ".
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
                                    // These are set whether or not an email-action row was found.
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
                      // TECHNICIAN is the Alert row's owner, or "" when there is none or the
                      // lookup fails.
                      dollarValues.put("TECHNICIAN", pickedBy);
                      Date d1 = new Date(tempAlertModTime);
                      // STATUSFROM is day-first, the opposite order to the custom DATE format
                      // above.
                      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                      dollarValues.put("STATUSFROM", sdf.format(d1));
                      dollarValues.put("resId", String.valueOf(resID));
                      // The table holds the shared map itself, so the MyFields call on the next
                      // line still changes what this table carries, and later iterations keep
                      // changing it too.
                      table.put("replacevalues", dollarValues);
                      MyFields.getSelectedFieldsFromParentIfEmpty(dollarValues, String.valueOf(resID));
                        // E-mail actions are collected and sent once as a consolidated mail
                        if(actionType == 1 && isConsolidatedMailChecked){
                           // constable starts as an empty Hashtable, so only the first collected
                           // ID is written without a leading comma.
                           if(constable!=null && constable.isEmpty() )
                           consactionids.append(actionID);
                           else
                           consactionids.append(",").append(actionID);
                           constable=table;
                           continue;
                        }
                        // Each call replaces actionResponse, so the caller gets only the response
                        // of the last action run here (or of the consolidated send below).
                        actionResponse = executeAction(actionID, table);
                    }
                    // A comma means two or more IDs were collected and they go out as one
                    // consolidated action. A single ID runs as a normal action with its own table.
                    // With no ID collected, nothing is sent.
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

}
