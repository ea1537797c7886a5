/*
 * Provides static helpers for the self-diagnostics feature: it builds diagnostic tool objects by
 * reflection from a conf, turns property sets into DiagnosticsData, reads and edits rows of
 * AM_DIAGNOSTIC_CONF, and computes monitor health figures such as poll intervals, polling load,
 * delayed resources and error counts. Database reads go either through AMConnectionPool or through
 * scroll-sensitive statements on SelfDiagnosticUtil's connection. Apart from the two converters,
 * which throw, the methods catch every exception, print it, and return an empty, partial or null
 * result. Edits take the same path each time: the database row is written first, then the
 * in-memory DiagnosticsConf held by the scheduled runnable is patched, and then, on an admin
 * server, a sync task is queued.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticToolInterface;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds no state. Every member is static, so it is never instantiated, and implementing
 * DiagnosticsConstants brings that interface's constants into scope without qualification.
 */
public class DiagnosticsAPIUtil implements DiagnosticsConstants
{
    /**
     * This will return the object of diagnostic tool based on proided diagonistic conf obj
     * @param diagConf
     * @return
     * @throws Exception 
     */
    public static DiagnosticToolInterface getDiagnosticTool(DiagnosticsConf diagConf) throws Exception
    {
        // Stays null for a conf that is not managed, so callers must check for null before using
        // the tool.
        DiagnosticToolInterface diagonisticTool = null;
        
        if(diagConf!=null)
        {
            if(diagConf.isManaged())
            {
                // The conf names the tool class. That class must have a public constructor taking
                // exactly one DiagnosticsConf, or getConstructor throws NoSuchMethodException,
                // which propagates to the caller.
                Class diagToolDef = Class.forName(diagConf.getDiagonisticTool());
                Class[] constructorArgClasses = {
                    DiagnosticsConf.class
                };
                Object[] constructorArgs = {
                    diagConf
                };
                Constructor diagToolConstructor = diagToolDef.getConstructor(constructorArgClasses);
                // The cast throws ClassCastException if the named class does not implement
                // DiagnosticToolInterface. Any constructor failure surfaces wrapped in
                // InvocationTargetException.
                diagonisticTool = (DiagnosticToolInterface) diagToolConstructor.newInstance(constructorArgs);
            }
            return diagonisticTool;
        }
            
        // Reached only when diagConf is null. A non-null conf never throws here, even when it is
        // unmanaged.
        throw new DiagnosticsException("DiagonisticsRunnable object can't be created as  invalid diagonistic conf obj is passed");
    }
    
    /**
     * Returns diagnostic data obj if diag props are valid else throws exception
     * @param diagProps
     * @return
     * @throws Exception 
     */
    public static DiagnosticsData convertToDiagDataObj(Properties diagProps) throws Exception
    {
        // Null or empty properties fall through to the DiagnosticsException below. Any non-empty
        // set is accepted, even one missing every expected key.
        if(diagProps != null && !diagProps.isEmpty())
        {
            DiagnosticsData diagData = new DiagnosticsData ();
            
            // A missing DIAGONISTIC_NAME key leaves the name null, and that null is then copied
            // into the parent name below.
            diagData.setDiagnosticName( diagProps.getProperty( "DIAGONISTIC_NAME" ) );
            // Without PARENT_NAME, a diagnostic becomes its own parent. For example,
            // {DIAGONISTIC_NAME=X, STATE=1} yields name X and parent X.
            if(diagProps.getProperty( "PARENT_NAME" ) == null)
            {
                diagData.setParentName(diagData.getDiagnosticName());
            }
            else
            {
                diagData.setParentName( diagProps.getProperty( "PARENT_NAME" ) );
            }
            
            diagData.setDescription( diagProps.getProperty( "DESCRIPTION" ));
            diagData.setMessage(diagProps.getProperty("MESSAGE"));
            // STATE is mandatory. If it is missing, Integer.parseInt(null) throws
            // NumberFormatException, which propagates unwrapped and not as DiagnosticsException.
            diagData.setState(Integer.parseInt(diagProps.getProperty( "STATE" )));
            
            // containsKey looks only at the table itself, not at the Properties defaults that
            // getProperty consults. A CREATED_TIME supplied only through defaults is therefore
            // ignored, and DiagnosticsData keeps its own default.
            if(diagProps.containsKey( "CREATED_TIME" ))
            {
                diagData.setCreatedTime( Long.parseLong( diagProps.getProperty( "CREATED_TIME" ) ));
            }
            return diagData;
        }
        
        // The message embeds the properties' toString, so a null argument shows as "null".
        throw new DiagnosticsException(new StringBuffer(" Invalid diag props passed to convert to diagData obj ").append(diagProps).toString());
    }
    
    /**
     * Will Return if the current APM build is Enterprise build or any other build
     * @return 
     */
    public static String getAPMBuildType()
    {
        // Stays empty when none of the three edition checks match. The checks run in order, so a
        // professional edition returns "1" even if a later check would also pass.
        String toReturn = "";
        
        if(EnterpriseUtil.isProfEdition())
            toReturn = "1";
        else if(EnterpriseUtil.isAdminServer())
            toReturn = "2";
        else if(EnterpriseUtil.isManagedServer())
            toReturn = "3";
        
        return toReturn;
    }
    
