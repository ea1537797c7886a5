package com.adventnet.appmanager.mssql.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.ExecuteQueryAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Utility methods for MS SQL Server monitors
 * 
 */
public class MSSQLServerUtil {
	
	/**
	 * Used for executing default fault actions
	 * 
	 * @param resID
	 * @param attID
	 * @param message
	 */
	public static void executeAction(int resID,int attID,String message ) { 
		ResultSet rs=null;		
		
		try {
			rs=AMConnectionPool.executeQueryStmt("SELECT SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID="+resID+" and ATTRIBUTE="+attID);
			// One action runs per mapped severity row. If no mapping exists, no action runs.
			while(rs.next()){
				AMActionExecuter.executeAction(resID, attID, rs.getInt("SEVERITY"), message);
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Creates AMManagedObject id for the object which needs to be monitored.
	 * 
	 * @param moname
	 * @param type
	 * @param displayname
	 * @param dependantid
	 * @return
	 */
	public static int CheckandinsertAMMO(String moname,String type, String displayname, int dependantid){
    	ResultSet rs = null;
    	AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		String checkquery = null;
		int id  = -1;

		PreparedStatement preparedStatement = null;
		try{
			if(((type.equalsIgnoreCase("MSSQL-Jobs")) || (type.equalsIgnoreCase("MSSQL-Publication"))
					 || (type.equalsIgnoreCase("MSSQL-Subscription")) || (type.equalsIgnoreCase("MSSQL-Replication-Agent")))
					 && !DBQueryUtil.getDBType().equals("mssql")){//No I18N
					// For these replication and job types on a backend other than mssql,
					// backslashes are doubled. The doubled name is used both for the lookup and
					// for the name stored on a new object, so the two stay consistent.
					moname = findReplace(moname,"\\","\\\\");//No I18N
			}
			checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where "+ //No I18N
			"(AM_ManagedObject.RESOURCENAME = ? and AM_ManagedObject.TYPE = ?)";//No I18N

			if (EnterpriseUtil.isAdminServer()) {
				// On the admin server, only resources whose RESOURCEID is below
				// EnterpriseUtil.RANGE count as a match.
				checkquery = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject where "+ //No I18N
				"AM_ManagedObject.RESOURCENAME = ? and AM_ManagedObject.TYPE = ? and AM_ManagedObject.RESOURCEID < "+ EnterpriseUtil.RANGE;//No I18N
			}
			
			preparedStatement = AMConnectionPool.getConnection().prepareStatement(checkquery);
			preparedStatement.setString(1,moname);
			preparedStatement.setString(2,type);
			rs = AMConnectionPool.executeQuery(preparedStatement);
			// If a matching resource exists, its id is returned and nothing is inserted or mapped.
			if(rs.next()){
				id = rs.getInt("RESOURCEID");//No I18N
			}
			else{
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION("" + type + " for MS SQL Server is added");//No I18N
				dao.create(ammo);

				// The id is read only after dao.create, so it depends on create filling in
				// RESOURCEID.
				id = ammo.getRESOURCEID();
				attributesAdder.addInterDependentAttributes(id);
				DBUtil.insertParentChildMapper(dependantid, id);
				// Only DataBase and DBConnection get an AM_DATABASES row under the parent. Only
				// DataBase also fires the parent's action for attribute 8009.
				if(type.equals("DataBase") || type.equals("DBConnection")) //No I18N
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_DATABASES (PARENTID, DATABASEID) values ("+dependantid+","+id+")");  //No I18N
					if(type.equals("DataBase")){ //No I18N
						String actionMsg = FormatUtil.getString("am.webclient.mssql.dbdetails.actions.newdbmsg", new String[] {displayname,DBUtil.getDisplaynameforResourceID(String.valueOf(dependantid))});
						MSSQLServerUtil.executeAction(dependantid,8009,actionMsg);
						AMLog.debug("MSSQLServerUtil : Mssql databases ---> for resourceid-->"+id+"|"+moname+" Message : "+actionMsg);
					}
				}
				attributesAdder.addDependentAttributes(dependantid,id);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
			if (preparedStatement != null){try {preparedStatement.close();} catch (Exception ex) {ex.printStackTrace();}}
		}
		// Returns -1 if the lookup or the create fails. If a later step fails, the new id is still
		// returned.
		return id;
	}
	
	/**
	 * Returns null if any argument is null. Matches are replaced left to right without overlap, so
	 * findReplace("x.y.z", ".", "-") gives "x-y-z".
	 */
	public static String findReplace(String str,String find, String replace) {
	    
		if ((str==null) || (find == null) || (replace == null))
			return null;
		String des = new String();
		while ((str.indexOf(find)) != -1) {
				des = des + str.substring(0, str.indexOf(find));
				des = des + replace;
		   		str = str.substring(str.indexOf(find)+find.length());
		   			
		}
		des = des + str;
		return des;
	}
	
	/**
	 * Fetches all the database list from the given MSSQL Server by using a sql query.
	 * 
	 * @param resourceid
	 * @return
	 */
	public static ArrayList getDBListFromSQL(int resourceid)
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;
		ArrayList sysdatabasesList = new ArrayList();
		
		try
		{
			conn = ExecuteQueryAction.getDbConnection(resourceid, null); 
			// If no connection can be obtained, the returned list is empty.
			if(conn!=null)
			{
				stmt = conn.createStatement();
				// All databases in sysdatabases are listed, each name once.
				rst = stmt.executeQuery("SELECT name FROM master.dbo.sysdatabases"); 
				while(rst.next())
				{
					sysdatabasesList.add(rst.getString("name"));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if(rst!=null)
				{
					rst.close();
				}
				if(stmt!=null)
				{
					stmt.close();
				}
				if(conn!=null)
				{
					conn.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return sysdatabasesList;
	}
	
	/**
	 * Method for validating a a threshold for a String attribute
	 * 
	 * @param resourceID
	 * @param attributeID
	 * @param valueForValidation
	 * @param dataCollectionTime
	 * @param textToAppend
	 * @param attrs
	 * @param apply
	 */
	public static void aplStringThreshold(int resourceID, int attributeID, String valueForValidation, long dataCollectionTime, String textToAppend, ArrayList attrs, AMThresholdApplier apply) {
		try {
			// attrs holds attribute ids as Strings, so the id is converted before the lookup.
			if (attrs.contains(String.valueOf(attributeID))) {
				apply.applyPatternMatcher(resourceID, attributeID, valueForValidation, dataCollectionTime, textToAppend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
	}


	/**
	 * Method for validating a number based threshold
	 * 
	 * @param resourceID
	 * @param attributeID
	 * @param valueForValidation
	 * @param dataCollectionTime
	 * @param attrs
	 * @param apply
	 */
	public static void aplthreshold(int resourceID, int attributeID, double valueForValidation, long dataCollectionTime, ArrayList attrs, AMThresholdApplier apply){
		try {
			if (attrs.contains(String.valueOf(attributeID))) {
				apply.applyThreshold(resourceID, attributeID, valueForValidation, dataCollectionTime);
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

	/**
	 * Method for validating a number based threshold
	 * 
	 * @param resourceID
	 * @param attributeID
	 * @param valueForValidation
	 * @param dataCollectionTime
	 * @param displayname
	 * @param type
	 * @param attrs
	 * @param apply
	 */
	public static void aplthreshold(int resourceID, int attributeID, double valueForValidation, long dataCollectionTime, String displayname, String type, ArrayList attrs, AMThresholdApplier apply){
		try {
			if (attrs.contains(String.valueOf(attributeID))) {
				// The value is cut to a long before it is applied, so 7.9 is checked as 7.
				apply.applyThreshold(resourceID, attributeID, (long)valueForValidation, dataCollectionTime, displayname, type);
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

}
