/*
 * Builds per-table high-water marks (a maximum id, a maximum timestamp, or a row count) for the
 * synchronised tables and the report tables, each restricted to the id slice that belongs to one
 * managed server. On the managed side, getTableMaxValuesFromMAS serializes the common list and the
 * report list, in that order, as a JSON array of two lists. On the admin side,
 * fetchTableMaxValueForMAS posts to a managed server, parses that JSON, recomputes the same lists
 * locally for that server id, and stores the paired values and their differences on the request
 * for the page. resynTable deletes the rows in the same slices for chosen tables, using the same
 * predicates as the queries. Every slice is derived from a server index multiplied by
 * EnterpriseUtil.RANGE or EnterpriseUtil.serverIdRange.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.appmanager.comm.HTTPResponse;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will provide an utility for populating the data in Table details page.
 *
 */

public final class TableDetailUtil {
	
	/**
	 * Names of tables whose compared value is a time in milliseconds, so fetchTableMaxValueForMAS
	 * renders their difference through getDaysFromMillis instead of as a plain number.
	 * List.contains uses String.equals, so an entry only matches a table name spelled with exactly
	 * the same case.
	 */
	private static List<String> tableWithTimeColumn = new ArrayList<>();
	static {
		// Filled once when the class is loaded; nothing else in this class adds to or removes from
		// the list.
		tableWithTimeColumn.add("AM_ManagedObjectHistoryData");
		tableWithTimeColumn.add("AM_EventHistoryData");
		tableWithTimeColumn.add("AM_CONFIGURATION_INFO");
		tableWithTimeColumn.add("AM_MinMaxAvgData");
		tableWithTimeColumn.add("Alert");
		tableWithTimeColumn.add("AM_AssociatedExtDevices");
		tableWithTimeColumn.add("ANNOTATION");
		tableWithTimeColumn.add("DISCOVEREDDEVICESINFO");
		tableWithTimeColumn.add("DIAGNOSTICSALERT");
		tableWithTimeColumn.add("DIAGNOSTICSEVENT");
		tableWithTimeColumn.add("DIAGNOSTICSANNOTATION");
		tableWithTimeColumn.add("AM_MO_DowntimeData");
		tableWithTimeColumn.add("AM_HEALTH_ALERTDATA");
		tableWithTimeColumn.add("AM_MONITOR_DEBUG_INFO");
		tableWithTimeColumn.add("AM_MYSQL_CONFIGURATION_INFO");
	}

	
	/**
	 * This method will return the MaxValues for Common Tables existing in DB
	 * @return List<TableTO>
	 */

public static List<TableTO> getTableDetails()
	{
		// serverId is read only when EnterpriseUtil.isAdminServer is true, where null makes
		// Integer.parseInt throw NumberFormatException before any try block; otherwise the index
		// comes from EnterpriseUtil.getManagedServerIndex and the null is ignored.
		return getTableDetails(null);
	}
	
	/**
	 * This method will return the MaxValues for Report Tables existing in DB
	 * @return List<TableTO>
	 */

	public static List<TableTO> getReportTableDetails()
	{
		// Same rule as getTableDetails(): the null server id is harmless only off the admin
		// server, where the index comes from getManagedServerIndex.
		return getReportTableDetails(null);
	}

	
	