    /**
     * Replace all the occurrences of pattern in the given string with the other
     * string. Note that the replacement is not done repeatedly, and hence it is not 
     * dependent on the replacement value on the pattern.
     * 
     * @param origString string to be processed.
     * @param patternArg the pattern string to be removed.
     * @param insertStringArg the string to be inserted in place of pattern.
     * @param fromArg index value to start the process at
     */
    public static String replaceStringBySpecifiedString( String origString, String patternArg, String insertStringArg, int fromArg ) 
    {
      int from = fromArg;
      int to   = fromArg;
      // A null pattern throws NullPointerException here, before any range check.
      int step = patternArg.length();
      // Single-character patterns are searched with indexOf(int), using the char's code. For
      // longer patterns this value stays 0 and is not used.
      int patternChar = (step == 1 ? (int)patternArg.charAt(0) : 0);

      // The string comes back unchanged when the start is negative or too close to the end for a
      // match to fit. It also comes back unchanged for an empty pattern, which would otherwise
      // never advance from. Example: "abc" with pattern "bc" and from 2 gives 2 > 3 - 2, so "abc"
      // is returned.
      if ( from < 0 || from > (origString.length() - step) || step == 0 ) 
      {
         return origString;
      }
      
      // The capacity is only a hint. The buffer grows if the inserts are longer than the patterns
      // they replace.
      StringBuffer processedString = new StringBuffer (origString.length());
      if ( from > 0 ) 
      {
         // Text before fromArg is copied untouched, so matches there are never replaced.
         processedString.append( origString.substring(0, from) );
      }

      while ( true ) 
      {
         if ( step == 1 )
            to = origString.indexOf( patternChar, from );
         else
            to = origString.indexOf( patternArg, from );

         // With no further match, the rest of the string is copied and the loop ends. This is the
         // loop's only exit.
         if ( to < 0 ) 
         {
            // Copy rest of origString, from 'from' to end, and return
            processedString.append( origString.substring(from) );
            return processedString.toString();
         }
         else 
         {
            // Append string from 'from' to 'to' and the replacement string to sb
            processedString.append(origString.substring(from, to)).append(insertStringArg);
            // The search resumes after the matched text, so inserted text is never searched again.
            // Example: "aaa" with pattern "aa", insert "b" and from 0 matches at 0, appends "b",
            // sets from to 2, finds no match, and appends "a", giving "ba".
            from = to + step;
         }
      }
    }
    
   /**
    * This will return the message with max size of 500 characters and if the message is more than
    * max size then it will replace last 3 chars with ...
    * @param message
    * @return 
    */
    public static String restrictMessageSize(String message)
    {
        // Uses the default limit of 500 characters.
        return restrictMessageSize(message, 500);
    }
    
    /**
     * This will return the message with max size of len characters and if the message is more than
     * max size then it will replace last 3 chars with ...
     * @param message
     * @param len
     * @return 
     */
    public static String restrictMessageSize(String message, int len)
    {
        // A len of zero or less disables the limit. Example: a 510-character message with len 500
        // becomes its first 497 characters plus "...", which is exactly 500 characters. A null
        // message throws NullPointerException from length().
        if(len > 0 && message.length() > len)
        {
            message = message.substring(0, len - 3) + "...";
        }
        return message;
    }
    
