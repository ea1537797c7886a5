package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.WMIUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Pushes group-level event log rules down to Windows and WMI monitors and, on an admin server,
 * queues matching sync tasks for each managed server.
 */
public class EventLogUtil {

    public static void applyEventLogRules(String haid, String resourceids)
    {
        try{
            if(haid == null || resourceids == null || "".equals(haid.trim()) || "".equals(resourceids.trim())){
                return;
            }
            // Keeps only monitors whose type is supported, so rules never reach other monitor
            // types.
            resourceids = filterOnlywindowsandWMIMonitors(resourceids);
            if(resourceids != null && resourceids.length() > 1){
                java.util.ArrayList<java.util.HashMap<String,String>> logrules = getMappedLogRules(haid);
                assignLogRulestoMonitor(resourceids, logrules);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the rules mapped to the group or to any of its parent groups, with their status. On
     * error it returns the rows read so far, never null.
     */
    public static java.util.ArrayList<java.util.HashMap<String, String>> getMappedLogRules(String haid) {
        ResultSet rs = null;
        java.util.ArrayList<java.util.HashMap<String, String>> ruleids = new java.util.ArrayList<java.util.HashMap<String, String>>();
        try{
            StringBuffer parentgroups = new StringBuffer();
            java.util.Vector<String> parentmongroups = new java.util.Vector<String>();
            ParentChildRelationalUtil.getParentMGs(parentmongroups, haid);
            java.util.Iterator<String> itrgroups = parentmongroups.iterator();
            // The group itself comes first, then its parents, e.g. haid 10 with parents 4 and 1
            // gives "10,4,1".
            parentgroups.append(haid);
            while(itrgroups.hasNext()){
                parentgroups.append("," + itrgroups.next());
            }
            rs = AMConnectionPool.executeQueryStmt("select ah.RULEID,agr.STATUS from AM_EVENTLOGHAIDMAPPER ah inner join AM_GLOBALEVENTLOGRULES agr on agr.RULEID=ah.RULEID where ah.HAID in ("+ toIdList(parentgroups.toString()) +") ");
            while(rs.next())
            {
                java.util.HashMap<String, String> logprops = new java.util.HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));
                logprops.put("status", rs.getString("STATUS"));
                ruleids.add(logprops);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return ruleids;
    }

    /**
     * For each rule, records the monitors locally first, then on an admin server fills the rule
     * details and queues one add task per managed server.
     */
    public static void assignLogRulestoMonitor(String resourceids, java.util.ArrayList<java.util.HashMap<String, String>> ruleids)
    {
        ResultSet rs = null;
        try{
            filterOnlywindowsandWMIMonitors(resourceids);
            java.util.Iterator<java.util.HashMap<String, String>> ruleitr = ruleids.iterator();
            java.util.HashMap<String, String> logprops = null;
            while(ruleitr.hasNext()){
                logprops = ruleitr.next();
                insertselectedResidinRCAMapper(resourceids, logprops);
                if(EnterpriseUtil.isAdminServer()){
                    assignlogvalues(logprops, logprops.get("ruleid"));
                    java.util.HashMap<String,String> mappedservers = EnterpriseUtil.maptoManagedServers(resourceids);
                    java.util.Set<String> masidkeys = mappedservers.keySet();
                    java.util.Iterator<String> masiter = masidkeys.iterator();
                    String manresourceids = "";
                    String apiurl = "/AppManager/xml/logrule";
                    String masIDs = "";
                    // The same map is reused for every server; only "resourceids" changes between
                    // tasks, so each task carries that server's own monitor ids.
                    logprops.put("fromadmin", "true");
                    logprops.put("action","add");
                    logprops.put("type", "monitorgroup");
                    while(masiter.hasNext()){
                        masIDs = masiter.next();
                        manresourceids = mappedservers.get(masIDs);
                        logprops.put("resourceids", manresourceids);
                        MASSyncUtil.addTasktoSync(logprops, apiurl, masIDs, "POST", 5, 1);
                    }
                    // Queues a delete of this rule on each server in the comma-separated list this
                    // returns.
                    String masIdtodelete = getManagedServerIndxtoDelete(mappedservers);
                    if( masIdtodelete.length() > 1){
                        apiurl = "/AppManager/xml/logrule";
                        HashMap<String,String> delerules = new HashMap<String,String>();
                        delerules.put("ruleids", logprops.get("ruleid"));
                        delerules.put("TO_DELETE", "true");
                        for(String masid :masIdtodelete.split(",")){
                            MASSyncUtil.addTasktoSync(delerules, apiurl, masid, "post", 5, 1);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Returns the comma-separated ids of the given monitors whose type is supported, or an empty
     * string if none match or the query fails.
     */
    public static String filterOnlywindowsandWMIMonitors(String resourceids)
    {
        ResultSet rs = null;
        String qry = null;
        String filteredresids = "";
        try{
            java.util.ArrayList<String> types = getSupportedTypes();
            java.util.Iterator<String> typesitr = types.iterator();
            StringBuffer typesbuffer = new StringBuffer();
            // getSupportedTypes must return at least one type; on an empty list this next() throws
            // and the method returns an empty string.
            typesbuffer.append("'" + typesitr.next() + "'");
            while(typesitr.hasNext())
            {
                    typesbuffer.append(",'" + typesitr.next() + "'");
            }    
            qry = "select RESOURCEID from AM_ManagedObject where TYPE in (" + typesbuffer + ") and RESOURCEID in ("+ toIdList(resourceids) +")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            StringBuffer resids = new StringBuffer();
            while(rs.next()){
                resids.append(rs.getString("RESOURCEID") + ",");
            }
            // Drops the trailing comma, e.g. "5,9," becomes "5,9".
            if(resids.length() > 1){
                filteredresids = resids.substring(0, resids.length() - 1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return filteredresids;
    }

    /**
     * Fills the map with the stored rule's fields. If no row exists, every field is put as null
     * but "ruleid" is still set.
     */
    public static void assignlogvalues(java.util.HashMap logprops, String ruleid)
    {
        ResultSet rs = null;
        String qry = null;
        String rulename = null;
        String eventid=null;
        String source=null;
        String category=null;
        String username=null;
        String eventtype=null;
        String message=null;
        String severity=null;
        String ruletype=null;
        String status=null;
        String resourceids=null;
        String logCategoryName=null;
        String monitorchooser=null;
        String savetype=null;
        String displayname=null;
        String prerulestatus=null;
        String prescope=null;
        try{
            String ruleidlist = toIdList(ruleid);
            qry = "select RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID="+ruleidlist;
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                rulename = rs.getString("RULENAME");
			    eventid = rs.getString("EVENTID");
			    source = rs.getString("SOURCE");
			    category = rs.getString("CATEGORY");
			    username = rs.getString("USERNAME");
			    eventtype = rs.getString("EVENTTYPE");
			    message = rs.getString("DESCRIPTIONSTRING");
			    severity = rs.getString("ALERTSEVERITY");
			    ruletype = rs.getString("RULETYPE");
			    prerulestatus = rs.getString("STATUS");
			    status = rs.getString("STATUS");
			    logCategoryName = rs.getString("LOGCATEGORY");
                prescope = rs.getString("RULESCOPE");
            }
            // RULESCOPE 0 to 3 maps to the chooser names below; any other value leaves the chooser
            // null.
            if(("0").equals(prescope)){
                monitorchooser = "allmonitor";
            }else if("1".equals(prescope)){
                monitorchooser = "monitortype";
            }else if("2".equals(prescope)){
                monitorchooser = "monitorlist";
            }else if("3".equals(prescope)){
                monitorchooser = "monitorgroup";
            }
            logprops.put("rulename", rulename);
            logprops.put("eventid",eventid);
            logprops.put("source",source);
            logprops.put("category",category);
            logprops.put("username",username);
            logprops.put("eventtype",eventtype);
            logprops.put("message",message);
            logprops.put("severity",severity);
            logprops.put("ruletype",ruletype);
            logprops.put("status",status);
            // Always null here; callers that sync the rule set their own "resourceids" afterwards.
            logprops.put("resourceids",resourceids);
            logprops.put("logCategoryName",logCategoryName);
            logprops.put("monitorchooser",monitorchooser);
            logprops.put("savetype",savetype);
            logprops.put("displayname",displayname);
            logprops.put("prerulestatus",prerulestatus);
            logprops.put("prescope",prescope);
            logprops.put("ruleid",ruleid);
            rs.close();
            // Only group-scoped rules carry a group id, and only the first mapped HAID is kept.
            if("3".equals(prescope)){
                qry = "select HAID from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleidlist;
                rs = AMConnectionPool.executeQueryStmt(qry);
                if(rs.next()){
                    logprops.put("haid",rs.getString("HAID"));
                }
                rs.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    
    /**
     * Joins the ids with commas and delegates; an empty array does nothing.
     */
    public static void removemonitorFromEventLog(String resourceids[], String haid)
    {
        try{
            StringBuffer residsbuf = new StringBuffer();
            for(String resid : resourceids){
                residsbuf.append(resid+",");
            }
            if(residsbuf.length()>0){
                removemonitorFromEventLog(residsbuf.substring(0,residsbuf.length()-1),haid);
            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * For every rule mapped to the group, removes only those given monitors that are actually
     * mapped to that rule. Rules with no such monitors are skipped and nothing is synced for them.
     */
    public static void removemonitorFromEventLog(String resourceids, String haid)
    {
        ResultSet rs = null;
        String qry = null;
        String ruleid = null;
        try{
            qry = "select RULEID from AM_EVENTLOGHAIDMAPPER where HAID="+toIdList(haid);
            rs = AMConnectionPool.executeQueryStmt(qry);
            java.util.ArrayList<java.util.HashMap<String, String>> matchedrules = new java.util.ArrayList<java.util.HashMap<String, String>>();
            while(rs.next()){
                java.util.HashMap<String, String> logprops = new java.util.HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));
                matchedrules.add(logprops);
            }
            rs.close();
            java.util.Iterator<java.util.HashMap<String, String>> ruleidsitr = matchedrules.iterator();
            while(ruleidsitr.hasNext()){
                java.util.HashMap<String, String> logprops = ruleidsitr.next();
                ruleid = logprops.get("ruleid");                     
                StringBuffer residslst = new StringBuffer();
                rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+toIdList(resourceids)+") and RULEID="+toIdList(ruleid));
                while(rs.next()){
                    residslst.append(rs.getString("RESOURCEID")+",");
                }
                rs.close();
                if(residslst.length()>0){
                    String reidstodelete = residslst.substring(0,residslst.length()-1);
                    deleteResourceidfromRCAMapper(reidstodelete, false, logprops);
                    if(EnterpriseUtil.isAdminServer()){
                        HashMap<String, String> manservers = EnterpriseUtil.maptoManagedServers(reidstodelete);
                        java.util.Set<String> keys = manservers.keySet();
                        java.util.Iterator<String> it = keys.iterator();
                        String manresids = null;
                        String masid = "";
                        while(it.hasNext()){
                            masid = it.next();
                            manresids = manservers.get(masid);
                            // Reuses the rule map for every managed server, overwriting the ids
                            // and marking the task as a removal.
                            logprops.put("resourceids", manresids);
                            logprops.put("fromadmin", "true");
                            logprops.put("action", "remove");
                            logprops.put("type", "monitorgroup");
                            qry = "/AppManager/xml/logrule";
                            MASSyncUtil.addTasktoSync(logprops,qry, masid, "post", 5, 1);
                        }
                    }
                }
            }
        }catch(Exception e){e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    
    /**
     * This method returns the log events as java.util.List, for the given java.util.properties hostProperties
     */
    public List getEventsAsList(Properties hostProps, long intervalinsec, HashMap<String, java.util.ArrayList> mappedRules) 
    {
        List rows = new ArrayList();
        try {
            String username = "";
            String password = "";
            String osType = "";
            Vector colArgs = new Vector();
            String host = hostProps.getProperty("targetAddress");
            String resourcetype = hostProps.getProperty("resourceType");
            WMIDataCollector wdc = new WMIDataCollector();
            
            // Credentials are only sent for remote hosts; a local host is queried with empty user
            // and password.
            if (!wdc.isResourceLocalHost(host)) {
                username = hostProps.getProperty("userName");
                password = hostProps.getProperty("password");
            }
            // Defaults of 300 seconds and 500 events stay in effect when the setting is missing or
            // not a number.
            int timeout = 300;
            int numberOfEvents = 500;
            boolean powerShellEnabled = false;
            try {
                timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
            } catch (Exception ee) {

            }
            try {
                numberOfEvents = Integer.parseInt(DBUtil.getGlobalConfigValue("am.windows.eventlogs.count.per.polling"));
            } catch (Exception ee) {

            }
            try {
                powerShellEnabled = DBUtil.getGlobalConfigValueasBoolean("am.windows.eventlogs.enable.powershell");
            } catch (Exception ee) {

            }

            String scriptfile = "event.vbs";
            // PowerShell is used only when it is enabled globally and the resource type is not in
            // Constants.psnotspported; otherwise the VBScript runs.
            if (powerShellEnabled) {
                if(!Constants.psnotspported.contains(resourcetype))
                {
                    scriptfile = "event.ps1";
                }
            }
            Vector logfilesVec = new Vector();
            Vector args = new Vector();
            // Script arguments are, in order: the interval in seconds, the quoted comma-separated
            // log file names, and the event count.
            args.add(String.valueOf(intervalinsec));
            Set<String> logfiles = mappedRules.keySet();
            Iterator<String> logfileitr = logfiles.iterator();
            StringBuffer logfilelist = new StringBuffer();
            while (logfileitr.hasNext()) {
                logfilelist.append(logfileitr.next() + ",");
            }
            // An empty rule map leaves the buffer empty, so this substring throws and the method
            // returns null.
            args.add("\"" + logfilelist.substring(0, logfilelist.length() - 1) + "\"");
            args.add(String.valueOf(numberOfEvents));
            rows = new WMIUtil().getOutputAsCSV(host, username, password, args, timeout, scriptfile);
            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Splits one script output line on "val:" into eight values: log file, event id, source,
     * category, user, event type, collection time and description. Fewer than seven fields gives
     * null.
     */
    public Vector toVector(String event) 
    {
        try {
            Vector toreturn = new Vector();
            String arr[] = event.split("val:");
            String logFileName = arr[0].trim();
            // Lower-cased so later log file name comparisons ignore case.
            logFileName = logFileName.toLowerCase();
            String eventID = arr[1].trim();
            String source = arr[2].trim();
            String category = arr[3].trim();
            String user = arr[4].trim();
            String eventTypeToken = arr[5];
            String eventType = eventTypeToken.trim();
            String collectiontime = arr[6].trim();
            StringBuffer Description = new StringBuffer();
            try {
                // The description is optional and becomes empty when absent. For example, "System
                // val: 7 val: src val: cat val: usr val: Error val: t1" yields eight values with
                // an empty last one.
                if (arr.length > 7) {
                    Description.append(arr[7].trim());
                } else {
                    Description.append("");
                }
            } catch (Exception ex) {
                Description.append(" ");
            }

            toreturn.add(logFileName);
            toreturn.add(eventID);
            toreturn.add(source);
            toreturn.add(category);
            toreturn.add(user);
            toreturn.add(eventType);
            toreturn.add(collectiontime);
            toreturn.add(Description.toString());

            return toreturn;
        } catch (Exception ex) {
            AMLog.debug("Error in converting to vector" + event);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds a comma-separated id list from parsed longs, so only numeric ids reach the query
     * text. For example, " 12, 7" gives "12,7". An empty or non-numeric entry throws
     * NumberFormatException.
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
     * Groups event ids by log file type. Each rule is a list whose element 0 is the log type and
     * element 1 the event id, both as strings. Null or empty input returns null, not an empty map.
     */
    public static HashMap<Integer, ArrayList<Integer>> groupEventsByLogType(java.util.ArrayList allConfiguredRules) {
        HashMap<Integer, ArrayList<Integer>> events = null;

        if (allConfiguredRules == null || allConfiguredRules.size() == 0) {
            return events;
        }
        try {
            events = new HashMap<>();

            for (int i = 0; i < allConfiguredRules.size(); i++) {
                ArrayList al = (ArrayList) allConfiguredRules.get(i);
                // Null or empty rule entries are skipped.
                if (al == null || al.size() == 0) {
                    continue;
                }
                int logFileType = Integer.parseInt((String) al.get(0));
                ArrayList<Integer> alist = events.get(logFileType);
                if (alist == null) {
                    alist = new ArrayList<Integer>();
                    events.put(logFileType, alist);
                }
                // A parse failure ends grouping, and the map built so far is returned.
                alist.add(Integer.parseInt((String) al.get(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return events;
    }

}
