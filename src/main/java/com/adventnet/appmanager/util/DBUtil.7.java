package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers that run database queries for user roles, action profiles,
 * thresholds and server startup records.
 */
public final class DBUtil {
    private static int preparedStmtForInsertAttributeActionStatus;
	private static int preparedStmtForInsertServerStartUp;
	private static int preparedStmtForUpdateServerStartUp;
	private static PreparedStatement stmt;
  public static void updateActionCountForChangeInRepeatAction() {
    // Only rows with SEVERITY 1 or 4 get their triggered count reset to 0. Rows with other
    // severities keep their counts.
    String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='0' WHERE SEVERITY='1' OR SEVERITY='4'";
    try {
      AMConnectionPool.executeUpdateStmt(query);
    } catch (Exception exc) {
      AMLog.debug("Error while updating the count after changing the repeat action settings. \n Error Message:"
          + exc.getMessage());
    }
  }
  public static void insertValuesForAttributeActionStatus(int resourceID,
		  int attributeID, int severity,int count) {

	    try {
	      PreparedStatement stmt = AMPreparedStatementHandler.getInstance()
	          .getPreparedStatement(preparedStmtForInsertAttributeActionStatus);
	      // Bind order must match the parameter order of the statement registered under
	      // preparedStmtForInsertAttributeActionStatus.
	      stmt.setInt(1, resourceID);
	      stmt.setInt(2,attributeID);
	      stmt.setInt(3, severity);
	      stmt.setInt(4, count);
	      stmt.executeUpdate();
	    } catch (SQLException exc) {
	      AMLog.debug("[ClassName:DBUtil,MethodName:insertValuesForAttributeActionStatus()] Error while inserting table AM_ATTRIBUTEACTIONSTATUS with resourceID:"
	          + resourceID + "\n Error Message:" + exc.getMessage());
	    }
	  }
    public static String getImagePath(String restype)
    {
    	// Stays "" when the resource type has no row. A NULL IMAGEPATH comes back as null.
    	String imagePath = "";
    	ResultSet rs=null;
    	PreparedStatement ps=null;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select IMAGEPATH  from AM_ManagedResourceType where RESOURCETYPE=?");
    		ps.setString(1, restype);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			imagePath = rs.getString("IMAGEPATH");
    		}
    	}
    	catch(Exception rep)
    	{
    		rep.printStackTrace();
    	} finally {
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return imagePath;
    }
    public static boolean isOperatorRole(String userName){
    	String userRole = DBUtil.getUserRole(userName);
    	return userRole.equals("OPERATOR");
    }
    public static boolean isDelegatedAdmin(String userName) {  
      String userRole = DBUtil.getUserRole(userName);
      return userRole.equals("DELEGATEDADMIN");
    }
    public static boolean isDelegatedAdminCredential(String userName,int credentialID)
    {
    	String userRole = DBUtil.getUserRole(userName);
    	if(!userRole.equals("DELEGATEDADMIN"))
    		return false;
    	long userID = Integer.parseInt(DBUtil.getUserInfo(userName).getProperty("USERID"));
    	PreparedStatement ps =null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select * from AM_CONFIGTOUSER_MAPPING where USERID =?  and CONFIGID =?");
    		ps.setLong(1,userID);
    		ps.setInt(2, credentialID);
    		rs=ps.executeQuery();
    		// The result is inverted. A delegated admin gets true only when no
    		// AM_CONFIGTOUSER_MAPPING row links the user to this credential, and false when such a
    		// row exists. Any non-delegated role gets false.
    		if(!rs.next())
    		{ return true; }
    		return false;
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
    	finally{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return false;
    }
    public static boolean isDelegatedAdminEnabled()
    {
    	// Delegated admin is on unless the global flag disableRestrictedAdmin is true.
    	return (!(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")));
    }
    public static String getUserRole(String userName) {
	    	Properties userProps=getUserInfo(userName);
	    	String userRole = "USERS";
    	try {
    	  // An unknown user has no properties and is treated as the plain "USERS" role.
    	  if(userProps == null){
    	    return userRole;
    	  }
	      // A clone is logged, so whatever temporaryProperties does to its argument leaves
	      // userProps untouched.
	      AMLog.info("DBUtil :: User Props :" + EnterpriseUtil.temporaryProperties((Properties)userProps.clone()));
    	  // Role lookup falls back from ROLE to role to GROUPNAME and finally to "USERS", because
    	  // getUserInfo keys each value by whatever name the driver reports for the column.
    	  userRole = userProps.getProperty("ROLE", userProps.getProperty("role", userProps.getProperty("GROUPNAME", "USERS")));
    	  // When restricted admin is disabled globally, the stored role is returned without any
    	  // delegated-admin mapping.
    	  if(DBUtil.getGlobalConfigValueasBoolean("disableRestrictedAdmin")){
    	    return userRole;
    	  }
    	  // A missing RESTRICTEDADMIN counts as "1", which keeps the role unchanged. Any other
    	  // value turns ADMIN or ENTERPRISEADMIN into DELEGATEDADMIN and leaves every other role
    	  // as it is.
    	  String userRoleAccess = userProps.getProperty("RESTRICTEDADMIN", "1");
    	  if(!userRoleAccess.equals("1")){
    	    userRole =(!(userRole.equals("ADMIN") || userRole.equals("ENTERPRISEADMIN")))?userRole:("DELEGATEDADMIN");
    	  }
    	  return userRole;
    	 }
       catch(Exception ee) {    
         ee.printStackTrace();
       }
    	return userRole;
    }
    public static String getUserName(int userid) {
      ResultSet rs = null;
    	try{
    	  String query = "select USERNAME from AM_UserPasswordTable where USERID = "+userid;
    	  rs = AMConnectionPool.executeQueryStmt(query);
    	  if(rs.next()) {
    		  return rs.getString("USERNAME");		   
    	  }
    	}catch(Exception ex) {
    	  ex.printStackTrace();
    	}finally {
    	  AMConnectionPool.closeStatement(rs);
    	}
    	// Returns "" when the user ID is unknown or the query fails.
    	return "";
    }
    public static Properties getUserInfo(String userName)
    {
    	Properties toReturn=null ;
            ResultSet rs = null;
            PreparedStatement ps = null;
    	try
    	{ 
            String query = "select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,DESCRIPTION,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,RESTRICTEDADMIN" +
            		" from AM_UserGroupTable,AM_UserPasswordTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserPasswordTable.USERNAME=? order by GROUPNAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, userName);
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            // The query orders by GROUPNAME and only the first row is read, so a user in several
            // groups gets the alphabetically first group as ROLE. Returns null when the user has
            // no row.
            if(rs.next()) 
            {
                toReturn = new Properties();
                for (int i = 1; i <= metadata.getColumnCount(); i++) {
                	// NULL columns are stored as "", because Properties cannot hold null values.
                	toReturn.setProperty(metadata.getColumnName(i), (rs.getString(i)!=null)?rs.getString(i):"");
                }
            }
        }
    	catch (SQLException e)
    	{
            e.printStackTrace();
    	} finally {
    	  AMConnectionPool.closeStatement(rs);
    	  AMConnectionPool.closePreparedStatement(ps);
    	}
    	return toReturn;
    }
    public static boolean isNewAlertQuery(String alertId){
	  ResultSet rs = null;
	  PreparedStatement ps = null;
	  try{
		ps = AMConnectionPool.getPreparedStatement("select ID from Alert where ID=?");
		ps.setString(1, alertId);
		rs = ps.executeQuery();
		// Returns true when an Alert row with this ID already exists, and false when none exists
		// or the query fails.
		if(rs.next()){
		  return true;
		}
	  }catch (Exception e){
		  e.printStackTrace();
	  }finally{
		AMConnectionPool.closeStatement(rs);
		AMConnectionPool.closePreparedStatement(ps);
	  }
	  return false;
  }
    public static List getActionIDList(String resourceID,int attributeID, int severity){
    	List actionIDList= new ArrayList();
    	ResultSet rs=null;
    	PreparedStatement ps=null;
    	try
    	{
    		ps = AMConnectionPool.getPreparedStatement("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=? AND ATTRIBUTE="+attributeID+" AND SEVERITY="+severity);
    		ps.setString(1, resourceID);
    		rs = ps.executeQuery();
    		// Only the first matching ACTIONID is added, so the list holds at most one element.
    		if(rs.next())
    			actionIDList.add(rs.getInt("ACTIONID"));
    	}
    	catch(Exception ec){ec.printStackTrace();}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return actionIDList;
    }

    public static int getActionId(String profileName,int type)
    {
            ResultSet rs=null;
            PreparedStatement ps=null;
            try{
    			ps=AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME=? and TYPE="+type);
    			ps.setString(1, profileName);
    			rs=ps.executeQuery();
    			if(rs.next()){
    				return rs.getInt(1);
    			}
    		}catch(Exception ex){
    			ex.printStackTrace();
    		} finally {
    			AMConnectionPool.closeStatement(rs);
    			AMConnectionPool.closePreparedStatement(ps);
    		}

            // Returns -1 when no profile of this name and type exists.
            return -1;
    }//end of method

    public static ArrayList<ArrayList> getActionDetails(int actionid,int type)
    {
    	ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
    	try {
    		String query = null;
    		// Only type 1 builds a query. For other types the query stays null and is passed to
    		// getRows as is.
    		if(type ==1){
    			// The outer join keeps email actions without a business-hour mapping, with
    			// BUSINESSHOURID and the mapper TYPE coming back as NULL.
    			query = "select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE from AM_ACTIONPROFILE,AM_EMAILACTION  LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID="+actionid+" and AM_ACTIONPROFILE.TYPE = "+type;
    		}
    		actionDetails = DBUtil.getRows(query);
		} 
		catch (Exception ex) {
				ex.printStackTrace();
			}
		return actionDetails;
    }//end of method
    public static Properties getticketReqDetails(String actionID)
    {
    	Properties props = null;
    	ResultSet rs = null;    	
    	PreparedStatement ps = null;
    	try
    	{
    		ps=AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID=?");
    		ps.setString(1, actionID);
    		rs=ps.executeQuery();
    		if (rs.next()){
    			props = new Properties();
    			// account and site are set only when non-null, because Properties rejects null
    			// values. A NULL REQUESTER throws here, and the catch returns the empty Properties
    			// already created. Returns null when no mapping row exists.
    			props.setProperty("requester", rs.getString("REQUESTER"));
    			if(rs.getString("ACCOUNT") != null){
    				props.setProperty("account", rs.getString("ACCOUNT"));
    			}
    			if(rs.getString("SITE") != null){
    				props.setProperty("site", rs.getString("SITE"));
    			}
    		}
    	}
    	catch(Exception ec){
    		ec.printStackTrace();
    		return props;
    	}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return props;
    }

    public static boolean isTicketReqMapExists(int actionID)
    {
        ResultSet rs = null;
        try{
    	    rs=AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID="+actionID);
    	    if (rs.next())
            return true;
        }catch(Exception ec){
    	    ec.printStackTrace();
        }finally{
    	AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    public Map getNumericThreshold(){
    	return getThresholdConfig(true);
	}
  
    public static int getThresholdID(String name){
        ResultSet rs=null;
        PreparedStatement ps=null;
        // Stays -1 when no threshold has this name.
        int id=-1;
	try{
	    ps=AMConnectionPool.getPreparedStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
	    ps.setString(1, name);
	    rs=ps.executeQuery();
	    if (rs.next()) {
		id=rs.getInt("ID");		
	    }
	}catch(Exception exc){
	    exc.printStackTrace();
	}finally{
	    if(rs!=null)
		AMConnectionPool.closeResultSet(rs);
	    AMConnectionPool.closePreparedStatement(ps);
	}
        return id;
    }

    public static HashMap getThresholdConfig(boolean isNumeric)
	{
		ResultSet thresholdset = null;
		HashMap thresholdmap = new HashMap();
		// IDs 1 and 2 and the listed built-in names are always excluded. The numeric variant also
		// drops TYPE 3. Keys are the autoboxed Integer IDs.
		String thresholdquery="select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
		if(isNumeric){
			thresholdquery+= " and TYPE != 3";
		}
		try
		{   
			thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
			while(thresholdset.next())
			{   
				int thresholdid = thresholdset.getInt(1);
				String thresholdname = thresholdset.getString(2);
				thresholdmap.put(thresholdid,thresholdname);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
		    AMConnectionPool.closeStatement(thresholdset);
		}
		return thresholdmap;
	}

    public static void insertLocalAgentinDB(){
    	try{
    		String localId = EnterpriseUtil.getDistributedStartResourceId();
    		String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID="+localId;
    		ResultSet set = null;
    		PreparedStatement stmt = null;
    		boolean isInserted = false;
    		try{
    			set = AMConnectionPool.executeQueryStmt(selectquery);
    			// The agent row is inserted only when no row with the local ID exists, so repeated
    			// calls add it once.
    			if(set.next())
    				isInserted = true;
    			if(!isInserted){
    				String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
    				stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
    				try{
    					// A non-numeric localId throws here, and the inner catch skips the insert.
    					stmt.setInt(1,Integer.parseInt(localId));
    					String name = InetAddress.getLocalHost().getHostName();
    					// The host name with "(Local)" appended is used both as AGENTNAME and as
    					// DISPLAYNAME. STATUS starts at 0.
    					name = name+"(Local)";
    					stmt.setString(2, name);
    					String ip = InetAddress.getLocalHost().getHostAddress();
    					stmt.setString(3,ip);
    					stmt.setInt(4,0);
    					stmt.setString(5,name);
    					stmt.executeUpdate();
    				}catch(Exception e){e.printStackTrace();}
    				finally {
    					try{
    						if(stmt != null)stmt.close();
    					}catch(Exception e){e.printStackTrace();}
    				}
    				
    			}
    		}
    		catch(Exception e){e.printStackTrace();}
    		finally{
    			AMConnectionPool.closeStatement(set);
    		}
    	}
    	catch(Exception e){e.printStackTrace();}
    }

    public static long getActualPollInterval(int resourceId, long currDataCollTime)
	{
        long prevDataCollTime = getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: " + resourceId + "  Last DC Time: " + prevDataCollTime);
        // A previous time of zero or less means no earlier collection exists, so -1 marks the
        // first sample. Otherwise the result is the plain difference, for example 301000 - 1000 =
        // 300000, in the same unit as COLLECTIONTIME.
        if (prevDataCollTime <= 0)
        {
            return -1;// this check is for taking first time data
        }
        long pollInterval = currDataCollTime - prevDataCollTime;
        return pollInterval;
    }
    public static long getLastDataCollectionTime(int resourceId)
	{
		// Stays -1 when no row has LATEST=1 for this resource.
		long dc_time = -1;
		ResultSet rs = null;
		String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="+resourceId+" AND ATTRIBUTEID=10008 AND LATEST=1";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				dc_time =  rs.getLong(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return dc_time;
    }
    
    public static long getMonitorLastDataCollectionTime(int resourceId)
	{
    	long dc_time = -1;
    	ResultSet rs = null;
    	// max() over zero rows still yields one row holding NULL, and getLong reads that as 0. A
    	// monitor with no data therefore returns 0, not -1. The -1 is kept only when the query
    	// fails.
    	String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+resourceId;
    	try{
    		rs = AMConnectionPool.executeQueryStmt(query);
    		if(rs.next()){
    			dc_time =  rs.getLong(1);
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return dc_time;
    }
    public static String getUserID(String username){
    	// Returns the string "-1" when the user is not found.
    	String userid = "-1";
    	PreparedStatement ps =null;
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where USERNAME=?");
    		ps.setString(1,username);
    		rs=ps.executeQuery();
    		if(rs.next()){ userid = rs.getString("USERID");}
    		return userid;
    	}catch (Exception e){			
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
      		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return userid;
    }
    public static String getUserIDForAPIKey(String apiKey){
    	String userid = "-1";
    	PreparedStatement ps =null;
    	// The stored APIKEY is decoded in SQL and compared to the plain key given.
    	String query = "select USERID from AM_UserPasswordTable where "+DBQueryUtil.decodeToString("APIKEY")+" = ?";
    	ResultSet rs = null;
    	try {
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setString(1, apiKey);
    		rs= ps.executeQuery();
    		if(rs.next()){ userid = rs.getString("USERID");}
    		return userid;
    	}catch (Exception e){			
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(rs);
    		AMConnectionPool.closePreparedStatement(ps);
    	}
    	return userid;
    }
    public static void insertServerStartTime(long startTime){

    	try {
    	    PreparedStatement stmt = AMPreparedStatementHandler
					.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);

    	    stmt.setLong(1, startTime);
    	    stmt.executeUpdate();
    	} catch (SQLException exc) {
    		AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"
    				+ startTime + "\n Error Message:" + exc.getMessage());
    	}
     }    
    public static Vector getResIdsOfGivenResTypes(String monitorLevelResType){
    	Vector resourceids= new Vector();
    	List<String> resTypes = new ArrayList<String>();
    	// Input without a comma is used verbatim, quotes included. A comma-separated list is
    	// split, trimmed and unquoted per item. For example, "'Linux', 'SUN'" becomes [Linux,
    	// SUN], while a lone "'Linux'" is matched with its quotes.
    	if(monitorLevelResType.indexOf(",") == -1) {
    		resTypes.add(monitorLevelResType);
    	} else {
    		for(String resType : monitorLevelResType.split(",")) {
    			resTypes.add(unquoteResType(resType.trim()));
    		}
    	}
        StringBuilder queryTofilterResIds = new StringBuilder("select RESOURCEID from AM_ManagedObject where TYPE in (");
        // One placeholder is added per type, so "in (?,?)" is built for two types and the bind
        // loop below must stay in step with it.
        for(int i = 0; i < resTypes.size(); i++) {
        	queryTofilterResIds.append(i == 0 ? "?" : ",?");
        }
        queryTofilterResIds.append(")");
        ResultSet filteredIds = null;
        PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds.toString());
        	for(int i = 0; i < resTypes.size(); i++) {
        		ps.setString(i + 1, resTypes.get(i));
        	}
        	filteredIds = ps.executeQuery();
        	while(filteredIds.next()){
        		resourceids.add(filteredIds.getString(1));
        	}
        }catch(SQLException e){
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeStatement(filteredIds);
        	AMConnectionPool.closePreparedStatement(ps);
        }
        return resourceids;
    }
    /**
     * Strips one pair of outer single quotes and undoes SQL quote doubling, for example
     * "'O''Brien'" becomes "O'Brien". The length check keeps a lone "'" from being stripped.
     */
    private static String unquoteResType(String resType) {
    	if(resType.length() >= 2 && resType.startsWith("'") && resType.endsWith("'")) {
    		return resType.substring(1, resType.length() - 1).replace("''", "'");
    	}
    	return resType;
    }
    public static void updateServerStartUpInfo(long startTime, long endTime,int type, String message){
    	try {
			PreparedStatement stmt = AMPreparedStatementHandler
					.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);

			// Bind order is endTime, type, message and then startTime, and it must match the
			// statement registered under preparedStmtForUpdateServerStartUp. startTime is the last
			// parameter.
			stmt.setLong(1, endTime);
			stmt.setInt(2, type);
			stmt.setString(3, message);
			stmt.setLong(4, startTime);
			stmt.executeUpdate();
		} catch (SQLException exc) {
			AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:"
					+ startTime + "\n Error Message:" + exc.getMessage());
		}
    }    	
    public static boolean isMonitorLevelResource(String resourceType) {
      // A null type is never monitor-level.
      if(resourceType == null) {
    	return false;
      }
      // "windows" and "novell" match case-insensitively anywhere in the type, and windows types
      // ending in _ROW are excluded. All other names must match exactly.
      if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") ||
            resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || 
            resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("Script Monitor") ||
            resourceType.equals("QENGINE") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") ||
            resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") ||
            resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") ||
            ((resourceType.toLowerCase().indexOf("windows") != -1 && !(resourceType.endsWith("_ROW"))) ||
                    resourceType.equals("SUN") || resourceType.toLowerCase().indexOf("novell") != -1 || resourceType.equals("Linux") ||
                    resourceType.equals("WebSphere-server") || resourceType.equals("JMX1.2-MX4J-RMI") || resourceType.equals("Port-Test") ||
                    resourceType.equals("TELNET") || resourceType.equals("Custom-Application") || resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq") || 
                    resourceType.equals("UrlEle")) || resourceType.equals("AIX") || resourceType.equals("AS400/iSeries") || resourceType.equals("HP-UX")||
                    resourceType.equals("HP-TRU64") || resourceType.equals("FreeBSD") || resourceType.equals("Mac OS") || 
                    resourceType.equals("Exchange-server") || resourceType.equals("WTA") || resourceType.equals(".Net") || resourceType.equals("ORACLE-APP-server") ||
                    resourceType.equals("Web Service") || resourceType.equals("Generic WMI") || resourceType.equals("Node") || resourceType.equals("JDK1.5") ||
                    resourceType.equals("WEBLOGIC-Integration") || resourceType.equals("file") || resourceType.equals("directory") ||
                    resourceType.equals("Files/Directories") || resourceType.equals("Ping Monitor") || resourceType.equals("SAP")|| resourceType.equals("SAP-CCMS")
                    || resourceType.equals("RBM") || "APM-Insight-Instance".equals(resourceType))
      {
    		return true;
      }
            else
            {
            	try
            	{
            		// Types not in the fixed list are checked first against the conf-supported
            		// types and then against AM_MONITOR_TYPES. Any exception yields false.
            		List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            		if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType))
            		{
            			return true;
            		}
            		else
            		{
            			boolean isPresent = false;
            			String qry = "select TYPENAME from AM_MONITOR_TYPES";
            			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
            			while(rs.next())
            			{
            				if (resourceType.equals(rs.getString(1)))
                                    {
                                        isPresent = true;
                                        break;
                                    }
            			}
            			AMConnectionPool.closeStatement(rs);
            			return isPresent;
            		}
            	}
            	catch(Exception exc)
            	{
            		exc.printStackTrace();
            	}
            	return false;
            }
    }
}
