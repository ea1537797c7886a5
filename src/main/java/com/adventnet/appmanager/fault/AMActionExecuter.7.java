package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.apm.pns.AMPushNotificationManager;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AMActionExecuter {
    /**
     * One pool shared by every static method. Statements are closed through
     * AMConnectionPool.closeStatement.
     */
    private static AMConnectionPool pool = AMConnectionPool.getInstance();
    /**
     * Runs the MBean operation configured for the action. Only the first matching row is used.
     * When no row matches, result comes back without "success" or "message" entries. Callers may
     * put a "replacevalues" map into result so that $ tags in argument values are substituted.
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

            if (argsCount > 0){
                try{
                    String operationDetailsQuery="SELECT ARGINDEX,ARGTYPE,VALUE FROM AM_MBEANOPERATIONACTION,AM_MBEANOPERATIONACTION_ARGDETAILS,AM_MBEANOPERATIONACTION_ARGVALUES WHERE AM_MBEANOPERATIONACTION.ID=AM_MBEANOPERATIONACTION_ARGDETAILS.AM_MBEANOPERATIONACTIONID  AND AM_MBEANOPERATIONACTION_ARGDETAILS.ARG_ID=AM_MBEANOPERATIONACTION_ARGVALUES.ARG_ID AND AM_MBEANOPERATIONACTION.ID='"+actionID+"' order by ARGINDEX";

                    AMLog.logActionInfo("operationDetailsQuery======" + operationDetailsQuery);
                    ResultSet res5 = pool.executeQueryStmt(operationDetailsQuery);
                    ArrayList argValues=null, argTypes=null;
                    while(res5.next()){
                        if (argValues == null) argValues=new ArrayList();
                        if (argTypes == null) argTypes=new ArrayList();
                        int argIndex = res5.getInt(1);
                        String argType = res5.getString(2);
                        Object value = null;

                        // ARGINDEX is 1-based, so selectedValues[0] feeds the argument with
                        // ARGINDEX 1. When selectedValues is given it replaces every stored VALUE
                        // and must hold at least as many entries as the highest ARGINDEX.
                        if(selectedValues==null)
                            value = res5.getString(3);
                        else
                            value= selectedValues[argIndex-1];

                        // A stored literal "null" stands for a null argument. A null argument
                        // stays null for unlisted types, but an Integer, Long, Double or Float
                        // type then fails parsing.
                        if("null".equals(value)){
                            value=null;
                        }
                        if (result.get("replacevalues") != null){
                            value=FaultUtil.replaceAllDollarTags((String)value,(HashMap)result.get("replacevalues"));
                        }

                        // Changing the types based on the class name
                        if (argType.equals("java.lang.Boolean")){
                            value=new Boolean((String) value);
                        }
                        else if (argType.equals("boolean")){
                            // For a primitive, Class.toString() yields the bare name, so argType
                            // stays "boolean" while the value is boxed.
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
                    // With argsCount > 0 but no argument rows, both arrays stay null and the
                    // operation is invoked with null argument arrays.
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
                    return result;
                }
            }//argsCount > 0

            // The JMX helper is loaded by name, so CAMJMX12Util is used only for resources of type
            // "JMX1.2-MX4J-RMI". Every other type goes to CAMJMXUtil.
            String className = "com.adventnet.appmanager.cam.CAMJMXUtil";
            if(resType.equals("JMX1.2-MX4J-RMI")){
                className = "com.adventnet.appmanager.cam.jmx12.CAMJMX12Util";
            }
            Object retVal = null;
            try{
                retVal = ((CAMJMXUtilInterface)Class.forName(className).newInstance()).invokeMBeansOperations(resourceID, mBeanName, operationName, argValuesArr, argTypesArr);

                AMLog.logActionInfo("FAULT -->Executing mbean operation .." +actionName+ " and .."+result);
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
                return result;
            }
            AMLog.logActionInfo("FAULT -->Executing mbean operation .." +actionName+ " and .."+result);
            result.put ("success","true");
        }
        AMConnectionPool.closeStatement(res4);
        return result;
    }

    /**
     * Splits on commas. StringTokenizer skips empty tokens, so "a,,b" gives two entries.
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
            // Health attributes, and attribute 18, notify on every call. Any other attribute
            // notifies only when the severity changed.
            if (!(isHealthAttr || isMGHealthAttr) && (previousSeverity == severity)) {
                return;
            }
            try{
                List<String> usersToBeNotified = getEligibleUsers(resID+"", AMPushNotificationManager.getNotificationEnabledUsers());
                if(usersToBeNotified.size() > 0) {
                    try {
                        // Converts <br> to newlines and strips list tags, then prefixes the
                        // display name, e.g. "Server1:Down". If formatting fails, the notification
                        // is still sent with the message as processed so far.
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
    
    public static void escalateAlarmToOpm(Alert alert) {
        int severity = alert.getSeverity();
        // Source and category must be numeric. A NumberFormatException here propagates to the
        // caller.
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
        // Assumes the alerted resource exists in AM_ManagedObject.
        String resourceName = (String)rows.get(0).get(0);
        String type = (String)rows.get(0).get(1);
        String sourceType = type;
        List<String> serverTypeList = Arrays.asList(Constants.resourceTypes_array);
        AMLog.info("AMActionExecutor: EscalateAlarmToOPM: ServerType List: "+serverTypeList);
        // Walk up the parent chain until a server-level resource is reached
        while(!serverTypeList.contains(type)) {
            parentProp = getParentDetails(resourceId);
            AMLog.logActionInfo("AMActionExecutor: EscalateAlarmToOPM: Type:"+type+" ParentProps:"+parentProp);
            if (parentProp == null) break;
            
            resourceId = Integer.parseInt(parentProp.getProperty("resourceId"));
            type = parentProp.getProperty("type");
            resourceName = parentProp.getProperty("resourceName");
        }
        
        AMLog.info("AMActionExecutor: EscalateAlarmsToOPM: parentHost:"+parentHost);
        // Server types other than "Node" are their own host. Everything else is resolved through
        // getHost, with ConfMonitorUtil as a fallback when that gives null, "null" or "".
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
                // Drops one trailing dot, e.g. "db01." becomes "db01".
                parentHost=parentHost.endsWith(".")?parentHost.substring(0, parentHost.length()-1):parentHost;
                String opSeverity = "" + severity;
                // Severity 4 is sent as 3. All other severities are passed unchanged.
                if(severity == 4)
                    opSeverity = "3";
                message = SDPIntegUtil.replaceXMLSpecialChars(getRCAMessagePlainText(message));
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
    
    public static String getHost(int resId, String resName, String type){
        String parentHost = null;
        ResultSet rs = null;
        // For files and directories, SERVERSITE "1" means the local machine. Any other value looks
        // up the mapped script host, taking the first row.
        if(type.equals("directory") || type.equals("file"))
        {
            String fileDirQuery = "select amo.RESOURCEID,fdir.SERVERSITE from AM_ManagedObject amo join AM_FILEDIR fdir on amo.RESOURCEID=fdir.RESOURCEID  join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=amo.TYPE where amo.RESOURCEID="+resId;
            ArrayList<ArrayList> rows = DBUtil.getRows(fileDirQuery);
            if(rows!=null && rows.size() > 0) {
                String hostType = (String) rows.get(0).get(1);
                
                if(hostType.equals("1"))
                    parentHost = "localhost";
                else {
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
            // URL, RBM and script monitors take their parent's name and return here even when it
            // is null, skipping the lookups below.
            List<String> associateMoType = Arrays.asList(new String[] { "UrlMonitor", "UrlSeq", "RBM", "RBMUR", "Script Monitor"});
            if (associateMoType.contains(type)) {
            	Properties hostDetails = getParentDetails(resId);
            	if(hostDetails != null)
            		parentHost=hostDetails.getProperty("resourceName");
                return parentHost;
            }
            // Configurable monitors keep their host in a type-specific args table
            String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
            // Single quotes are doubled so the type name can be embedded in the SQL literal.
            String confMonitorQuery ="select DISTINCT TYPEID ,TYPENAME from AM_MONITOR_TYPES where AM_MONITOR_TYPES.AMCREATED='YES' and AM_MONITOR_TYPES.TYPENAME='"+type.replace("'", "''")+"'";
            try {
                rs = pool.executeQueryStmt(confMonitorQuery);
                if(rs.next())
                {
                    String typeID = rs.getString(1);
                    // Configurable monitors store their host in a per-type column of
                    // AM_ARGS_<TYPEID>. The lookup is skipped when no column name is configured.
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
            // Fallback: the InetService entry named after the resource points to the managed
            // object of its target.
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
        // Null when no branch found a host.
        return parentHost;
    }
    
    
    /**
     * Returns the first parent's id, name and type as strings. Returns null when there is no
     * parent or the query fails. Callers parse "resourceId" back to an int.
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
       List<String> usersToRemove = new ArrayList<>();
       for (String user : usersList) {
           Properties userProps = DBUtil.getUserInfo(user);
           // ADMIN and ENTERPRISEADMIN users, and users with no stored info, are always kept.
           // Other users stay only when their resource list contains this id as a string.
           if (userProps != null && !userProps.getProperty("ROLE").equals("ADMIN") && !userProps.getProperty("ROLE").equals("ENTERPRISEADMIN")) {
               Vector resList = FaultUtil.getResourceIdentity(user);
               if (!resList.contains(resourceId)) {
                   usersToRemove.add(user);
               }
           }
       }
       if(!usersToRemove.isEmpty()){
           // Removes from the list passed in and returns that same list object.
           usersList.removeAll(usersToRemove);
       }
       return usersList;
   }

    /**
     * Delegates with alertModTime -1.
     */
    public static void executeAction(int resID, int attributeID, int severity, String message) throws Exception {
        executeAction(resID, attributeID, severity, message, -1L);
    }

    public static void executeAction(int resID, int attributeID, int severity, String message, long alertModTime) throws Exception {
        executeAction(resID, attributeID,severity, message,alertModTime, null);
    }

    /**
     * Delegates with -1 as the final argument.
     */
    public static void executeAction(int resID, int attributeID, int severity, String message, long alertModTime, List<Integer> selectedActions) throws Exception {
        executeAction(resID, attributeID,severity, message,alertModTime, selectedActions, -1);
    }
}
