package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Database helper methods for looking up resource, attribute, action and rule
 * data, and for recording configuration details.
 */
public final class DBUtil {

    private static int insertStmtId;

    /**
     * Shared between calls of insertParentChildMapper, and reassigned by its retry path. Use it
     * only inside that synchronized method.
     */
    private static PreparedStatement stmt;

    /**
     * Grouped thousands with at most two fraction digits, so 1234.567 is formatted as "1,234.57"
     * and 5.0 as "5".
     */
    private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");

    /**
     * Passed unchanged as the level argument to ParentChildRelationalUtil by both
     * getParentMGsforChildMGs overloads.
     */
    public static int subGroupLevels;

    /**
     * Returns the given resourceType unchanged when no row exists or the query fails. If several
     * rows match, the last one wins.
     */
    public static String getDisplaynameForResourcetype(String resourceType) {
        String query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, resourceType);
            rs = ps.executeQuery();
            while (rs.next()) {
                resourceType = rs.getString("DISPLAYNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return resourceType;
    }

    /**
     * Each close is attempted separately, so a failure closing the result set still lets the
     * statement close. The pooled connection itself is left open.
     */
    private static void closeResources(ResultSet rs, PreparedStatement ps) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static String getDisplaynameforResourceID(String resid){
        return getDisplaynameforResourceID(resid,false);
    }

    public static String getDisplaynameforResourceID(String resid,boolean ismultiple){
        PreparedStatement ps = null;
        ResultSet rs = null;
        String displayname = "";
        try {
            // Builds one placeholder per comma-separated id, so "101, 102" becomes "?,?", bound to
            // 101 and 102. A non-numeric or empty id throws and yields "".
            String[] ids = resid.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
            }
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID in (" + placeholders + ")";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            for (int i = 0; i < ids.length; i++) {
                ps.setLong(i + 1, Long.parseLong(ids[i].trim()));
            }
            rs = ps.executeQuery();
            // In multiple mode the names are joined with commas in result-set order, not input
            // order, and are not decoded. Single mode takes only the first row and decodes it.
            if(ismultiple) {
                StringBuilder dispnames =  new StringBuilder();
                while (rs.next()) {
                    dispnames.append(rs.getString(1)+",");
                }
                if(dispnames.length()>0) {
                    displayname = dispnames.substring(0,dispnames.length()-1);
                }
            } else {
                if (rs.next()) {
                    displayname = rs.getString("DISPLAYNAME");
                    displayname = EnterpriseUtil.decodeString(displayname);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return displayname;
    }

    public static boolean checkandExclude(String[] events) {
        String hostLogFile;
        String hostEventId;
        String hostSource;
        String hostCategory;
        String hostUser;
        String hostEventType;
        String hostEventLevel;
        String hostMessage;

        String checkEventId;
        String checkSource;
        String checkCategory;
        String checkUser;
        String checkEventType;
        String checkMessage;

        boolean excludeEvent = false;

        try {
                // Needs at least eight entries in this fixed order. A short array or a null field
                // throws, is caught, and the event is not excluded.
                hostLogFile = events[0];
                hostLogFile = hostLogFile.toLowerCase().trim();
                hostEventId = events[1].trim();
                hostSource = events[2].trim();
                hostCategory = events[3].trim();
                hostUser = events[4].trim();
                hostEventType = events[5].trim().toLowerCase();
                hostEventLevel = events[6].trim();
                hostMessage = events[7].trim().toLowerCase();

                Vector ExcludeVector = getExcludeVector();

                for (int i = 0; i < ExcludeVector.size(); i++) {
                    checkEventId = (String) ((Vector) ExcludeVector.get(i)).get(0);
                    checkSource = (String) ((Vector) ExcludeVector.get(i)).get(1);
                    checkCategory = (String) ((Vector) ExcludeVector.get(i)).get(2);
                    checkUser = (String) ((Vector) ExcludeVector.get(i)).get(3);
                    checkEventType = ((String) ((Vector) ExcludeVector.get(i)).get(4)).toLowerCase();
                    checkMessage = ((String) ((Vector) ExcludeVector.get(i)).get(5)).toLowerCase();
                    // Every field must match for exclusion, and "*" in a rule matches anything.
                    // Event id, source, category and user are compared whole, ignoring case. Event
                    // type and message only need to contain the rule text, and both sides are
                    // lowercased first. The first matching rule ends the scan.
                    if ((checkEventId.equals("*") || hostEventId.equalsIgnoreCase(checkEventId)) && (checkSource.equals("*") || hostSource.equalsIgnoreCase(checkSource)) && (checkCategory.equals("*") || hostCategory.equalsIgnoreCase(checkCategory)) && (checkUser.equals("*") || hostUser.equalsIgnoreCase(checkUser)) && (checkEventType.equals("*") || hostEventType.indexOf(checkEventType) != -1) && (checkMessage.equals("*") || hostMessage.indexOf(checkMessage) != -1)) {
                            excludeEvent = true;
                            return excludeEvent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return excludeEvent;
    }
    public static boolean checkandExclude(Vector eventVector) {
        Vector ExcludeVector = getExcludeVector();
        boolean excludeEvent = false;
        // Returns before reading eventVector when there are no rules, so a short or null vector
        // only fails when rules exist.
        if (ExcludeVector == null || ExcludeVector.size() == 0) {
            return excludeEvent;
        }
        String[] events = new String[8];
        try {
            events[0] = (String) eventVector.get(0);
            events[1] = (String) eventVector.get(1);
            events[2] = (String) eventVector.get(2);
            events[3] = (String) eventVector.get(3);
            events[4] = (String) eventVector.get(4);
            events[5] = (String) eventVector.get(5);
            events[6] = (String) eventVector.get(6);
            events[7] = (String) eventVector.get(7);

            return checkandExclude(events);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
    }

    public static int isWMIVersionChanged(int version, String montype) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int preversion = -1;
        try {
              
            ps = AMConnectionPool.getConnection().prepareStatement("select VERSION from WMICONFIGDETAILS where MONTYPE=?");
            ps.setString(1, montype);
            rs = ps.executeQuery();

            if (rs.next()) {
                preversion = rs.getInt(1);
            }
            // Both paths return the stored version, or -1 when there is no row or the query fails.
            // Callers must compare it with version themselves. The early return still runs
            // finally.
            if (preversion != version) {
                return preversion;
            }	  
            if (rs != null) {
                rs.close();
            }	  
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }	
        return preversion;
    }

    public static Vector getAttrNames(String resType){
        Vector toReturn = new Vector();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String Query = "select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(Query);
            ps.setString(1, resType);
            rs = ps.executeQuery();
            while(rs.next()){
                // On error, the names read so far are returned, or an empty Vector.
                toReturn.add(rs.getString("ATTRIBUTE"));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally{           
            closeResources(rs, ps);           
        }
        return toReturn;
    }
    
    public static String getAttrID(String deviceType, String attrName){
        PreparedStatement ps = null;
        ResultSet set = null;
        String attrId = "";
        try {
            String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, deviceType);
            ps.setString(2, attrName);
            set = ps.executeQuery();
            if (set.next()) {
                // Returns "" when no attribute matches or the query fails. Only the first row is
                // used.
                attrId = set.getString("ATTRIBUTEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(set, ps);
        }
        return attrId;
    }
    
    /**
     * Returns all the parent Monitor Groups for the passed sub groups in haids
     * @param haids Sub Group Ids as ArrayList
     * @return parent-child relationships for the given sub groups
     */
    public static Hashtable getParentMGsforChildMGs(ArrayList haids) {
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
    }

    /**
     * Returns all the parent Monitor Groups for the passed sub groups in haids
     * @param haids Sub Group Ids (comma separated) as String
     * @return parent-child relationships for the given sub groups
     */
    public static Hashtable getParentMGsforChildMGs(String haids) {
        return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
    }

    /**
     * Holds the last id handed out, and is the fallback base when the MAX query fails. It is only
     * guarded where callers hold the insertParentChildMapper lock.
     */
    private static long parentchildId;
    
    /**
     * The next id is MAX(RELATIONSHIPID) + 1, so a stored maximum of 120 gives 121. On an admin
     * server only ids below 50000000 are counted. An empty table yields SQL NULL, read as 0,
     * giving 1. If the query fails, the last cached value plus one is returned.
     */
    public static long getNextRelationshipid() {
        String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
        if(EnterpriseUtil.isAdminServer()){
            query = query+" where RELATIONSHIPID < "+50000000;
        }
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt(query);
            if (result.next()) {
                parentchildId = result.getLong(1);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return ++parentchildId;
    }
    
    /**
     * @param parentId
     * @param childId
     * @return RelationshipID
     */ 
	public static synchronized long insertParentChildMapper(int parentId, int childId) {
		long nextID = -1;
		try {
			if (parentId != childId) {
				nextID = getNextRelationshipid();
				stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
				stmt.setLong(1, nextID);
				stmt.setInt(2, parentId);
				stmt.setInt(3, childId);
				stmt.executeUpdate();
			}
		} catch (SQLException sql) {
			AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ", sql); // No I18N
			// The retry happens only when the driver message reports a closed statement. It reuses
			// the same nextID, and any other SQLException leaves the row unwritten.
			if (sql.getMessage() != null && sql.getMessage().indexOf("PreparedStatement object is closed") != -1) { // No I18N
				// The pooled statement is closed; recreate it on the current connection and retry
				try {
					stmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)"); // No I18N
					stmt.setLong(1, nextID);
					stmt.setInt(2, parentId);
					stmt.setInt(3, childId);
					stmt.executeUpdate();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		return nextID;
	}
     /**
      * Insert the two related nodes under RELATIONSHIPID in AM_EUM_PARENTCHILD_MAPPING table
      * @param parentId
      * @param childId
      * @throws SQLException
      */
     public static void insertEUMParentChildTable(int parentId, int childId) throws SQLException {
         long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
         String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
         // The ids are numeric and are concatenated directly. Unlike the other helpers here, SQL
         // errors propagate to the caller.
         AMConnectionPool.executeUpdateStmt(insertQry);
     }

	public static ArrayList<String> getActionIDfromName(String name) {
		ArrayList<String> actionIDlist= new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String[] actionname = new String[1];
			StringBuilder commaSeparatedAction = new StringBuilder();
			// Names are not trimmed, so "a, b" looks up "a" and " b". A trailing comma adds no
			// extra name, because split drops trailing empty strings.
			if(name.contains(",")) {
				actionname = name.split(",");
			} else {
				actionname[0] = name;
			}
			for (int i = 0; i < actionname.length; i++) {
				commaSeparatedAction.append("?,");
			}
			// Removes the trailing comma, so two names give "?,?".
			commaSeparatedAction.deleteCharAt(commaSeparatedAction.length()-1);
			ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_ACTIONPROFILE where NAME in (" + commaSeparatedAction.toString() + ")");
			for (int i = 0; i < actionname.length; i++) {
				ps.setString(i + 1, actionname[i]);
			}
			rs = ps.executeQuery();
			while(rs.next()) {
				actionIDlist.add(rs.getString("ID"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{          
			closeResources(rs, ps);          
		}
		return actionIDlist;
	}
    
    public static ArrayList getActionDetails(String resourceId, String attributeId){
        ArrayList actionInfo = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER "+ " WHERE AM_ATTRIBUTEACTIONMAPPER.ID=?"+ " AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE=?" + "  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");
            // Ids are trimmed before parsing. A non-numeric id throws and leaves the list empty.
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setLong(2, Long.parseLong(attributeId.trim()));
            rs = ps.executeQuery();
            while (rs.next()) {
                actionInfo.add(rs.getString("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return actionInfo;
    }

    public static int checkMonitorType(String resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                // The return inside try still runs finally, so the statement is closed. The result
                // is -1 when there is no row, the id is unparsable, or the query fails.
                return rs.getInt("TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return -1;
    }

    public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes) {
        return getResultInHashMap(query,key,excludes,false);
    }

    /**
     * With a null key, only the first row comes back, as a column-to-value map rather than keyed
     * by row. With no rows, the empty outer map is returned. A duplicate key makes the later row
     * overwrite the earlier one, unless disableMapUpdate keeps the first.
     */
    public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes,boolean disableMapUpdate) {
        HashMap<String, HashMap> toReturn = new HashMap<String, HashMap>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            while(rs.next()){
                if(key == null) {
                    return getHashMapfromResultSetRow(rs,excludes);
                }
                if(disableMapUpdate && toReturn.containsKey(((String)rs.getString(key)))) {
                    continue;
                } else {
                    toReturn.put((String)rs.getString(key), getHashMapfromResultSetRow(rs,excludes));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs){
        return getHashMapfromResultSetRow(rs,new ArrayList<String>());
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes){
        return getHashMapfromResultSetRow(rs,excludes,0);
    }

    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue) {
        return getHashMapfromResultSetRow(rs, excludes, formatValue, new ArrayList());
    }

    /**
     * A column is dropped when its value in this row, not its name, equals an entry in excludes.
     * When formatValue is 1, numeric columns take precedence over attrNames and are formatted with
     * twoDecPer, while null values stay null. An exception part way through returns the columns
     * read so far.
     */
    public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue, ArrayList attrNames) {
        HashMap<String, String> toReturn = new HashMap<String, String>();
        if(excludes == null) {
            excludes = new ArrayList<String>();
        }
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            for(int i = 1;i<=columnCount;i++){
                if(!excludes.contains(rs.getString(i))) {
                    if(DBUtil.isNumericColumn(metaData.getColumnType(i)) && formatValue == 1){
						String value=rs.getString(i);
						if(value!=null) {
                        	toReturn.put(metaData.getColumnName(i), twoDecPer.format(Double.parseDouble(value)));
						}else{
                        	toReturn.put(metaData.getColumnName(i), value);
						}
                    } else if(!attrNames.isEmpty() && attrNames.contains(metaData.getColumnName(i))) {
                        toReturn.put(metaData.getColumnName(i), FormatUtil.getString(rs.getString(i)));
                    } else {
                        toReturn.put(metaData.getColumnName(i), rs.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    public static String getParentID(int resid, String type) {
        PreparedStatement ps = null;
        ResultSet rsForQuery = null;
        String parentID = "";
        // resid is an int, so it is concatenated directly, while type is bound. Only the first
        // matching parent is returned, and "" when there is none or on error.
        String parentIDQuery="select mo.RESOURCEID from AM_ManagedObject mo, AM_PARENTCHILDMAPPER pmo where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(parentIDQuery);
            ps.setString(1, type);
            rsForQuery = ps.executeQuery();
            if(rsForQuery.next()){
                parentID = rsForQuery.getString("RESOURCEID");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeResources(rsForQuery, ps);
        }
        return parentID;
    }


    public static HashMap getRuleInfo(String haid){
        HashMap ruleInfo = new HashMap();
        ArrayList critical = new ArrayList();
        ArrayList warning = new ArrayList();
        ArrayList down = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY,"
                    + "CONDITION_ID, CONDITION_ATTRIBUTE, CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,AM_HARULE.MESSAGE AS RULE_MESSAGE,"
                    + "AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE "
                    + "FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE "
                    + "WHERE AM_HARULE.HAID=? AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID");
            ps.setLong(1, Long.parseLong(haid.trim()));
            rs = ps.executeQuery();
            while(rs.next()){
                ArrayList excludes = new ArrayList();
                excludes.add("MONITORS_SELECTED");
                HashMap hash = getHashMapfromResultSetRow(rs,excludes);
                // Overwrites any MONITORS_SELECTED column with the list of selected monitor ids
                // for this condition. This runs one extra query per row.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getString("CONDITION_ID")));
                // ATTRIBUTE_AFFECTED 1 with TARGET_SEVERITY 1 is down, and 2 with 1 is critical.
                // Every other combination falls into warning. Each list keeps the query's ORDER BY
                // order.
                if(rs.getInt("ATTRIBUTE_AFFECTED") == 1 && rs.getInt("TARGET_SEVERITY") == 1){
                    down.add(hash);
                } else if(rs.getInt("ATTRIBUTE_AFFECTED") == 2 && rs.getInt("TARGET_SEVERITY") == 1){
                    critical.add(hash);
                } else {
                    warning.add(hash);
                }
            }
            // The three keys are only added when the whole query succeeds. An unparsable haid or
            // an SQL error returns an empty map.
            ruleInfo.put("critical",critical);
            ruleInfo.put("warning",warning);
            ruleInfo.put("down",down);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);
        }
        return ruleInfo;
    }

    private static ArrayList getSelectedMonitors(String conditionId){
        ArrayList selectedMOInfo = new ArrayList();
        ResultSet result = null;
        try {
            // conditionId is concatenated into the SQL as given.
            result = AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+conditionId);
            while (result.next()) {
             selectedMOInfo.add(result.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return selectedMOInfo;
    }
    
    public static String getInConditonQueryfromList(List<String> ids) {
        StringBuffer toReturn = new StringBuffer("(");
        if(ids != null && !ids.isEmpty()) {
            for(int i=0;i<ids.size();i++) {
                String id = ids.get(i);
                // Single quotes are doubled, so ["a","o'b"] gives ('a','o''b'). A null element
                // becomes the literal 'null'.
                toReturn.append("'"+(id == null ? null : id.replace("'", "''"))+"'").append(",");
            }
            return toReturn.substring(0,toReturn.length()-1).concat(")");
        } else {
            // A null or empty list still yields a syntactically valid IN list: ('-1').
            return toReturn.append("'-1')").toString();
        }
    }

	/**
	 * fetch the viewID from "AM_STANDALONE_VIEWDETAILS" tble using viewName.
	 * If no viewName is available in it returns "0" as viewID
	 * @param viewName
	 * @return int
	 */
	public static int getViewID(String viewName) {
		int viewID = 0;
		PreparedStatement ps = null;
		ResultSet viewIDSet = null;
		if (viewName == null || viewName.equals("")) {
			return viewID;
		}
		try {
			String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?";
			ps = AMConnectionPool.getConnection().prepareStatement(viewIDQuery);
			ps.setString(1, viewName);
			viewIDSet = ps.executeQuery();
			// The last matching row wins. The result is 0 for a null or empty name, no match, or
			// an SQL error.
			while (viewIDSet.next()) {
				viewID = viewIDSet.getInt("VIEWID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(viewIDSet, ps);
		}
		return viewID;
	}

    /**
     * Returns true - if the Business View IG Information is available.
     * Or else false
     * @param haid
     * @return
     */
    public static boolean isIGPresentForBS(String haid) {
        boolean isIGPresent = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        if(haid == null || haid.equals("")) {
            return isIGPresent;
        }
        try {
            String query = "select IG_ID from BS_Integ_Info where BS_ID=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, Long.parseLong(haid.trim()));
            rs = ps.executeQuery();
            while(rs.next()) {
                String igId = rs.getString("IG_ID");
                // An IG_ID counts only if it is non-null, not the text "null" in any case, not
                // empty and not "0". One such row is enough.
                if(igId != null && !igId.equalsIgnoreCase("null") && !igId.equals("") && !igId.equals("0")) {
                    isIGPresent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(rs, ps);            
        }
        return isIGPresent;
    }

    private static HashMap loadVMGuestOSMapping() {
        HashMap retMap = new  HashMap();
        String query = "select * from AM_VM_GUESTOSMAPPING ";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                // Relies on select * column order: the first column is the key and the second is
                // the value. Duplicate keys keep the last row.
                retMap.put(rs.getString(1),rs.getString(2));
            }
        } catch (Exception ee){
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }
    
    private static HashMap loadEC2InstanceOSMapping() {
        HashMap retMap = new  HashMap();
        String query = "select * from AM_Amazon_EC2InstanceOSMAPPING ";
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                retMap.put(rs.getString(1),rs.getString(2));
            }
        } catch (Exception ee){
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return retMap;
    }
    
    public static void checkandinsertConfigurationDetails(HashMap type1Attributes, ArrayList unknownargs, HashMap confdetails, int resid, long coltime) {

        String ukey = null;
        String uvalue = null;
        String key = null;
        for (int i = 0; i < unknownargs.size(); i++) {
            Set set = type1Attributes.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry) it.next();
                ukey = (String) me.getKey();
                uvalue = (String) me.getValue();
                // The value is everything after the first ukey.length() characters, so argument
                // "cpu:4" with key "cpu:" stores "4" under the attribute mapped to "cpu:". A later
                // matching key overwrites an earlier one, and the debug line is logged once per
                // non-matching key.
                if (((String) unknownargs.get(i)).indexOf(ukey, 0) != -1) {
                    key = ((String) unknownargs.get(i)).substring(ukey.length());
                    confdetails.put(type1Attributes.get(ukey), key);
                } else {
                    AMLog.debug("Configurations not present in AM_Attributes table :" + unknownargs.get(i));
                }
            }
        }
        // Runs even when no argument matched, passing whatever confdetails already held.
        DBUtil.insertConfigurationDetails(confdetails, resid, coltime, false);
    }
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime,boolean flag) {
        DBUtil.insertConfigurationDetails(confdetail,resid,coltime,flag,null);
    }
}
