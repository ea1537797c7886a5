/*
 * When SSO is enabled, queues a full resync of user-related settings to a managed server. It can
 * first queue deletion of all domains, user groups and users there. It then reads domain
 * controllers, users, user groups, DBPOLL rows and one global config flag from the local database
 * and hands each to MASSyncUtil, in that order. Each step catches its own exceptions and reports
 * false, so one failing step does not stop the others. Helper lookups use getQueryOutput to turn
 * mapping tables into comma-joined ID lists that are attached to each user or group record.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PushUserConfigDetailsToMAS implements SynchScheduledTask {
	@Override
	public boolean addScheduledTask(String serverid,int tasktype){
		// Passes callDeleteAPI as true, so the interface entry point always clears remote data
		// before re-adding it.
		return(addScheduledTask(serverid,tasktype,true));
	}
	public boolean addScheduledTask(String serverid,int tasktype,boolean callDeleteAPI){
		// Without SSO nothing is queued, and the task still reports success.
		if(!AMAutomaticPortChanger.isSsoEnabled()){
			return true;
		}
		boolean deleteStatus=true;
		if(callDeleteAPI){
			deleteStatus=deleteAllUserRelatedDetailsInMAS(serverid);
			StartUtil.printStr("PushUserConfigDetailsToMAS.addScheduledTask():deleteStatus::::"+deleteStatus);
		}
		boolean addStatus=addAllDomainDetails(serverid,tasktype);
		// A compound &= always evaluates its right side, so every later step still runs after an
		// earlier one returns false.
		addStatus&=addAllUserDetails(serverid,tasktype);
		addStatus&=addAllUserGroupDetails(serverid,tasktype);
		addStatus&=addDbPollTableDetails(serverid,tasktype);
		addStatus&=addUserRestrictedPermission();
		StartUtil.printStr("PushUserConfigDetailsToMAS.addScheduledTask():addStatus::::"+addStatus);
		// When callDeleteAPI is false, deleteStatus stays true and only the add steps decide the
		// result.
		if (deleteStatus && addStatus){
			return true;
		}
		return false;
	}
	
	private boolean addUserRestrictedPermission(){
		boolean success=true;
		try {
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("key", "disableRestrictedAdmin");
			params.put("value",DBUtil.getGlobalConfigValue("disableRestrictedAdmin") );
			params.put("apicallfrom", "admin");
			// The target is the literal "all", so this flag goes to every server whatever serverid
			// was passed.
			MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
		} catch (Exception ex) {
			success = false;
			ex.printStackTrace();
		}
		return success;
	}
	
	private boolean addAllDomainDetails(String serverid,int tasktype){
		boolean success=true;
		ResultSet rs=null;
		try {
			Map domainDetails=null;
			// The password column is wrapped by DBQueryUtil.decodeBytes and read back as bytes at
			// column 5.
			String query="SELECT DOMAINNAME,DNSHOST,PORT,USERNAME,"+DBQueryUtil.decodeBytes("DOMAINPASSWORD")+",AUTHENTICATION,ID,PERMISSION FROM AM_DOMAINCONTROLLERS ORDER BY ID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				domainDetails=new HashMap();
				domainDetails.put("domainName", rs.getString(1));
				domainDetails.put("domainController", rs.getString(2));
				domainDetails.put("domainPort", rs.getString(3));
				// Username and password keys are only set when present, while the other columns go
				// into the HashMap even when null.
				if(rs.getString(4)!=null){
				domainDetails.put("domainUsername", rs.getString(4));
				}
				if(rs.getBytes(5)!=null){				
				// The bytes become a String using the platform default charset.
				domainDetails.put("domainPassword", new String(rs.getBytes(5)));
				}
				domainDetails.put("authentication", rs.getString(6));
				domainDetails.put("aamDomainId", rs.getString(7));
				domainDetails.put("domainPermission", rs.getString(8));
				MASSyncUtil.pushDomainDetailsToMAS(domainDetails,"add",serverid);
			}
		} catch (Exception ex) {
			success=false;
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return success;
	}
	private boolean addAllUserDetails(String serverid,int tasktype){
		boolean success=true;
		Properties userDetails=null;
		ResultSet rs=null;
		try {
			// The user with USERID 2 is excluded, and the APIKEY column is wrapped by
			// decodeToString and aliased back to APIKEY.
			String query="SELECT USERID,AM_UserPasswordTable.USERNAME,PASSWORD,EMAILID,DESCRIPTION,RESTRICTEDADMIN,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY FROM AM_UserPasswordTable where USERID NOT IN (2) ORDER BY USERID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String userId=rs.getString(1);
				String userName=rs.getString(2);
				String password=rs.getString(3);
				userDetails=new Properties();
					userDetails.put("aamUserId", userId);
					userDetails.put("userName", userName);
					// Both SQL NULL and the literal text "null" in any case count as absent, and
					// the key is left out.
					if(password!=null && !password.equalsIgnoreCase("null")){
					userDetails.put("password", password);
				}
				if(rs.getString(4)!=null && !rs.getString(4).equalsIgnoreCase("null")){
					userDetails.put("email",rs.getString(4));
				}
				if(rs.getString(5)!=null && !rs.getString(5).equalsIgnoreCase("null")){
				userDetails.put("description", rs.getString(5));
				}
				// Properties rejects null values, so a null in these unguarded columns throws and
				// ends the loop, and the method returns false.
				userDetails.put("restrictedAdmin", rs.getString(6));
				userDetails.put("apikeyofuser", rs.getString(7));
				String role=getRoleAssignedToUser(userName);
				// The role is a comma-joined list of group names. If any entry contains
				// ENTERPRISEADMIN, the list collapses to that single role; otherwise a value such
				// as "ADMIN,OPERATOR" is sent unchanged.
				if(role.indexOf("ENTERPRISEADMIN") != -1) {
					userDetails.put("role", "ENTERPRISEADMIN");
				}
				else{
					userDetails.put("role", role);
				}

				String userGroupId=getAssociatedUserGroups(userId);
				if(userGroupId!=null && userGroupId.length()>0){
					userDetails.put("usergroupId", userGroupId);
				}
				// With no mapping rows the map is empty, so both lookups give null and neither key
				// is added.
				Map domainDetails=getDomainDetailsForImportedUser(userId);
				String domainid=(String)domainDetails.get("domainid");
				String dn=(String)domainDetails.get("dn");
				if(domainid!=null){
					userDetails.put("domainid", domainid);
				}
				if(dn!=null){
				userDetails.put("dn", dn);
				}
				String associatedMonitorGroupsId=getAssociatedMonitorGroups(userId);
				userDetails.put("associatedMonitorGroupsId", associatedMonitorGroupsId);
				// Every user is sent with this flag, alongside the password exactly as stored.
				userDetails.put("md5Password", "true");
				MASSyncUtil.pushUserDetailsToMAS(userDetails, "add", serverid);
			}
		} catch (Exception ex) {
			success=false;
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return success;
	}
	private boolean addAllUserGroupDetails(String serverid,int tasktype){
		boolean success=true;
		HashMap<String,String> userGroupDetails=null;
		ResultSet rs=null;
		try {
			String query="SELECT GROUPID,GROUPNAME FROM AM_USERGROUP_CONFIG ORDER BY GROUPID";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String userGroupId=rs.getString(1);
				String usergroupName=rs.getString(2);
				userGroupDetails=new HashMap();
				userGroupDetails.put("aamUsergroupId", userGroupId);
				userGroupDetails.put("usergroupName", usergroupName);
				String domainId=getDomainIdForImportedUserGroup(userGroupId);
				// When the group has no domain mapping this is an empty string, and it is still
				// sent.
				userGroupDetails.put("domainID", domainId);
				String associatedMonitorGroupsId=getAssociatedMonitorGroupsForUserGroup(userGroupId);
				userGroupDetails.put("associatedMonitorGroupsId", associatedMonitorGroupsId);
				MASSyncUtil.pushUserGroupDetailsToMAS(userGroupDetails, "add", serverid);
			}
		} catch (Exception ex) {
			success=false;
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return success;
	}
	/**
	 * This helper and the three after it differ only in table and columns; each returns a
	 * comma-joined list, or an empty string when nothing matches.
	 */
	private String getAssociatedUserGroups(String userId){
		String output=getQueryOutput("AM_USERGROUP_OWNERS","USERID","GROUPID",userId);
		return output;
	}
	private String getAssociatedMonitorGroups(String userId){
		String output=getQueryOutput("AM_HOLISTICAPPLICATION_OWNERS","OWNERID","HAID",userId);
		return output;
	}
	private String getAssociatedMonitorGroupsForUserGroup(String userGroupId){
		String output=getQueryOutput("AM_USERGROUP_MAPPING","GROUPID","HAID",userGroupId);
		return output;
	}
	private String getDomainIdForImportedUserGroup(String userGroupId){
		String output=getQueryOutput("AM_DOMAINUSERGROUP_MAPPING","GROUPID","DOMAINID",userGroupId);
		return output;
	}
	private String getRoleAssignedToUser(String userName){
		// Quotes inside the name are doubled so the SQL literal stays intact
		String quotedName=userName==null ? null : userName.replace("'", "''");
		// Only this lookup wraps its value as a quoted SQL literal, because the others pass
		// numeric IDs. A null name becomes the text 'null'.
		String output=getQueryOutput("AM_UserGroupTable","USERNAME","GROUPNAME","'"+quotedName+"'");
		return output;
	}
	/**
	 * Builds "SELECT get FROM table WHERE check=value" and joins each row's first column with
	 * commas. For example, rows 3 and 7 give "3,7". It never returns null.
	 */
	private String getQueryOutput(String tableName,String columnNameToCheck,String columnNameToGet,String value){
		ResultSet rs=null;
		StringBuilder builder=new StringBuilder();
		try {
			StringBuilder queryBuilder=new StringBuilder();
			queryBuilder.append("SELECT ").append(columnNameToGet).append(" FROM ").append(tableName).append(" WHERE ").append(columnNameToCheck).append("=").append(value);
			rs=AMConnectionPool.executeQueryStmt(queryBuilder.toString());
			while(rs.next()){
				builder.append(rs.getString(1)).append(",");
			}
			
		} catch (Exception ex) {
			// Errors are only printed, so the caller gets whatever rows were read before the
			// failure, possibly an empty string.
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		if(builder.length() > 0){
			// Drops the trailing comma added after the last row.
			String result=builder.substring(0, builder.length()-1);
			return result;
		}else{
			return builder.toString();
		}
		
	}
	private Map getDomainDetailsForImportedUser(String userId){
		ResultSet rs=null;
		Map domainDetails=new HashMap();
		try {
			StringBuilder domainid=new StringBuilder();
			String dn=null;
			// userId is concatenated unquoted, so it must be numeric text.
			String query="select DOMAINID,DISTINGUISHEDNAME from AM_DOMAINUSER_MAPPER where USERID="+userId;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				domainid.append(rs.getString(1)).append(",");
				if(rs.getString(2)!=null){
					dn=rs.getString(2);
				}
				// Both keys are rewritten on every row. After rows with DOMAINID 4 and 6, domainid
				// is "4,6" and dn holds the last non-null name seen.
				domainDetails.put("domainid", domainid.toString().substring(0,domainid.length()-1));
				domainDetails.put("dn", dn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return domainDetails;
	}
	public boolean deleteAllUserRelatedDetailsInMAS(){
		// The no-argument form targets every server.
		return deleteAllUserRelatedDetailsInMAS("all");
	}
	public boolean deleteAllUserRelatedDetailsInMAS(String serverid){
		// Stays false unless all three queue calls return without an exception.
		boolean deleteStatus=false;
		HashMap<String,String> paramsToMas=null;
		try {
			paramsToMas=new HashMap<String,String>();
			// Deletion is queued in a fixed order: domains, then user groups, then users.
			paramsToMas.put("domainid", "all");
			paramsToMas.put("TO_DELETE", "true");
			paramsToMas.put("apicallfrom", "admin");
			MASSyncUtil.addTasktoSync(paramsToMas, "/AppManager/xml/domain", serverid, "POST", 9, 3);
			paramsToMas=new HashMap<String,String>();
			paramsToMas.put("usergroupId", "all");
			paramsToMas.put("apicallfrom", "admin");
			MASSyncUtil.addTasktoSync(paramsToMas, "/AppManager/xml/Usergroup/delete", serverid, "POST", 9, 3);
			paramsToMas=new HashMap<String,String>();
			paramsToMas.put("userId", "all");
			paramsToMas.put("apicallfrom", "admin");
			MASSyncUtil.addTasktoSync(paramsToMas, "/AppManager/xml/Users/delete", serverid, "POST", 9, 3);
			deleteStatus=true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deleteStatus;
	}
	public boolean addDbPollTableDetails(String serverid,int tasktype){
		ResultSet rs = null;
		boolean status = false;
		try{
			String apiurl = "/AppManager/xml/dbpoll";
			HashMap<String,String> paramsToMas = new HashMap<String,String>();
			// Only these two keys are read, and a missing row simply leaves its key out.
			String query = "SELECT KEYSTRING,VALUESTRING FROM DBPOLL WHERE KEYSTRING IN ('RESOURCES','AGENTREPORT')";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String key = rs.getString(1);
				String value = rs.getString(2);
				paramsToMas.put(key, value);
			}
			// The task is queued even when no rows matched, carrying only apicallfrom.
			paramsToMas.put("apicallfrom", "admin");
			MASSyncUtil.addTasktoSync(paramsToMas, apiurl, serverid, "POST", 9, 1);
			status = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return status;
	}
}
