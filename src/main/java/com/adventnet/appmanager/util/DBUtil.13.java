package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.EUMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class DBUtil {

	public static List disableDBIds;
	public static List disableJobIds;

	public static String getMonitorTypeforResourceID(int id) {
		if (id == -1) {
			return null;
		}
		ResultSet rs = null;
		String restype = null;
		String query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID="
				+ id;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				restype = rs.getString("TYPE");
				return restype;
			}
			int parentid = getParentIdForChildMo(id);
			if (parentid != -1) {
				restype = getMonitorTypeforResourceID(parentid);
				return restype;
			}
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getMonitorTypeforResourceID :: Exception occured while executing Query :: " + query
					+ " Exception :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return restype;
	}

	public static Vector getChildResourceIDsForOperator(String resourceid, String userName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		Vector toReturn = new Vector();
		String query = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_OWNERS,AM_HOLISTICAPPLICATION,AM_UserPasswordTable WHERE AM_UserPasswordTable.USERNAME=?"
				+ " AND AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND (AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.PARENTID OR AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.CHILDID) AND AM_PARENTCHILDMAPPER.PARENTID=?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, userName);
			ps.setString(2, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				toReturn.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return toReturn;

	}

	public static Map getEmailActionDetails(String actionid) {
		ResultSet set = null;
		PreparedStatement ps = null;
		Map<String, String> actiondetails = new HashMap<String, String>();
		String query = "select FROMADDRESS, TOADDRESS from AM_EMAILACTION where AM_EMAILACTION.ID =?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, actionid);
			set = AMConnectionPool.executeQuery(ps);
			while (set.next()) {
				String fromaddr = set.getString(1);
				String toaddr = set.getString(2);
				actiondetails.put("fromaddr", fromaddr);
				actiondetails.put("toaddr", toaddr);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return actiondetails;
	}

	public static int getESXTypeId() {
		int baseID = -1;
		ResultSet rs = null;
		try {
			String query = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='VMWare ESX/ESXi'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				baseID = Integer.parseInt(rs.getString("RESOURCETYPEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return baseID;
	}

	public static int getAddVMsValueForESX(int typeId, int esxResId) {
		int addVMsValue = -1;
		ResultSet rs = null;
		try {
			String query = "select " + DBQueryUtil.escapeDBColumn("AddVMS") + " from AM_ARGS_" + typeId
					+ " where RESOURCEID=" + esxResId;
			AMLog.debug("Getting AddVMS value for Esx Host query:" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				addVMsValue = Integer.parseInt(rs.getString("AddVMS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return addVMsValue;
	}

	public static void loadDisableDBIds() {
		ResultSet rs = null;
		String Query = "select resourceid from AM_ManagedObject where type in ('DataBase','MSSQL-Backup')  and DCSTARTED=2";
		try {
			rs = AMConnectionPool.executeQueryStmt(Query);
			while (rs.next()) {
				disableDBIds.add(rs.getString("resourceid"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static void loadDisableJobIds() {
		ResultSet rs = null;
		String Query = "select resourceid from AM_ManagedObject where type='MSSQL-Jobs' and DCSTARTED=2";
		try {
			rs = AMConnectionPool.executeQueryStmt(Query);
			while (rs.next()) {
				disableJobIds.add(rs.getString("resourceid"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public static boolean checkIfAlreadyExist(String hostname, String port, int resTypeId) {
		String q1 = "";
		ResultSet rs1 = null;
		try {
			if (resTypeId != -1) {
				q1 = "select RESOURCEID, " + DBQueryUtil.escapeDBColumn("HostName") + ","
						+ DBQueryUtil.escapeDBColumn("Port") + " from AM_ARGS_" + resTypeId;
				rs1 = AMConnectionPool.executeQueryStmt(q1);
				while (rs1.next()) {
					String hname = rs1.getString(2);
					String p = rs1.getString(3);
					if ((hname.equals(hostname)) && (p.equals(port))) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			EUMLog.log("APIDatacollectorUtil: checkIfAlreadyExist() query=" + q1 + " : Exception :" + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		return false;
	}

	public static ArrayList getAllValues(String query, String columnName) throws Exception {
		ResultSet resultSet = null;
		ArrayList<String> idList = new ArrayList<String>();
		try {

			resultSet = AMConnectionPool.executeQueryStmt(query);
			while (resultSet.next()) {
				idList.add(resultSet.getString(columnName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(resultSet);
		}
		return idList;
	}

	public static String getServerIdFromMasExt(Long serverId) {
		String id = null;
		ResultSet rs = null;
		String serverDownMessage = null;
		try {
			String queryMasDetails = "select (ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE
					+ ") as RANGE from AM_MAS_SERVER where ID=" + serverId;
			rs = AMConnectionPool.executeQueryStmt(queryMasDetails);
			while (rs.next()) {
				id = rs.getString("RANGE");
			}
		} catch (Exception ex) {
			AMLog.debug("DBUtil :: getServerIdFromMasExt :: Exception occured while executing Query : serverId : "
					+ serverId + " Exception :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return id;
	}

	public static String getDownMessageForMAS(String serverIndex) {
		ResultSet result = null;
		PreparedStatement ps = null;
		String downMessage = "";
		try {
			ps = AMConnectionPool.getPreparedStatement("select SERVERDOWNMESSAGE from AM_MAS_SERVER_EXT where SERVERID=?");
			ps.setString(1, serverIndex);
			result = ps.executeQuery();
			while (result.next()) {
				downMessage = result.getString("SERVERDOWNMESSAGE");
			}
		} catch (SQLException e) {
			AMLog.debug(
					"DBUtil :: getDownMessageForMAS :: Exception occured while executing Query : serverIndex" + serverIndex
							+ " : " + "Exception :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return downMessage;
	}

	public static Map<String, String> getAllSSHKeyBasedhost() {
		ResultSet rs = null;
		Map toReturn = new HashMap();
		String query = "SELECT hd.RESOURCENAME,hd.USERNAME FROM HostDetails hd, AM_HOSTINFO hi, AM_ManagedObject mo where hd.RESOURCENAME=mo.RESOURCENAME and hi.RESOURCEID =mo.RESOURCEID and SNMPCOMMUNITY='keyBasedAuth'";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				toReturn.put(rs.getString(1).toLowerCase(), rs.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil: Error while getAllSSHKeyBasedhost : toReturn : " + toReturn.toString()
					+ " Error Msg " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return toReturn;
	}

	public static int getTypeIdForPreConfMonitor(String type) {
		int baseId = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "SELECT RESOURCEID FROM AM_ManagedObject where TYPE=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				baseId = rs.getInt("RESOURCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return baseId;
	}

	public static void validateResourceID(String resIDs, List<String> validIds, List<String> invalidIds) {
		String[] resIdArr = resIDs.split("\\s*,[,\\s]*");
		ResultSet rs = null;
		StringBuffer trimResId = new StringBuffer();
		String resId = "";
		for (String s : resIdArr) {
			try {
				Long.parseLong(s);
				invalidIds.add(s);
				trimResId.append(s).append(",");
			} catch (Exception e) {
				invalidIds.add(s);
			}

		}
		if (trimResId.length() > 0) {
			resId = trimResId.substring(0, trimResId.length() - 1);
			String query = "Select RESOURCEID from AM_ManagedObject where TYPE not like '%TEMPLATE%' and RESOURCEID>10 and TYPE not like 'DUMMY' and RESOURCEID in ("
					+ resId + ")";
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					validIds.add(rs.getString(1));
					invalidIds.remove(rs.getString(1));
				}
			} catch (SQLException e) {
				e.printStackTrace();	
				AMLog.debug("DBUtil: Error while validateResourceID : Error Msg "
						+ e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

		}
	}

	public static boolean isValidThresholdID(long thresholdId) {
		String query = "Select ID from AM_THRESHOLDCONFIG where ID=" + thresholdId;
		boolean toReturn = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toReturn = true;
			} else
				toReturn = false;

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception in isValidThresholdID:" + e.getMessage());
			toReturn = false;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return toReturn;
	}

	public static boolean dropColumn(String tableName, String columnName) {
		if (isColumnExists(tableName, columnName)) {
			try {
				if (DBQueryUtil.isMssql()) {
					String constraintName = null;
					constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
					if (constraintName != null && !"".equals(constraintName)) {
						AMConnectionPool
								.executeUpdateStmt("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName.trim());
						AMLog.debug("DBUtil.dropColumn() | Droped " + constraintName + " constraint" + " for the "
								+ columnName + " column of " + tableName + " table " + "successfully");
					}
				}

				AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP COLUMN " + columnName);
				AMLog.debug("DBUtil.dropColumn() | Droped " + columnName + " column from " + tableName
						+ " table " + "successfully");
				return true;
			} catch (Exception e) {
				AMLog.debug(
						"DBUtil.dropColumn() | Droping " + columnName + " column from " + tableName + " table. Exception occured : " + e.getMessage());
				e.printStackTrace();
			}
			return false;
		} else {
			AMLog.debug("DBUtil.dropColumn() | " + columnName + " column is not found in " + tableName
					+ " table. So skipping the drop column " + "snippet and returning simply true");
		}
		return true;
	}

	public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
		ResultSet rs = null;
		String constraintName = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select name from sys.default_constraints where parent_object_id"
					+ " = OBJECT_ID('" + tableName + "') AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)='" + columnName
					+ "'");
			if (rs.next()) {
				constraintName = rs.getString("name");
			}

		} catch (Exception e) {
			AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for " + columnName
					+ " column. Exception occured : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return constraintName;
	}

	public static boolean validateBusinessId(long id) {
		ResultSet rs = null;
		boolean toReturn = false;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID=" + id);
			if (rs.next()) {
				toReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static void filterResourceIdsByGroup(List<String> resIds, List<String> filteredIds, String resourceGroup) {
		if (!resIds.isEmpty()) {
			String resourceIds = resIds.toString();
			resourceIds = resourceIds.substring(1, resourceIds.length() - 1);
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN ("
						+ resourceIds + ")";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, resourceGroup);
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					filteredIds.add(rs.getString("RESOURCEID"));
				}
			} catch (Exception e) {
				AMLog.debug("Exception in filterResourceIdsByGroup method : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	public static String getResourceGroup(long resId) {
		ResultSet rs = null;
		String toReturn = "";
		try {
			String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = "
					+ resId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				toReturn = rs.getString("RESOURCEGROUP");
			}
		} catch (Exception e) {
			AMLog.debug("Exception in getResourceGroup method : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static int getTotalEUMAgentCount() {
        ResultSet rs = null;
        int rbmagentcount = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>" + EnterpriseUtil.getDistributedStartResourceId());
            if (rs.next()) {
                rbmagentcount = rs.getInt(1);
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return rbmagentcount;
    }

	public static void updateARGSColumnValue(String monitorType, String columnToBeUpdated, String valueToBeUpdated, String globalKey) {
		if (getGlobalConfigValueasBoolean(globalKey)) {
			return;
		}
		AMLog.debug("Inside updateARGSColumnValue()::Key=" + globalKey + ";;" + "valueToBeUpdated=" + valueToBeUpdated + ";;"
				+ "monitorType=" + monitorType + ";;column=" + columnToBeUpdated);
		String updateQuery = null;
		try {
			List<HashMap> listOfExistingMOs = getAllMOs(monitorType);
			if (!(listOfExistingMOs != null && !listOfExistingMOs.isEmpty())) {
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type=" + monitorType);
				insertIntoGlobalConfig(globalKey, "true");
				return;
			}
			AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type=" + monitorType);
			int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if (typeID != -1) {
				updateQuery = "UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = concat("
						+ DBQueryUtil.escapeDBColumn(columnToBeUpdated) + ", '," + valueToBeUpdated + "')";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				insertIntoGlobalConfig(globalKey, "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred=" + e.getMessage() + "UpdateQuery="
					+ updateQuery + "::Key=" + globalKey);
		}
	}

	public static String getChildMonitorHealthId(String parentMonitorType) {
		StringBuffer childHealthId = new StringBuffer();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool
					.getConnection()
					.prepareStatement(
							"select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where "
							+ "AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'");
			ps.setString(1, parentMonitorType);
			rs = ps.executeQuery();
			int count = 1;
			while (rs.next()) {
				if (count > 1) {
					childHealthId.append(",");
				}
				childHealthId.append(rs.getString(1));
				count++;
			}
			if (count == 1) {
				childHealthId.append("0");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childHealthId.toString();
	}
	
		public static String returnThresholdName(long thresholdID) {
		String name = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");
			ps.setLong(1, thresholdID);
			rs = ps.executeQuery();
			if (rs.next()) {
				name = rs.getString("NAME");
			}
		} catch (Exception e) {
			AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"
							+ thresholdID);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return name;
	}
		
		public static String returnAnomalyName(long anomalyID) {
        String name = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");
            ps.setLong(1, anomalyID);
            rs = ps.executeQuery();
            if (rs.next()) {
                name = rs.getString("NAME");
            }
        } catch (Exception e) {
            AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"
                            + anomalyID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return name;
    }
}