    /**
     * Will return description for the specified diagnostic name.
     * 
     * @param diagnostcName
     * @param descriptionKey
     * @param criticalValue
     * @param units
     * @param totalMinutes
     * @return 
     */
    public static String getDiagnosticDescription(String diagnostcName, String descriptionKey, String criticalValue, String units, String totalMinutes)
    {
        // Returned as an empty string when FormatUtil fails, so the caller always gets a non-null
        // value from this method.
        String description ="";
        try
        {
            // These two diagnostics format their text with the critical value alone. Every other
            // name gets three arguments in the order critical value, units, total minutes.
            if ("DBSTATUS".equals( diagnostcName ) || "SYNCINGDELAY".equals( diagnostcName ))
            {
                description = FormatUtil.getString( descriptionKey, new String[]{criticalValue}); 
            }
            else
            {
                description = FormatUtil.getString( descriptionKey, new String[]{criticalValue, units, totalMinutes});
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return description;
    }
    /**
     * Based on parameter passed, return details of specific Diagnostic
     * 
     * @param diagnosticName -- diagnostic name
     * @return Diagnostic details
     */
    public static ArrayList<Hashtable<String, String>> getDiagnosticDetails(String diagnosticName) 
    {
        // Stays empty when no rows qualify or the query fails. A partial list is returned if a
        // failure happens after some rows were added.
        ArrayList<Hashtable<String, String>> diagnosticinfo = new ArrayList<>();
        Hashtable<String, String> info = null;
        ResultSet rs = null;
        try 
        {
            StringBuilder  query = new StringBuilder("select DIAGNOSTICID,DIAGONISTICNAME,POLLINTERVAL,CONSECUTIVEPOLLCOUNT,CRITICALVALUE,EDITABLE,UNITS,DESCRIPTION from AM_DIAGNOSTIC_CONF");
            // A row applies when its DBTYPES is ALL or contains the current database's digit as a
            // substring. For example, on PostgreSQL the pattern becomes '%2%'.
            query.append(" ").append("WHERE (DBTYPES='ALL' OR DBTYPES like '%").append( DiagnosticsAPIUtil.getIntRepresentationforDB()).append("%')");
            // A null name lists every diagnostic. Otherwise single quotes are doubled so the name
            // stays one SQL string literal.
            if(diagnosticName != null)
                query.append(" AND DIAGONISTICNAME='"+diagnosticName.replace("'", "''")+"'");
            // Rows come back alphabetical by name, and callers that pass a name read index 0.
            query.append(" order by DIAGONISTICNAME");
            
            rs = AMConnectionPool .executeQueryStmt(query.toString());
            
            while (rs.next()) 
            {
                int isEditable = rs.getInt("EDITABLE");
                // Non-editable rows are skipped. Asking for a non-editable diagnostic by name
                // therefore returns an empty list.
                if(isEditable == 0)
                    continue;
                
                String diagnostcName = rs.getString("DIAGONISTICNAME");
                
                // SYNCINGDELAY is listed only on an admin server. On any other server it is
                // skipped like a non-editable row.
                if(!EnterpriseUtil.isAdminServer() && "SYNCINGDELAY".equals(diagnostcName)){
                    continue;
                }
                
                info = new Hashtable<>();
                info.put("DIAGONISTICNAME", rs.getString("DIAGONISTICNAME"));
                String diagnosticID = rs.getString("DIAGNOSTICID");
                int pollInterval = rs.getInt("POLLINTERVAL");
                int consecutivePollCount = rs.getInt("CONSECUTIVEPOLLCOUNT");
                // The product is what is passed as the total-minutes argument. Example:
                // POLLINTERVAL 5 and CONSECUTIVEPOLLCOUNT 3 give "15".
                int totalMinutes = pollInterval*consecutivePollCount;
                String criticalValue = rs.getString("CRITICALVALUE") ;
                String units = rs.getString("UNITS");
                String descriptionKey = rs.getString("DESCRIPTION");
                String description = getDiagnosticDescription(diagnostcName, descriptionKey, criticalValue, units, String.valueOf(totalMinutes));
                
                info.put("DIAGNOSTICDISPLAYNAME", SelfDiagnosticUtil.getDiagnosticName(diagnostcName));
                info.put("DIAGNOSTICID",diagnosticID);
                info.put("POLLINTERVAL",pollInterval+"");
                info.put("CONSECUTIVEPOLLCOUNT",consecutivePollCount+"");
                // Hashtable rejects null values. A null CRITICALVALUE or UNITS column makes put
                // throw NullPointerException, which the catch below absorbs, so only rows read
                // before that one are returned.
                info.put("CRITICALVALUE",criticalValue);
                info.put("UNITS",rs.getString("UNITS"));
                info.put("DESCRIPTION",description);
                
                diagnosticinfo.add(info);
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        } 
        finally 
        {
            if (rs != null) 
            {
                // The pool helper is given the result set and closes its statement along with it.
                // It runs even after a failure.
                AMConnectionPool.closeStatement(rs);
            }
        }

        return diagnosticinfo;
    }
    
    /**
     * will update diagnostic properties in DB.
     * 
     * @param details
     * @return 
     */
    public static String updateDiagnosticDetails(HashMap<String, String> details) 
    {
        // Stays null when the update fails or the re-read finds no visible row, for example for a
        // non-editable diagnostic.
        String diagDescription = null;
        try 
        {
            // The map uses lowercase keys: diagnosticname, pollinterval, pollcount and
            // criticalvalue. Only keys that are present become SET items.
            String diagnosticName = details.get("diagnosticname");
            StringBuilder query = new StringBuilder("update AM_DIAGNOSTIC_CONF set");
            
            String pollinterval = details.get("pollinterval");
            if (pollinterval != null) 
            {
                // Parsing turns the value into a plain number before it is concatenated. A
                // non-numeric value throws NumberFormatException, which the catch absorbs, so
                // nothing is written.
                query.append(" POLLINTERVAL = "+ Long.parseLong(pollinterval.trim()) + ",");
            }
            
            String pollcount = details.get("pollcount");
            if (pollcount != null) 
            {
                query.append(" CONSECUTIVEPOLLCOUNT = " + Long.parseLong(pollcount.trim()) + ",");
            }
            
            String criticalvalue = details.get("criticalvalue");
            if (criticalvalue != null) 
            {
                // Single quotes in the critical value are doubled, so the value stays one SQL
                // string literal.
                query.append(" CRITICALVALUE = '" + criticalvalue.replace("'", "''") + "',");
            }
            
            String escapedName = diagnosticName != null ? diagnosticName.replace("'", "''") : null;
            // Drops the last character, which is the comma after the last SET item, and then adds
            // the name filter. Example: "... CRITICALVALUE = '80'," becomes "... CRITICALVALUE =
            // '80' where DIAGONISTICNAME='X'".
            StringBuilder updateQuery = new StringBuilder(query.substring(0, query.length() - 1)).append(" where DIAGONISTICNAME='"+escapedName+"'");
            AMConnectionPool.executeUpdateStmt(updateQuery.toString());
            
            // Patches the running diagnostic's conf only after the database write. That helper
            // parses pollinterval and pollcount again, without trimming, and absorbs its own
            // failures, so a failure there does not stop the sync or the re-read below.
            updateDiagnosticsConfObject(details);
            // Sync values configured in Admin server for polling interval, consecutive polling count and critical value.
            if(EnterpriseUtil.isAdminServer() && !("SYNCINGDELAY".equals(diagnosticName))){
                MASSyncUtil.addTasktoSync(details, "/AppManager/xml/diagnosticinfo", "all", "POST", 11, 1);
            }
            
            // The row is read again so the returned description is formatted with the values just
            // stored.
            ArrayList<Hashtable<String, String>> diagnosticDetails = getDiagnosticDetails(diagnosticName);
            if(diagnosticDetails.size() > 0){
                Hashtable<String, String> diagDetails = diagnosticDetails.get(0);
                diagDescription = diagDetails.get("DESCRIPTION");
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return diagDescription;
    }
    
    /**
     * will get deignostic name based on Id passed in request
     * 
     * @param diagnosticid
     * @return 
     */
    public static String getDiagnosticName(int diagnosticid) 
    {
        ResultSet rs = null;
        String diagnosticName = null;
        try 
        {
            // The id is an int, so it goes into the statement as digits with no quoting. The
            // method returns null when no row matches or the query fails.
            rs = AMConnectionPool.executeQueryStmt("select DIAGONISTICNAME from AM_DIAGNOSTIC_CONF where DIAGNOSTICID  = " + diagnosticid);
            if (rs.next()) 
            {
                diagnosticName = rs.getString("DIAGONISTICNAME");
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        } 
        finally 
        {
            if (rs != null) 
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return diagnosticName;
    }
    
    /**
     * Returns a Map of the monitor-PollingInterval
     * @return
     */
    public static HashMap<Integer,Integer> getMonitorPollInterval()
    {
        // Passing null skips the resource filter. The LinkedHashMap returned is a HashMap, so it
        // satisfies this signature.
        return getMonitorPollInterval(null);
    }

    /**
     * Insertion order is CollectData rows first, then intervals from per-type config tables, then
     * the managed-server top-up.
     */
    public static LinkedHashMap getMonitorPollInterval(Vector resids)
    {
        LinkedHashMap<Integer,Integer> pollIntervals = new LinkedHashMap<>();
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;
        String condition = "";
        try 
        {
            // The resource condition is built only for a non-empty vector. Otherwise condition
            // stays empty and adds nothing to the query.
            if(resids != null && resids.size()>0)
            {
            	condition = " and "+Constants.getCondition("AM_ManagedObject.RESOURCEID", resids);
            }
            // On an admin server the given resids are ignored. Instead, ids are bounded below
            // EnterpriseUtil.RANGE, and resources listed in AM_MO_DowntimeData with UPTIME 0 and
            // TYPE 1, 2 or 3 are excluded.
            if(EnterpriseUtil.isAdminServer())
            {
            	query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+
                          "and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE+" and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
            }
            else
            {
            	// Other servers apply the resids condition directly and do not filter out downtime
            	// entries.
            	query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+condition;
            }
            // The statement is scroll-sensitive because the top-up loop calls rs.last(). One
            // statement serves all three queries, and each executeQuery closes the statement's
            // previous result set.
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(query);
            while (rs.next()) 
            {
                // A resource id that appears on several rows keeps the interval from the last row
                // read.
                pollIntervals.put(rs.getInt("RESOURCEID"), rs.getInt("POLLINT"));
            }

            //to add monitor pollInterval which are not in collectdata but in moconf
            //ex - file monitor, html oids and url monitor
            try
            {
                // For each monitor, the CASE chain takes the first non-null interval in this
                // order: AM_ScriptArgs, AM_URL divided by 1000, the maximum interval of the
                // sequence's UrlEle children divided by 1000, AM_PING, AM_FILEDIR, AM_WSM_Config
                // times 60, AM_SAP_Config times 60, AM_CAM_WMI_EXT_INFO, then ManagedObject. When
                // all are null, the result is -1, which the outer WHERE drops. Example: AM_URL
                // 300000 gives 300, and AM_WSM_Config 5 gives 300.
                String checkquery = "SELECT TEMP.RESOURCEID, TEMP.POLL FROM (SELECT AM_ManagedObject.RESOURCEID, (CASE WHEN AM_ScriptArgs.POLLINTERVAL IS NULL THEN (CASE WHEN AM_URL.POLLINTERVAL IS NULL THEN (CASE WHEN URLSEQ.POLLINTERVAL IS NULL THEN (CASE WHEN AM_PING.POLLINTERVAL IS NULL THEN (CASE WHEN AM_FILEDIR.POLLINTERVAL IS NULL THEN (CASE WHEN AM_WSM_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_SAP_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_CAM_WMI_EXT_INFO.POLLINTERVAL IS NULL THEN (CASE WHEN ManagedObject.POLLINTERVAL IS NULL THEN '-1' ELSE ManagedObject.POLLINTERVAL END) ELSE AM_CAM_WMI_EXT_INFO.POLLINTERVAL END) ELSE AM_SAP_Config.POLLINTERVAL*60 END) ELSE AM_WSM_Config.POLLINTERVAL*60 END) ELSE AM_FILEDIR.POLLINTERVAL END) ELSE AM_PING.POLLINTERVAL END) ELSE URLSEQ.POLLINTERVAL/1000 END) ELSE AM_URL.POLLINTERVAL/1000 END) ELSE AM_ScriptArgs.POLLINTERVAL END) AS POLL FROM AM_ManagedResourceType, AM_ManagedObject LEFT OUTER JOIN AM_ScriptArgs ON AM_ScriptArgs.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_URL ON AM_URL.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN (SELECT AM_PARENTCHILDMAPPER.PARENTID AS URLID, MAX(AM_URL.POLLINTERVAL) AS POLLINTERVAL FROM AM_URL, AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_URL.URLID=AM_ManagedObject.RESOURCEID AND TYPE='UrlEle' AND AM_PARENTCHILDMAPPER.CHILDID=AM_URL.URLID GROUP BY PARENTID) AS URLSEQ ON URLSEQ.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_PING ON AM_PING.RESOURCEID=AM_ManagedObject.RESOURCEID  LEFT OUTER JOIN AM_FILEDIR ON AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_WSM_Config ON AM_WSM_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_SAP_Config ON AM_SAP_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_CAM_WMI_EXT_INFO ON AM_CAM_WMI_EXT_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN ManagedObject on AM_ManagedObject.RESOURCENAME=ManagedObject.NAME WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE NOT IN ('HAI','Network','APM-Insight-Instance','Custom-Application','VirtualMachine','HyperVVirtualMachine','XenServerVM') and AM_ManagedObject.RESOURCEID NOT IN (" + Constants.getEUMChildString() + ")" + Constants.excludeWebpageDefacement + ") AS TEMP WHERE TEMP.POLL<>-1";

                rs = stmt.executeQuery(checkquery);
                while (rs.next())
                {
                    int resourceId = rs.getInt("RESOURCEID");

                    // Intervals already taken from CollectData win over this query's values.
                    if(!pollIntervals.containsKey(resourceId))
                    {
                        pollIntervals.put(resourceId, rs.getInt("POLL"));
                    }
                }
            }
            catch(Exception ex)
            {
                // A failure in this secondary query keeps the CollectData results and still lets
                // the top-up step run.
                ex.printStackTrace();
            }

            int size = pollIntervals.size();

            //on managed server, include monitors outside the given resids when too few were found
            if(size < 70 && EnterpriseUtil.isManagedServer() && resids != null && resids.size() >0)
            {
            	// Only text containing " in " is inverted. This turns the resids filter into an
            	// exclusion, so the query adds monitors outside the requested set.
            	condition = condition.replaceAll(" in ", " not in ");
            	// This query also excludes types found in AM_MONITOR_TYPES and resources in the
            	// downtime table, which the first non-admin query did not do.
            	query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' AND CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.TYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType, AM_MONITOR_TYPES WHERE RESOURCETYPEID=TYPEID) and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) "+condition;
            	rs = stmt.executeQuery(query);
                while (rs.next())
                {
                    // size counts every row read, including ids already present. Once size passes
                    // 70, the cursor jumps to the final row, which is read and then ends the loop.
                    // Example: starting at 65, six rows bring size to 71, and the seventh
                    // iteration reads only the last row.
                    if(size>70)
                        rs.last();
                    int resourceid = rs.getInt("RESOURCEID");
            		if(!pollIntervals.containsKey(resourceid))
            		{
            			pollIntervals.put(resourceid, rs.getInt("POLLINT"));
            		}
                    size++;
                }
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        } 
        finally 
        {
            try
            {
                // Only the latest result set is still referenced. Earlier ones were closed when
                // the statement was executed again.
                if(rs != null)
                {
                    rs.close();
                }

                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return pollIntervals;
    }
    
    /**
     * based on poll interval and collection time, return value.
     * 
     * @param resourceid
     * @param pollInterval
     * @param beforeOneHr
     * @param recentCollectionTime
     * @return 
     */
    public static int monitorLoadPercentage(int resourceid, int pollInterval, long beforeOneHr, long recentCollectionTime) 
    {
        int loadPercent = 0;
        try 
        {
            // BETWEEN includes both bounds, so rows stamped exactly at either time are counted.
            String query = "select COUNT(*) AS COUNT from AM_ManagedObjectData where COLLECTIONTIME between " + beforeOneHr + " and " + recentCollectionTime + " and RESID=" + resourceid;
            ResultSet set1 = null;
            // The statement is scrollable so that first() can be called on the result set.
            Statement stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            try 
            {
                set1 = stmt.executeQuery(query);
                if (set1.first()) 
                {
                    int noOfTimesPolled = set1.getInt("COUNT");
                    // Integer division of 3600 by pollInterval, whatever the two time bounds are.
                    // Example: pollInterval 300 expects 12 rows, and 9 rows give 100 - 900/12 =
                    // 25. A pollInterval of 0 throws ArithmeticException, which is caught and
                    // gives 0. An interval above 3600 expects 0, so the result is also 0.
                    int noOfTimesExpected = 3600 / pollInterval;
                    // Reaching or exceeding the expected count leaves the load at 0, so the result
                    // never goes negative.
                    if (noOfTimesPolled < noOfTimesExpected) 
                    {
                        loadPercent = 100 - (noOfTimesPolled * 100 / noOfTimesExpected);
                    }
                }
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            } 
            finally 
            {
                try
                {
                    if(set1 != null)
                    {
                        set1.close();
                    }

                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return loadPercent;
    }
   
    /**
     * return formated string based on hashmap provided.
     * 
     * @param displayNames
     * @return 
     */
    public static String getDisplaynameString(HashMap<String, String> displayNames) 
    {
        // Stays null for an empty map as well as on failure, so callers must check for null rather
        // than expect an empty string.
        String output = null;
        try 
        {
            StringBuilder monitorDetails = new StringBuilder();
            // Links follow the map's own key order, which for a HashMap is not the order the ids
            // were added.
            Iterator<String> it = displayNames.keySet().iterator();
            while (it.hasNext()) 
            {
                String resourceid = it.next();
                String dispname = displayNames.get(resourceid);
                // Only the display name is HTML-escaped, and the id goes into the URL as given. A
                // null display name makes escapeHtml return null, which StringBuilder appends as
                // the text "null".
                monitorDetails.append("<a class=\"staticlinks\" href=\"/showresource.do?resourceid=").append(resourceid).append("&method=showResourceForResourceID\">").append(escapeHtml(dispname)).append("</a>").append(",&nbsp;");
            }
            if (monitorDetails.length() > 0) 
            {
                // Removes the trailing ",&nbsp;", which is 7 characters. Returns null for an empty
                // map.
                output = monitorDetails.substring(0, monitorDetails.length() - 7);
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return output;
    }
    
    /**
     * Replaces the five characters &, <, >, double quote and single quote with entities. Each
     * input character is handled once, so an existing entity's & is escaped again rather than
     * kept. Null input returns null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            switch (c)
            {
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
    
    /**
     * return list of resourceids and its pollinterval
     * 
     * @return 
     */
    public static Hashtable<Integer, Integer> getResidsforPollingCheck() 
    {
        // A Hashtable, so a null key or value cannot be stored. Each resource id keeps the
        // interval from the last row read for it.
        Hashtable<Integer, Integer> resids = new Hashtable<>();
        try 
        {
            String query = null;
            // An admin server takes every eligible resource below EnterpriseUtil.RANGE. It does
            // not join on resource type, unlike getMonitorPollInterval.
            if(EnterpriseUtil.isAdminServer())
            {
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+
                        "and AM_ManagedObject.RESOURCEID <"+EnterpriseUtil.RANGE+" and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
            }
            else
            {
				// Other servers restrict the query to the resource ids keyed in
				// Constants.getDCDelayResids, copied into a Vector for the condition builder.
				HashMap delayResids = Constants.getDCDelayResids();

				Iterator it = delayResids.keySet().iterator();
                Vector ids = new Vector();

				while (it.hasNext()) 
                {
					ids.add(it.next());
				}

                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) and "+Constants.getCondition("RESID", ids);
            }
        
            ResultSet rs = null;
            // j counts entries added across both passes, so together they stop at 50.
            int j=0;
            try 
            {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) 
                {
                    // After 50 entries the cursor jumps to the last row, so the next call to
                    // next() returns false and that row is not read.
                    if(j<50)
                    {
                        int resid = rs.getInt("RESOURCEID");
                        int pollint = rs.getInt("POLLINT");
                        resids.put(resid, pollint);
                        j++;
                    }
                    else
                    {
                        rs.last();
                    }
                }
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            } 
            finally 
            {
                if (rs != null) 
                {
                    AMConnectionPool.closeStatement(rs);
                }
            }

            // On a managed server, when the first pass found at most 50 entries, the list is
            // topped up from all eligible resources without the delay filter. Ids already present
            // are skipped until j reaches 50.
            if(EnterpriseUtil.isManagedServer() && resids.size() <=50)
            {
                ResultSet set = null;
                try
                {
                    set =  AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))");
                    while(set.next())
                    {
                        int id = set.getInt("RESOURCEID");
                        if(j<50)
                        {
                            if(!resids.containsKey(id))
                            {
                                int resid = set.getInt("RESOURCEID");
                                int pollint = set.getInt("POLLINT");
                                resids.put(resid, pollint);
                                j++;
                            }
                        }
                        else
                        {
                            // Ends this loop the same way, because next() after last() returns
                            // false.
                            set.last();
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                finally 
                {
                    if (set != null) 
                    {
                        AMConnectionPool.closeStatement(set);
                    }
                }
            }
           
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return resids;
    }
    
    /**
     * return vector of ressourceid deelayed.
     * 
     * @param idCount
     * @return 
     */
    public static Vector<Integer> getDCDelayResourceids(int idCount) 
    {
        Vector<Integer> resids = new Vector<>();
        try 
        {
            // Maps each delayed resource id to a Long, and that Long drives the descending sort
            // below.
            HashMap<Integer, Long> delayResids = Constants.getDCDelayResids();
            Statement stmt = null;
            ResultSet rs = null;
            Vector<Integer> resourceIDS = new Vector<>();
            try 
            {
                stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // Lists the resources that may be reported. Their type must be registered in
                // AM_ManagedResourceType, they must not be HAI, and they must not appear in the
                // downtime table with UPTIME 0 and TYPE 1, 2 or 3.
                rs = stmt.executeQuery("select RESOURCEID from AM_ManagedObject, AM_ManagedResourceType where  AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.TYPE != 'HAI' and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) ");
                while(rs.next())
                {
                    resourceIDS.add(rs.getInt("RESOURCEID"));
                }
            } 
            catch (Exception ex) 
            {
                // If this query fails, resourceIDS stays empty, so no delayed id passes the check
                // below and an empty vector is returned.
                ex.printStackTrace();
            } 
            finally 
            {
                try
                {
                    if(rs != null)
                    {
                        rs.close();
                    }

                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            
            List<Map.Entry<Integer, Long>> list = new ArrayList<>(delayResids.entrySet());
            // Sorting the list based on values
            Collections.sort(list, new Comparator<Map.Entry<Integer, Long>>() 
            {
                @Override
                public int compare(Map.Entry<Integer, Long> o1,Map.Entry<Integer, Long> o2) 
                {

                    // Compares o2 with o1 to sort by value in descending order. Example: {5=300,
                    // 7=900} orders 7 before 5. A null value throws NullPointerException, which
                    // the outer catch turns into an empty result.
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            
            int listSize = list.size();
            int j=0;
            for (int i=0; i<listSize; i++)
            { 
                Map.Entry<Integer, Long> entryValue= list.get(i);
                int resourceid = entryValue.getKey();

                // Delayed ids not among the eligible resources are dropped and not counted toward
                // idCount.
                if(resourceIDS.contains(resourceid))
                {
                    resids.add(resourceid);
                    j=j+1;
                }

                // An idCount of 0 means no limit. Otherwise, setting i to listSize ends the loop
                // once that many ids are collected. Example: idCount 2 with three eligible ids
                // returns the two with the largest values.
                if(idCount != 0 && idCount == j)
                {
                    i = listSize;
                }
            } 
            
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return resids;
    }
    
    /**
     * will return monitor details.
     * 
     * @return 
     */
    public static HashMap getErrorMonitorCount() 
    {
        // Holds "resids" as a Vector of id strings, plus "errorCount" and "totalCount" as numeric
        // strings. It stays empty before the data-collection start time or when the first query
        // fails.
        HashMap errorDetails = new HashMap();
        try 
        {
            int errorCount = 0;
            int totalMons = 0;
            long currenttime = System.currentTimeMillis();
            Vector resIdList =new Vector();
            long dcchecktime = Constants.getDcStartTime();
            ResultSet set = null;
            Statement stmt = null;
            // Nothing is checked until the current time passes Constants.getDcStartTime, and the
            // map is returned empty before then.
            if(currenttime > dcchecktime)
            {
                // currentTimeMillis is in milliseconds, so 1800000 is 30 minutes. Only rows whose
                // NEXT_POLL lies more than 30 minutes in the past count as errors.
                long dcThresholdtime = currenttime - 1800000L; 
                String  query = "SELECT RESOURCEID,LAST_POLLED,NEXT_POLL FROM AM_MONITOR_ERRORS WHERE RESOURCEID > 0 AND NEXT_POLL < " + dcThresholdtime;
                try
                {
                    stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    set = stmt.executeQuery(query);
                    while(set.next())
                    {
                        // Ids are collected as strings with getString on the first column, not as
                        // ints.
                        resIdList.add(set.getString(1));
                        errorCount++;
                    }
                    errorDetails.put("resids", resIdList);
                    errorDetails.put("errorCount", errorCount+"");

                    // The total counts every row in the table, including rows with RESOURCEID of 0
                    // or less and rows not overdue. If this query fails, the keys already put are
                    // kept.
                    query = "select count(*) from  AM_MONITOR_ERRORS";
                    set = stmt.executeQuery(query);
                    if(set.next())
                    {
                        totalMons = set.getInt(1);
                    }
                    errorDetails.put("totalCount", totalMons+"");
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }
                finally 
                {
                    try 
                    {
                        if(set !=null)
                        {
                            // The statement behind set is stmt itself, so stmt.close below repeats
                            // the close. JDBC defines closing an already closed statement as
                            // having no effect.
                            set.getStatement().close();
                        }

                        if(stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return errorDetails;
    }
    
    /**
     * This will return multiple displaynames from resids
     *
     * @param resourceids
     * @return
     */
    public static HashMap<String,String> getMultipleDisplaynames(Vector resourceids)
    {
        // Keys are resource ids read as strings. The map stays empty on failure.
        HashMap<String,String> displayNames = new HashMap<>();
        try 
        {
            ResultSet rs = null;
            Statement stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            try 
            {
            	// The id filter comes from DBUtil.getCondition, whereas the other methods in this
            	// class use Constants.getCondition.
            	rs = stmt.executeQuery("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject where "+DBUtil.getCondition("RESOURCEID", resourceids));
                while(rs.next())
            	{
                    displayNames.put(rs.getString("RESOURCEID"), rs.getString("DISPLAYNAME"));
            	}
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            } 
            finally 
            {
                try
                {
                    if(rs != null)
                    {
                        rs.close();
                    }
                    if(stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } 
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return displayNames;
    }
    
    
    
    /**
     * return int representation of DB being used.
     * 
     * @return 
     */
    public static String getIntRepresentationforDB() 
    {
        // getDiagnosticDetails matches this digit against DBTYPES: PostgreSQL gives "2", MySQL
        // gives "3", and any other database gives "1".
        if(DBQueryUtil.isPgsql())
            return "2";
        else if(DBQueryUtil.isMysql())
            return "3";
        else
            return "1";
    }
    
    /**
     * This will check whether current config is equal to prev config or not. If not then update the 
     * GlobalConfig and DiagnosticsConf with currnet config
     * @param currentConfig
     */
    public static void enableOrDisableSelfMonitoring (boolean currentConfig)
    {
        // When the stored flag already equals the requested one, nothing is rewritten or synced.
        boolean previousConfig = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
        if(previousConfig == currentConfig)
            return;
        
        try
        {
            // The global flag is written first. If a later step fails, it stays updated while the
            // rows or live confs may not be.
            DBUtil.updateGlobalConfigValue("selfMonitoring", String.valueOf(currentConfig));
            StringBuilder queryBuilder = new StringBuilder();
            // Only rows whose ISMANAGED equals the previous flag's text are flipped. Example:
            // enabling sets 'true' where the value is 'false', and rows with any other value keep
            // it.
            queryBuilder.append("update AM_DIAGNOSTIC_CONF set ISMANAGED='").append(currentConfig).append("' where ISMANAGED='").append(previousConfig).append("'");
            AMConnectionPool.executeUpdateStmt(queryBuilder.toString());
            
            HashMap<String, DiagnosticsRunnableInterface> allScheduledDiagnostics = DiagnosticsActivityManager.getThreadPoolExecutorObj().getAllScheduledDiagnostics();
            
            // A null or empty map returns here, before the admin sync below, so no sync task is
            // queued in that case.
            if(allScheduledDiagnostics == null || allScheduledDiagnostics.size() == 0)
                return;
            
            Iterator itr = allScheduledDiagnostics.keySet().iterator();
           
            while(itr.hasNext())
            {
                String diagName = (String)itr.next();
                // Every scheduled entry is cast to DiagnosticsRunnable. Any other implementation
                // throws ClassCastException, which the catch absorbs, skipping the remaining
                // entries and the sync.
                DiagnosticsRunnable obj = (DiagnosticsRunnable)allScheduledDiagnostics.get(diagName);
                
                DiagnosticsConf diagConf = obj.getDiagnosticsConf();
                // Keeps each running diagnostic's conf in step with the ISMANAGED rows just
                // updated.
                diagConf.setManaged(currentConfig);
            }
            
            //Sync the status of self-monitoring bet. Admin and Managed server.
            if(EnterpriseUtil.isAdminServer()){
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "selfMonitoring");
                params.put("value", String.valueOf(currentConfig));
                params.put("apicallfrom", "admin");
                // Queues the new flag for the other servers under the global config key
                // selfMonitoring, marked as coming from admin.
                MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
                StartUtil.printStr("AdminActions: Self monitoring status is updated "+currentConfig);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies an edit onto the conf of the scheduled runnable with the same name. pollinterval and
     * pollcount are parsed without trimming, and a missing or non-numeric value throws
     * NumberFormatException, which is caught and logged. Fields set before a failure stay changed.
     * A name that is not scheduled makes obj null, and the resulting NullPointerException is
     * caught the same way. A null criticalvalue is stored as null.
     */
    private static void updateDiagnosticsConfObject(HashMap<String, String> details)
    {
        try {
            HashMap<String, DiagnosticsRunnableInterface> allScheduledDiagnostics = DiagnosticsActivityManager.getThreadPoolExecutorObj().getAllScheduledDiagnostics();
            StartUtil.printStr("Diagnostics.updateDiagnosticsConfObject: allScheduledDiagnostics ==> "+allScheduledDiagnostics);
            if(allScheduledDiagnostics == null || allScheduledDiagnostics.size() == 0)
                return;
            String diagnosticName = details.get("diagnosticname");
            String pollinterval = details.get("pollinterval");
            String pollcount = details.get("pollcount");
            String criticalvalue = details.get("criticalvalue");
            DiagnosticsRunnable obj = (DiagnosticsRunnable)allScheduledDiagnostics.get(diagnosticName);
            DiagnosticsConf diagConf = obj.getDiagnosticsConf();
            
            diagConf.setPollInterval(Long.parseLong(pollinterval));
            diagConf.setConsecutivePollCount(Integer.parseInt(pollcount));
            diagConf.setCriticalValue(criticalvalue);
        } catch (Exception ex) {
            ex.printStackTrace();
            StartUtil.printStr("Diagnostics.updateDiagnosticsConfObject: Error while updating diagnostics conf object "+details);
        }
    }
}