	/**
	 * Runs one aggregate query per table in the quick and normal sync lists and wraps each result
	 * in a TableTO holding the table name, the raw value, a readable form and the column that was
	 * aggregated. Tables are matched by name in a long if/else chain; each branch chooses the
	 * column, the slice (RANGE-based or serverIdRange-based) and whether the readable form is a
	 * formatted date.
	 */
	public static List<TableTO> getTableDetails(String serverId)
	{
		long minserverid = -1;
 		long maxserverid=-1;
		long startRange = -1;
		long endRange = -1;
		int masId = -1;
		// On the admin server the slice belongs to the managed server being inspected, given by
		// serverId; on a managed server it is this server's own index. Both branches compute the
		// slices the same way.
		if(EnterpriseUtil.isAdminServer) {
			masId = Integer.parseInt(serverId);
			// The slice is half-open: with index 2 it is [2*RANGE, 3*RANGE), so an id equal to
			// endRange belongs to the next server.
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
			// A second, narrower slice used by the relationship-id tables (AM_PARENTCHILDMAPPER,
			// AM_RESOURCE_AGENT_MAPPING, AM_EUM_PARENTCHILD_MAPPING, ADMDISCOVERYINFO,
			// AM_EUMAGENT_DOWNTIMEDATA): index 2 gives [2*serverIdRange, 3*serverIdRange).
			minserverid = masId * EnterpriseUtil.serverIdRange;
			maxserverid =minserverid + EnterpriseUtil.serverIdRange;
		} else {
			masId = EnterpriseUtil.getManagedServerIndex();
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
			minserverid = masId * EnterpriseUtil.serverIdRange;
			maxserverid =minserverid + EnterpriseUtil.serverIdRange;
		}
		AMLog.debug("TableDetailUtil.getTableDetails(): masId "+masId+" startRange "+startRange+" endRange "+endRange+" minserverid "+minserverid+" maxserverid "+maxserverid+" is Admin "+EnterpriseUtil.isAdminServer);
		// Starts with capacity 1 and grows as entries are added; the method returns this list even
		// when it stays empty.
		List<TableTO> tables = new ArrayList(1);
		try{
			List tableList = new ArrayList();
			// Quick sync tables come first, then normal sync tables, and the result keeps that
			// order; a name present in both lists is queried twice and yields two entries.
			tableList.addAll(EnterpriseUtil.getQuickSyncTableList());
			tableList.addAll(EnterpriseUtil.getNormalSyncTableList());
			
			// List.remove(Object) drops only the first occurrence of each name, so these two
			// tables get no entry unless they appear more than once in the combined list.
			tableList.remove("AM_MONITOR_TYPES");
			tableList.remove("AM_ManagedResourceType"); 
			
			TableTO monitorTO = null;
 			// Raw Iterator over a raw List; each element is cast to String, so a non-String entry
 			// throws ClassCastException, which the outer catch handles by returning the entries
 			// gathered so far.
 			for (Iterator iterator = tableList.iterator(); iterator.hasNext();) {
                               	String tableName = (String) iterator.next();
                               	// A fresh TableTO per table; it is only added to the result inside
                               	// a matching branch, so a name that matches no branch produces no
                               	// entry.
                               	monitorTO = new TableTO();
                               	String value = "";

				// Per-table try: a failing query, or a failing range check, loses only that
				// table's entry and the loop goes on with the next name.
				try{
					// Names are compared case-insensitively, so the list may hold them in any
					// case; the TableTO keeps the spelling from the list.
					if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						// For id columns the readable form is the raw value itself; time columns
						// below pass the value through FormatUtil.formatDT instead.
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					} else if ("ExternalDeviceInterfaceDetails".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RID) AS RID from ExternalDeviceInterfaceDetails where RID >= "+startRange+" AND RID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RID");
							tables.add(monitorTO);
					} else if ("ExternalDeviceDetails".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RID) AS RID from ExternalDeviceDetails where RID >= "+startRange+" AND RID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RID");
							tables.add(monitorTO);
					} else if ("AM_AssociatedExtDevices".equalsIgnoreCase(tableName)) {
						// Filtered by RESID but aggregating MODTIME, so the value is a time; the
						// table is also listed in tableWithTimeColumn for the difference
						// calculation.
						value = DBUtil.getSingleDataFromDB("select max(MODTIME) AS MODTIME from AM_AssociatedExtDevices where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("MODTIME");
							tables.add(monitorTO);
					} else if("AM_ManagedResourceType".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESOURCETYPEID) AS RESOURCETYPEID from AM_ManagedResourceType  where RESOURCETYPEID >= "+startRange+" AND RESOURCETYPEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCETYPEID");
							tables.add(monitorTO);
					} else if ("AM_GMapCountryCoord".equalsIgnoreCase(tableName)) {
						// Rows named DUMMY are left out of the maximum; resynTable applies the
						// same exclusion when deleting.
						value = DBUtil.getSingleDataFromDB("select max(ID) as locID from AM_GMapCountryCoord where ID >= "+startRange+" AND ID < "+endRange+" AND NAME!='DUMMY'");
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ID");
							tables.add(monitorTO);
					} else if ("AM_GMapCountryResourceRel".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ID) as mgID from AM_GMapCountryResourceRel where ID >= "+startRange+" AND ID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ID");
							tables.add(monitorTO);
					}else if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName)) {
						// Relationship ids are sliced with serverIdRange rather than RANGE.
						String query = "select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid;
						// On a managed server the maximum is taken over the whole table, with no
						// slice filter, and the result is then labelled by checkValueOutOfRange
						// below.
						if(EnterpriseUtil.isManagedServer()) {
							query = "select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
						}
						value = DBUtil.getSingleDataFromDB(query);
							monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
						if(EnterpriseUtil.isManagedServer()) {
							// A non-null second argument makes checkValueOutOfRange test the value
							// against the serverIdRange-based slice; the string content itself is
							// not read. If the check throws, the catch below drops this table's
							// entry.
							monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value, "parentChildMapper"));
						}
						tables.add(monitorTO);
					}else if("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(AGENTID) from AM_RBMAGENTDATA where AGENTID >= "+startRange+" and AGENTID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("AGENTID");
							tables.add(monitorTO);
					}else if("AM_RESOURCE_AGENT_MAPPING".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
							tables.add(monitorTO);
					}else if("AM_EUM_PARENTCHILD_MAPPING".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
							tables.add(monitorTO);
					}else if("AM_CAM_DC_ATTRIBUTES".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) as ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
							tables.add(monitorTO);
					}else if("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(GROUPID) as GROUPID from AM_CAM_DC_GROUPS where GROUPID >= "+startRange+" AND GROUPID < "+endRange+" AND RESOURCEID !='-1'");
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("GROUPID");
							tables.add(monitorTO);
					}else if("AM_CAM_SCREEN".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(SCREENID) as SCREENID from AM_CAM_SCREEN where SCREENID >= "+startRange+" AND SCREENID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("SCREENID");
							tables.add(monitorTO);
					}else if("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverCAMConfig where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
							tables.add(monitorTO);
					} else if("ANNOTATION".equalsIgnoreCase(tableName)) {
						// The maximum MODTIME over annotations whose ENTITY matches an Alert with
						// SOURCE in this server's slice; annotations are selected through their
						// alerts, not by an id of their own.
						value = DBUtil.getSingleDataFromDB("select max(ANNOTATION.MODTIME) AS MODTIME from ANNOTATION join Alert on Alert.ENTITY=ANNOTATION .ENTITY where Alert.SOURCE>="+startRange+" and Alert.SOURCE< "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("MODTIME");
							tables.add(monitorTO);
					} else if("Alert".equalsIgnoreCase(tableName)) {
						// The displayed value is the latest MODTIME; on a managed server it covers
						// every alert, not just this slice.
						String query = "select max(MODTIME) AS MODTIME from Alert where SOURCE >= "+startRange+" AND SOURCE < "+endRange;
						if(EnterpriseUtil.isManagedServer()) {
							query = "select max(MODTIME) AS MODTIME from Alert";
						}
						value = DBUtil.getSingleDataFromDB(query);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("MODTIME");
						
						// The highest alert ID over the whole table, used only for the range label
						// on a managed server; it does not change the MODTIME value shown.
						String maxID = DBUtil.getSingleDataFromDB("select max(ID) from Alert");
						if(EnterpriseUtil.isManagedServer()) {
							// A null second argument makes checkValueOutOfRange test against the
							// RANGE-based slice.
							monitorTO.setResourceIdWithInRange(checkValueOutOfRange(maxID, null));
						}
						tables.add(monitorTO);
						
					} else if("Event".equalsIgnoreCase(tableName)) {
						// Event ids are sliced directly by ID; on a managed server the maximum is
						// over the whole table and the same value is labelled by
						// checkValueOutOfRange.
						String query = "select max(ID) AS ID from Event where ID >= "+startRange+" AND ID < "+endRange;
							if(EnterpriseUtil.isManagedServer()) {
							query = "select max(ID) AS ID from Event";
						}
						value = DBUtil.getSingleDataFromDB(query);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ID");
						if(EnterpriseUtil.isManagedServer()) {
							monitorTO.setResourceIdWithInRange(checkValueOutOfRange(value, null));
						}
						tables.add(monitorTO);
					} else if("DISCOVERYINFO".equalsIgnoreCase(tableName)) {
						// The lower bound here is strict (>), so a DISCOVERYID equal to startRange
						// is not counted; the other discovery tables and resynTable use the same
						// strict bound.
						value = DBUtil.getSingleDataFromDB("select max(DISCOVERYID) AS ID from DISCOVERYINFO where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
							tables.add(monitorTO);
					} else if("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(DISCOVERYID) AS ID from DISCOVERYSCANDETAILS where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
							tables.add(monitorTO);
					} else if("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)) {
						// Uses the serverIdRange slice with a strict lower bound.
						value = DBUtil.getSingleDataFromDB("select max(INFOID) AS ID from ADMDISCOVERYINFO  where INFOID >"+minserverid+" AND INFOID < "+maxserverid);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("INFOID");
							tables.add(monitorTO);
					}
					else if("AM_ATTRIBUTES".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
							tables.add(monitorTO);
					}
					else if("DISCOVERYTOCREDENTIALMAPPING".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(DISCOVERYID) AS ID from DISCOVERYTOCREDENTIALMAPPING  where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("DISCOVERYID");
							tables.add(monitorTO);
					}
					else if("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)) {
						// Aggregates MODTIME while filtering on DISCOVERYID; the alias ID only
						// names the result column.
						value = DBUtil.getSingleDataFromDB("select max(MODTIME) AS ID from DISCOVEREDDEVICESINFO where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("MODTIME");
							tables.add(monitorTO);
					}
					else if("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(SERVICE_RESID) AS ID from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+startRange+" AND SERVICE_RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("SERVICE_RESID");
							tables.add(monitorTO);
					}else if("DIAGNOSTICSALERT".equalsIgnoreCase(tableName)) {
						// The diagnostics tables take the latest TIME among rows whose ID is in
						// the slice; all three are time tables in tableWithTimeColumn.
						value = DBUtil.getSingleDataFromDB("select max(TIME) AS TIME from DIAGNOSTICSALERT  where ID >= "+startRange+" AND ID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("TIME");
							tables.add(monitorTO);
					}else if("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(TIME) AS TIME from DIAGNOSTICSEVENT  where ID >= "+startRange+" AND ID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("TIME");
							tables.add(monitorTO);
					}else if("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(TIME) AS TIME from DIAGNOSTICSANNOTATION  where ID >= "+startRange+" AND ID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("TIME");
							tables.add(monitorTO);
					}else if("AM_MO_DowntimeData".equalsIgnoreCase(tableName)) {
						// AM_MO_DowntimeData and AM_HEALTH_ALERTDATA both take the maximum
						// DOWNTIME for resources in the slice, formatted as a date.
						value = DBUtil.getSingleDataFromDB("select max(DOWNTIME) AS DOWNTIME from AM_MO_DowntimeData where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("DOWNTIME");
							tables.add(monitorTO);
					} else if("AM_HEALTH_ALERTDATA".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(DOWNTIME) AS DOWNTIME from AM_HEALTH_ALERTDATA  where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("DOWNTIME");
							tables.add(monitorTO);
					} else if("AM_HOSTINFO".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_HOSTINFO  where RESOURCEID >= "+startRange+" and RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
							tables.add(monitorTO);
					}else if("AM_MinMaxAvgData".equalsIgnoreCase(tableName)) {
						// The three history tables below aggregate ARCHIVEDTIME, so their values
						// are times rather than ids.
						value = DBUtil.getSingleDataFromDB("select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData  where RESID >="+startRange+" AND RESID <"+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
							tables.add(monitorTO);
					}
					else if("AM_ManagedObjectHistoryData".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_ManagedObjectHistoryData  where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
						tables.add(monitorTO);
					} else if ("AM_EventHistoryData".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_EventHistoryData where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("ARCHIVEDTIME");
							tables.add(monitorTO);
					}else if("AM_MONITOR_DEBUG_INFO".equalsIgnoreCase(tableName)) {
						// AM_MONITOR_DEBUG_INFO and the two configuration tables after it take the
						// latest COLLECTIONTIME for resources in the slice.
						value = DBUtil.getSingleDataFromDB("select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MONITOR_DEBUG_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
							tables.add(monitorTO);
					}else if("AM_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) { 
						value = DBUtil.getSingleDataFromDB("select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_CONFIGURATION_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
							tables.add(monitorTO);
					}else if("AM_MYSQL_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) { 
						value = DBUtil.getSingleDataFromDB("select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MYSQL_CONFIGURATION_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
						monitorTO.setColumnName("COLLECTIONTIME");
							tables.add(monitorTO);
					} else if("AM_UnManagedNodes".equalsIgnoreCase(tableName)) {
						// A row count, not a maximum: the column is recorded as Count, and the
						// compared difference is then a difference in row numbers.
						value = DBUtil.getSingleDataFromDB("select count(*) as COUNT from AM_UnManagedNodes where resid >="+startRange+" AND resid <"+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("Count");
							tables.add(monitorTO);
					}else if("AM_MONITOR_TYPES".equalsIgnoreCase(tableName)) { 
						// Selected by equality on MASID instead of by an id slice; resynTable
						// deletes with the same condition.
						value = DBUtil.getSingleDataFromDB("select MAX(TYPEID) as TYPEID from AM_MONITOR_TYPES where MASID="+masId);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("TYPEID");
						tables.add(monitorTO);
					}
					else if("AM_ArchiverConfig".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverConfig  where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("ATTRIBUTEID");
						tables.add(monitorTO);
					}
					else if("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select MAX(RESOURCEID) as RESOURCEID from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
						tables.add(monitorTO);
					}
					else if("AM_RBMDATA".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESOURCEID) from AM_RBMDATA  where RESOURCEID >= "+startRange+" and RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
							tables.add(monitorTO);
					}else if("AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)) {
						// Uses the serverIdRange slice, like the other relationship-id tables.
						value = DBUtil.getSingleDataFromDB("select max(RELATIONSHIPID) from AM_EUMAGENT_DOWNTIMEDATA  where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+maxserverid);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONSHIPID");
							tables.add(monitorTO);
					}else if("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RELATIONID) from AM_MYFIELDS_LABELDATA where RELATIONID >= "+startRange+" and RELATIONID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
							tables.add(monitorTO);
					}else if("AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)) {
						// Rows with RESOURCEID -1 are left out; resynTable keeps them too.
						value = DBUtil.getSingleDataFromDB("select max(RELATIONID) from AM_MYFIELDS_ENTITYDATA  where RELATIONID >= "+startRange+" and RELATIONID < "+endRange+" AND RESOURCEID!='-1'");
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RELATIONID");
							tables.add(monitorTO);
					}
					else if("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESID) AS RESOURCEID from AM_VM_GUESTOSMAPPING  where RESID >= "+startRange+" AND RESID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESID");
							tables.add(monitorTO);
					} else if("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName)) {
						value = DBUtil.getSingleDataFromDB("select max(RESOURCEID) AS RESOURCEID from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
						monitorTO.setTableName(tableName);
						monitorTO.setTableValue(value);
						monitorTO.setTimeStampInReadableFormat(value);
						monitorTO.setColumnName("RESOURCEID");
							tables.add(monitorTO);
					}
				}catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("TableDetailUtil.getTableDetails(): Exception while getting max value using method getSingleDataFromDB() "+e.getMessage());
				}
			}
		
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil.getTableDetails(): Exception "+e.getMessage());
		}
		return tables;
	}
	
	/**
	 * This method will return the MaxValues for Report Tables existing in DB
	 * @return List<TableTO>
	 */

	public static List<TableTO> getReportTableDetails(String serverId){
		long startRange = -1;
		long endRange = -1;
		int masId = -1;
		// Same slice rule as getTableDetails, without the serverIdRange bounds, which report
		// tables do not use.
		if(EnterpriseUtil.isAdminServer) {
			masId = Integer.parseInt(serverId);
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
		} else {
			masId = EnterpriseUtil.getManagedServerIndex();
			startRange = masId * EnterpriseUtil.RANGE;
			endRange = startRange + EnterpriseUtil.RANGE;
		}
		
           	AMLog.debug("TableDetailUtil.getTableDetails(): masId "+masId+" startRange "+startRange+" endRange "+endRange+" is Admin "+EnterpriseUtil.isAdminServer);
		List<TableTO> reportTables = new ArrayList(1);
		List reportTableList = EnterpriseUtil.getReportTableList();
		TableTO monitorTO = null;
		for(Iterator it = reportTableList.iterator(); it.hasNext();) {
			monitorTO = new TableTO();
			String tableName = (String)it.next();
			// Every report table is assumed to have ARCHIVEDTIME and RESID columns.
			String value = DBUtil.getSingleDataFromDB("select MAX(ARCHIVEDTIME) from "+tableName+" where RESID >= "+startRange+" AND RESID < "+endRange);
			monitorTO.setTableName(tableName);
			monitorTO.setTableValue(value);
			monitorTO.setColumnName("ARCHIVEDTIME");
			monitorTO.setTimeStampInReadableFormat(FormatUtil.formatDT(value));
			// Only report entries get a type here; the common entries built by getTableDetails do
			// not set one.
			monitorTO.setType("Report");
			reportTables.add(monitorTO);
		}
		return reportTables;
	}
	

	/**
	 * Fetches the table max values from the given managed server and compares them with the local values.
	 * @param masInfo
	 * @param request
	 * @throws Exception
	 */
	public static void fetchTableMaxValueForMAS(Map masInfo, HttpServletRequest request) throws Exception {
		// errorCode selects the message key passed to FormatUtil.getString; errorCode and reason
		// stay local, and only rootCause leaves the method, as the errorMessage attribute. It
		// stays null on success and after a Broken pipe failure.
		String errorCode    = "1000";
		String   reason       = null;
		String   rootCause    = null;

		String host = (String)masInfo.get("HOST");
		String sslport = (String)masInfo.get("SSLPORT");
		String apiKey = (String)masInfo.get("APIKEY");
		String serverId = (String)masInfo.get("SERVERID");
		Properties reqProps = new Properties();
		// These properties are handed to sendAsynchRequestToProbe together with a plain-text
		// content type.
		reqProps.setProperty("apikey", apiKey);
		reqProps.setProperty("probeID", serverId);
		reqProps.setProperty("Content-Type","text/plain");
		
		
		String url=null;
		
		// Always HTTPS to the SSL port from masInfo; the path is the endpoint whose response is
		// parsed below.
		url = "https://"+host+":"+sslport+"/AppManager/json/getTableMaxValueFromMAS";
	
		HTTPResponse responseFromMas = null;
		try
		{
			AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): url "+url);
			
			// A null response makes getText throw NullPointerException, which the generic catch
			// turns into error code 1005.
			responseFromMas = EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", reqProps, new Properties(), 0);
			Gson gson = new Gson();
			String result = responseFromMas.getText().trim();
			
			
			AMLog.debug("TableDetailUtil: fetchTableMaxValueForMAS(): result "+result);
			
			// Parsed with the same List<List<TableTO>> type that getTableMaxValuesFromMAS
			// serializes, so the remote side is expected to send an array of two lists.
			List<List<TableTO>> monitorTOListFromMas = (List<List<TableTO>>) gson.fromJson(result , new TypeToken<List<List<TableTO>>>(){}.getType());
			List<TableTO> commonTableListFromMas = new ArrayList<>();
			List<TableTO> reportTableListFromMas = new ArrayList<>();
			
			List<TableTO> commonTableListFromAdmin = new ArrayList<>();
			List<TableTO> reportTableListFromAdmin = new ArrayList<>();
			
			
			// Recomputed locally for the managed server's id; on the admin server this passes
			// serverId to Integer.parseInt, so SERVERID must be numeric. These are the lists that
			// end up on the request.
			commonTableListFromAdmin = TableDetailUtil.getTableDetails(serverId);
			reportTableListFromAdmin = TableDetailUtil.getReportTableDetails(serverId);
			
			
			// A list whose first element has type Report becomes the remote report list; any other
			// list, including an empty one, is taken as the common list. If several lists of one
			// kind arrive, the last one wins.
			for (List<TableTO> obj : monitorTOListFromMas) {
				
				if(obj.size()>0 && obj.get(0).getType().equalsIgnoreCase("Report")) {
					reportTableListFromMas = obj;
				}else {
					commonTableListFromMas = obj;
				}
			}
				// Pairs each local entry with the first remote entry of the same name, ignoring
				// case, then breaks; a local table with no remote match keeps no remote value and
				// no difference.
				for (TableTO adminObj : commonTableListFromAdmin) {
					for (TableTO probObj : commonTableListFromMas) {
						if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())) {
							adminObj.setProbValue(probObj.getTableValue());
							adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
							// The in-range label is computed on the remote server by
							// checkValueOutOfRange and copied over as is.
							adminObj.setResourceIdWithInRange(probObj.getResourceIdWithInRange());
							
							try {
								// The difference is remote minus local: local 1000 and remote 1250
								// give "250". For a time table, 90061000 ms gives "1 days, 1
								// hours, 1 minutes". Values that are not plain longs throw
								// NumberFormatException, which is logged, and the difference stays
								// unset.
								if(adminObj.getTableValue()!=null && adminObj.getProbValue()!=null && !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty()  ) { 
									long adminValue = Long.parseLong(adminObj.getTableValue());
									long probeValue = Long.parseLong(adminObj.getProbValue());
									long diff = probeValue-adminValue;
									if(tableWithTimeColumn.contains(adminObj.getTableName())) { 
										adminObj.setDifferenceCount(getDaysFromMillis(diff));
									}else {
										adminObj.setDifferenceCount(String.valueOf(diff));
									}
								}else if(adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue()!=null || adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue()==null) {
									adminObj.setDifferenceCount("-1");
								}
							}catch(Exception e) {
								AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || common table || Error while finding the difference between admin and prob value || Error : "+e.getMessage());
							}
							break;
						}	
					}
				}
				
				// Report values are always ARCHIVEDTIME, so every difference is rendered with
				// getDaysFromMillis; the in-range label is not copied for report tables.
				for (TableTO adminObj : reportTableListFromAdmin) {
					for (TableTO probObj : reportTableListFromMas) {
						if(adminObj.getTableName().equalsIgnoreCase(probObj.getTableName())) {
							adminObj.setProbValue(probObj.getTableValue());
							adminObj.setProbValueInReadableFormat(probObj.getTimeStampInReadableFormat());
							
							try{
							if(adminObj.getTableValue()!=null && adminObj.getProbValue()!=null && !adminObj.getTableValue().isEmpty() && !adminObj.getProbValue().isEmpty()) {
								long adminValue = Long.parseLong(adminObj.getTableValue());
								long probeValue = Long.parseLong(adminObj.getProbValue());
								long diff = probeValue-adminValue;
								adminObj.setDifferenceCount(getDaysFromMillis(diff));
								}else if(adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue()!=null || adminObj!=null && adminObj.getTableValue()==null && adminObj.getTableValue()==null) {
								adminObj.setDifferenceCount("-1");
								}
							}catch(Exception e) {
								AMLog.debug("TableDetailUtil || fetchTableMaxValueForMAS || report table || Error while finding the difference between admin and prob value || Error : "+e.getMessage());
							}
							break;
						}	
					}
				}
				
				
				// Set only on success; a failure returns before these lines, so the page gets no
				// table lists in that case.
				request.setAttribute("tables", commonTableListFromAdmin);
				request.setAttribute("reportTable", reportTableListFromAdmin);
				
			}
		catch(ConnectException ce) {
			AMLog.logSyncErr("Enterprise : Could not connect to Host "+host+" Port "+sslport,ce);
			
			errorCode   = "1002";
			reason = "Connection refused";
			rootCause =FormatUtil.getString(errorCode, new String[] {host})+" (Please check whether server "+ host +":" + sslport +" is running or not.)";
			AMLog.logSyncDebug("CommDBUtil.fetchMonitorDetailsFromMas(): ENTERPRISE : Connection refused as Server is Not Running");
			return;
		} catch(NoRouteToHostException ne) {
			errorCode   = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode, new String[] {host})+" (Please check whether server "+ host +":" + sslport +" is Reachable.)";
			AMLog.logSyncErr("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.",ne);
			return;
		} catch(UnknownHostException ue) {
			errorCode   = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode, new String[] {host})+" (Please check whether Host Name "+ host +" is correct or not.)";
			AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.",ue);
			return;
		} catch (Exception e ) {
			// Matched on the exact exception message; this case returns without setting rootCause,
			// so no error message reaches the page.
			if ("Broken pipe".equals(e.getMessage())) {
				AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.",e);
				return;
			} else {
				errorCode   = "1005";
				reason = "Connection refused";
				rootCause = FormatUtil.getString(errorCode, new String[] {host});
				AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down",e);
				return;
			}
		} finally {
			// Always set, on success and on failure, so the page can show the selected server, the
			// last poll time and the last quick and normal sync times, read from CommDBUtil's maps
			// by the server's ID.
			request.setAttribute( "selectManagedServer", masInfo.get("ID") );
			request.setAttribute( "LastPolledTime", FormatUtil.formatDT((String)masInfo.get("LASTDC")));
			request.setAttribute("errorMessage",rootCause);
			request.setAttribute("lastQuickTime", CommDBUtil.quickSynchTimeDetailMap.get(masInfo.get("ID")));
			request.setAttribute("lastNormalTIme", CommDBUtil.normalSynchTimeDetailMap.get(masInfo.get("ID")));
		}
		
	}
	
	/**
	 * This method will be used to fetch the list of the Managed Servers.
	 * @param request
	 */
	public static void populateManagedServerList(HttpServletRequest request){
		List listOfMASServer = null;
		Map<String,String> managedServers = new TreeMap<>();
		try {
			listOfMASServer = CommDBUtil.getDistributedServers();
			for(int j=0;j<listOfMASServer.size();j++) {
				Map masInfos = (Map)listOfMASServer.get(j);
				String serverType = (String)masInfos.get("SERVERTYPE");
				if ("PY".equalsIgnoreCase(serverType)) {
					managedServers.put((String)masInfos.get("ID"), (String)masInfos.get("DISPLAYNAME"));
				}
			}
			request.setAttribute("managedServerMap",managedServers);
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil: populateManagedServerList(): Exception "+e.getMessage());
		}

	}
	
	/**
	 * Method will return the table MaxValues existing in DB in JSON format
	 * @return
	 */
	public static String getTableMaxValuesFromMAS() {
		Gson gson = null;
		String output = "";
		try {
			gson = new Gson();
			List<List<TableTO>> finalList = new ArrayList();
			finalList.add(TableDetailUtil.getTableDetails());
			finalList.add(TableDetailUtil.getReportTableDetails());
			
			output = gson.toJson(finalList,new TypeToken<List<List<TableTO>>>(){}.getType());
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil: getTableMaxValuesFromMAS(): problem in converting list to Json:  Exception "+e.getMessage());
		}
		return output;
	}
	
	/**
	 * Checks the given value against the id range derived from the highest AM_ManagedObject resource id
	 * and returns the matching display label.
	 * @param value
	 * @param parentChildMapper
	 * @return
	 */
	public static String checkValueOutOfRange(String value,String parentChildMapper) {
		String ret = FormatUtil.getString("webclient.topo.objectdetails.isgroup.yes");
		String valueFromManagedObject = DBUtil.getSingleDataFromDB("select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject");
		
		// A null or non-numeric result makes parseLong throw NumberFormatException to the caller;
		// in getTableDetails that drops the table's entry, because the check runs before
		// tables.add.
		long maxValue =  Long.parseLong(valueFromManagedObject);
				
		long range=0;
		long startIndex= 0;
		long endIndex = 0;
		long val =0;
		
		// Only nullness matters. A non-null flag uses the serverIdRange slice for the same index:
		// index 3 gives [3*serverIdRange, 4*serverIdRange).
		if( parentChildMapper!= null) {
			range = maxValue/EnterpriseUtil.RANGE;
			startIndex = range*EnterpriseUtil.serverIdRange;
			endIndex = (range*EnterpriseUtil.serverIdRange)+EnterpriseUtil.serverIdRange;
			val = Long.parseLong(value);
		}else {
			 range = maxValue/EnterpriseUtil.RANGE;
			 startIndex = range*EnterpriseUtil.RANGE;
			 // Here the upper bound is the start plus the literal 9999999 rather than the start
			 // plus RANGE.
			 endIndex = (range*EnterpriseUtil.RANGE)+9999999;
			 val = Long.parseLong(value);
		}
		
		// The lower bound is inclusive and the upper bound exclusive, as in the query slices.
		if(val>=startIndex && val < endIndex ) {
			ret = FormatUtil.getString("webclient.topo.objectdetails.managed.no");
		}
		return ret;
		
	}
	
	
	/**
	 * Deletes, for each named table, the rows in the given server's slice, using the same
	 * predicates as the getTableDetails queries, so the admin's next maximum for that table no
	 * longer counts them. serverId is parsed before any try block, so a non-numeric id throws
	 * NumberFormatException to the caller. Names that match no branch are ignored, and each delete
	 * has its own try, so one failure does not stop the rest.
	 */
	public static void resynTable(List<String> tableNames,String serverId) {
		long minserverid = -1;
		long maxserverid=-1;
		long startRange = -1;
		long endRange = -1;
		int masId = -1;
		
		// Unlike getTableDetails, the index always comes from serverId, whichever kind of server
		// this is.
		masId = Integer.parseInt(serverId);
		startRange = masId * EnterpriseUtil.RANGE;
		endRange = startRange + EnterpriseUtil.RANGE;
		minserverid = masId * EnterpriseUtil.serverIdRange;
		maxserverid =minserverid + EnterpriseUtil.serverIdRange;
		
		try {
		for (String tableName : tableNames) {
			try {
			// Names are matched case-insensitively, as in getTableDetails.
			if ("AM_ManagedObject".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedObject where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
			} else if ("ExternalDeviceInterfaceDetails".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceInterfaceDetails where RID >= "+startRange+" AND RID < "+endRange);
			} else if ("ExternalDeviceDetails".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from ExternalDeviceDetails where RID >= "+startRange+" AND RID < "+endRange);
			} else if ("AM_AssociatedExtDevices".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_AssociatedExtDevices where RESID >= "+startRange+" AND RESID < "+endRange);
			} else if("AM_ManagedResourceType".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedResourceType  where RESOURCETYPEID >= "+startRange+" AND RESOURCETYPEID < "+endRange);
			} else if ("AM_GMapCountryCoord".equalsIgnoreCase(tableName)) {
				// Keeps DUMMY rows, matching the exclusion used when the maximum was taken.
				AMConnectionPool.executeUpdateStmt("Delete from AM_GMapCountryCoord where ID >= "+startRange+" AND ID < "+endRange+" AND NAME!='DUMMY'");
			} else if ("AM_GMapCountryResourceRel".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_GMapCountryResourceRel where ID >= "+startRange+" AND ID < "+endRange);
			} else if("AM_PARENTCHILDMAPPER".equalsIgnoreCase(tableName)) {
				// Relationship-id tables are cleared over the serverIdRange slice, as in
				// getTableDetails.
				AMConnectionPool.executeUpdateStmt("Delete from AM_PARENTCHILDMAPPER where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
			}else if("AM_RBMAGENTDATA".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_RBMAGENTDATA where AGENTID >= "+startRange+" and AGENTID < "+endRange);
			}else if("AM_RESOURCE_AGENT_MAPPING".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
			}else if("AM_EUM_PARENTCHILD_MAPPING".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >="+minserverid+" AND RELATIONSHIPID < "+maxserverid);
			}else if("AM_CAM_DC_ATTRIBUTES".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
			}else if("AM_CAM_DC_GROUPS".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_CAM_DC_GROUPS where GROUPID >= "+startRange+" AND GROUPID < "+endRange+" AND RESOURCEID !='-1'");
			}else if("AM_CAM_SCREEN".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete  from AM_CAM_SCREEN where SCREENID >= "+startRange+" AND SCREENID < "+endRange);
			}else if("AM_ArchiverCAMConfig".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ArchiverCAMConfig where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
			} else if("ANNOTATION".equalsIgnoreCase(tableName)) {
				// Targets annotations linked through ENTITY to alerts whose SOURCE lies in the
				// slice, mirroring the join used for the maximum.
				AMConnectionPool.executeUpdateStmt("Delete from ANNOTATION join Alert on Alert.ENTITY=ANNOTATION .ENTITY where Alert.SOURCE>="+startRange+" and Alert.SOURCE< "+endRange);
			}else if("Alert".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from Alert where SOURCE >= "+startRange+" AND SOURCE < "+endRange);
			}else if("Event".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from Event where ID >= "+startRange+" AND ID < "+endRange);
			}else if("DISCOVERYINFO".equalsIgnoreCase(tableName)) {
				// Strict lower bound, matching the discovery queries.
				AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYINFO where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
			}else if("DISCOVERYSCANDETAILS".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYSCANDETAILS where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
			}else if("ADMDISCOVERYINFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from ADMDISCOVERYINFO  where INFOID >"+minserverid+" AND INFOID < "+maxserverid);
			}else if("AM_ATTRIBUTES".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ATTRIBUTES where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange);
			}
			else if("DISCOVERYTOCREDENTIALMAPPING".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DISCOVERYTOCREDENTIALMAPPING  where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
			}
			else if("DISCOVEREDDEVICESINFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DISCOVEREDDEVICESINFO where DISCOVERYID >"+startRange+" AND DISCOVERYID < "+endRange);
			}
			else if("DISCOVEREDSERVICESINFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+startRange+" AND SERVICE_RESID < "+endRange);
			}else if("DIAGNOSTICSALERT".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSALERT  where ID >= "+startRange+" AND ID < "+endRange);
			}else if("DIAGNOSTICSEVENT".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSEVENT  where ID >= "+startRange+" AND ID < "+endRange);
			}else if("DIAGNOSTICSANNOTATION".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from DIAGNOSTICSANNOTATION  where ID >= "+startRange+" AND ID < "+endRange);
			}else if("AM_MO_DowntimeData".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_MO_DowntimeData where RESID >= "+startRange+" AND RESID < "+endRange);
			}else if("AM_HEALTH_ALERTDATA".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_HEALTH_ALERTDATA  where RESID >= "+startRange+" AND RESID < "+endRange);
			}else if("AM_HOSTINFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_HOSTINFO  where RESOURCEID >= "+startRange+" and RESOURCEID < "+endRange);
			}else if("AM_MinMaxAvgData".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_MinMaxAvgData  where RESID >="+startRange+" AND RESID <"+endRange);
			}else if("AM_ManagedObjectHistoryData".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedObjectHistoryData  where RESID >= "+startRange+" AND RESID < "+endRange);
			}else if("AM_EventHistoryData".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_EventHistoryData where RESID >= "+startRange+" AND RESID < "+endRange);
			}else if("AM_MONITOR_DEBUG_INFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_MONITOR_DEBUG_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
			}else if("AM_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_CONFIGURATION_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
			}else if("AM_MYSQL_CONFIGURATION_INFO".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_MYSQL_CONFIGURATION_INFO  where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
			}else if("AM_UnManagedNodes".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_UnManagedNodes where resid >="+startRange+" AND resid <"+endRange);
			}else if("AM_MONITOR_TYPES".equalsIgnoreCase(tableName)) {
				// Cleared by MASID equality, as in the query for this table.
				AMConnectionPool.executeUpdateStmt("Delete from AM_MONITOR_TYPES where MASID="+masId); 
			}
			else if("AM_ArchiverConfig".equalsIgnoreCase(tableName)) { 
				AMConnectionPool.executeUpdateStmt("Delete from AM_ArchiverConfig  where ATTRIBUTEID >= "+startRange+" AND ATTRIBUTEID < "+endRange); 
			}
			else if("AM_ARCHIVERCONFIG_EXTN".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange); 
			}
			else if("AM_RBMDATA".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_RBMDATA where RESOURCEID >= "+startRange+" and RESOURCEID < "+endRange);
			}else if("AM_EUMAGENT_DOWNTIMEDATA".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_EUMAGENT_DOWNTIMEDATA  where RELATIONSHIPID >= "+minserverid+" and RELATIONSHIPID < "+maxserverid);
			}else if("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_LABELDATA where RELATIONID >= "+startRange+" and RELATIONID < "+endRange);
			}else if("AM_MYFIELDS_ENTITYDATA".equalsIgnoreCase(tableName)) {
				// Rows with RESOURCEID -1 are kept, as in the matching query.
				AMConnectionPool.executeUpdateStmt("Delete from AM_MYFIELDS_ENTITYDATA  where RELATIONID >= "+startRange+" and RELATIONID < "+endRange+" AND RESOURCEID!='-1'");
			}else if("AM_VM_GUESTOSMAPPING".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_VM_GUESTOSMAPPING  where RESID >= "+startRange+" AND RESID < "+endRange);
			} else if("AM_Amazon_EC2InstanceOSMAPPING".equalsIgnoreCase(tableName)) {
				AMConnectionPool.executeUpdateStmt("Delete from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= "+startRange+" AND RESOURCEID < "+endRange);
			}
			}catch(Exception e) {
				// Logs and continues with the next name.
				e.printStackTrace();
				AMLog.debug("TableDetailUtil.resynTable(): Exception while deleting the data for resync "+e.getMessage());
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("TableDetailUtil.resynTable(): Exception "+e.getMessage());
		}
		
	}

	/**
	 * This method will be used for getting Day Information,hours information,minutes,Information, from the given milliseconds.
	 * It also returns the converted value of given millie seconds in human understandable format .
	 * @param different
	 * @return
	 */
	private static String getDaysFromMillis(long different) {
		long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each remainder step keeps only what the larger unit did not absorb, so the hours stay
        // below 24 and the minutes below 60.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        // The returned text stops at minutes.
        return elapsedDays+" days, "+elapsedHours+" hours, "+elapsedMinutes+" minutes";
	}
	
}
