/*
 * Static helpers that read report settings, archived min/max/average samples and host
 * configuration from the database and turn them into per-resource rows for undersized, oversized
 * and idle capacity reports. getDatafromDB flattens a report's rules and thresholds into a
 * Properties with keys such as id_THRESHOLD, id_condtiontype, timethreshold and combination, and
 * queryMap, queryMapForServers and getIndividualUtilityProps read those keys to build their SQL
 * and judge each resource. queryMap and queryMapForServers produce a map of resource id to row
 * Properties plus a list of resource ids, and getCombineProps then fills those rows with the
 * per-attribute percentages computed by getIndividualUtilityProps. Several methods hand out lists
 * and maps cached in AMCacheHandler and publish texts and maps as servlet request attributes.
 * Exceptions inside the database loops are printed and swallowed, so callers get partial or
 * default results.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class VMReportUtilities {

    /**
     * Maps each special character to the replacement text later given to
     * Matcher.appendReplacement; the doubled backslashes in the table make the replacement emit
     * one literal backslash before the escape letter.
     */
    private static final HashMap<String, String> SQLTOKENS; 
    /**
     * Compiled once at class load and shared by every escape call; Pattern objects can be shared
     * between threads, and each call creates its own Matcher.
     */
    private static Pattern mysqltokenPattern;
    static{
        /**
        * Each row: character to escape, regex matching it, replacement text used with appendReplacement.
        */
        String[][] searchstring_regex_replacement = {
            {"\0", "\\x00", "\\\\0"},
            {"'", "'", "\\\\'"},
            {"\"", "\"", "\\\\\""},
            {"\b", "\\x08", "\\\\b"},
            {"\n", "\\n", "\\\\n"},
            {"\r", "\\r", "\\\\r"},
            {"\t", "\\t", "\\\\t"},
            {"\032", "\\x1A", "\\\\Z"},
            {"\\", "\\\\", "\\\\\\\\"}
        };
        SQLTOKENS = new HashMap<String, String>();
        // Starts empty so the first alternative gets no leading bar; every later alternative is
        // prefixed with "|".
        String patternStr="";
        for(String[] element : searchstring_regex_replacement){
            //Maps the character to its replacement text
            SQLTOKENS.put(element[0], element[2]);
            // Column 1 holds the regex form of the character, so characters with a special regex
            // meaning, such as the backslash, are matched literally.
            patternStr += (patternStr.equalsIgnoreCase("") ? "" : "|") + element[1];
        }
        // The outer parentheses make group(1) the matched character itself, which is exactly the
        // key under which SQLTOKENS holds its replacement.
        mysqltokenPattern = Pattern.compile("("+patternStr+")");
    }
    
    /**
     * Escapes a value for use inside a quoted SQL literal. With sqlCheck true on an mssql
     * database, only quotes are doubled, so O'Neil becomes O''Neil. Otherwise each character from
     * the table gets a backslash escape, so O'Neil becomes O\'Neil and a newline becomes backslash
     * followed by n. Any exception, including one from a null sequence, is printed and the value
     * is returned as it stood at that point, so null comes back as null.
     */
    public static String escape(String sequence, boolean sqlCheck) {
    	// Used only by the non-mssql branch; appendReplacement copies the text before each match
    	// and the replacement into it.
    	StringBuffer buffString = new StringBuffer();
    	try{
    		if(sqlCheck && "mssql".equals(DBQueryUtil.getDBType()))
    		{
    			// The two replacements touch different characters, so their order does not change
    			// the result.
    			sequence = sequence.replaceAll("\"", "\"\"");
    			sequence = sequence.replaceAll("'", "''");
    			AMLog.debug("sequence replaced=="+sequence);
    		}
    		else{
    		    Matcher matcher = mysqltokenPattern.matcher(sequence);
    		    // find scans left to right and each match is swapped for that exact character's
    		    // replacement, so a backslash becomes two backslashes and a tab becomes backslash
    		    // t.
    		    while (matcher.find()) {
    		      matcher.appendReplacement(buffString, SQLTOKENS.get( matcher.group(1)));  
    		    }
    		    // Copies the text after the last match; without it everything after the final
    		    // escaped character would be lost, and input with no special characters would come
    		    // back empty.
    		    matcher.appendTail(buffString);
    		    sequence = buffString.toString();
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return sequence;
    }
    
    /**
     * Lists every business-hours definition as Properties with label set to Name and value set to
     * ID, in the order the database returns them. On a query failure the list keeps whatever rows
     * were read, possibly none; a null column makes setProperty throw and ends the loop in the
     * same way.
     */
    public static ArrayList returnBusinessHours(){
    	ResultSet set = null;
    	ArrayList bh = new ArrayList();
    	try{
    		String query = "Select ID,Name from AM_BUSINESSHOURSDETAILS";
    		AMConnectionPool cp = AMConnectionPool.getInstance();
    		set = cp.executeQueryStmt(query);
    		while(set.next())
    		{
    			Properties dataProps = new Properties();
                dataProps.setProperty("label", set.getString("Name"));
                dataProps.setProperty("value", set.getString("ID"));
                bh.add(dataProps);
    		}
    	}
    	catch(Exception exc)
    	{
    		exc.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(set);
    	}
    	return bh;
    }

    /**
     * Returns the ids whose units from ReportDataUtilities.returnUnits are anything other than "%"
     * (ignoring case). When customisedReports is true nothing is checked and the list is empty;
     * the Boolean is unboxed, so it must not be null. Example: ids ["5","9"] with units "%" and
     * "MB" give ["9"].
     */
    public static ArrayList getUnconfiguredAttributeList(ArrayList attributeIds,Boolean customisedReports){
        ArrayList unConfiguredAttributes = new ArrayList();
        if(!customisedReports){
                for(int i=0;i<attributeIds.size();i++){
                    String attributeID= (String) attributeIds.get(i);
                    String units = ReportDataUtilities.returnUnits(attributeID);
                    if(!units.equalsIgnoreCase("%")){
                        unConfiguredAttributes.add(attributeID);                            
                    }
                }
            }
        return unConfiguredAttributes;
    }
    
    /**
     * Returns attributeIDS minus every id found in unConfiguredAttributes, keeping the original
     * order and any duplicates; elements must be Strings. Example: ["5","9","5"] minus ["9"] gives
     * ["5","5"]. Paired with getUnconfiguredAttributeList on a non-customised report, this keeps
     * only the ids whose units are "%".
     */
    public static ArrayList returnRealAttributeList(ArrayList attributeIDS, ArrayList unConfiguredAttributes){
        ArrayList newConfigList = new ArrayList();
        for(int i=0;i<attributeIDS.size();i++){
            String attributeid= (String) attributeIDS.get(i);
                if(!unConfiguredAttributes.contains(attributeid)){
                    newConfigList.add(attributeid);
                }
            }
        return newConfigList;
        
    }
    
    /**
     * Looks up the display name of a resource type, escaping the type before it goes into the SQL
     * literal. Falls back to the type itself when no row matches or the query fails; only the
     * first row is read, and a null column value is returned as null.
     */
    public static String getDisplayName(String type){
        String toreturn=type;
        AMConnectionPool acp = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try{
            String q1="select displayname from AM_ManagedResourceType where RESOURCETYPE='"+escape(type, true)+"'";
            rs = acp.executeQueryStmt(q1);
            if(rs.next()){
                toreturn = rs.getString(1);
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(rs);
        }
        return toreturn;
    }

    /**
     * Returns the RESOURCENAME of a parent of the given child resource, found through
     * AM_PARENTCHILDMAPPER, or "" when the child has no parent row or the query fails. With
     * several parents only the first row returned is used, in whatever order the database gives.
     * queryMapForServers uses this as the fallback row name.
     */
    public static String getResourceName(int resid) {
    	ResultSet set = null;
        String query = "";
        AMConnectionPool cp = AMConnectionPool.getInstance();  
        String displayname = "";
        try
        {
            query = "SELECT AM_ManagedObject.RESOURCENAME "+
                "FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID="+resid;
            
            set = cp.executeQueryStmt(query);
            
            if(set.next())
            {
            	displayname = set.getString("RESOURCENAME");              
            }            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(set);
        }
        return displayname;
    }



	/**
	 * Returns the REPORTID stored under the given report name, or -1 when there is none or the
	 * query fails; the name is escaped before being quoted into the SQL. With duplicate names only
	 * the first row returned counts.
	 */
	public static int isReportIDpresent(String reportName){

		AMConnectionPool acp = new AMConnectionPool();
		int reportid=-1;
		ResultSet set1=null;
		try{
			String query1 = "select REPORTID from AM_CAPACITY_PLANNING_REPORTS where REPORTNAME='"+escape(reportName, true)+"'";
			set1 = acp.executeQueryStmt(query1);
			if(set1.next()){
				reportid=set1.getInt(1);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(set1);
		}
		return reportid;
	}
	
	/**
	 * Returns the Properties held in AMCacheHandler itself, not a copy, so a caller that changes
	 * it changes what every later caller sees. queryMapForServers reads its id_imagepath and
	 * id_image keys for icons, and returnRelativeList reads the cpu, mem or disk value per
	 * attribute id.
	 */
	public static Properties getCpuMemMapping(){
		Properties newProps = AMCacheHandler.cpuMemProps;
		return newProps;
	}
	
	/**
	 * Returns the cached list AMCacheHandler.allServerListCapacityPlanning itself, the same list
	 * getServerCPUMemoryList picks when both "1" and "2" are requested.
	 */
	public static ArrayList getServerAllCPUMemoryList(ArrayList attids){
		ArrayList allList = AMCacheHandler.allServerListCapacityPlanning;
		return allList;
	}
	
	/**
	 * Cached attribute ids for category "1"; getIndividualUtilityProps joins this list into an IN
	 * clause against AM_CPU_MinMaxAvgData.
	 */
	public static ArrayList getServerCPUList(){
		return AMCacheHandler.cpuServerListCapacityPlanning;
	}
	
	/**
	 * Cached attribute ids for category "2", used against AM_MEM_MinMaxAvgData by
	 * getIndividualUtilityProps.
	 */
	public static ArrayList getServerMemoryList(){
		return AMCacheHandler.memoryServerListCapacityPlanning;
	}
	
	/**
	 * Cached attribute ids for category "3", used against AM_DISK_MinMaxAvgData by
	 * getIndividualUtilityProps.
	 */
	public static ArrayList getDiskList(){
		return AMCacheHandler.diskServerListCapacityPlanning;
	}
	
	/**
	 * Picks a cached attribute list by the first rule that matches: "1" and "2" together give the
	 * combined list, then "1" alone, then "2" alone, then "3". So ["1","3"] gives the "1" list,
	 * and "3" only counts when neither "1" nor "2" is present. With none of them a new empty list
	 * is returned; any list other than that empty one is the shared cache object.
	 */
	public static ArrayList getServerCPUMemoryList(ArrayList attids){
		ArrayList allList=new ArrayList();
		if(attids.contains("1")&& attids.contains("2")){
			allList = AMCacheHandler.allServerListCapacityPlanning;
		}
		else if(attids.contains("1")){
			allList = AMCacheHandler.cpuServerListCapacityPlanning;
		}
		else if(attids.contains("2")){
			allList = AMCacheHandler.memoryServerListCapacityPlanning;
		}
		else if(attids.contains("3")){
			allList = AMCacheHandler.diskServerListCapacityPlanning;
		}
		return allList;
	}

	/**
	 * Prefers the image configured in imageProps for the resource type and calls
	 * ReportDataUtilities.getImagePath only when that key is absent; an empty-string entry still
	 * counts as configured.
	 */
	public static String returnImageForVirtualServers(Properties imageProps, String resourceType) {
    	String image ="";
    	if(imageProps.getProperty(resourceType)!=null){
    		image = imageProps.getProperty(resourceType);
    	}
    	else{
    		image = ReportDataUtilities.getImagePath(resourceType);
    	}
    	return image;
	}
	
	
	/**
	 * Picks the cached mapping for an operating-system label, compared ignoring case; any other
	 * label gets the all-servers mapping, and a null label throws. The returned map is the cache
	 * object itself. queryMapForServers treats each value as a list whose elements 0, 1 and 2 are
	 * the CPU, memory and disk attribute ids of one server type.
	 */
	public static ConcurrentHashMap getServerCPUMemoryAttributes(String resourceType) {
		ConcurrentHashMap serverAttributeMap=new ConcurrentHashMap();
		if(resourceType.equalsIgnoreCase("linux")){
			serverAttributeMap = AMCacheHandler.linuxCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("windows")){
			serverAttributeMap = AMCacheHandler.windowsCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("AIX")){
			serverAttributeMap = AMCacheHandler.aixCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("FreeBSD / OpenBSD")){
			serverAttributeMap = AMCacheHandler.freeBSDCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("HP-UX / Tru64")){
			serverAttributeMap = AMCacheHandler.hpuxCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("Mac OS")){
			serverAttributeMap = AMCacheHandler.macCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("Novell")){
			serverAttributeMap = AMCacheHandler.novellCPUMemoryMapping;
		}
		else if(resourceType.equalsIgnoreCase("Sun Solaris")){
			serverAttributeMap = AMCacheHandler.sunSolarisCPUMemoryMapping;
		}
		else {
			serverAttributeMap = AMCacheHandler.allServersCPUMemoryMapping;
		}
		return serverAttributeMap;
	}
	/**
	 * Merges per-attribute results from getIndividualUtilityProps into the report rows. outerMap
	 * maps resource id to row Properties, and valueProps maps attribute id to Properties keyed
	 * resid_value, resid_color, resid_belowvalue, resid_avg and so on. Each row first gets "-",
	 * "green" and "-" defaults per attribute, then any values present, then display and tooltip
	 * texts, and finally a title and a quoted status chosen from its unicolor. Rows are changed in
	 * place and the same outerMap is returned.
	 */
	public static HashMap getCombineProps(HashMap outerMap, HashMap valueProps, ArrayList attIds, Properties reportProps, String categoryTitle, Properties attributeNames) {
    	Iterator outerIter = outerMap.keySet().iterator();
    	while(outerIter.hasNext()){
    		String resid = (String) outerIter.next();
    		Properties innerMap = (Properties) outerMap.get(resid);
    		// Defaults are written before the try, so a row keeps them even when a later lookup
    		// throws.
    		for(int k =0;k<attIds.size();k++){
    			innerMap.setProperty(attIds.get(k)+"_value", "-");
    			innerMap.setProperty(attIds.get(k)+"_color", "green");
    			innerMap.setProperty(attIds.get(k)+"_belowvalue", "-");
    		}
    		try
    		{
    			String combination="||";
    			combination = (String) valueProps.get("combination");
    			
            	// reportProps must hold a combination; a missing one throws here and the row is
            	// left with only its defaults and no status.
            	if(reportProps.getProperty("combination").equalsIgnoreCase("and")){
            		combination = "&&";
            	}
            	if(reportProps.getProperty("combination").equalsIgnoreCase("or")){
            		combination = "||";
            	}
    			// Loops over attIds in the given order, so for keys shared between attributes,
    			// such as image, the last attribute in the list that supplies one wins.
    			for(int k =0; k<attIds.size();k++){
    				String attributeID = attIds.get(k)+"";
    				// Every id in attIds needs an entry in valueProps; a missing one throws on the
    				// next lookup and skips the rest of this row.
    				Properties combineProps = (Properties) valueProps.get(attributeID);
    				AMLog.debug("attributeID=="+combineProps+"==combineProps");
    				if(combineProps.getProperty(resid+"_value")!=null){
    					innerMap.setProperty(attributeID+"_value", combineProps.getProperty(resid+"_value"));
    				}
    				if(combineProps.getProperty(resid+"_color")!=null){
    					innerMap.setProperty(attributeID+"_color", combineProps.getProperty(resid+"_color"));
    				}
    				if(combineProps.getProperty(resid+"_belowvalue")!=null){
    					innerMap.setProperty(attributeID+"_belowvalue", combineProps.getProperty(resid+"_belowvalue"));
    				}
    				if(combineProps.getProperty(resid+"_avg")!=null){
    					// Keeps the locale-formatted average for display and a copy with commas
    					// stripped for CSV, so "1,234.5" is shown as is and exported as "1234.5".
    					String avgFormated=combineProps.getProperty(resid+"_avg");
    					String avgCSV = avgFormated.replace(",", "");
    					innerMap.setProperty(attributeID, avgFormated);
    					innerMap.setProperty(attributeID+"_csv", avgCSV);
    				}
    				if(combineProps.getProperty(resid+"_image")!=null){
    					innerMap.setProperty("image", combineProps.getProperty(resid+"_image"));
    				}
    				// Real-attribute keys keep their resource-id prefix, so they are copied under
    				// the same name they had in valueProps.
    				if(combineProps.getProperty(resid+"_"+attributeID+"_realAttribute")!=null){
    					innerMap.setProperty(resid+"_"+attributeID+"_realAttribute", combineProps.getProperty(resid+"_"+attributeID+"_realAttribute"));
    				}
    				
    				String units="";
    				// Units are shown in parentheses after the value, e.g. " (%)"; with no units
    				// configured nothing is appended.
    				if(attributeNames.getProperty(attributeID+"_units")!=null){
    					units =" ("+attributeNames.getProperty(attributeID+"_units")+")";
    				}

    				// The percentage of samples meeting the threshold, or "-", is the first
    				// argument of the display text, followed by the attribute name, its condition
    				// expression such as ">90" and the units.
    				String attributeDescription = combineProps.getProperty(resid+"_value");
    				String condition = attributeID+"conditionalexpression";
    				String attributeName = attributeNames.getProperty(attributeID);
    				String expression = reportProps.getProperty(condition);
    				String rowValue = FormatUtil.getString("am.reporttab.capacityplanning.attributevalue", new String[] {attributeDescription,attributeName,expression,units});
    				String rowValueTooltip = FormatUtil.getString("am.reporttab.capacityplanning.tooltip.attributevalue", new String[] {attributeDescription,attributeName,expression,units});
    				innerMap.setProperty(attributeID+"_valuedisplay", rowValue);
    				innerMap.setProperty(attributeID+"_valuetip", rowValueTooltip);
    				
    			}
    			String resourceName = innerMap.getProperty("ResourceName");
    			// The status defaults to the not-matching message and is wrapped in single quotes;
    			// only a red row swaps in the matching message.
    			String status = "'"+FormatUtil.getString("am.vmreports.capacityplanning.status.not.message", new String[]{resourceName,categoryTitle})+"'";
    			// unicolor must have been set by queryMap or queryMapForServers; a row without it
    			// throws here and gets no status. Rows coloured other than red or green get no
    			// title.
    			if(innerMap.getProperty("unicolor").equalsIgnoreCase("red")){
    				innerMap.setProperty("title", FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes"));
    				status = "'"+FormatUtil.getString("am.vmreports.capacityplanning.status.message", new String[]{resourceName,categoryTitle})+"'";
    			}
    			else if(innerMap.getProperty("unicolor").equalsIgnoreCase("green")){
    				innerMap.setProperty("title", FormatUtil.getString("am.vmreports.capacityplanning.undersized.no"));
    			}
    			innerMap.setProperty("status", status);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
		return outerMap;
	}


	/**
	 * Reads one report's configuration into a flat Properties. The union query returns one row per
	 * rule of the report, carrying the time threshold, the time condition and, in the RULENAME
	 * column, the and/or combination, plus one row per attribute threshold whose time-threshold
	 * column is the placeholder -1. That -1 in column 6 is what tells the two kinds of row apart.
	 * reportID is placed into the SQL text unquoted, so it has to be a number.
	 */
	public static Properties getDatafromDB( String reportID) {
    	
    	Properties toReturn = new Properties();
    	AMConnectionPool acp = new AMConnectionPool();
    	ResultSet set1=null;
    	ResultSet set2=null;
    	try{
    		String query = "(select -1 as THRESHOLDID,-1 as ATTRIBUTEID,'empty' as CONDITIONTYPE,-1 as THRESHOLD ,c1.RULENAME as RULENAME,"+
    				"t1.TIMETHRESHOLD,t1.TIMECONDITION FROM AM_CAPACITY_PLANNING_REPORTS t1 join AM_CAPACITY_PLANNING_RULES c1 on "+
    				" t1.REPORTID="+reportID+" and t1.REPORTID=c1.REPORTID) union (select th1.THRESHOLDID as THRESHOLDID,th1.ATTRIBUTEID as ATTRIBUTEID ,"+
    			"th1.CONDITIONTYPE  as CONDITIONTYPE ,th1.THRESHOLD as THRESHOLD ,'null'  as RULENAME,"+
    				"-1 as TIMETHRESHOLD,'null' as TIMECONDITION from AM_CAPACITY_PLANNING_THRESHOLDS th1 where "+ 
    				" th1.REPORTID="+reportID+")";
    		
    		
    		set1 = acp.executeQueryStmt(query);
    		// Declared outside the loop, so a rule row with an unrecognised code keeps the symbol
    		// from an earlier rule row, starting from ">".
    		String timeCondition = ">";
    		for(int k=0; set1.next(); k++){
    			String timeThreshold = set1.getString(6);
    			// A null time threshold throws here, which ends the read; settings stored from
    			// earlier rows are kept.
    			if(!timeThreshold.equalsIgnoreCase("-1")){
    				toReturn.setProperty("timethreshold", timeThreshold);
    				String threshCondn = set1.getString(7);
    				// GT and LT become ">" and "<"; the raw code is also stored as
    				// thresholdcondition, which returnColor(Long, ...) accepts directly.
    				if(threshCondn.equals("GT"))
                    	timeCondition=">";
                    else if(threshCondn.equals("LT"))
                    	timeCondition="<";
    				// The rule-name column carries the combination word, such as "and" or "or",
    				// later read by setCombination and used as the SQL joiner between attribute
    				// conditions in queryMap.
    				String combination = set1.getString(5);
                	toReturn.setProperty("combination", combination);
                	toReturn.setProperty("thresholdcondition", threshCondn);
                	toReturn.setProperty("timeCondition", timeCondition);
    			}
    			else{
    				String conditionType = set1.getString(3);
    				String ThresholdName = set1.getString(4);
    				String attributeID = set1.getString(2);
    				// Each code maps to a condition and its complement: GT gives ">" and "<=", LT
    				// "<" and ">=", LE "<=" and ">", GE ">=" and "<". An unrecognised code keeps
    				// ">" with "<". Only GE is compared ignoring case.
    				String condition =">";
    				String oppCondition = "<";
                    if(conditionType.equals("GT")){
                    	condition =">";
                    	oppCondition ="<=";
                    }
                    else if(conditionType.equals("LT")){
                    	condition ="<";
                    	oppCondition =">=";
                    }
                    else if(conditionType.equals("LE")){
                    	condition ="<=";
                    	oppCondition =">";
                    }
                    else if(conditionType.equalsIgnoreCase("GE")){
                    	condition =">=";
                    	oppCondition ="<";
                    }
                    // Keys are prefixed with the attribute id. Example: attribute 5 with GE and
                    // threshold 80 stores 5_condtiontype ">=", 5_THRESHOLD "80",
                    // 5conditionalexpression ">=80" and 5oppositeexpression "<80".
                    toReturn.setProperty(attributeID+"_condtiontype", condition);
    				toReturn.setProperty(attributeID+"_THRESHOLD", ThresholdName);
    				toReturn.setProperty(attributeID+"conditionalexpression", condition+ThresholdName);
    				toReturn.setProperty(attributeID+"oppositeexpression", oppCondition+ThresholdName);
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
			AMConnectionPool.closeStatement(set1);
			AMConnectionPool.closeStatement(set2);
    	}
    	return toReturn;
    }
    
    /**
     * Adds id_unconfigured = true for every requested attribute that has no threshold row, judged
     * by the absence of id_condtiontype. Example: thresholds stored only for 5 and ids [5, 9] add
     * 9_unconfigured.
     */
    public static Properties getDatafromDB( String reportID, ArrayList attributeIds)
    {

        Properties returnProperties = getDatafromDB(reportID);
    	for(int i = 0; i < attributeIds.size(); i++)
    	{
    		String attributeID = attributeIds.get(i)+"";
    		if(!returnProperties.containsKey(attributeID+"_condtiontype")){
    			returnProperties.setProperty(attributeID+"_unconfigured", "true");
    		}
    	}
    	AMLog.debug("toreturn111=="+returnProperties);
        return returnProperties;
    }
    
	/**
	 * Wraps a query so it returns at most limit rows, in the form DBQueryUtil builds for the
	 * current database; a null, empty or "-1" limit leaves the query unchanged.
	 */
	public String getTopNValues(String query, String limit)
	{
	    try{
	    	if(limit == null || limit.equals("") || limit.equals("-1"))
	            return query;
	    	return DBQueryUtil.getTopNValues(query,limit);
	    }
    	catch(Exception ex){
    		ex.printStackTrace();
    		return DBQueryUtil.getTopNValues(query,limit);
    	}
	}

	/**
	 * Collects an attribute's threshold, its condition and its stored opposite condition, in that
	 * order and only when present. Because absent keys are skipped, positions shift:
	 * getIndividualUtilityProps reads index 0 as the threshold and index 1 as the condition, which
	 * holds only when both keys exist. getDatafromDB never writes _oppositecondtion; only the
	 * defaults built in queryMap and queryMapForServers do. A null reportProps gives an empty
	 * list.
	 */
	public static ArrayList returnThresoldCondition(Properties reportProps,String attributeID){
		ArrayList thresholdList = new ArrayList();
		if(reportProps!=null){
			String key = attributeID+"_THRESHOLD";
			if(reportProps.getProperty(key)!=null){
				String numericCondition = reportProps.getProperty(key);
				thresholdList.add(numericCondition);
			}
			key = attributeID+"_condtiontype";
			if(reportProps.getProperty(key)!=null){
				String condition = reportProps.getProperty(key);
				thresholdList.add(condition);
			}
			key = attributeID+"_oppositecondtion";
			if(reportProps.getProperty(key)!=null){
				String condition = reportProps.getProperty(key);
				thresholdList.add(condition);
			}
		}
		return thresholdList;
	}
	
	/**
	 * Translates attribute ids into category codes. More than two ids give ["1","2","3"]
	 * regardless of their types; otherwise each id mapped to cpu, mem or disk (ignoring case) adds
	 * "1", "2" or "3" in input order, and unmapped ids add nothing. Duplicates are kept, so two
	 * CPU ids give ["1","1"]. Any exception returns the codes collected so far.
	 */
	public static ArrayList returnRelativeList(ArrayList attributeList, Properties memMapping){
		ArrayList newList = new ArrayList();
		try{
			if(attributeList.size() > 2){
				newList.add("1");
				newList.add("2");
				newList.add("3");
			}
			else{
				for(int i=0;i<attributeList.size();i++){
					String attid = (String)attributeList.get(i);
					if(memMapping.getProperty(attid)!=null && memMapping.getProperty(attid).equalsIgnoreCase("cpu")){
						newList.add("1");
					}
					if(memMapping.getProperty(attid)!=null && memMapping.getProperty(attid).equalsIgnoreCase("mem")){
						newList.add("2");
					}
					if(memMapping.getProperty(attid)!=null && memMapping.getProperty(attid).equalsIgnoreCase("disk")){
						newList.add("3");
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return newList;
	}
	
	/**
	 * Returns "1", "2" or "3" for an attribute mapped to cpu, mem or disk, and "" for any other
	 * type. The id must be present in memMapping, because a missing mapping leaves type null and
	 * the comparison throws.
	 */
	public static String returnExampleAttID(Properties memMapping, String attributeID){
		String exampleAtt = "";
    	String type = memMapping.getProperty(attributeID);
    	if(type.equalsIgnoreCase("cpu")){
    		exampleAtt = "1";
    	}
    	else if(type.equalsIgnoreCase("mem")){
    		exampleAtt = "2";
    	}
    	else if(type.equalsIgnoreCase("disk")){
    		exampleAtt = "3";
    	}
		return exampleAtt;
	}
	
	/**
	 * Chooses the configuration texts and notes for the report kind and stores them as request
	 * attributes. Undersized texts are the default; generateOverSizedMonitors and
	 * generateIdleMonitors replace them with their own. resourceType is first passed through
	 * FormatUtil.getString and the result is used as the argument of every text. The time
	 * condition and threshold from reportProps are passed on even when absent.
	 */
	public static void setConfigurationText(HttpServletRequest request,Properties reportProps,String resourceType,String reportMethod){
		String timeCondition = reportProps.getProperty("timeCondition");
		String timeThreshold = reportProps.getProperty("timethreshold");
		resourceType = FormatUtil.getString(resourceType);

		String configUtilizationTimeText = FormatUtil.getString("am.reporttab.undersizedmonitors.overusedtime", new String[] {resourceType,timeCondition,timeThreshold});
        String configSettingText = FormatUtil.getString("am.reporttab.undersizedmonitors.configured.settings", new String[] {resourceType});
        String configCombinationText = FormatUtil.getString("am.reporttab.undersizedmonitors.select.combination", new String[] {resourceType});
        String state = FormatUtil.getString("am.reporttab.header.undersized");
        
	    String commonText = FormatUtil.getString("am.webclient.common.undersized.text", new String[] {resourceType});
	    String commonNote = FormatUtil.getString("am.webclient.common.undersized.note", new String[] {resourceType});
	    String timeText = FormatUtil.getString("am.webclient.common.undersized.oversizedtime.text");
	    String timeNote = FormatUtil.getString("am.webclient.common.undersized.oversizedtime.note", new String[] {resourceType});
	    
	    String commonNote1 = FormatUtil.getString("am.webclient.common.undersized.note1", new String[] {resourceType});
	    

		// Compared ignoring case; any other report method keeps the undersized texts.
		if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
			configSettingText = FormatUtil.getString("am.reporttab.oversizedmonitors.configured.settings", new String[] {resourceType});
			configUtilizationTimeText = FormatUtil.getString("am.reporttab.overrsizedmonitors.overusedtime", new String[] {resourceType,timeCondition,timeThreshold});
	        configCombinationText = FormatUtil.getString("am.reporttab.oversizedmonitors.select.combination", new String[] {resourceType});
	        state = FormatUtil.getString("am.reporttab.header.oversized");
	        commonText = FormatUtil.getString("am.webclient.common.oversized.text", new String[] {resourceType});
	        commonNote = FormatUtil.getString("am.webclient.common.oversized.note", new String[] {resourceType});
	        timeText = FormatUtil.getString("am.reporttab.oversizedvm.timeused.text");
	        timeNote = FormatUtil.getString("am.webclient.common.oversized.underusedtime.note", new String[] {resourceType});
	        commonNote1 = FormatUtil.getString("am.webclient.common.oversized.note1", new String[] {resourceType});
		}
		else if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
			configSettingText = FormatUtil.getString("am.reporttab.idlemonitors.configured.settings", new String[] {resourceType});
			configUtilizationTimeText = FormatUtil.getString("am.reporttab.idle.idletime", new String[] {resourceType,timeCondition,timeThreshold});
	        configCombinationText = FormatUtil.getString("am.reporttab.idlemonitors.select.combination", new String[] {resourceType});
	        // Idle reports reuse the oversized header word as their state.
	        state = FormatUtil.getString("am.reporttab.header.oversized");
	        commonText = FormatUtil.getString("am.webclient.common.idle.text", new String[] {resourceType});
	        commonNote = FormatUtil.getString("am.webclient.common.idlemonitor.note", new String[] {resourceType});
	        timeText = FormatUtil.getString("am.reporttab.idle.overusedtime");
	        timeNote = FormatUtil.getString("am.webclient.common.idletime.note", new String[] {resourceType});
	        commonNote1 = FormatUtil.getString("am.webclient.common.idlemonitor.note", new String[] {resourceType});
		}
        // Built after the branch so it uses the state word chosen for the report kind.
        String configUtilizationTimeDescription = FormatUtil.getString("am.reporttab.undersizedmonitors.timedescription", new String[] {resourceType,state});
        
        // Groups the note texts into a single request attribute, noteProps, instead of one
        // attribute per text.
        Properties noteProps = new Properties();
        noteProps.put("commonText", commonText);
        noteProps.put("commonNote", commonNote);
        noteProps.put("commonNote1", commonNote1);
        noteProps.put("example", FormatUtil.getString("am.webclient.common.oversized.forexample"));
        noteProps.put("timeText", timeText);
        noteProps.put("timeNote", timeNote);
        noteProps.put("postscript", FormatUtil.getString("am.report.attribute.graph.note"));
        request.setAttribute("noteProps", noteProps);
		// headerCondition is written for or, then and, then disk partition, so a true
		// diskPartition replaces the combination header. A combination other than and/or leaves it
		// unset unless diskPartition applies.
		if("or".equalsIgnoreCase(reportProps.getProperty("combination"))){
			String headerCondition = FormatUtil.getString("am.reporttab.vmreports.header.any.description", new String[] {resourceType,state});
			request.setAttribute("headerCondition", headerCondition);
		}
		if("and".equalsIgnoreCase(reportProps.getProperty("combination"))){
			String headerCondition = FormatUtil.getString("am.reporttab.vmreports.header.all.description", new String[] {resourceType,state});
			request.setAttribute("headerCondition", headerCondition);
		}
		if("true".equals(reportProps.getProperty("diskPartition"))){
			String headerCondition = FormatUtil.getString("am.reporttab.vmreports.disk.condition.header", new String[] {state});
			request.setAttribute("headerCondition", headerCondition);
			// Example: diskCondition ">" and diskThreshold "80" give the localized label followed
			// by " >80%".
			String diskHeaderThreshold = FormatUtil.getString("am.webclient.cluster.windows.tab.overview.diskutil")+" "+reportProps.getProperty("diskCondition")+reportProps.getProperty("diskThreshold")+"%";
			request.setAttribute("diskConditionText", diskHeaderThreshold);
		}
        request.setAttribute("configSettingText", configSettingText);
        request.setAttribute("configUtilizationTimeText", configUtilizationTimeText);
        request.setAttribute("configUtilizationTimeDescription", configUtilizationTimeDescription);
        request.setAttribute("configCombinationText", configCombinationText);
	}


	/**
	 * Marks which combination option is selected: combination1 stands for or and is the default,
	 * combination2 for and. The finally block writes both attributes even when reading reportProps
	 * fails, so a null reportProps leaves or selected and the page always finds both values.
	 */
	public static void setCombination(HttpServletRequest request, Properties reportProps) {
		String combination1 = "selected";
		String combination2 = "";
			try{
				if(reportProps.getProperty("combination")!=null)
    			{
					String combn = reportProps.getProperty("combination");
	    			if(combn.equalsIgnoreCase("and"))
	    			{
	    				combination2 = "selected";
	    				combination1 = "";
	    			}
	    			else if(combn.equalsIgnoreCase("or"))
	    			{
	    				combination1 = "selected";
	    				combination2 = "";
	    			}
    			}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				request.setAttribute("combination1", combination1);
				request.setAttribute("combination2", combination2);
			}
	}

	/**
	 * Joins the elements with commas in reverse order, since each new element is put in front:
	 * ["1","2","3"] gives "3,2,1". An empty list gives "". The result is used in SQL IN lists,
	 * where order does not matter. If the first element is not a String the cast throws and "" is
	 * returned.
	 */
	public static String convertToStringSequence(ArrayList list) {
		String eleIDList = "";
		try{
		Iterator idIter = list.iterator();
        int i=0;
        while(idIter.hasNext())
        {
           if(i==0)
           {
               eleIDList = (String) idIter.next();
                
           }else{
               eleIDList = idIter.next()+","+eleIDList;
            
           }
           i++;
        } 
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return eleIDList;
	}

	/**
	 * Returns the comma-joined combined attribute list, computing it once and storing it in
	 * AMCacheHandler.cpuStringSequence. Passing ["1","2","3"] makes getServerCPUMemoryList choose
	 * the combined list. Because the check is on length zero, an empty result is computed again on
	 * every call; a null cached value throws and "" is returned.
	 */
	public static String returnCPUStringSequence() {
		String allAttributes="";
		try{
		if(AMCacheHandler.cpuStringSequence.length()==0){
			ArrayList list = new ArrayList();
			list.add("1");
			list.add("2");
			list.add("3");
			ArrayList allList = getServerCPUMemoryList(list);
			allAttributes = convertToStringSequence(allList);
			AMCacheHandler.cpuStringSequence = allAttributes;
			return allAttributes;
		}
		else{
			return AMCacheHandler.cpuStringSequence;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return allAttributes;
	}

	/**
	 * Maps each resource id to an average total disk size, TOTAL/TOTALCOUNT of the 'Total
	 * DiskSize' attribute in AM_DISK_MinMaxAvgData, using "unknown" for "-" values and for ids
	 * with no row. residSequence must be the comma list of the ids in resIDList, as
	 * convertToStringSequence builds it.
	 */
	public static Properties getDiskProps(String residSequence,ArrayList resIDList) {
    	ResultSet set1 = null;
    	Properties diskProps = new Properties();
    	String tempAttributeIdQuery = "SELECT mo.RESOURCEID,(disk.TOTAL/disk.TOTALCOUNT) AS AVG FROM AM_ATTRIBUTES att,AM_ManagedObject mo,AM_DISK_MinMaxAvgData disk where att.ATTRIBUTE ='Total DiskSize' and att.RESOURCETYPE = mo.type and disk.RESID=mo.RESOURCEID AND disk.ATTRIBUTEID= att.ATTRIBUTEID AND mo.RESOURCEID in("+residSequence+")  ORDER BY disk.ARCHIVEDTIME DESC ,disk.RESID ASC ";
    	// Results are sorted newest first and cut to as many rows as there are resources, so 4
    	// resources allow at most 4 rows.
    	String attributeIdQuery = DBQueryUtil.getTopNValues(tempAttributeIdQuery,resIDList.size());
        try
        {
            set1=AMConnectionPool.executeQueryStmt(attributeIdQuery);
            while(set1.next())
            {
            	String resid = set1.getString(1);
            	String totalSize = set1.getString(2);
            	diskProps.setProperty(resid, totalSize);
            	// "-" is stored first and immediately replaced by "unknown". A null size throws
            	// from setProperty and ends the loop; the second pass still fills the gaps.
            	if(totalSize.equalsIgnoreCase("-")){
            		diskProps.setProperty(resid, "unknown");
            	}
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(set1);
        }
        try{
        	// Runs even when the query failed, so every id in resIDList ends up with a value.
        	for(int k=0; k<resIDList.size();k++){
        		String resID = (String) resIDList.get(k);
        		if(!diskProps.containsKey(resID)){
        			diskProps.setProperty(resID, "unknown");
        		}
        	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		return diskProps;
	}

	/**
	 * Maps each resource id to the CONFVALUE stored for a fixed configuration attribute id in
	 * AM_HOST_CONFIG_INFO, with "unknown" for "-" values and for ids that have no row.
	 */
	public static Properties getMemoryProps(String residSequence,ArrayList resIDList) {
        ResultSet set1 = null;
        Properties memoryProps = new Properties();
		String query = "select  RESOURCEID,CONFVALUE   from AM_HOST_CONFIG_INFO where RESOURCEID IN ("+residSequence+") AND ATTRIBUTEID=10061";
		AMConnectionPool cp = AMConnectionPool.getInstance();  
    	Properties cpprops = new Properties();
	try
    	{
            set1 = cp.executeQueryStmt(query);
            while(set1.next()){
                String resid = set1.getString(1);
                String confValue = set1.getString(2);
                memoryProps.setProperty(resid, confValue);
                if(confValue.equalsIgnoreCase("-")){
                	memoryProps.setProperty(resid, "unknown");
                }
            }            
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(set1);
        }
        // Fills every requested id that the query did not return, even after a failed query.
        try{
        	for(int k=0; k<resIDList.size();k++){
        		String resID = (String) resIDList.get(k);
        		if(!memoryProps.containsKey(resID)){
        			memoryProps.setProperty(resID, "unknown");
        		}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return memoryProps;
	}

	/**
	 * Same lookup pattern as getMemoryProps for another fixed attribute id, called by
	 * getCPUAttributesMap with processor child ids. "-" values are kept as they are; only ids
	 * without a row become "unknown".
	 */
	public static Properties getAllProcessorSpeeds(String residSequence,ArrayList resIDList) {
        ResultSet set1 = null;
        Properties speedProps = new Properties();
		String query = "select  RESOURCEID,CONFVALUE   from AM_HOST_CONFIG_INFO where RESOURCEID IN ("+residSequence+") AND ATTRIBUTEID=10095";
		AMConnectionPool cp = AMConnectionPool.getInstance();  
	try
    	{
            set1 = cp.executeQueryStmt(query);
            while(set1.next()){
                String resid = set1.getString(1);
                String confValue = set1.getString(2);
                speedProps.setProperty(resid, confValue);
            }            
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(set1);
        }
        try{
        	for(int k=0; k<resIDList.size();k++){
        		String resID = (String) resIDList.get(k);
        		if(!speedProps.containsKey(resID)){
        			speedProps.setProperty(resID, "unknown");
        		}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return speedProps;
	}

	/**
	 * Builds, per resource, a map holding the number of its processor children as size and the
	 * speed read for one child as speed, both "unknown" when it has none. Children are resources
	 * whose TYPE contains HOST_CONF_PROC, linked through AM_PARENTCHILDMAPPER, and are gathered in
	 * childList along the way. Example: resource 101 with children 501 and 502 gets size "2" and
	 * the speed of whichever child the query listed first.
	 */
	public static HashMap getCPUAttributesMap(String residSequence,ArrayList resIDList) {
        ResultSet set1 = null;
		String query1 = "select   p1.PARENTID,m1.RESOURCEID  as childid from AM_ManagedObject m1 join AM_PARENTCHILDMAPPER p1 on m1.TYPE like '%HOST_CONF_PROC%' and p1.PARENTID IN ("+residSequence+") and p1.CHILDID=m1.RESOURCEID group by m1.RESOURCEID,p1.PARENTID order by p1.PARENTID";
		AMConnectionPool cp = AMConnectionPool.getInstance();
		HashMap allMap = new HashMap();
		ArrayList allProcessorsList = new ArrayList();
		try{
			// Every requested id is seeded first, so resources without children still appear with
			// unknown values.
			for(int i=0;i<resIDList.size();i++){
				HashMap innerMap = new HashMap();
				innerMap.put("childList", new ArrayList());
				innerMap.put("size", "unknown");
				innerMap.put("speed", "unknown");
				allMap.put(resIDList.get(i), innerMap);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
            set1=cp.executeQueryStmt(query1);
            while(set1.next()){
            	String resid =set1.getString(1);
            	String processorID = set1.getString(2);
            	allProcessorsList.add(processorID);
            	// Rows are matched by the String id from the database, so resIDList must hold
            	// String ids for children to be attached.
            	if(allMap.containsKey(resid)){
            		HashMap innermap = (HashMap) allMap.get(resid);
            		ArrayList childList = (ArrayList) innermap.get("childList");
            		childList.add(processorID);
            	}
            }
		}
		catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(set1);
		}
		// All children of all resources go into one speed query instead of one query per resource.
		String processorSequence = convertToStringSequence(allProcessorsList);
		// With no children at all, the seeded unknown values are returned unchanged.
		if(!allProcessorsList.isEmpty()){
			Properties speedProps = getAllProcessorSpeeds(processorSequence, allProcessorsList);
			Iterator iter = allMap.keySet().iterator();
			try{
				for(int k=0;iter.hasNext();k++){
					String resID = (String) iter.next();
					HashMap innerMap = (HashMap) allMap.get(resID);
					ArrayList list = (ArrayList) innerMap.get("childList");
					if(list.isEmpty()){
						innerMap.put("size","unknown");
						innerMap.put("speed", "unknown");
					}
					else{
						// Size is the child count as text; only the first child's speed is read.
						innerMap.put("size",""+list.size());
						String sampleID = (String) list.get(0);
						String speed = speedProps.getProperty(sampleID);
						innerMap.put("speed", speed);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return allMap;
	}

	/**
	 * Merges memory and disk values per resource into the map from getCPUAttributesMap, using
	 * "unknown" where a lookup has no entry, and drops the internal childList. Each resource then
	 * maps to size, speed, memory and disk; getIndividualUtilityProps puts this on the request as
	 * configurationMap. The three lookups each run their own queries.
	 */
	public static HashMap getCPUMemoryConfigurationDetails(String residSequence,ArrayList resIDList) {
		Properties memoryProps = getMemoryProps(residSequence,resIDList);
		Properties diskProps = getDiskProps(residSequence,resIDList);
		HashMap cpuAttributesMap = getCPUAttributesMap(residSequence,resIDList);
		try{
			Iterator iter = cpuAttributesMap.keySet().iterator();
			while(iter.hasNext()){
				String resID = (String) iter.next();
				HashMap innerMap = (HashMap) cpuAttributesMap.get(resID);
				if(memoryProps.containsKey(resID)){
					innerMap.put("memory", memoryProps.getProperty(resID));
				}
				else{
					innerMap.put("memory", "unknown");
				}
				if(diskProps.containsKey(resID)){
					innerMap.put("disk", diskProps.getProperty(resID));
				}
				else{
					innerMap.put("disk", "unknown");
				}
				if(innerMap.containsKey("childList")){
					innerMap.remove("childList");
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return cpuAttributesMap;
	}

	
    /**
     * For each attribute works out, per resource, what share of the archived samples in the report
     * period meets its threshold, along with the average value. Three queries run per attribute:
     * all samples, samples meeting the condition and samples meeting the opposite condition, each
     * grouped by resource, and the last two counts become whole percentages of the first. Results
     * go into one Properties per attribute, keyed resid_value, resid_belowvalue, resid_avg,
     * resid_color and resid_id_realAttribute; the map of attribute id to those Properties is what
     * getCombineProps merges into rows.
     */
    public static HashMap getIndividualUtilityProps(ArrayList attributeIDS,HashMap paramsMap, Boolean customisedReports,HttpServletRequest request){
    	Properties attributeProps = (Properties) paramsMap.get("attributeProps");
    	Properties returnProps = (Properties) paramsMap.get("returnProps");
    	String condition = (String) paramsMap.get("condition");
    	String numericCondition = (String) paramsMap.get("numericCondition");
    	String dailyRptCondition = (String) paramsMap.get("dailyRptCondition");
    	ArrayList resIDs = (ArrayList) paramsMap.get("resIDs");
    	// allserverreport is unboxed below, so paramsMap must contain it.
    	Boolean serverAttributes = (Boolean) paramsMap.get("allserverreport");
    	Properties cpuMemMapping = new Properties();
    	if(serverAttributes){
    		cpuMemMapping = getCpuMemMapping();
    	}
    	
    	HashMap individualPercentageMap = new HashMap();

		// A resource is judged against more than 50 percent of samples unless returnProps carries
		// timethreshold and timeCondition.
		int timeThreshold = 50;
		String timeCondition = ">";
    	Iterator resIdIter = resIDs.iterator();
	    String resIDList="";
	    String residSequence="";
	    // A non-empty id list restricts every query to those resources; with no ids residSequence
	    // stays empty and the queries cover every resource in the table.
	    resIDList = convertToStringSequence(resIDs);
	    if(!resIDList.equalsIgnoreCase("")){
	    	residSequence = "and arch1.RESID in("+resIDList+")";
	    }
	    // Configuration details are looked up only for server reports with at least one resource.
	    if(serverAttributes && !resIDs.isEmpty()){
	    	HashMap configurationCPUMemoryDetails = getCPUMemoryConfigurationDetails(resIDList,resIDs);
	    	request.setAttribute("configurationMap", configurationCPUMemoryDetails);
	    	AMLog.debug("configurationCPUMemoryDetails=="+configurationCPUMemoryDetails);
	    }
	    
	    // These parses sit outside the try, so a non-numeric timethreshold throws
	    // NumberFormatException to the caller.
	    if(returnProps.getProperty("timethreshold")!=null)
		 {
			 timeThreshold = Integer.parseInt(returnProps.getProperty("timethreshold"));
		 }
		 if(returnProps.getProperty("timeCondition")!=null)
		 {
			 timeCondition = returnProps.getProperty("timeCondition");
		 }
		
		try{

	    for(int j=1;j<=attributeIDS.size();j++){
	    	String datatable = "";
	    	String attributeID = (String)attributeIDS.get(j-1);
	    	// Outside server mode the archive table comes from attributeProps per id; in server
	    	// mode the ids "1", "2" and "3" are categories with fixed tables.
	    	if(!serverAttributes){
	    	datatable = attributeProps.getProperty(attributeIDS.get(j-1)+ "");
	    	}
	    	else{
	    		if(attributeID.equalsIgnoreCase("1")){
					datatable = "AM_CPU_MinMaxAvgData";
				}
				else if(attributeID.equalsIgnoreCase("2")){
					datatable = "AM_MEM_MinMaxAvgData";
				}
				else if(attributeID.equalsIgnoreCase("3")){
					datatable = "AM_DISK_MinMaxAvgData";
				}
	    	}
    		String indivQueryPart1="";
    		String attSequence = "";
    		if(!serverAttributes){
    			// Per resource: display name, resource id, sample count and the sample-weighted
    			// average sum(total)/sum(totalcount).
    			indivQueryPart1="select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),sum(arch1.total)/sum(arch1.totalcount)   from AM_ManagedObject m1 " +
						"inner join " +datatable+" arch1 on m1.RESOURCEID=arch1.RESID " +residSequence+" and arch1.ATTRIBUTEID="+attributeIDS.get(j-1);
    		}
    		else{
    			ArrayList attList = new ArrayList();
    			if(attributeID.equalsIgnoreCase("1")){
    				datatable = "AM_CPU_MinMaxAvgData";
    				attList = getServerCPUList();
    			}
    			else if(attributeID.equalsIgnoreCase("2")){
    				datatable = "AM_MEM_MinMaxAvgData";
    				attList = getServerMemoryList();
    			}
    			else if(attributeID.equalsIgnoreCase("3")){
    				datatable = "AM_DISK_MinMaxAvgData";
    				attList = getDiskList();
    			}
    			// In server mode a category covers every cached attribute id of that kind, so the
    			// filter is an IN list and the actual ATTRIBUTEID is also returned as column 5.
    			String attributeSequence = convertToStringSequence(attList);
    			attSequence = "and arch1.ATTRIBUTEID in ("+attributeSequence+")";
    			indivQueryPart1="select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),sum(arch1.total)/sum(arch1.totalcount) ,arch1.ATTRIBUTEID  "+
    			"from AM_ManagedObject m1 " +
				"inner join " +datatable+" arch1 on m1.RESOURCEID=arch1.RESID " +residSequence +" "+attSequence;
    		}
    		Properties valueProps = new Properties();
    	    String oppositeCondition = returnOppositeCondition(condition);
    	    String image = "";
    	    String realAttribute= "";
    	    // With customised reports the attribute's stored threshold and condition replace the
    	    // defaults. condition and numericCondition are shared across iterations, so an
    	    // attribute without stored values keeps the previous attribute's.
    	    if(customisedReports){
    	    	ArrayList thresholdList = returnThresoldCondition(returnProps,""+attributeID);
    	    	if(!thresholdList.isEmpty()){
    	    		numericCondition = (String) thresholdList.get(0);
    	    		condition = (String) thresholdList.get(1);
    	    		oppositeCondition = returnOppositeCondition(condition);
    	    	}
    	    	
    	    }
    	    String groupCondition = "group by arch1.RESID,arch1.ATTRIBUTEID ";
    	    // Example: condition ">" and numericCondition "90" give " arch1.total/arch1.totalcount
    	    // >90" and the reverse "<=90"; for these symbol pairs the two filters split every
    	    // sample between them.
    	    String fifthCondition = " arch1.total/arch1.totalcount "+condition+""+numericCondition;
    	    String fifthreverseCondition =" arch1.total/arch1.totalcount "+oppositeCondition+""+numericCondition;
    	    String indivQuery="";
			String indivQueryPart2="";
			String indivQueryPart3="";
    	    if(!serverAttributes){
    	    	    // All three queries share part 1, dailyRptCondition and the grouping; only the
    	    	    // per-sample filter differs.
    	    	    indivQuery=indivQueryPart1+" and "+dailyRptCondition+" "+ groupCondition;
					indivQueryPart2=indivQueryPart1+" and "+fifthCondition+" and "+dailyRptCondition+" "+ groupCondition;
					indivQueryPart3=indivQueryPart1+" and "+fifthreverseCondition+" and "+dailyRptCondition+" "+ groupCondition;
    	    	}
	    	else{
				indivQuery=indivQueryPart1+" and "+dailyRptCondition+" "+ groupCondition;
				indivQueryPart2=indivQueryPart1+" and "+fifthCondition+" and "+dailyRptCondition+" "+ groupCondition;
				indivQueryPart3=indivQueryPart1+" and "+fifthreverseCondition+" and "+dailyRptCondition+" "+ groupCondition;
	    	}
	    	ResultSet set1=null;
			ResultSet set2=null;
			AMConnectionPool cp = AMConnectionPool.getInstance();
			Properties tempProps = new Properties();
			try{
				set1=cp.executeQueryStmt(indivQuery);
				while(set1.next()){
					String resid =set1.getString(2);
					String totalcount =set1.getString(3);
					String avg =set1.getString(4);
					String attributeReal ="";
					if(serverAttributes){
								realAttribute= set1.getString(5);
					}
					// A null average throws here and ends the loop. The value is formatted in the
					// default locale with one or two decimals, so 12.3456 shows as 12.35 and 5 as
					// 5.0.
					double avgD=Double.parseDouble(avg);
					NumberFormat nd = NumberFormat.getInstance();
					nd.setMinimumFractionDigits(1);
					nd.setMaximumFractionDigits(2);
					String avg_Format = nd.format(avgD);
					// tempProps keeps each resource's total sample count for the percentages
					// below; every resource seen here starts with "-" as value, colour and below
					// value.
					tempProps.setProperty(resid, totalcount);
					valueProps.setProperty(resid+"_value", "-");
					valueProps.setProperty(resid+"_color", "-");
					
					valueProps.setProperty(resid+"_avg",avg_Format);
					valueProps.setProperty(resid+"_belowvalue", "-");
					valueProps.setProperty(resid+"_"+attributeID+"_realAttribute", realAttribute);
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(set1);
			}
			try
			{
				set2 = cp.executeQueryStmt(indivQueryPart2);
	            while(set2.next())
				{
					String resid=set2.getString(2);
					// Share meeting the condition in whole percent, rounded down: 30 of 40 samples
					// gives 75, which with ">" and 50 is red.
					Long count = Long.parseLong(set2.getString(3));
					// A resource missing from the first query gets "-" instead of a percentage.
					if(tempProps.getProperty(resid)!=null)
					{
						Long totalcount = Long.parseLong(tempProps.getProperty(resid));
						Long avgTime = count*100/totalcount;
						String color = returnColor(avgTime, timeCondition, timeThreshold);
						valueProps.setProperty(resid+"_color",color);
						// At the extremes the opposite share is known without the third query: 100
						// percent meeting means 0 below, and 0 percent means 100 below.
						if(avgTime==100){
							valueProps.setProperty(resid+"_belowvalue", "0");
						}
						if(avgTime==0){
							valueProps.setProperty(resid+"_belowvalue", "100");
						}
						valueProps.setProperty(resid+"_value",""+avgTime);
					}
					else
					{
						valueProps.setProperty(resid+"_value","-");
						valueProps.setProperty(resid+"_belowvalue", "-");
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(set2);
			}
			ResultSet set3=null;
			try{
				set3 = cp.executeQueryStmt(indivQueryPart3);
	            while(set3.next())
				{
					String resid=set3.getString(2);
					Long count = Long.parseLong(set3.getString(3));
	                if(tempProps.getProperty(resid)!=null)
	                {		
						Long totalcount = Long.parseLong(tempProps.getProperty(resid));
						Long avgTime = count*100/totalcount;
						// A resource with no sample meeting the condition has no row in the second
						// query and still shows "-". An opposite share of 100 then sets its value
						// to 0 with the colour for 0, and a share of 0 sets 100. For each resource
						// found in the first query, belowvalue is overwritten here with the
						// opposite share.
						if(avgTime==100&& valueProps.getProperty(resid+"_value").equals("-")){
							valueProps.setProperty(resid+"_value", "0");
							String color = returnColor(Long.valueOf(0), timeCondition, timeThreshold);
							valueProps.setProperty(resid+"_color",color);
						}
						if(avgTime==0&& valueProps.getProperty(resid+"_value").equals("-")){
							valueProps.setProperty(resid+"_value", "100");
							String color = returnColor(Long.valueOf(100), timeCondition, timeThreshold);
							valueProps.setProperty(resid+"_color",color);
						}
						valueProps.setProperty(resid+"_belowvalue", ""+avgTime);
					}
				}
        	}catch(Exception e4){
        		e4.printStackTrace();
        	}finally{
        		AMConnectionPool.closeStatement(set3);
        	}
            // Each attribute stores its own valueProps under its id; an attribute whose queries
            // failed still gets an entry, possibly empty.
            individualPercentageMap.put(attributeID, valueProps);
	    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		AMLog.debug("individualPercentageMap=="+individualPercentageMap);
		return individualPercentageMap;
    }
		
	
	
	
	/**
	 * Returns "red" when avgTime satisfies the condition against the threshold and "green"
	 * otherwise. Only >, <, <= and >= are understood; any other condition gives green. Example:
	 * 75.0 with ">" and 50 is red, and 50.0 with ">" and 50 is green. Null arguments throw.
	 */
	public static String returnColor(Double avgTime, String timeCondition, double timeThreshold) {
		String color = "green";
		if(timeCondition.equalsIgnoreCase(">")){
			if(avgTime>timeThreshold){
				color = "red";
			}
		}
		else if(timeCondition.equalsIgnoreCase("<")){
			if(avgTime<timeThreshold){
				color = "red";
			}
		}
		else if((timeCondition.equalsIgnoreCase("<="))){
			if(avgTime<=timeThreshold){
				color = "red";
			}
		}
		else if((timeCondition.equalsIgnoreCase(">="))){
			if(avgTime>=timeThreshold){
				color = "red";
			}
		}
		else
		{
			color="green";
		}
		return color;
	}

	/**
	 * Same test for whole-number percentages, also accepting GT, LT, LE and GE in any case, the
	 * codes getDatafromDB stores as thresholdcondition. Example: 40 with "LT" and 50 is red; 50
	 * with "LT" and 50 is green.
	 */
	public static String returnColor(Long avgTime, String timeCondition, int timeThreshold) {
		String color = "green";
		if((timeCondition.equalsIgnoreCase(">"))||(timeCondition.equalsIgnoreCase("GT"))){
			if(avgTime>timeThreshold){
				color = "red";
			}
		}
		else if((timeCondition.equalsIgnoreCase("<"))||(timeCondition.equalsIgnoreCase("LT"))){
			if(avgTime<timeThreshold){
				color = "red";
			}
		}
		else if((timeCondition.equalsIgnoreCase("<=")) || (timeCondition.equalsIgnoreCase("LE"))){
			if(avgTime<=timeThreshold){
				color = "red";
			}
		}
		else if((timeCondition.equalsIgnoreCase(">=")) || (timeCondition.equalsIgnoreCase("GE"))){
			if(avgTime>=timeThreshold){
				color = "red";
			}
		}
		else
		{
			color="green";
		}
		return color;
	}
	
	

	/**
	 * Returns the complement of a comparison: "<" gives ">=", ">" gives "<=", "<=" gives ">" and
	 * ">=" gives "<". Anything else, such as a code like GT, gives ">". A null condition throws.
	 */
	public static String returnOppositeCondition(String condition){
		String oppositeCondition =">";
		if(condition.equalsIgnoreCase("<")){
			oppositeCondition = ">=";
		}
		if(condition.equalsIgnoreCase(">")){
			oppositeCondition = "<=";
		}
		if(condition.equalsIgnoreCase("<=")){
			oppositeCondition = ">";
		}
		if(condition.equalsIgnoreCase(">=")){
			oppositeCondition = "<";
		}
		return oppositeCondition;
	}

	
    /**
     * Finds resources whose attributes meet the report's thresholds in enough of their samples.
     * One SQL statement joins one archive-table alias per attribute (arch1, arch2, ...) on equal
     * archive time, resource and duration, keeps samples where the per-attribute conditions hold
     * joined by the combination word, and counts them per resource. Each count becomes a
     * percentage of the resource's total from countProps and is compared with the time threshold
     * to colour the row. The result is the map of resource id to row Properties followed by the
     * list of resource ids.
     */
    public static ArrayList queryMap(HashMap paramsMap,Properties attributeProps,Properties countProps, Properties reportProps,ArrayList attributeIDS,HttpServletRequest request){
    	String reportMethod = (String) paramsMap.get("reportMethod");
    	String resource = (String) paramsMap.get("resource");
    	String operatorCondition = (String) paramsMap.get("operatorCondition");
    	int reportid = (Integer) paramsMap.get("reportid");
    	String residsString = (String) paramsMap.get("residsString");
    	String dailyRptCondition = (String) paramsMap.get("dailyRptCondition");
    	boolean haidIsPresent = (Boolean) paramsMap.get("haidIsPresent");
    	boolean customisedReports = (Boolean) paramsMap.get("customisedReports");
    	// showAll defaults to true; when false, green rows are left out and the id list comes back
    	// empty.
    	boolean showAll = true;
    	if(paramsMap.containsKey("showAll")){
    		showAll = (Boolean) paramsMap.get("showAll");
    	}
		ArrayList returnList = new ArrayList();		
	    // Comments are keyed by resource id and copied onto each row, with "" when there is none.
	    Properties commentProps = getCommentsFromDB(""+reportid);
		AMConnectionPool cp = AMConnectionPool.getInstance();
	    String selectionList = "";
	    String fromSet = "";
	    String thirdCondition = "";
	    String fourthCondition = "";
	    String fifthCondition = "";
	    // Defaults per report kind: undersized keeps > 90, oversized uses < 50 and idle < 30, each
	    // judged over more than 50 percent of samples with or as the combination.
	    String NumericCondition ="90";
		int timeThreshold = 50;
		String timeCondition = ">";
		String combination = "or";
		String sixthCondition = "";
    	ArrayList resIDs = new ArrayList();
    	ResultSet set=null;
    	String condition =">";
        String oppCondition = "<=";
		HashMap resultMap = new HashMap();
		if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
			NumericCondition ="50";
	    	condition ="<";
            oppCondition = ">=";
		}
		if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
			NumericCondition ="30";
	    	condition ="<";
	    	oppCondition = ">=";
		}
		// Customised reports take the combination and time rule from reportProps; a null
		// reportProps keeps the defaults.
		if(customisedReports){
		if(reportProps!=null)
		{
		 if(reportProps.getProperty("combination")!=null)
		 {
			 combination = reportProps.getProperty("combination");
		 }
		 if(reportProps.getProperty("timethreshold")!=null)
		 {
			 timeThreshold = Integer.parseInt(reportProps.getProperty("timethreshold"));
		 }
		 if(reportProps.getProperty("timeCondition")!=null)
		 {
			 timeCondition = reportProps.getProperty("timeCondition");
		 }
		 }	
		}
		else{
			// Otherwise the defaults are written into a new reportProps in the key format
			// getDatafromDB produces, with a space inside expressions such as "> 90", and that
			// object is published as the request attribute reportProps.
			reportProps = new Properties();
			reportProps.setProperty("thresholdcondition",timeCondition);
			reportProps.setProperty("timethreshold",""+timeThreshold);
			reportProps.setProperty("combination",""+combination);
			for(int j=1;j<=attributeIDS.size();j++){
				reportProps.setProperty(attributeIDS.get(j-1)+"_THRESHOLD",NumericCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"_condtiontype",condition);
				
				reportProps.setProperty(attributeIDS.get(j-1)+"_oppositecondtion",oppCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"conditionalexpression",condition+" "+NumericCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"oppositeexpression",oppCondition+" "+NumericCondition);
			}
			request.setAttribute("reportProps", reportProps);
		}
		for(int j=1;j<=attributeIDS.size();j++){
			// A stored threshold and condition override the current values; as the variables carry
			// over, an attribute without its own values uses the previous attribute's.
			if(customisedReports){
				if(reportProps != null){
					String key = attributeIDS.get(j-1)+"_THRESHOLD";
					if(reportProps.getProperty(key)!=null){
						NumericCondition = reportProps.getProperty(key);
					}
					key = attributeIDS.get(j-1)+"_condtiontype";
					if(reportProps.getProperty(key)!=null){
						condition = reportProps.getProperty(key);
					}	
				}
			}
			String datatable = "";
		// The first attribute opens the FROM clause and ties its archive table to
		// AM_ManagedObject; each later attribute joins to the alias before it.
		if(j==1){
			if(attributeProps.getProperty(""+attributeIDS.get(j-1))!=null){
			datatable = attributeProps.getProperty(""+attributeIDS.get(j-1));
			}
			selectionList = "SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			fromSet = " from AM_ManagedObject m1 inner join "+datatable+" arch"+j+" on m1.RESOURCEID=arch1.RESID";
			// operatorCondition is appended only for privileged users or when EnterpriseUtil's
			// edition check is true.
			if(Constants.isPrivilegedUser(request)||(EnterpriseUtil.isIt360MSPEdition()))
            {
          	  fromSet += " " +operatorCondition;
            }
			// With haidIsPresent, rows are limited to residsString, which is inserted after IN as
			// it stands, or to the literal 'nogroup' when that string is null or empty.
			if(haidIsPresent && (residsString!=null) && (!residsString.equalsIgnoreCase("")))
			{
				fromSet += "  AND m1.RESOURCEID IN "+residsString;
			}
			else if(haidIsPresent)
			{
				fromSet += "  AND m1.RESOURCEID IN ('nogroup')";
			}
			thirdCondition = "arch"+j+".ATTRIBUTEID="+attributeIDS.get(j-1);
			fifthCondition = " arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
		}
		else{
			int i=j-1;
			if(attributeProps.getProperty(""+attributeIDS.get(i))!=null){
				datatable = attributeProps.getProperty(""+attributeIDS.get(i));
			}
			selectionList += ",SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			// Later aliases join on equal ARCHIVEDTIME; equal resource and duration go into
			// fourthCondition.
			fromSet += " inner join "+datatable+" arch"+j+" on arch"+(i)+".ARCHIVEDTIME =arch"+j+".ARCHIVEDTIME ";
			thirdCondition += " and arch"+j+".ATTRIBUTEID="+attributeIDS.get(j-1);
			fourthCondition += " and arch"+j+".RESID=arch"+i+".RESID and arch"+j+".DURATION =arch"+(i)+".DURATION";
			// Example for ids 5 and 7 with > 90 and or: thirdCondition "arch1.ATTRIBUTEID=5 and
			// arch2.ATTRIBUTEID=7", fourthCondition " and arch2.RESID=arch1.RESID and
			// arch2.DURATION =arch1.DURATION", and fifthCondition "
			// arch1.total/arch1.totalcount>90 or  arch2.total/arch2.totalcount>90".
			fifthCondition += " "+combination+"  arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
		}
	    
	
	}
    	// COUNT(arch1.ARCHIVEDTIME) per resource is the number of joined samples meeting the
    	// conditions; the fifth condition is parenthesised so an or inside it cannot bind with the
    	// surrounding ands.
    	String query = "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),"+selectionList+""+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+" and ("+fifthCondition+") group by arch1.RESID";
    	AMLog.debug("AVG query0"+query);
    	int timeUtil;
		int mapLength=3;
    	ArrayList totalList = new ArrayList();
    	TreeMap treeMap = new TreeMap();
		try
				{
					set = cp.executeQueryStmt(query);
					java.util.ArrayList alarmList=new java.util.ArrayList();
					while(set.next())
					{
							int usedHrs = Integer.parseInt(set.getString(3));
							String resid = set.getString("resid");
							// countProps must hold the resource's total sample count: a missing
							// count makes parseInt throw and a zero count divides by zero, either
							// of which ends the loop with the rows read so far.
							int totalHrs = Integer.parseInt(countProps.getProperty(resid));
							AMLog.debug("usedhrs=="+usedHrs+"==totalhrs==="+totalHrs);
							// Whole-percent share rounded down: 36 of 48 samples gives 75.
							timeUtil = (usedHrs*100)/totalHrs;
							AMLog.debug("totalHrs=="+timeUtil+"resid"+resid+"timeThreshold=="+timeThreshold);
							AMLog.debug("timeCondition=="+timeCondition);
							Properties innerMap = new Properties();
							// For VirtualMachine resources the host name comes from countProps
							// under resid_hostname.
							if(resource.contains("VirtualMachine")){
								String hostName = countProps.getProperty(resid+"_hostname");
								if(hostName!=null){
									innerMap.setProperty("HostName", hostName);
								}
							}
							innerMap.setProperty("ResourceID", resid);
							innerMap.setProperty("ResourceName", set.getString(1));
							innerMap.setProperty("TimeUsed",timeUtil+"");
							String comment = commentProps.getProperty(resid);
							if(comment!=null){
								innerMap.setProperty("comment",comment);
							}
							else{
								innerMap.setProperty("comment","");
							}
							// Only the > and < time conditions can make a row red; any other
							// condition leaves every row green. Example: 75 with > and 50 is red.
							// Every resource returned here goes into resIDs, red or green.
							if(((timeCondition.equalsIgnoreCase(">")))&&(timeUtil > timeThreshold)){
								resIDs.add(resid);
								innerMap.setProperty("unicolor", "red");
								resultMap.put(resid, innerMap);
							}
							else if(((timeCondition.equalsIgnoreCase("<")))&& (timeUtil< timeThreshold)) {
								resIDs.add(resid);
								innerMap.setProperty("unicolor", "red");
								resultMap.put(resid, innerMap);
							}
							else{
								innerMap.setProperty("unicolor", "green");
								resIDs.add(resid);
							}
							// Red rows are already in resultMap; this adds green rows, and re-puts
							// red ones, only when showAll.
							if(showAll)
								resultMap.put(resid, innerMap);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(set);
				}
		try{
			if(showAll){
					// Same statement without the threshold filter, listing every resource with
					// joined samples so that those with no matching sample can be shown with
					// TimeUsed 0.
					String query1 = "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),"+selectionList+""+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+"  group by arch1.RESID";
					AMLog.debug("AVG query1"+query1);
					// totalList starts with the resources from the first query and then gains the
					// ones found only here.
					totalList.addAll(resIDs);
					set = cp.executeQueryStmt(query1);
					while(set.next())
					{
						String resid = set.getString("resid");
						if(!resIDs.contains(resid)){
							Properties innerMap = new Properties();
							if(resource.contains("VirtualMachine")){
								String hostName = countProps.getProperty(resid+"_hostname");
								if(hostName!=null){
									innerMap.setProperty("HostName", hostName);
								}
							}
							innerMap.setProperty("ResourceID", resid);
							innerMap.setProperty("ResourceName", set.getString(1));
							// A resource with no matching samples is scored 0 percent, which is
							// red only under a < time condition with a positive threshold.
							timeUtil = 0;
							innerMap.setProperty("TimeUsed", timeUtil+"");
							String comment = commentProps.getProperty(resid);
							if(comment!=null){
								innerMap.setProperty("comment",comment);
							}
							else{
								innerMap.setProperty("comment","");
							}
							if(((timeCondition.equalsIgnoreCase(">")))&&(timeUtil > timeThreshold)){
								innerMap.setProperty("unicolor", "red");
							}
							else if(((timeCondition.equalsIgnoreCase("<")))&& (timeUtil< timeThreshold)) {
								innerMap.setProperty("unicolor", "red");
							}
							else{
								innerMap.setProperty("unicolor", "green");
							}
							resultMap.put(resid, innerMap);
							if(!totalList.contains(resid)){
								totalList.add(resid);
							}
						}
					}
			}
			// The two results are added only when the steps above did not throw, so a failure in
			// the second query leaves the caller an empty list.
			returnList.add(resultMap);
			returnList.add(totalList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
        return returnList;
    }
    
    /**
     * Copies the first noOfRows entries of the TreeMap, in its key order, into a LinkedHashMap
     * that keeps that order; -1 copies all and 0 copies none. Example: keys a, b, c with noOfRows
     * 2 give a and b. Keys must be Strings and values Properties; a failed cast returns the
     * entries copied so far.
     */
    public static LinkedHashMap removeLimitEntries(TreeMap map1,int noOfRows)
    {
            LinkedHashMap newMap = new LinkedHashMap();
            try{
            Iterator iter = map1.entrySet().iterator();
            for(int i=0;iter.hasNext() && ((noOfRows==-1)||(i<(noOfRows)));i++){
            			Map.Entry entry1 = (Map.Entry) iter.next();
            			String key = (String) entry1.getKey();
            			Properties props = (Properties) entry1.getValue();
            			newMap.put(key, props);
            }
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            return newMap;
    }
    //query map for servers
    public static ArrayList queryMapForServers(HashMap paramsMap,Properties attributeProps,Properties countProps, Properties reportProps,ArrayList attributeIDS,HttpServletRequest request){
    	// Server variant of queryMap: attribute ids "1", "2" and "3" stand for the CPU, memory and
    	// disk categories, each matched through the IN list of attribute ids that the chosen
    	// server type has in its cached mapping. The actual attribute ids are selected and grouped
    	// on too, so a resource can return one row per combination of real attributes, and each
    	// row gets the comma-joined ids as realAttribute plus an icon path. Colouring and the
    	// map-and-list result follow queryMap.
    	String reportMethod = (String) paramsMap.get("reportMethod");
    	String resource = (String) paramsMap.get("resource");
    	String operatorCondition = (String) paramsMap.get("operatorCondition");
    	int reportid = (Integer) paramsMap.get("reportid");
    	String residsString = (String) paramsMap.get("residsString");
    	String dailyRptCondition = (String) paramsMap.get("dailyRptCondition");
    	String resourceType = (String) paramsMap.get("resourceType");
    	boolean showAll = true;
    	if(paramsMap.containsKey("showAll")){
    		showAll = (Boolean) paramsMap.get("showAll");
    	}
    	// resourceType picks the per-OS mapping; an unrecognised type gets the all-servers
    	// mapping.
    	ConcurrentHashMap serverMap = getServerCPUMemoryAttributes(resourceType);
    	boolean haidIsPresent = (Boolean) paramsMap.get("haidIsPresent");
    	boolean customisedReports = (Boolean) paramsMap.get("customisedReports");
    	ArrayList returnList = new ArrayList();		
	    Properties commentProps = getCommentsFromDB(""+reportid);
    	ArrayList totalList = new ArrayList();
    	HashMap mapForTemp = new HashMap();
		AMConnectionPool cp = AMConnectionPool.getInstance();
	    String selectionList = "";
	    String fromSet = "";
	    String thirdCondition = "";
	    String fourthCondition = "";
	    String fifthCondition = "";
	    String NumericCondition ="90";
		int timeThreshold = 50;
		String timeCondition = ">";
		String combination = "or";
		String sixthCondition = "";
    	ArrayList resIDs = new ArrayList();
    	ResultSet set=null;
    	String condition =">";
        String oppCondition = "<=";
		String attributeIDList="";
		HashMap resultMap = new HashMap();
		if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
			NumericCondition ="50";
	    	condition ="<";
            oppCondition = ">=";
		}
		if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
			NumericCondition ="30";
	    	condition ="<";
	    	oppCondition = ">=";
		}
		// As in queryMap, customised reports take the combination and time rule from reportProps
		// and other reports get synthesised defaults published on the request.
		if(customisedReports){
		if(reportProps!=null)
		{
		 if(reportProps.getProperty("combination")!=null)
		 {
			 combination = reportProps.getProperty("combination");
		 }
		 if(reportProps.getProperty("timethreshold")!=null)
		 {
			 timeThreshold = Integer.parseInt(reportProps.getProperty("timethreshold"));
		 }
		 if(reportProps.getProperty("timeCondition")!=null)
		 {
			 timeCondition = reportProps.getProperty("timeCondition");
		 }
		 }	
		}
		else{
			reportProps = new Properties();
			reportProps.setProperty("thresholdcondition",timeCondition);
			reportProps.setProperty("timethreshold",""+timeThreshold);
			reportProps.setProperty("combination",""+combination);
			for(int j=1;j<=attributeIDS.size();j++){
				reportProps.setProperty(attributeIDS.get(j-1)+"_THRESHOLD",NumericCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"_condtiontype",condition);
				
				reportProps.setProperty(attributeIDS.get(j-1)+"_oppositecondtion",oppCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"conditionalexpression",condition+" "+NumericCondition);
				reportProps.setProperty(attributeIDS.get(j-1)+"oppositeexpression",oppCondition+" "+NumericCondition);
			}
			request.setAttribute("reportProps", reportProps);
		}
		String cpuAttributes = "";
		String memAttributes = "";
		String diskAttributes="";
		// Joins elements 0, 1 and 2 of every mapping value, in the map's iteration order, into
		// comma lists of CPU, memory and disk attribute ids; e.g. values [10,20,30] and [11,21,31]
		// give "10,11", "20,21" and "30,31". Every value needs at least three elements.
		Iterator valueSet = serverMap.values().iterator();
		for(int k=0;valueSet.hasNext();k++){
			ArrayList valueList = (ArrayList)valueSet.next();
			String cpuAttribute= (String) valueList.get(0);
			String memAttribute= (String) valueList.get(1);
			String diskAttribute= (String) valueList.get(2);
			if(k==0){
				cpuAttributes = cpuAttribute;
				memAttributes = memAttribute;
				diskAttributes = diskAttribute;
			}
			else{
				cpuAttributes = cpuAttributes+","+cpuAttribute;
				memAttributes = memAttributes+","+memAttribute;
				diskAttributes = diskAttributes+","+diskAttribute;
			}
		}

		for(int j=1;j<=attributeIDS.size();j++){
			String datatable = "AM_CPU_MinMaxAvgData";
			String attid = (String)attributeIDS.get(j-1);
			if(reportProps != null){
				if(attid.equalsIgnoreCase("1")){
					datatable = "AM_CPU_MinMaxAvgData";
				}
				else if(attid.equalsIgnoreCase("2")){
					datatable = "AM_MEM_MinMaxAvgData";
				}
				else if(attid.equalsIgnoreCase("3")){
					datatable = "AM_DISK_MinMaxAvgData";
				}
			}
			// reportProps must not be null here; for non-customised reports it was filled above,
			// so thresholds are read from it in both cases.
			String key = attributeIDS.get(j-1)+"_THRESHOLD";
			if(reportProps.getProperty(key)!=null){
				NumericCondition = reportProps.getProperty(key);
			}
			key = attributeIDS.get(j-1)+"_condtiontype";
			if(reportProps.getProperty(key)!=null){
				condition = reportProps.getProperty(key);
			}
		if(j==1){
			selectionList = "SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			fromSet = " from AM_ManagedObject m1 inner join "+datatable+" arch"+j+" on m1.RESOURCEID=arch1.RESID";
			if(Constants.isPrivilegedUser(request)||(EnterpriseUtil.isIt360MSPEdition()))
            {
          	  fromSet += " " +operatorCondition;
            }
			if(haidIsPresent && (residsString!=null) && (!residsString.equalsIgnoreCase("")))
			{
				fromSet += "  AND m1.RESOURCEID IN "+residsString;
			}
			else if(haidIsPresent)
			{
				fromSet += "  AND m1.RESOURCEID IN ('nogroup')";
			}
			// The first alias chooses its IN list by category; any id other than "1" or "2" uses
			// the disk list.
			if(attid.equalsIgnoreCase("1")){
					
					thirdCondition ="arch"+j+".ATTRIBUTEID in ("+cpuAttributes+")";
				}
				else if(attid.equalsIgnoreCase("2")){
					thirdCondition ="arch"+j+".ATTRIBUTEID in ("+memAttributes+")";
				}
				else 
				{
					thirdCondition ="arch"+j+".ATTRIBUTEID in ("+diskAttributes+")";
				}
			fifthCondition = " arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
			// attributeIDList collects each alias's ATTRIBUTEID column; it is selected as columns
			// 4 onward and also grouped on.
			attributeIDList = "arch"+j+".ATTRIBUTEID";
		}
		else if(j==2){
			int i=j-1;
			selectionList += ",SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			fromSet += " inner join "+datatable+" arch"+j+" on arch"+(i)+".ARCHIVEDTIME =arch"+j+".ARCHIVEDTIME ";
			if(attid.equalsIgnoreCase("1")){
					
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+cpuAttributes+")";
			}
			else if(attid.equalsIgnoreCase("2")){
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+memAttributes+")";
			}
			else 
			{
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+diskAttributes+")";
			}
			fourthCondition += " and arch"+j+".RESID=arch"+i+".RESID and arch"+j+".DURATION =arch"+(i)+".DURATION";
			fifthCondition += " "+combination+"  arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
			attributeIDList += ","+"arch"+j+".ATTRIBUTEID";
		}
		else if(j==3){
			int i=j-1;
			selectionList += ",SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			fromSet += " inner join "+datatable+" arch"+j+" on arch"+(i)+".ARCHIVEDTIME =arch"+j+".ARCHIVEDTIME ";
			if(attid.equalsIgnoreCase("1")){
					
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+cpuAttributes+")";
			}
			else if(attid.equalsIgnoreCase("2")){
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+memAttributes+")";
			}
			else 
			{
				thirdCondition += " and arch"+j+".ATTRIBUTEID in ("+diskAttributes+")";
			}
			fourthCondition += " and arch"+j+".RESID=arch"+i+".RESID and arch"+j+".DURATION =arch"+(i)+".DURATION";
			fifthCondition += " "+combination+"  arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
			attributeIDList += ","+"arch"+j+".ATTRIBUTEID";
		}
		else{
			int i=j-1;
			if(attributeProps.getProperty(""+attributeIDS.get(i))!=null){
				datatable = attributeProps.getProperty(""+attributeIDS.get(i));
			}
			selectionList += ",SUM(arch"+j+".total)/SUM(arch"+j+".totalcount) as avg"+j+"";
			fromSet += " inner join "+datatable+" arch"+j+" on arch"+(i)+".ARCHIVEDTIME =arch"+j+".ARCHIVEDTIME ";
			thirdCondition += " and arch"+j+".ATTRIBUTEID="+attributeIDS.get(j-1);
			fourthCondition += " and arch"+j+".RESID=arch"+i+".RESID and arch"+j+".DURATION =arch"+(i)+".DURATION";
			fifthCondition += " "+combination+"  arch"+j+".total/arch"+j+".totalcount"+condition+""+NumericCondition;
			attributeIDList += ","+"arch"+j+".ATTRIBUTEID";
		}
	    
	
	}
    	// Columns: 1 name, 2 resource id, 3 matching sample count, then one ATTRIBUTEID per
    	// attribute, then the averages.
    	String query = "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME),"+attributeIDList+","+selectionList+""+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+" and ("+fifthCondition+") group by arch1.RESID,"+attributeIDList;
    	AMLog.debug("AVG query000"+query);
    	int timeUtil;
		int mapLength=3;
    	Properties cpuMemMapping = getCpuMemMapping();
    	TreeMap treeMap = new TreeMap();
		try
				{
					set = cp.executeQueryStmt(query);
					java.util.ArrayList alarmList=new java.util.ArrayList();
					while(set.next())
					{
							int usedHrs = Integer.parseInt(set.getString(3));
							String attributeID = set.getString(4);
							String realAttribute = attributeID;
							// realAttribute joins the actual attribute ids of the row, e.g.
							// "10,20" for two categories; with more than three attributes only the
							// first is kept.
							if(attributeIDS.size()==2){
								realAttribute = set.getString(4)+","+set.getString(5);
							}
							if(attributeIDS.size()==3){
								realAttribute = set.getString(4)+","+set.getString(5)+","+set.getString(6);
							}
							String resid = set.getString("resid");
							String osType = cpuMemMapping.getProperty(attributeID);
							String image="";
							// The icon comes from id_imagepath when set and non-empty, otherwise
							// from returnImage on the id_image type; a missing id_image makes
							// returnImage throw, ending the loop.
							if(cpuMemMapping.getProperty(attributeID+"_imagepath")!=null && !cpuMemMapping.getProperty(attributeID+"_imagepath").equalsIgnoreCase("")){
								image = cpuMemMapping.getProperty(attributeID+"_imagepath");
							}
							else{
								osType = cpuMemMapping.getProperty(attributeID+"_image");
								image = returnImage(osType); 
							}
							// Same rounded-down percentage as queryMap, with the same need for a
							// non-zero count in countProps.
							int totalHrs = Integer.parseInt(countProps.getProperty(resid));
							timeUtil = (usedHrs*100)/totalHrs;
							Properties innerMap = new Properties();
							innerMap.setProperty("image", image);
							if(resource.contains("VirtualMachine")){
								String hostName = countProps.getProperty(resid+"_hostname");
								if(hostName!=null){
									innerMap.setProperty("HostName", hostName);
								}
							}
							innerMap.setProperty("ResourceID", resid);
							String resName = set.getString(1);
							// A null display name, or the text "null", falls back to the parent
							// resource's name from getResourceName.
							if(resName!=null && !resName.equalsIgnoreCase("null")){
								innerMap.setProperty("ResourceName",resName);
							}
							else{
								String realResName = getResourceName(Integer.parseInt(resid));
								if(realResName!=null){
									innerMap.setProperty("ResourceName", realResName);
								}
							}
							innerMap.setProperty("TimeUsed",timeUtil+"");
							String comment = commentProps.getProperty(resid);
							if(comment!=null){
								innerMap.setProperty("comment",comment);
							}
							else{
								innerMap.setProperty("comment","");
							}
							// Same > and < rule as queryMap; green rows are stored only with
							// showAll, but every resource id is collected.
							if(((timeCondition.equalsIgnoreCase(">")))&&(timeUtil > timeThreshold)){
								resIDs.add(resid);
								innerMap.setProperty("unicolor", "red");
								resultMap.put(resid, innerMap);
							}
							else if(((timeCondition.equalsIgnoreCase("<")))&& (timeUtil< timeThreshold)) {
								resIDs.add(resid);
								innerMap.setProperty("unicolor", "red");
								resultMap.put(resid, innerMap);
							}
							else{
								innerMap.setProperty("unicolor", "green");
								resIDs.add(resid);
								if(showAll)
								resultMap.put(resid, innerMap);
							}
							// Set after the row may already be in resultMap; the map holds the
							// same object, so the value still shows there.
							innerMap.setProperty("realAttribute", realAttribute);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(set);
				}
		try{
			// Unlike queryMap, matched ids are copied into totalList even when showAll is false.
			totalList.addAll(resIDs);
			if(showAll){
					String query1 = "select max(m1.DISPLAYNAME) as name,arch1.RESID as resid,COUNT(arch1.ARCHIVEDTIME), "+attributeIDList+","+selectionList+""+fromSet+" and "+dailyRptCondition+" "+fourthCondition+"  and "+thirdCondition+"  group by arch1.RESID,"+attributeIDList;
					AMLog.debug("AVG query111222"+query1);
					set = cp.executeQueryStmt(query1);
					while(set.next())
					{
						String resid = set.getString("resid");
						String attributeID = set.getString(4);
						String realAttribute = attributeID;
						if(attributeIDS.size()==2){
							realAttribute = set.getString(4)+","+set.getString(5);
						}
						if(attributeIDS.size()==3){
							realAttribute = set.getString(4)+","+set.getString(5)+","+set.getString(6);
						}
						String osType = cpuMemMapping.getProperty(attributeID);
						String image = "";
						if(cpuMemMapping.getProperty(attributeID+"_imagepath")!=null && !cpuMemMapping.getProperty(attributeID+"_imagepath").equalsIgnoreCase("")){
							image = cpuMemMapping.getProperty(attributeID+"_imagepath");
						}
						else{
							osType = cpuMemMapping.getProperty(attributeID+"_image");
							image = returnImage(osType); 
						}
						// Only resources without any matching sample are added, with TimeUsed 0;
						// icon and realAttribute are computed for every row but used only for
						// these.
						if(!resIDs.contains(resid)){
							Properties innerMap = new Properties();
							if(resource.contains("VirtualMachine")){
								String hostName = countProps.getProperty(resid+"_hostname");
								if(hostName!=null){
									innerMap.setProperty("HostName", hostName);
								}
							}
							String resName = set.getString(1);
							if(resName!=null && !resName.equalsIgnoreCase("null")){
								innerMap.setProperty("ResourceName",resName);
							}
							else{
								String realResName = getResourceName(Integer.parseInt(resid));
								if(realResName!=null){
									innerMap.setProperty("ResourceName", realResName);
								}
							}
							innerMap.setProperty("ResourceID", resid);
							innerMap.setProperty("image", image);
							timeUtil = 0;
							innerMap.setProperty("TimeUsed", timeUtil+"");
							String comment = commentProps.getProperty(resid);
							if(comment!=null){
								innerMap.setProperty("comment",comment);
							}
							else{
								innerMap.setProperty("comment","");
							}
							// Only a < time condition with a positive threshold can make such a
							// row red.
							if(((timeCondition.equalsIgnoreCase("<")))&& (timeUtil< timeThreshold)) {
								innerMap.setProperty("unicolor", "red");
							}
							else{
								innerMap.setProperty("unicolor", "green");
							}
							AMLog.debug("innerMap leftout"+innerMap+"resid"+resid);
							innerMap.setProperty("realAttribute", realAttribute);
							resultMap.put(resid, innerMap);
							if(!totalList.contains(resid)){
								totalList.add(resid);
							}
						}
					}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		AMLog.debug("resultMap=="+resultMap);
		// Outside any try, so the result always has the map and the id list, even after a caught
		// failure.
		returnList.add(resultMap);
		returnList.add(totalList);
        return returnList;
    }
    
	
	
	
	/**
	 * Joins the CPU and memory attribute ids to suit the selected categories: two ids give
	 * "cpu,mem", a single "1" or "2" gives that one, and any other input gives "". With two ids,
	 * their values are not checked.
	 */
	public static String returnRealAttributes(ArrayList attributeIDS,
			String cpuAttribute, String memAttribute) {
		String realAttribute= "";
		try{
			if(attributeIDS.size()==2){
				realAttribute = cpuAttribute+","+memAttribute;
			}
			else if(attributeIDS.size()==1){
				String attribute = (String) attributeIDS.get(0);
				if(attribute.equals("1")){
					realAttribute = cpuAttribute;
				}
				else if(attribute.equals("2")){
					realAttribute = memAttribute;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return realAttribute;
	}



	/**
	 * Maps resource id to the LONG_DESCRIPTION of the reason attached to it in the report's notes;
	 * with several notes for one resource the last row read wins. A null description makes
	 * setProperty throw, ending the read with what was collected.
	 */
	public static Properties getCommentsFromDB(String reportID) {
    	Properties returnProps = new Properties();
    	String comment = "";
    	ResultSet rs = null;
    	String reasonID ="-1";
    	try
    	{
			String query = "select LONG_DESCRIPTION,RESOURCEID from AM_DOWNTIMEREASON d1 inner join AM_CAPACITY_PLANNING_NOTES c1 on  c1.REASONID=d1.REASONID AND  c1.REPORTID="+reportID;
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next())
			{
				String resourceID = rs.getString(2);
				String description = rs.getString(1);
				returnProps.setProperty(resourceID, description);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
    	}
    	AMLog.debug("returnProps--"+returnProps);
		return returnProps;
    }
 

	/**
	 * Combines per-attribute colours into one: the first colour starts the result, true when red,
	 * and each later colour is ORed or ANDed in by combination. Example: and with [red, red,
	 * green] gives green, and or with [green, red] gives red. With any other combination only the
	 * first colour counts; an empty list gives green.
	 */
	public static String returnHourlyColor(ArrayList colors, String combination) {
		String returnColor = "green";
		try{
			boolean condition = false;
			for(int k =0; k<colors.size(); k++){
				String color = (String) colors.get(k);
				if(k==0 && color.equalsIgnoreCase("red")){
						condition = true;
					}
				else if(k!=0 && combination.equalsIgnoreCase("or")){
						condition = condition || color.equalsIgnoreCase("red");
					}
				else if(k!=0 && combination.equalsIgnoreCase("and")){
						condition = condition && color.equalsIgnoreCase("red");
					}
				}
			if(condition){
				returnColor = "red";
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return returnColor;

	}
	
	/**
	 * Counts, per resource, the samples in AM_CPU_MinMaxAvgData for the given attribute ids within
	 * the report period, the total that queryMapForServers divides by. attributeIDS is a ready
	 * comma list for SQL, not a Java list.
	 */
	public static Properties returnCountPropsForAllServerAttributes(String attributeIDS,Properties attributeProps,String dailyRptCondition) {
        ResultSet set1 = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        Properties countProps = new Properties();
			try{
				String datatable = "AM_CPU_MinMaxAvgData";
                String query1 = "select  count(arch1.ARCHIVEDTIME),arch1.RESID from "+datatable+" arch1 WHERE ATTRIBUTEID in ("+attributeIDS+") and "+ dailyRptCondition +" group by RESID";
	            set1 = cp.executeQueryStmt(query1);
	            while(set1.next()){
		                    String count = set1.getString(1);
		                    String resid = set1.getString(2);
		                    countProps.setProperty(resid, count);
	                }
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(set1);
			}
		return countProps;
	}
	
	/**
	 * Counts samples per resource for each attribute in its own table from attributeProps. Counts
	 * are not summed: a resource returned for several attributes keeps the count from the last
	 * one, so 48 then 47 leaves 47. A failed attribute is skipped and the loop moves on.
	 */
	public static Properties returnCountProps(ArrayList attributeIDS,Properties attributeProps,String dailyRptCondition) {
        ResultSet set1 = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        Properties countProps = new Properties();
	    for(int i=0;i<attributeIDS.size();i++){
			try{
				String datatable = attributeProps.getProperty(""+attributeIDS.get(i));
                String query1 = "select  count(arch1.ARCHIVEDTIME),arch1.RESID from "+datatable+" arch1 WHERE ATTRIBUTEID="+attributeIDS.get(i)+" and "+ dailyRptCondition +" group by RESID";
	            set1 = cp.executeQueryStmt(query1);
	            while(set1.next()){
		                    String count = set1.getString(1);
		                    String resid = set1.getString(2);
		                    countProps.setProperty(resid, count);
	                }
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(set1);
			}
	    }
		return countProps;
	}
	
	
	/**
	 * Maps a short type word, compared ignoring case, to a monitor icon path, such as "sun" to the
	 * Solaris icon; any other word gives "" and null throws.
	 */
	public static String returnImage(String osType) {
		String image="";
		if(osType.equalsIgnoreCase("windows")){
			image = "/images/icon_monitors_windows.gif";
		}
		if(osType.equalsIgnoreCase("linux")){
			image = "/images/icon_monitors_linux.gif";
		}
		if(osType.equalsIgnoreCase("aix")){
			image = "/images/icon_monitors_aix.gif";
		}
		if(osType.equalsIgnoreCase("sun")){
			image = "/images/icon_monitors_solaris.gif";
		}
		if(osType.equalsIgnoreCase("mac")){
			image = "/images/icon_monitors_macOS.gif";
		}
		if(osType.equalsIgnoreCase("free")){
			image = "/images/icon_monitors_freebsd.gif";
		}
		if(osType.equalsIgnoreCase("hp")){
			image = "/images/icon_monitors_hpunix.gif";
		}
		if(osType.equalsIgnoreCase("novell")){
			image = "/images/icon_monitors_novell.gif";
		}
		return image;
	}

	/**
	 * Publishes the category title (undersized by default, oversized or idle by reportMethod), the
	 * per-category time text and a summary line. The summary uses elements 4, 2 and 3 of
	 * calculatedTime, so it needs at least five String elements; otherwise the exception is
	 * printed and none of the attributes is set.
	 */
	public static void setIndividualMonitorText(HttpServletRequest request, String reportMethod, ArrayList calculatedTime) {
		try{
			String categoryTitle = FormatUtil.getString("am.reporttab.undersized");
			if(reportMethod.equalsIgnoreCase("generateOverSizedMonitors")){
				categoryTitle = FormatUtil.getString("am.reporttab.oversized");
			}
			if(reportMethod.equalsIgnoreCase("generateIdleMonitors")){
				categoryTitle = FormatUtil.getString("am.reporttab.idle");
			}
			String individualTimeText = FormatUtil.getString("am.vmreports.capacityplanning.individual.timetype", new String[] {categoryTitle});
			String resultTime = FormatUtil.getString("am.vmreports.capacityplanning.summary", new String[] {(String)calculatedTime.get(4),categoryTitle,(String)calculatedTime.get(2),(String)calculatedTime.get(3)});
			request.setAttribute("resultTime", resultTime);
			request.setAttribute("individualTimeText", individualTimeText);
			request.setAttribute("categoryTitle", categoryTitle);
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
	}

}
