/*
 * Keeps monitor-group rules in AM_MG_RULEMANAGER. One instance is created when the class loads. It
 * registers insert, update and delete statements with AMPreparedStatementHandler and stores only
 * their integer ids, then fetches the PreparedStatement by id on each write. Reads use plain
 * queries: one lists all rules together with their group's display name, and one returns a single
 * rule. Rule data passes as a map keyed Name, Haid, Condition and Description, plus RuleID for
 * updates. On MySQL the CONDITION column is written in backticks, since CONDITION is a reserved
 * word there.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class RuleManagerUtil
{
	/**
	 * These ids are set only by the constructor. They have no initializers and are declared before
	 * ruleUtil, so the values the constructor assigns stay in place.
	 */
	private static int addRulePSID;
	private static int updateRulePSID;
	private static int deleteRulePSID;
	/**
	 * Created eagerly during class initialization, so the statement ids are ready before
	 * getInstance can return.
	 */
	private static RuleManagerUtil ruleUtil = new RuleManagerUtil();
	
	private RuleManagerUtil()
	{
		AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
		if(DBQueryUtil.isMysql())
		{
			addRulePSID = statementHandler.getPSId("INSERT INTO AM_MG_RULEMANAGER (RULEID,NAME,MONITORGROUPHAID,`CONDITION`,DESCRIPTION) VALUES(?,?,?,?,?)");
			updateRulePSID = statementHandler.getPSId("UPDATE AM_MG_RULEMANAGER SET NAME=?, MONITORGROUPHAID=?, `CONDITION`=?, DESCRIPTION=? WHERE RULEID=?");
		}
		else
		{
			addRulePSID = statementHandler.getPSId("INSERT INTO AM_MG_RULEMANAGER (RULEID,NAME,MONITORGROUPHAID,CONDITION,DESCRIPTION) VALUES(?,?,?,?,?)");
			updateRulePSID = statementHandler.getPSId("UPDATE AM_MG_RULEMANAGER SET NAME=?, MONITORGROUPHAID=?, CONDITION=?, DESCRIPTION=? WHERE RULEID=?");
		}
		// This statement names no reserved column, so one form serves every database.
		deleteRulePSID = statementHandler.getPSId("DELETE FROM AM_MG_RULEMANAGER WHERE RULEID=?");
	}
	
	public static RuleManagerUtil getInstance()
	{
		return ruleUtil;
	}
	
	/**
	 * Because of the inner join, a rule whose MONITORGROUPHAID matches no AM_ManagedObject
	 * resource is left out. Properties rejects null values, so every selected column must be
	 * non-null. Otherwise setProperty throws a NullPointerException, which this method does not
	 * catch, although the finally block still runs.
	 */
	public ArrayList<Properties> getMonitorGroupRuleList()
	{
		ArrayList<Properties> toRet = new ArrayList<Properties>();
		String query = "SELECT AM_MG_RULEMANAGER.RULEID,AM_MG_RULEMANAGER.NAME,AM_MG_RULEMANAGER.MONITORGROUPHAID,AM_MG_RULEMANAGER.CONDITION,AM_MG_RULEMANAGER.DESCRIPTION,AM_ManagedObject.DISPLAYNAME FROM AM_MG_RULEMANAGER,AM_ManagedObject WHERE AM_MG_RULEMANAGER.MONITORGROUPHAID=AM_ManagedObject.RESOURCEID";
		
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				Properties prop = new Properties();
				prop.setProperty("RULEID", rs.getString(1));
				prop.setProperty("NAME", rs.getString(2));
				prop.setProperty("MONITORGROUPHAID", rs.getString(3));
				prop.setProperty("CONDITION", rs.getString(4));
				prop.setProperty("DESCRIPTION", rs.getString(5));
				prop.setProperty("MONITORGROUPNAME", rs.getString(6));
				toRet.add(prop);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * Only the first matching row is used, and the map is empty when there is no match or on
	 * SQLException. The keys are the ones addRule and updateRule read, so this map can feed
	 * updateRule once RuleID is added.
	 */
	public HashMap<String, String> getRuleDetails(String ruleId)
	{
		HashMap<String, String> toRet = new HashMap<String, String>();
		String query = null;
		// quotes are doubled so the id stays inside the SQL literal
		String safeRuleId = ruleId == null ? null : ruleId.replace("'", "''");
		if(DBQueryUtil.isMysql())
		{
			query = "SELECT NAME, MONITORGROUPHAID, `CONDITION`, DESCRIPTION FROM AM_MG_RULEMANAGER WHERE RULEID='"+safeRuleId+"'";
		}
		else
		{
			query = "SELECT NAME, MONITORGROUPHAID, CONDITION, DESCRIPTION FROM AM_MG_RULEMANAGER WHERE RULEID='"+safeRuleId+"'";
		}
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toRet.put("Name", rs.getString(1));
				toRet.put("Haid", rs.getString(2));
				toRet.put("Condition", rs.getString(3));
				toRet.put("Description", rs.getString(4));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * The new RULEID comes from DBQueryUtil.getIncrementedID before the insert and is returned to
	 * the caller. Haid must parse as a long: a missing or non-numeric value throws
	 * NumberFormatException before anything is written.
	 */
	public int addRule(HashMap<String, String> ruleValueMap) throws SQLException
	{
		PreparedStatement addRulePS = AMPreparedStatementHandler.getInstance().getPreparedStatement(addRulePSID);
		String name = ruleValueMap.get("Name");
        String condition = ruleValueMap.get("Condition");
        String haid = ruleValueMap.get("Haid");
        String description = ruleValueMap.get("Description");
        
        int ruleId = DBQueryUtil.getIncrementedID("RULEID", "AM_MG_RULEMANAGER");
        // Parameter positions follow the column order of the insert statement: RULEID, NAME,
        // MONITORGROUPHAID, CONDITION, DESCRIPTION.
        addRulePS.setInt(1, ruleId);
        addRulePS.setString(2, name);
        addRulePS.setLong(3, Long.parseLong(haid));
        addRulePS.setString(4, condition);
        addRulePS.setString(5, description);
        addRulePS.executeUpdate();
        return ruleId;
	}
	
	/**
	 * RuleID must parse as an int and Haid as a long. A null or non-numeric value throws
	 * NumberFormatException before the update runs.
	 */
	public void updateRule(HashMap<String, String> ruleValueMap) throws SQLException
	{
		PreparedStatement updateRulePS = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateRulePSID);
		
		String ruleId = ruleValueMap.get("RuleID");
		String name = ruleValueMap.get("Name");
        String condition = ruleValueMap.get("Condition");
        String haid = ruleValueMap.get("Haid");
        String description = ruleValueMap.get("Description");
        
		// The first four parameters set columns, and RULEID comes last, to match the WHERE clause
		// of the update statement.
		updateRulePS.setString(1, name);
		updateRulePS.setLong(2, Long.parseLong(haid));
		updateRulePS.setString(3, condition);
		updateRulePS.setString(4, description);
		updateRulePS.setInt(5, Integer.parseInt(ruleId));
		updateRulePS.executeUpdate();
	}
	
	/**
	 * The id must parse as an int. An id with no matching row simply deletes nothing.
	 */
	public void deleteRule(String ruleId) throws SQLException
	{
		PreparedStatement deleteRulePS = AMPreparedStatementHandler.getInstance().getPreparedStatement(deleteRulePSID);
		deleteRulePS.setInt(1, Integer.parseInt(ruleId));
		deleteRulePS.executeUpdate();
	}
}
