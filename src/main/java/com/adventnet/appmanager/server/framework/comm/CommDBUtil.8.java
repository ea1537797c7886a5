package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;

public class CommDBUtil {
    public static void synchAMManagedObjectHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        try {
            String selectQuery = null;
            // A bad timestamp throws here, and the catch below only logs it, so the caller never
            // sees the failure and nothing is written.
            archivedTimeHistory = numericValue(archivedTimeHistory);

            AMLog.logSyncDebug("the archived time:"+archivedTimeHistory);
            selectQuery =  "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistory;
            int totalCount = 0;
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
            AMConnectionPool.closeStatement(rs);
            int previousCount = 0;
            int limitCount = 200000;  // maximum number of rows executed at a time.
            int temp = 0;
            // Advances 200000 rows per pass. With totalCount 450000 the passes start at 0, 200000
            // and 400000, giving three batches. A count of 0 writes nothing.
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    } else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    temp = 1;
                    previousCount =  previousCount + limitCount;
                } else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {                   
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    } else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    previousCount =  previousCount + limitCount;
                }
            }

        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData", ex);
        }
    }
    public static void syncEventHistoryData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_EventHistoryData where ARCHIVEDTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_EventHistoryData");
    }
    public static void syncConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");
    }

    public static void syncHostConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        // Rows with attribute 10008 are never sent.
        String sql = "select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
        writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");
    }

    public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
    }

    public static void syncManagedAPIKey(Writer writer) throws Exception {
        // Sends only that user's decoded APIKEY plus an empty second column, written under the
        // AM_MAS_SERVER_EXT table name rather than the source table.
        String sql = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
        writeSQL(sql, writer, "AM_MAS_SERVER_EXT");
    }


    public static void syncDebugInfoData(Writer writer, String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
    }

    public static void synchAlerts(Writer writer, String lastModTime, boolean tempSynchReportsNow, String eventIDFromAdmin) throws Exception {
        // the event ID is used to also pick alerts of entities that have newer events
        String sql = null;
        ResultSet rs = null;
        try {
            // Incremental sync runs only outside a report sync and once the admin's event ID
            // differs from the distributed start resource ID. Otherwise every alert since
            // Constants.LOWEST_TIME is sent.
            if (!tempSynchReportsNow && !EnterpriseUtil.getDistributedStartResourceId().equals(eventIDFromAdmin)) {
                String alertentitysql = "select distinct entity from Event where ID"+" >"+numericValue(eventIDFromAdmin)+" and CATEGORY NOT IN ('7000','7001','7010','7080','7081','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                // Uses >= on MODTIME, so alerts stamped exactly at lastModTime are sent again.
                // Alerts of entities with events newer than eventIDFromAdmin are included even
                // when their own MODTIME is older.
                sql = "select * from Alert where ( MODTIME"+" >="+numericValue(lastModTime) +" OR ENTITY in ("+alertentitysql+"))"+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                writeSQL(sql, writer, true, false, false,0, "Alert");
            } else {
                sql = "select * from Alert where MODTIME"+" >="+Constants.LOWEST_TIME+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                writeSQL(sql, writer, true, false, false, 0, "Alert");
            } 
        } catch (Exception ex) {throw ex;} finally { if (rs != null) {rs.close();}}
    }

    public static void synchEvents(Writer writer, String eventIDFromAdmin, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="+eventIDFromAdmin+"   tempSynchReportsNow="+tempSynchReportsNow);
        int totalCount = 0;
        ResultSet rs = null;
        // For a report sync the allotted range replaces the admin's event ID as the lower bound.
        if (tempSynchReportsNow) {
            eventIDFromAdmin = alottedRangeForThisMAS;
        }
        // If the count query or the ID parse fails, the trace is printed and totalCount stays 0,
        // so the loop below writes no events.
        try {
            eventIDFromAdmin = numericValue(eventIDFromAdmin);
            String selectQuery = "select count(*) as COUNT from Event"+" where ID > "+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
            
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
              
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="+totalCount);
        int previousCount = 0;
        int limitCount = 200000;  // the limit of executing events at a time.
        // With totalCount 450000 the first batch is top 200000. The second passes (200000, 200000)
        // because 250000 rows remain. The third passes (400000, 450000) because only 50000 remain.
        int temp = 0; // marks the first batch, which is fetched with a top-N query.
        while (previousCount < totalCount) {
            if (temp == 0) {
                String sql = null;
                if (totalCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdmin +" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getTopNValues(sql, totalCount);
                } else {
                    sql = "select * from Event where ID >"+eventIDFromAdmin +" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getTopNValues(sql, 200000);
                }
                writeSQL(sql, writer, true, false, false, 0, "Event");
                temp = 1;
                previousCount =  previousCount + limitCount;
            } else{
                String sql = null;
                // Only the final partial batch passes totalCount as the third argument. Full
                // batches pass limitCount.
                if (totalCount - previousCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ID");
                } else {
                    sql = "select * from Event where ID >"+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ID");
                }
                writeSQL(sql, writer, true, false, false, 0, "Event");
                previousCount =  previousCount + limitCount;
            }

        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
    }


    public static void syncAMAttributes(Writer writer, String attributeID, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        String sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >"+numericValue(attributeID);
        writeSQL(sql, writer, "AM_ATTRIBUTES");
        // AM_ATTRIBUTES always uses attributeID as its lower bound. Only the extension table
        // switches to the allotted range during a report sync.
        if (tempSynchReportsNow) {
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(alottedRangeForThisMAS);
            writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        } else {
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(attributeID);
            writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        }
    }

    public static void syncCAMData(Writer writer, String attributeID, String groupID,String screenID) throws Exception {
        // All three IDs are parsed before any table is written, so one bad value aborts the method
        // with nothing written.
        attributeID = numericValue(attributeID);
        groupID = numericValue(groupID);
        screenID = numericValue(screenID);
        String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_ATTRIBUTES");
        sql = "select * from AM_CAM_DC_GROUPS where GROUPID >"+groupID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_GROUPS");
        sql = "select * from AM_CAM_SCREEN where SCREENID >"+screenID;
        writeSimpleSQL(sql, writer, "AM_CAM_SCREEN");
        // The attribute-ID bound is reused for the mapping tables, including TABLEATTRIBUTEID in
        // the column mapper.
        sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
        sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
        sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_TABLE_COLUMN_MAPPER");
    }

    public static void synchUnManagedTable(Writer writer, String unManagedNodeCount) throws Exception {
        String sql = null;
        // A null or non-numeric count is ignored and leaves 0, so the whole table is sent. Any
        // nonzero count sends nothing.
        int unManageCount = 0;
        try {
            unManageCount = Integer.parseInt(unManagedNodeCount);
        } catch (Exception e) {
            // ignore
        }
        // Nonzero means the remote side already holds unmanaged nodes, so the table is not sent
        // again.
        if (unManageCount == 0) {
            sql = "select * from AM_UnManagedNodes";
            writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
        }
    }

    public static void synchExtDeviceAssociatedMonitorsTable(Writer writer, String associatedExtModTime) throws Exception {
        String sql = null;
        // numericValue would throw on null, so a missing time means every row with MODTIME above
        // 0.
        if (associatedExtModTime == null) {
            associatedExtModTime = "0";
        }
        sql = "select * from AM_AssociatedExtDevices where MODTIME >"+numericValue(associatedExtModTime);
        writeSQL(sql, writer, "AM_AssociatedExtDevices");
    }

    public static void synchMonitorTypesTable(Writer writer, String resTypeId) throws Exception{
        String sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"+numericValue(resTypeId);
        writeSimpleSQL(sql, writer, "AM_MONITOR_TYPES");
    }

    public static void synchExtProductTable(Writer writer) throws Exception {
    	// PASSWORD and APIKEY are decoded in the query so the rows carry readable values. The two
    	// named products are never sent.
    	String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD')";
        writeSQL(sql, writer,true,false,false,0, "AM_INTEGRATEDPRODUCTS");
    }

    public static void syncAMManagedResourceTypeTable(Writer writer, String maxResTypeId)throws Exception {
         // custom types and NWD/SAN resource types
            String sql  = null;
            // custom_types is spliced as-is into the IN list, so it must already be a
            // comma-separated list of quoted type names.
            if(com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
                // AND binds tighter than OR, so RESOURCETYPEID > maxResTypeId limits only the
                // NWD/SAN rows. Custom types are sent whatever the bound. The GROUP BY over every
                // column collapses the duplicates the join with AM_MONITOR_TYPES produces.
                sql ="select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE in ("+com.adventnet.appmanager.util.Constants.custom_types+") AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "+numericValue(maxResTypeId)+" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
                writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
            } else {
                // Without custom types, all NWD/SAN types are sent and maxResTypeId is not used.
                sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
                writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
            }
    }

    public static void syncAMArchiverConfigTable(Writer writer, String attId) throws Exception {
        String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"+numericValue(attId);
        writeSimpleSQL(sql, writer, "AM_ArchiverConfig");
    }

    public static void syncArchiverConfigExtnTable(Writer writer, String resid) throws Exception {
        String sql  = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+numericValue(resid);
        writeSimpleSQL(sql, writer, "AM_ARCHIVERCONFIG_EXTN");
    }

    public static void syncAMScriptResourceAttributesMapper(Writer writer)throws Exception {
        String sql = "select * from AM_Script_Resource_Attributes_Mapper";
        writeSQL(sql, writer, true, false, false, 0, "AM_Script_Resource_Attributes_Mapper");
    }

    public static void syncCAMReportsConfig(Writer writer, String attributeID) throws Exception {
	String sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"+numericValue(attributeID);
        writeSimpleSQL(sql, writer, "AM_ArchiverCAMConfig");
    }

    public static void syncRBMData(Writer writer, String resid) throws Exception {
	String sql = "select * from AM_RBMDATA where RESOURCEID >"+numericValue(resid);
        writeSimpleSQL(sql, writer, "AM_RBMDATA");
    }

    public static void SynchHostInfo(Writer writer, String resid)throws Exception {
        // The explicit column list limits which AM_HOSTINFO columns are sent. Columns not listed
        // never leave this server.
        String sql = "select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT from AM_HOSTINFO where RESOURCEID >"+numericValue(resid);
        writeSQL(sql, writer, false, false, true, 0, "AM_HOSTINFO");
    }

    public static void syncXenResourcePoolData(Writer writer) throws Exception {
	String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS";
        writeSQL(sql, writer, true, false, false, 0, "AM_RESOURCEPOOL_ARGS");
    }

    public static void syncRBMAgentData(Writer writer, String agentid) throws Exception {
	String sql = "select * from AM_RBMAGENTDATA where AGENTID >"+numericValue(agentid);
        writeSimpleSQL(sql, writer, "AM_RBMAGENTDATA");
    }

	/**
	 * Exceptions are printed and swallowed, so a failure here does not stop the caller from
	 * syncing later tables. The same holds for the two EUM methods below.
	 */
	public static void syncEUMAgentResourceData(Writer writer, String rid){
		try {
			String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	public static void syncEUMParentChildMappingData(Writer writer, String rid){
		try {
			String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public static void syncEUMAgentDowntimeData(Writer writer, String rid){
		try {
			String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public static void syncCustomFieldsResMapping(Writer writer, String maxresIdForEntity, String maxresIdForLabel)throws Exception {
        String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > "+numericValue(maxresIdForEntity);
        writeSimpleSQL(sql, writer, "AM_MYFIELDS_ENTITYDATA");
        sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > "+numericValue(maxresIdForLabel);
        writeSimpleSQL(sql, writer, "AM_MYFIELDS_LABELDATA");                    
    }
    
    public static void syncVMGuestOsMapppingTable(Writer writer, String resId) throws Exception {
    	String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+numericValue(resId);
    	writeSimpleSQL(sql, writer, "AM_VM_GUESTOSMAPPING");
    }

    public static void syncEC2InstanceOsMapppingTable(Writer writer, String resId) throws Exception {
    	String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+numericValue(resId);
    	writeSimpleSQL(sql, writer, "AM_Amazon_EC2InstanceOSMAPPING");
    }

    /**
     * Parses and re-prints the value so only an integer literal such as "42" or "-5" is spliced
     * into the SQL. " 0042 " becomes "42". Null throws NullPointerException, and non-numeric or
     * out-of-range text throws NumberFormatException.
     */
    private static String numericValue(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
}
