package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CommDBUtil {

	// Removes all data of the managed server owning the id range starting at minId; returns 1 on success, -404 on failure.
	public static int deleteAllData(int minId, int id) throws Exception {
		// Deletes are only collected here and run together at executeBatch. Statements outside
		// this list take effect as soon as they run.
		ArrayList<String> ps = new ArrayList<String>();
		Connection con = null;
		AMLog.logSyncDebug("Deleting data");
		int range = Constants.RANGE;
		// The server owns ids from minId up to, but not including, minId + RANGE. With minId = 3 *
		// RANGE, ownerID is "3" and ids 3 * RANGE to 4 * RANGE - 1 are affected.
		int maxId = minId + range;
		int masId = EnterpriseUtil.getManagedServerIndex(minId);
		String ownerID = minId / Constants.RANGE + "";

		try {
			con = AMConnectionPool.getConnection();
			String sql = "delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId;
			ps.add(sql);
			sql = "delete from " + "AM_MAS_SERVER_EXT" + " where SERVERID=" + masId;
			ps.add(sql);
			sql = "delete from DIAGNOSTICSALERT where PROD_ID=" + masId;
			ps.add(sql);
			// This runs at once rather than in the batch, so the key is gone even if the batch
			// later fails.
			DBUtil.deleteGlobalConfigValue("am.mas.keySync." + id);
			sql = "delete from " + "Node" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "IpAddress" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "InetService" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "SnmpNode" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "SnmpInterface" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "TopoObject" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "CollectData" + " where WEBNMS='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "Network" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "ManagedObject" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "AM_HOLISTICAPPLICATION" + " where HAID >=" + minId + "  AND HAID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_HOLISTICAPPLICATION_EXT" + " where RESOURCEID >=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_PARENTCHILDMAPPER" + " where PARENTID>=" + minId + "  AND PARENTID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_PARENTCHILDMAPPER" + " where CHILDID>=" + minId + "  AND CHILDID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ManagedObject" + " where RESOURCEID>= " + minId + "  AND  RESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_MinMaxAvgData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_MO_DowntimeData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ManagedObjectHistoryData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);

			// These tables are only cleared in the IT360 edition.
			if (com.adventnet.appmanager.util.Constants.isIt360) {
				sql = "delete from " + "AM_ManagedObjectData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
				ps.add(sql);				
			    sql = "delete from " + "DIAGNOSTICSALERT" + " where ID>= " + minId + "  AND  ID <" + maxId;
				ps.add(sql);
				
				sql = "delete from " + "DIAGNOSTICSEVENT" + " where ID>= " + minId + "  AND  ID <" + maxId;
				ps.add(sql);
				
				sql = "delete from " + "DIAGNOSTICSANNOTATION" + " where ALERT_ID>= " + minId + "  AND  ALERT_ID <" + maxId;
				ps.add(sql);
				
				AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append(maxId).toString());
				sql = "delete from " + "MAPVIEWDEVICE" + " where DEVICEID>= " + minId + " AND  DEVICEID <" + maxId;
				ps.add(sql);
				
				// AND binds tighter than OR, so a link is removed when either its source or its
				// destination lies in the range.
				sql = "delete from " + "MAPVIEWLINK" + " where SOURCE>=" + minId + " AND  SOURCE <" + maxId + " OR DESTINATION>=" + minId
						+ " AND  DESTINATION <" + maxId;
				ps.add(sql);
			}
			
			sql = "delete from " + "AM_EventHistoryData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "Alert" + " where SOURCE>=" + minId + "  AND  SOURCE<" + maxId;
			ps.add(sql);
			sql = "delete from " + "Event" + " where ID>=" + minId + "  AND  ID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_RCAMAPPER" + " where PARENTRESOURCEID >=" + minId + "  AND PARENTRESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_RCAMAPPER" + " where CHILDRESOURCEID >=" + minId + "  AND CHILDRESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_RCARULESMAPPER" + " where RESOURCEID>=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ATTRIBUTEACTIONMAPPER" + " where ID>=" + minId + "  AND  ID <" + maxId;
			ps.add(sql);

			sql = "delete from " + "AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId;
			ps.add(sql);
			
			sql = "delete from " + "AM_HOLISTICAPPLICATION_OWNERS where HAID>=" + minId + "  AND HAID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTES where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_DC_GROUPS where GROUPID >=" + minId + "  AND GROUPID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_SCREEN where SCREENID >=" + minId + "  AND SCREENID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >=" + minId + "  AND TABLEATTRIBUTEID<" + maxId;
			ps.add(sql);

			sql = "delete from AM_ArchiverCAMConfig where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_GMapCountryResourceRel where ID >="+ minId + "  AND ID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId;
			ps.add(sql);
			
			// MySQL-style multi-table delete; PostgreSQL needs the USING form below. It joins on
			// AM_MONITOR_TYPES, so it must be queued before that table's own delete at the next
			// statement. Subgroups NWD, EMO and SAN are kept, and only types with AMCREATED='NO'
			// are removed.
			sql = "delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >=" + minId + " AND AM_MONITOR_TYPES.TYPEID <" + maxId+" and AMCREATED='NO'";
			if(DBQueryUtil.isPgsql()){
				sql = "delete from AM_ManagedResourceType using AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >=" + minId + " AND AM_MONITOR_TYPES.TYPEID <" + maxId+" and AMCREATED='NO'";
			}
			ps.add(sql);
			
			sql = "delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'";
			ps.add(sql);
			
			sql = "delete from AM_AssociatedExtDevices where RESID >=" + minId + "  AND RESID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_INTEGRATEDPRODUCTS where MASID=" + masId;
			ps.add(sql);
	
			sql = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ArchiverConfig where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >=" + minId + " AND PARENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_WSM_Instance where ID >=" + minId + " AND ID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_PROBE_MODULES where MAS_ID='" + masId+"'";
			ps.add(sql);
			
			sql = "delete from MAS_SYNCH_UPDATES where MAS_ID='" + masId+"'";
			ps.add(sql);
			
			sql = "delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID=" + masId;
			ps.add(sql);
			sql = "delete from AM_RBMAGENTDATA where AGENTID >=" + minId + " AND AGENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >=" + minId + " AND AGENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >=" + minId + " AND PARENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_HEALTH_ALERTDATA where RESID  >=" + minId + " AND RESID  <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_CONFIGURATION_INFO where RESOURCEID   >=" + minId + " AND RESOURCEID   <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >=" + minId + " AND RESOURCEID   <" + maxId;
			ps.add(sql);
			
			sql = "delete from ExternalDeviceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from ExternalDeviceInterfaceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
			ps.add(sql);
			
			// Traffic tables are only cleared when this OEM setting is reported as removable.
			if (OEMUtil.isRemove("enable.it360.synchTrafficData")) {
				sql = "delete from NetflowRouters where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
				ps.add(sql);

				sql = "delete from NetflowInterfaces where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
				ps.add(sql);
			}
			// An id of 0 skips this key.
			if (id != 0) {
				DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors." + id);
			}
	
			// Remove the alerts of this range from the event cache
			ResultSet alertRS = null;
			try {
				alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>=" + minId + " AND  SOURCE<" + maxId);
				while (alertRS.next()) {
					String entity = alertRS.getString(1);
					FaultUtil.deleteEventFromCache(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(alertRS);
			}
			
			try {
				// Archive tables are only known at run time. They are appended to the batch, so
				// this must happen before executeBatch. If this query fails, the batch runs
				// without them.
				String sql1 = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql1);
				while (rs.next()) {
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					sql = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
					ps.add(sql);
				}
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
			}
			
			try {
				// A null list adds nothing. Monitor types with no args table, or a blank one, are
				// skipped.
				List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				if (confMonitorsList != null) {
					for (String monitorType : confMonitorsList) {
						String argsTableName = NewMonitorUtil.getArgsTableName(monitorType);
						if (argsTableName != null && !argsTableName.trim().equals("")) {
							sql = "delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
							ps.add(sql);
						}
					}
				}
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
			}

			try {
				// A batch failure is only printed, and the method still goes on to return 1.
				AMBatchStmtExecutor.executeBatch(ps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// The map is keyed by the boxed minId, not by masId.
				EnterpriseUtil.masIdsVsDispNames.remove(Integer.valueOf(minId));
			} catch (Exception eex) {
				eex.printStackTrace();
			}
			
			try {
				// Each per-type table is deleted on its own, outside the batch, so a failing
				// statement is logged and the loop moves on to the next type.
				String sql1 = "select TYPEID from AM_MONITOR_TYPES where MASID=" + ownerID;
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql1);
				while (rs.next()) {
					String typeId = rs.getString("TYPEID");
					String tableName = "AM_" + typeId + "_MinMaxAvgData";
					String deleteQuery = null;
					try {
						deleteQuery = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
						AMConnectionPool.executeUpdateStmt(deleteQuery);
					} catch (Exception e) {
						AMLog.logSyncDebug("Query Failed : "  + deleteQuery + " :  with message :" +  e.getMessage());
					}
				}
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			
			// Runs last, after all rows of the range have been removed.
			FaultUtil.applyRCAForMonitorsSnapshot();
			return 1;
			
		} catch (Exception e) {
			AMLog.logSyncErr("Deletion Failed", e);
			// Reached when an exception escapes the inner handlers, for example from getting the
			// connection or from the config delete.
			return -404;
		}

	}

	
	/**
	 * Removes the site mapping, synch details and comm details of one probe in a single batch.
	 * Errors are logged, not thrown.
	 */
	public static void deleteMappingData(int masResId) {
		ArrayList<String> ps = new ArrayList<String>();
		try {
			AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: "
					+ masResId);
			String sql1 = "delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId;
			ps.add(sql1);
			sql1 = "delete from AM_MAS_SYNCHDETAILS where MASID=" + masResId;
			ps.add(sql1);
			sql1 ="delete from AM_MAS_COMM_DETAILS where MASID="+masResId;
			ps.add(sql1);
			AMBatchStmtExecutor.executeBatch(ps);
			
		} catch (Exception e) {
			AMLog.logSyncErr(e.getMessage(), e);
		}

	}

	// Writes the managed object rows above resID, with this server's index as owner, for synchronisation
	public static void synchMO(Writer writer, String resID) throws Exception {
		// Only a parsed number goes into the SQL text, so " 0042 " becomes "42" and non-numeric
		// input throws before any query runs.
		resID = numericId(resID);
		// Every row is sent with this server's index in OWNERNAME (WEBNMS for CollectData). These
		// are the columns deleteAllData matches on.
		String ownerName = EnterpriseUtil.getManagedServerIndex() + "";
		String sql;
		String mo_cols = " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'" + ownerName + "' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";
		// Only resources with RESOURCEID strictly above resID are sent, so passing the last id
		// already sent gives only the newer rows.
		sql = "select " + mo_cols + " from ManagedObject,AM_ManagedObject"
				+ " where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE"
				+ " AND AM_ManagedObject.RESOURCEID>" + resID + " AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes  ;
				writeSQL(sql, writer, true, false, false, 0, "ManagedObject");
			sql = "select Node.NAME,ISROUTER,'" + ownerName + "' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "Node");
			sql = "select  NAME,PARENTNODE,PARENTNET,'" + ownerName + "' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "IpAddress");
			sql = "select NAME,'" + ownerName + "' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "InetService");
			sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'" + ownerName + "' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes  + " AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "SnmpNode");
			sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'" + ownerName + "' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, true, false, 0, "SnmpInterface");
			sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'" + ownerName + "' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME " + " AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "TopoObject");
			// The XML and DTD names are always sent as 'conf/application/' and CONFIGURED as
			// 'false', whatever is stored locally.
			sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'" + ownerName + "' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "CollectData");
			sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'" + ownerName + "' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "Network");

	}
	
	// Synchronisation of discovery details: each method writes the rows above the given id
	
	public static void synchDiscoveryDetails(Writer writer, String discID) throws Exception {

		String sql = "select * from DISCOVERYINFO where DISCOVERYID >" + numericId(discID);
		writeSimpleSQL(sql, writer, "DISCOVERYINFO");
	}
	
	
	public static void synchDiscoveryScanDetails(Writer writer, String discID) throws Exception {

		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >" + numericId(discID);
		writeSimpleSQL(sql, writer, "DISCOVERYSCANDETAILS");
	}
	
	
	public static void synchADMDiscoveryInfoTable(Writer writer, String infoID) throws Exception {

		String sql = "select * from ADMDISCOVERYINFO where INFOID >" + numericId(infoID);
		writeSimpleSQL(sql, writer, "ADMDISCOVERYINFO");
	}
	
	public static void synchDiscoveryToCredentialMapping(Writer writer, String connId) throws Exception {

		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >" + numericId(connId);
		writeSimpleSQL(sql, writer, "DISCOVERYTOCREDENTIALMAPPING");
	}
	
	public static void synchDiscoveredDevicesInfoDetails(Writer writer, String connId) throws Exception {

		// This table is filtered by MODTIME, not by an id, so the value passed in must be a time
		// in the same units as that column.
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >" + numericId(connId);
		writeSimpleSQL(sql, writer, "DISCOVEREDDEVICESINFO");
	}

	/**
	 * Parsing as long rejects anything but an optional sign and digits, and drops leading zeros. A
	 * null value throws NullPointerException. A blank or non-numeric value, or one outside the
	 * long range, throws NumberFormatException.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
