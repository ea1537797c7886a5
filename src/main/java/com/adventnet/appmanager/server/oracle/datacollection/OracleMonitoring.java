/*
 * Collects Oracle database metrics by running the SQL query groups declared in an XML file over a
 * JDBC connection. Each group's rows either become part of a text report or are batch-inserted
 * into local tables. parseAndLoadData fills shared static maps: group name to SQL list, SQL to
 * column names, SQL to threshold columns, and the set of static groups. getData walks these maps
 * in declaration order, and getCollectedData authenticates, calls getData with the resulting
 * connection and records availability. insertPolledData evaluates per-row thresholds through
 * applyThresholdForAttributes, then raises one alarm per attribute, so getConfiguredAttributeList
 * must run earlier in the same poll.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OracleMonitoring implements ApplnDataCollectionInf{

	/**
	 * Group name to a Vector of SQL strings. Insertion order follows the XML, and getData runs the
	 * groups in that order, so a group that sets a flag (INSTANCEDETAILS marking a standby) must
	 * be listed before the groups that test it.
	 */
	private static LinkedHashMap tableQueryMap;
	/**
	 * SQL text to a Vector of the names that label its select columns by position: the first name
	 * labels column 1, and so on. The key is the SQL string itself, so two queries with identical
	 * text share one entry.
	 */
	private static Hashtable queryMap;
	/**
	 * SQL text to Properties mapping a column name to its threshold attribute value, holding only
	 * the columns that declare a nonempty threshold.
	 */
	private static Hashtable thresholdMap;
	/**
	 * Holds the names of groups whose TABLE element has static="true"; getData tests only for
	 * presence, so the stored value is never read.
	 */
	private static Hashtable staticTablesHash;
	private static Hashtable urlFromCache = new Hashtable();
	/**
	 * Resource id (boxed int) to "true" or "false". "false" makes getData skip static groups for
	 * that resource; a missing entry or "true" lets them run once, after which getData sets
	 * "false" again.
	 */
	private static Hashtable collectstaticdata = new Hashtable();
    /**
     * Cache from resource type to the insert details built by populateTableProperties. It lives
     * for the life of the class and is filled only when table metadata could be read.
     */
    private static HashMap oracleTableDetails = new HashMap();
	private ApplnDataCollectionAPI dcApi;
	/**
	 * Resources that have completed a getData pass, each stored under its own id.
	 */
	private Hashtable conftable = new Hashtable();
	/**
	 * Per resource id, a Properties holding the last collection time as a string under
	 * lastCollectionTime.
	 */
	private Hashtable lastPolledValues = new Hashtable();
	/**
	 * Attribute id string to a Properties with STATUS, VALUE and MESSAGE. It is built row by row
	 * in applyThresholdForAttributes and consumed at the end of insertPolledData, which clears it
	 * on entry so state never crosses calls.
	 */
	private Properties attIdVsSeverity = new Properties();
	/**
	 * Attribute id string to the threshold conditions and values configured for the resource being
	 * polled. It is rebuilt by getConfiguredAttributeList at the start of every getData.
	 */
	private HashMap configuredAttributes = new HashMap();
	/**
	 * Table name to its fixed output column list, filled lazily by getColumnOrder and shared by
	 * all instances.
	 */
	private static HashMap columnOrderList = new HashMap();
	/**
	 * Loads the default XML when the class is first used, so the query maps are populated even if
	 * initialize is never called.
	 */
	static
	{
		String xmlName = NmsUtil.AIM_ROOT+ "/conf/application/Oracle.xml";
		initializeDataCollection(xmlName);
		
	}
	/**
	 * These four constants are the keys getData puts in its dcErrors map; later queries and groups
	 * in the same poll are skipped according to which keys are present.
	 */
	public static final String DBNOTOPENERROR = "DBNOTOPENERROR";
	public static final String DBNOTOPENONSTANDBY = "DBNOTOPENONSTANDBY";
	public static final String DBSOCKETREADTIMEOUT = "DBSOCKETREADTIMEOUT";
	public static final String DBSQLTIMEOUT = "DBSQLTIMEOUT";


	/**
	 * Reloads the query definitions from the given XML and looks up the framework data collection
	 * API.
	 */
	public void initialize(String xmlName) {
		OracleMonitoring.initializeDataCollection(xmlName);
		dcApi = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
	}

	/**
	 * Replaces the four maps with new empty ones before parsing. parseAndLoadData copies into a
	 * map only when it is non-null, so this step creates them; if parsing then fails, the maps
	 * stay empty rather than keeping older content.
	 */
	public static void initializeDataCollection(String xmlName)
	{
		tableQueryMap = new LinkedHashMap();
		queryMap = new Hashtable();
		thresholdMap = new Hashtable();
		staticTablesHash = new Hashtable();
		parseAndLoadData(xmlName);
	}

	/**
	 * Parses the XML into local maps first and copies them into the shared maps only after the
	 * whole document has been walked. A parse failure therefore returns early and leaves the
	 * shared maps as they were.
	 */
	public static void parseAndLoadData(String xmlName)
	{
		
		LinkedHashMap tableQueryMapNew = new LinkedHashMap();
		Hashtable queryMapNew = new Hashtable();
		Hashtable thresholdMapNew = new Hashtable();
		Hashtable staticTablesHashNew = new Hashtable();
		
		Document document = null;
		File file = new File(xmlName);
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Validation is enabled, so the XML must satisfy its declared DTD. Errors are routed
			// to SAXErrorHandler, and a fatal one surfaces as the exception caught below.
			dbf.setValidating(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setErrorHandler(new SAXErrorHandler());
			document = builder.parse(file);
		}
		catch(Exception e){AMLog.fatal(ApplnMonitorUtil.getString("Oracle data collector "),e);}
		// A null document means parsing failed; returning here keeps the current maps unchanged.
		if(document == null){return;}

		Element root = document.getDocumentElement();
		root.normalize();
		// Each element child of the root is one group. It holds a TABLE element carrying name and
		// static attributes, plus QUERY-GROUP elements whose query children carry an sql attribute
		// and contain column elements with a name and an optional threshold.
		NodeList transactionList = root.getChildNodes();
		for(int i=0; i < transactionList.getLength(); i++)
		{
			Node transactionNode = transactionList.item(i);
			if(transactionNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element transaction = (Element) transactionNode;
				NodeList childList = transaction.getChildNodes();
				Vector queryVector = new Vector();
				String tableName = null;
				String staticData = null;
				for(int j=0; j < childList.getLength(); j++)
				{
					Node childNode = childList.item(j);
					if(childNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element child = (Element) childNode;
						// TABLE is matched case-sensitively while QUERY-GROUP is matched ignoring
						// case.
						if(child.getNodeName().equals("TABLE")){
							tableName = child.getAttribute("name");
							staticData = child.getAttribute("static");
							// getAttribute returns an empty string for an absent attribute, so a
							// TABLE without static is treated as non-static.
							if(staticData.equalsIgnoreCase("true")){
							 staticTablesHashNew.put(tableName, "false");
							}
						}
						else if(child.getNodeName().equalsIgnoreCase("QUERY-GROUP"))
						{
							NodeList queryList = child.getChildNodes();
							for(int k=0; k < queryList.getLength(); k++)
							{
								Node queryNode = queryList.item(k);
								if(queryNode.getNodeType() == Node.ELEMENT_NODE)
								{
									Element queryElement = (Element) queryNode;
									String queryToBeExecuted = queryElement.getAttribute("sql");
									// queryVector keeps the queries in document order, which is
									// the order getData executes them in and the order their
									// result vectors take in queryOutput.
									queryVector.add(queryToBeExecuted);
									NodeList mapList = queryElement.getChildNodes();
									Vector mapVector = new Vector();
									Properties thrProps = new Properties();
									for(int l=0; l < mapList.getLength(); l++){
										Node mapNode = mapList.item(l);
										if(mapNode.getNodeType() == Node.ELEMENT_NODE)
										{
											Element mapElement = (Element) mapNode;
											String columnName = mapElement.getAttribute("name");
											String threshold = mapElement.getAttribute("threshold");
											// An absent threshold attribute comes back as an empty
											// string and is not recorded.
											if(threshold != null && !threshold.equals(""))
											{
												thrProps.put(columnName, threshold);
											}
											mapVector.add(columnName);
										}
									}
									// A later query with the same SQL text replaces the earlier
									// column list and thresholds.
									queryMapNew.put(queryToBeExecuted, mapVector);
									thresholdMapNew.put(queryToBeExecuted, thrProps);
								}
							}
						}
					}
				}

				// A group without a TABLE element is logged and left out of the group map, though
				// its queries have already been added to the SQL maps.
				if(tableName != null)
				{
					tableQueryMapNew.put(tableName, queryVector);
				}
				else{
					AMLog.fatal(ApplnMonitorUtil.getString("Table Name not specified in Oracle.xml"), null);
				}

			}
		}
		// Contents are replaced in place rather than the fields being reassigned. Each copy
		// happens only if initializeDataCollection has already created that map.
		if(tableQueryMap != null)
		{
			tableQueryMap.clear();
			tableQueryMap.putAll(tableQueryMapNew);
		}
		if(queryMap != null)
		{
			queryMap.clear();
			queryMap.putAll(queryMapNew);
		}
		if(thresholdMap != null)
		{
			thresholdMap.clear();
			thresholdMap.putAll(thresholdMapNew);
		}
		if(staticTablesHash != null)
		{
			staticTablesHash.clear();
			staticTablesHash.putAll(staticTablesHashNew);
		}
	}


	@Override
	public ApplnData[] getCollectedData(CollectData coldata) {
		long collectionTime = System.currentTimeMillis();
		Properties settings = coldata.getProperties();
		Properties props = new Properties();
		props.setProperty("resourceid", DBUtil.getResourceIdForResourceName(coldata.getResourceName()));
		props.setProperty("host", coldata.getTargetAddress());
		props.setProperty("port", String.valueOf(coldata.getApplnDiscPort()));
		props.setProperty("username", settings.getProperty("userName", ""));
		props.setProperty("password", settings.getProperty("password", ""));
		props.setProperty("instance", settings.getProperty("instanceName", ""));
		Properties dcProps = new OracleDataCollector().CheckAuthentication(props);
		// The resource id must parse as an int; NumberFormatException escapes to the caller
		// otherwise.
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
		// Without a connection, the error text from authentication is stored as the availability
		// reason and no queries run.
		if (dcProps.get("Connection") == null) {
			handler.insertAvailandHealth(resourceid, coldata.getResourceType(), String.valueOf(dcProps.getProperty("error")), -1, collectionTime);
		} else {
			getData(dcProps);
			// When a Connection is present, connectionTime must also be set, or parseLong throws
			// after the data has already been collected.
			handler.insertAvailandHealth(resourceid, coldata.getResourceType(), null, Long.parseLong(dcProps.getProperty("connectionTime")), collectionTime);
		}
		return null;
	}
	
	/**
	 * Records the collection time for a resource, creating its Properties the first time the
	 * resource is seen.
	 */
	public void updateCollectionTime(String resourceid,long collectionTime)
	{
		Properties lastPolledprops = null;
		if(lastPolledValues.containsKey(resourceid))
		{
			lastPolledprops = (Properties)lastPolledValues.get(resourceid);
		}
		else
		{
			lastPolledprops = new Properties();
		}
		lastPolledprops.put("lastCollectionTime",collectionTime+"");
		lastPolledValues.put(resourceid, lastPolledprops);
		
	}
	
	/**
	 * Returns the cached insert details for a resource type, building them on first use. It
	 * returns null when the type has no mapping, when metadata could not be read, or when an
	 * exception occurs.
	 */
	public Properties getTableDetails(String resourceType)
	{		
		try {
			if(!oracleTableDetails.containsKey(resourceType)){
				populateTableProperties(resourceType);
			}
			return (Properties)oracleTableDetails.get(resourceType);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Maps a resource type to a local table. It records the table's columns in order, an insert
	 * with one placeholder per column, and optionally the columns that feed thresholds.
	 * insertPolledData binds values in colVsTypes order into these positional inserts, so the
	 * placeholder count must equal the table's column count. For an unknown type colVsTypes stays
	 * empty and nothing is cached.
	 */
	public void populateTableProperties(String resourceType)
	{
		Properties tableProps = new Properties();
		LinkedHashMap colVsTypes = new LinkedHashMap();
		if(resourceType.equals("PGA_STATS_PER_PROCESS")){
			getcolNameVsTypes("AM_ORACLE_PROCESS",colVsTypes);
			tableProps.put("PreparedStatement", "insert into AM_ORACLE_PROCESS values (?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","AM_ORACLE_PROCESS");
		}
		else if(resourceType.equals("REDOLOGS")){
			getcolNameVsTypes("RedoLogs",colVsTypes);
			tableProps.put("PreparedStatement", "insert into RedoLogs values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","RedoLogs");
		}
		else if(resourceType.equals("SESSIONINFO")){
			getcolNameVsTypes("SessionInfo",colVsTypes);
			tableProps.put("PreparedStatement", "insert into SessionInfo values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","SessionInfo");
			
		}
		else if(resourceType.equals("SESSIONSUMMARY")){
			getcolNameVsTypes("SessionInfoExt",colVsTypes);
			tableProps.put("PreparedStatement", "insert into SessionInfoExt values (?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","SessionInfoExt");
			// For session summaries, each row's COUNT value is evaluated against the thresholds of
			// its attribute.
			ArrayList applyThesholdList = new ArrayList();
			applyThesholdList.add("COUNT");
			tableProps.put("applyThesholdList", applyThesholdList);
		}
		else if(resourceType.equals("SESSIONWAITS")){
			getcolNameVsTypes("OracleSessionWaits",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleSessionWaits values (?,?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleSessionWaits");
			// Session waits evaluate three columns per row, each resolved to its own attribute id
			// by column name.
			ArrayList applyThesholdList = new ArrayList();
			applyThesholdList.add("WAIT_TIME");
			applyThesholdList.add("SECONDS_IN_WAIT");
			applyThesholdList.add("EVENT_OCCURRENCE");
			tableProps.put("applyThesholdList", applyThesholdList);
		}
		
		else if(resourceType.equals("BUFFERGETS")){
			getcolNameVsTypes("OracleBufferGets",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleBufferGets values (?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleBufferGets");
			ArrayList applyThesholdList = new ArrayList();
			applyThesholdList.add("BUFFERGETSPEREXEC");
			tableProps.put("applyThesholdList",applyThesholdList);
		}
		
		else if(resourceType.equals("DISKREADS")){
			getcolNameVsTypes("OracleDiskReads",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleDiskReads values (?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleDiskReads");
			ArrayList applyThesholdList = new ArrayList();
			applyThesholdList.add("DISKREADSPEREXEC");
			tableProps.put("applyThesholdList",applyThesholdList);
		}
		else if(resourceType.equals("DBABLOCKERS")){
			getcolNameVsTypes("OracleBlockers",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleBlockers values (?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleBlockers");
		}
		else if(resourceType.equals("DBAWAITERS")){
			getcolNameVsTypes("OracleWaiters",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleWaiters values (?,?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleWaiters");
		}
		else if(resourceType.equals("LOCKSTATICS")){
			getcolNameVsTypes("OracleLocks",colVsTypes);
			tableProps.put("PreparedStatement", "insert into OracleLocks values (?,?,?,?,?,?,?,?,?,?,?)");
			tableProps.put("colVsTypes", colVsTypes);
			tableProps.put("DataTableName","OracleLocks");
			ArrayList applyThesholdList = new ArrayList();
			applyThesholdList.add("LAST_CALL_MINUTE");
			tableProps.put("applyThesholdList",applyThesholdList);
		}
		// Caching only when metadata was read means a failed lookup is retried on the next call
		// instead of being stored empty.
		if(!colVsTypes.isEmpty()){
			oracleTableDetails.put(resourceType,tableProps);
		}
	}
	
	/**
	 * Reads a local table's column names and type names, both upper-cased, into colVsTypes. The
	 * LinkedHashMap keeps the table's column order, which the positional insert statements depend
	 * on. Errors are printed and leave the map partly filled or empty.
	 */
	public void getcolNameVsTypes(String tableName,LinkedHashMap colVsTypes)
	{
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		try{
			// Only the result metadata is used; no rows are read.
			String query  = DBQueryUtil.getTopNValues("select * from "+tableName,1);
			rs= AMConnectionPool.executeQueryStmt(query);
			rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			for(int i=1;i<=colCount;i++)
			{
			String colName = (rsmd.getColumnName(i)).toUpperCase();
			String colType = (rsmd.getColumnTypeName(i)).toUpperCase();
			colVsTypes.put(colName,colType);
			}
		}
		catch(Exception e){e.printStackTrace();}
		
		finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Inserts one row per Properties in valuesList into the table mapped to resourceType, as a
	 * single batch. While binding, each listed threshold column is evaluated row by row into
	 * attIdVsSeverity. After the batch, each threshold attribute that is configured and was
	 * evaluated gets a single threshold application carrying its accumulated status, value and
	 * message.
	 */
	public void insertPolledData(String resourceType,ArrayList valuesList,Properties resourceDetails)
	{
		Properties tableProps = getTableDetails(resourceType);
		// Clearing here confines the severity state to the rows of this call.
		attIdVsSeverity.clear();
		
		if(tableProps != null)
		{
			try{
				PreparedStatement ps =  AMConnectionPool.getConnection().prepareStatement((String)tableProps.get("PreparedStatement"));
				// resourceDetails must hold an Integer resourceId and a Long collectiontime; the
				// casts throw otherwise, and the outer catch then skips the whole insert.
				int resourceId = (Integer)resourceDetails.get("resourceId");
				long collectiontime = (Long)resourceDetails.get("collectiontime");
				ArrayList applyThesholdList = (ArrayList)tableProps.get("applyThesholdList");
				LinkedHashMap colVsTypes = (LinkedHashMap)tableProps.get("colVsTypes");
				StringBuffer queryBuffer = new StringBuffer();
				StringBuffer messageBuffer = new StringBuffer();
				StringBuffer message10gRedoLog = new StringBuffer();
				AMThresholdApplier apply = new AMThresholdApplier();
				
				Iterator it = valuesList.iterator();
				while(it.hasNext())
				{
					try{
						Properties values = (Properties)it.next();
						// With a resource id of -1 no row is bound or batched, so the batch below
						// runs empty.
						if(resourceId != -1)
						{
							// Columns are bound in the local table's column order, with i as the
							// JDBC parameter index. Each column name must match a key in the row
							// Properties unless it is filled from resourceDetails.
							Iterator colIterator = colVsTypes.keySet().iterator();
							int i=1;
							while(colIterator.hasNext())
							{
								
								boolean valueNotNull = true;
								String colName = (String)colIterator.next();
								String colType = (String)colVsTypes.get(colName);
								// Concatenating with an empty string turns a missing key into the
								// text null, which is why the numeric branches below test for that
								// text.
								String value = ("" + (String)values.get(colName)).trim();
								// RESOURCEID and COLLECTIONTIME are taken from resourceDetails,
								// not from the polled row.
								if(colName.equalsIgnoreCase("Resourceid")){
									ps.setLong(i, resourceId);
								}
								else if(colName.equalsIgnoreCase("collectiontime")){
									ps.setLong(i, collectiontime);
								}
								/* Inserting componetname for monitor-group */
								else if(colName.equalsIgnoreCase("componentname") && resourceType.equals("SESSIONINFO")){
									ps.setString(i, "ORACLE");
									}
								else
								{
									// Any type name containing INT, such as INTEGER or BIGINT,
									// binds as long. A decimal text like 12.5 makes Long.parseLong
									// throw, and the row's catch then drops that row before
									// addBatch.
									if(colType.indexOf("INT")!=-1 || colType.indexOf("INTEGER")!=-1)
									{
										if(value != null && !value.equals("null") && !value.trim().equals("")){
											ps.setLong(i, Long.parseLong(value));
										}
										else{
											ps.setNull(i, java.sql.Types.INTEGER);
											valueNotNull = false;
										}
									}
									else if(colType.indexOf("FLOAT")!=-1 || colType.indexOf("DOUBLE")!=-1)
									{
										if(value != null && !value.equals("null") && !value.trim().equals("")){
											ps.setDouble(i, Double.parseDouble(value));

										}
										else{
											ps.setNull(i,java.sql.Types.DOUBLE);
											valueNotNull = false;
										}
									}
									
									else
									{
										ps.setString(i, value);
									}
								}
								// The index advances for every column, including the ones filled
								// from resourceDetails, so it stays aligned with the insert's
								// placeholders.
								i++;
								// Only columns in the threshold list with a non-null value are
								// evaluated. valueNotNull changes only in the numeric branches, so
								// a text column in the list is always evaluated and fails at
								// parseLong if it is not integral.
								if(applyThesholdList!= null && applyThesholdList.contains(colName) && valueNotNull)
								{
									//This attributes are individually handled like buffer gets per executions,Disk reads per executions etc..
									try{
										// The attribute id is resolved from the column name under
										// the ORACLE-DB-server type; a failed lookup or parse is
										// logged and that column is skipped for this row.
										int attId = Integer.parseInt(AMAttributesCache.getAttributeId(colName, "ORACLE-DB-server"));
										applyThresholdForAttributes(attId,Long.parseLong(value),values);
									}
									catch(Exception e){e.printStackTrace();
									AMLog.debug("This attribute in Oracle Monitoring failed while applying threshold :: "+colName+" "+value);
									}
									
								}
							}
							// A row joins the batch only after every column is bound; any
							// exception above skips this call.
							ps.addBatch();
						}
						
					}catch(Exception e){e.printStackTrace();}
					
				}
				try{
					// All rows go to the database in one batch. A BatchUpdateException is logged
					// through its chained cause, and the threshold phase below still runs.
					ps.executeBatch();
				}
				catch(java.sql.BatchUpdateException ex)
				{
					if(ex.getNextException()!=null){
					AMLog.debug("OracleMonitoring: GetNextException for resourceID-->"+resourceId+" "+ex.getNextException().getMessage());
					ex.printStackTrace();
					}
				}
				catch(Exception e){e.printStackTrace();}
				finally{
		        		// The statement is closed whether the batch succeeded or failed.
		        		try{if(ps != null){ps.close();}}catch(Exception exp){exp.printStackTrace();}
		        	
		        }

				// Second phase: one threshold application per listed attribute, using the worst
				// state reached across all rows of this call.
				if(applyThesholdList != null && !applyThesholdList.isEmpty())
				{
					
				try{
					Iterator iterateThreshold = applyThesholdList.iterator();
					while(iterateThreshold.hasNext())
					{
						String attributeName = (String)iterateThreshold.next();
						int attId = -1;
						try{
							// If the lookup fails, attId stays -1, which is never a key in
							// configuredAttributes, so that attribute is skipped.
							attId = Integer.parseInt(AMAttributesCache.getAttributeId(attributeName, "ORACLE-DB-server"));
						}
						catch(Exception e){e.printStackTrace();}
						{
							
							// An alarm is applied only when the resource has thresholds for the
							// attribute and at least one row was evaluated for it.
							if(configuredAttributes.containsKey(attId+"") && attIdVsSeverity.get(attId+"") != null)
							{
								Properties severityProps = (Properties)attIdVsSeverity.get(attId+"");
								long value = (Long)severityProps.get("VALUE");
								String status = (String)severityProps.get("STATUS");
								// A CLEAR state is applied without a message.
								if(status.equals("CLEAR")){			
									apply.applyThreshold(resourceId, attId, value, collectiontime);
								}
								else
								{
									String message = "";
									
									if(severityProps.get("MESSAGE")!= null){
										// The message is the text accumulated for the current
										// status by getSeverityMessage, one fragment per row that
										// reached that status.
										message = ((Properties)severityProps.get("MESSAGE")).getProperty(status);
									}
									// For attribute 2433, one line per waiting and holding session
									// pair is appended. The pairs come from the newest
									// OracleWaiters collection of this resource, joined with
									// OracleLocks rows that share its resource id and collection
									// time.
									if (attId==2433){
										ResultSet rsLock = null;
										try{
											rsLock = AMConnectionPool.executeQueryStmt("select distinct WAITING_SESSION,HOLDING_SESSION,blockers.OBJECT_NAME from OracleWaiters waiters,OracleLocks blockers where waiters.RESOURCEID=blockers.RESOURCEID and waiters.COLLECTIONTIME=blockers.COLLECTIONTIME and waiters.COLLECTIONTIME=(select max(COLLECTIONTIME) from OracleWaiters where RESOURCEID="+resourceId+") and waiters.RESOURCEID="+resourceId);
										    while (rsLock.next()){
										        long waitingSession = rsLock.getLong("WAITING_SESSION");
										        long holdingSession = rsLock.getLong("HOLDING_SESSION");
										        String objectName = rsLock.getString("OBJECT_NAME");
										        // The object name is escaped because the message is
										        // HTML built with br tags.
										        message = message+ FormatUtil.getString("am.webclient.oracle.blockedsession.rca", new String[]{String.valueOf(holdingSession),escapeHtml(objectName),String.valueOf(waitingSession)});
										    }
										}catch(Exception e){
											e.printStackTrace();
										}finally{
											AMConnectionPool.closeResultSet(rsLock);
										}
									}

									apply.applyThreshold(resourceId, attId, value, collectiontime,message);
								}
							}
						}
					}
				}
				catch(Exception exp){exp.printStackTrace();}
				}
                
			}catch(java.sql.BatchUpdateException e){
				e.printStackTrace();
				if(e.getNextException()!=null){
				e.getNextException().printStackTrace();
				}
			}
			catch(Exception e){e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs every enabled query group against the connection held in props under Connection, and
	 * returns a map with the report text under toReturn and the error flags under dcErrors. Groups
	 * run in XML order: each query's rows become a Vector of Properties, and the group's Vectors
	 * go to one formatter or to insertPolledData. The statement and connection are closed before
	 * returning, so the caller hands over ownership of the connection. It returns null when no
	 * connection is present.
	 */
	public Map<String, Object> getData(Properties props) {
		Map<String, Object> retOutput = new HashMap<String, Object>();
		Map<String, String> dcErrors = new HashMap<String, String> ();
		String componentID = props.getProperty("resourceid");
		long dcStartTime = System.currentTimeMillis();
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		String hostname = null;
		ResultSet rs = null;
		hostname = props.getProperty("host");
		
		
		Connection con = null;
		java.sql.ResultSetMetaData rsMetaData;
		StringBuffer toReturn = new StringBuffer();
		Statement stmt = null;
		rsMetaData = null;
		HashMap tableSpaceDetails = new HashMap();
		HashMap jobDetails = new HashMap();
		boolean tableSpaceDCFlag = false; //checking whether TableSpace Details and Status are collected or not
		boolean scheduledJobsDCFlag = false; //checking whether Scheduled Jobs details are collected or not
		
		Vector dcExceptionVector = new Vector();
		String driverName = "oracle.jdbc.driver.OracleDriver";
		boolean wrongConfig  =  false;
		long connectiontime = -1;
		boolean queryPermissionError  = false; /*Indicates whether the query is erroring out because it doesn't have privilege to read the table */
		String queryPermissionErrorMessage = "Unable to execute the below Queries as the user specified does not have proper privileges :";
		boolean dbNotOpenError = false;
		long beforequery = System.currentTimeMillis();
		String error;
		// Scalar values are written as name=value lines, and tabular groups use tab followed by a
		// pipe between cells.
		String delimiter = "=";
		String tableDelimiter = "\t|";
		try{
			try {
				con = (Connection)props.get("Connection");
			} catch (Exception exc) {
				
				exc.printStackTrace();
				con = null;
			}

		if(con==null)
		{
			// The finally block still runs on this return, with nothing to close.
			return null;
		}
		stmt = con.createStatement();
		// The default is 60 seconds, used if the configured query timeout cannot be read.
		int timeout = 60;
		try{
		timeout = AMAutomaticPortChanger.getQueryTimeout();
		}catch(Exception e){e.printStackTrace();}
		// Every query on this statement is bounded by the timeout. Expiry surfaces as an
		// SQLTimeoutException, which is handled below as DBSQLTIMEOUT.
		stmt.setQueryTimeout(timeout);
		Properties resourceDetails = new Properties();
		resourceDetails.put("resourceId", new Integer(resourceid));
		// One collection time is fixed per poll, so every group inserted in this pass shares the
		// same COLLECTIONTIME and the alert log lookup uses it too.
		resourceDetails.put("collectiontime", new Long(System.currentTimeMillis()));
		// This must run before any group reaches insertPolledData, which consults
		// configuredAttributes.
		getConfiguredAttributeList(resourceid);
		if(!wrongConfig)
		{
			if(tableQueryMap!=null)
			{
				// The default of 8 is kept if metadata fails, which makes every version-gated
				// query below be skipped.
				int DBMajVersion = 8;
				//To get the db major version
				try{
				DBMajVersion = con.getMetaData().getDatabaseMajorVersion();
				}catch(Exception e){e.printStackTrace();}
				
				// Per-component on/off flags. When they are null, collectDataNow allows every
				// group.
				Properties dcComponentsStatus = (Properties)props.get("DCComponents");
				Iterator en = tableQueryMap.keySet().iterator();
				while(en.hasNext()){
					String tableName = (String)en.next();
					ArrayList polledData = new ArrayList();

					boolean collectDataNow = collectDataNow(dcComponentsStatus,tableName);
					// REDOLOGS is never collected in this loop, whatever its flags.
					if(tableName.equals("REDOLOGS"))
					{
						continue;
						
					}
					if(!collectDataNow)
					{
						continue;
					}
					// Static gating example. On the first poll there is no entry, so it becomes
					// true and static groups run; the end of getData turns it to false, and later
					// polls skip them. collectData sets true, which allows one more collection,
					// and deleteData removes the entry, which does the same.
					if(staticTablesHash != null){
						String flag = (String)staticTablesHash.get(tableName);
						if(flag != null){
							if(!(collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("false"))){
								collectstaticdata.put(resourceid, "true");
							}else{
								continue;
							}
						}
					}
					Vector queryVector = (Vector)tableQueryMap.get(tableName);
					Vector queryOutput = new Vector();
					// Queries run in group order, and each successful one adds exactly one row
					// Vector to queryOutput, so formatters see results by position.
					for(int i=0; i < queryVector.size(); i++){
						String sql = (String)queryVector.elementAt(i);
						
						Vector mapVector = (Vector)queryMap.get(sql);
						Properties thrProp = (Properties)thresholdMap.get(sql);
						try
						{
							/*Condition for multiqueries*/
							if(mapVector.size() == 1 && mapVector.elementAt(0).equals("AverageExecutions") && !collectDataNow(dcComponentsStatus,"AVERAGEEXECUTIONS"))
							{continue;}
						}catch(Exception ex)
						{ex.printStackTrace();
						continue;}
						try{
							/**Condition added to avoid execute query in connection which got socket read timeout*/
							if(dcErrors.get(OracleMonitoring.DBSOCKETREADTIMEOUT) != null)
							{
								break;
							}
							// skipping scheduler, RMAN, ASM and recovery area queries on versions below 10
							if(	DBMajVersion < 10 &&
								(	sql.indexOf("SCHEDULER_JOB_RUN_DETAILS") != -1 ||
									sql.indexOf("SCHEDULER_JOBS") != -1 ||
									sql.indexOf("SCHEDULER_RUNNING_JOBS") != -1 ||
									sql.indexOf("V$RMAN_BACKUP_JOB_DETAILS") != -1 ||
									sql.indexOf("V$ASM_DISK") != -1 ||
									sql.indexOf("v$recovery_area_usage") != -1)){
									continue;
							}
							
							// On version 12 the plain OracleRecoveryAreaUsage group is skipped in
							// favour of the 12 variant, and below 12 the variant is skipped. Once
							// a standby was detected earlier in this poll, both tablespace groups
							// are skipped.
							if(
								(	(DBMajVersion < 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage12")) ||
								 	(DBMajVersion < 11 && tableName.equals("OracleAlertLogList")) ||
								 	(DBMajVersion == 12 && tableName.equalsIgnoreCase("OracleRecoveryAreaUsage"))
								)|| (dcErrors.get(OracleMonitoring.DBNOTOPENONSTANDBY) != null && (tableName.equalsIgnoreCase("TABLESPACEDETAILS") || tableName.equalsIgnoreCase("TABLESPACESTATUS")))){
								continue;
							}
							// On version 10 the recovery area query is replaced by one over
							// v$flash_recovery_area_usage with the same column order.
							if(DBMajVersion == 10 && tableName.equals("OracleRecoveryAreaUsage")){
								sql = "SELECT FILE_TYPE,NUMBER_OF_FILES,PERCENT_SPACE_RECLAIMABLE,PERCENT_SPACE_USED FROM v$flash_recovery_area_usage order by FILE_TYPE";
							}

							// The alert log query is narrowed to records after the highest
							// RECORD_ID already stored, or to the last 30 minutes when none is
							// stored. Each entry of the semicolon-separated ignore setting then
							// adds a NOT LIKE filter with quotes doubled. The XML SQL must already
							// end in a WHERE clause for these AND terms to parse.
							if (sql.indexOf("v$appman_alertlog_ext") != -1){
								int maxID = getMaxRecordID(resourceid,(Long)resourceDetails.get("collectiontime"));
								if (maxID != 0){
									sql = sql + " AND RECORD_ID>" +maxID;
								}else{
									sql = sql + " AND ORIGINATING_TIMESTAMP > SYSTIMESTAMP - INTERVAL '30' MINUTE";
								}
								String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");
								if(values != null && values.length() > 0){
									List<String> inputTypeList = Arrays.asList(values.split(";"));
									for(String errorToIgnore:inputTypeList){
										sql = sql + " AND MESSAGE_TEXT NOT LIKE '%"+errorToIgnore.replace("'", "''")+"%'";
									}
								}
								AMLog.info("Oracle : Alert Log query for oracle running in " +resourceid + " @ port: " +props.getProperty("port") + " using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " is: " +sql);
							}

						}catch(Exception e)
						{	e.printStackTrace();	}
						beforequery = System.currentTimeMillis();
						try
						{
							rs = stmt.executeQuery(sql);
							// Only the query execution is timed; queries over 10 seconds are
							// logged.
							long querytime = System.currentTimeMillis() - beforequery;
							if(querytime >10000)
							{
								AMLog.debug("Oracle : Query execution in the oracle server took " +(querytime/1000) + " seconds for the oracle running in " + hostname + " at port: "+ props.getProperty("port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql);
							}
						}catch(Exception e)
						{
							e.printStackTrace();
							error = e.getMessage();
							AMLog.debug("Oracle : Query execution failed for oracle running in " +hostname + " at port: "+props.getProperty("port") + " while using the instance name: " + props.getProperty("instancename") + " for user name: " + props.getProperty("username") + " with ResourceID " + resourceid + " while excuting this query: " + sql+ " with an error message: "+error );
							
							// Breaking out stops the remaining queries of this group only; later
							// groups still run, but DBNOTOPENERROR suppresses the tablespace
							// output and clears tablespace alarms.
							if(error.indexOf("ORA-01219") != -1){
								// ORA-01219: database or pluggable database not open: queries allowed on fixed tables or views only
								dbNotOpenError = true;
								dcErrors.put(DBNOTOPENERROR, DBNOTOPENERROR);
								break;
							}else if(error.indexOf("ORA-00942") != -1)
							{
								queryPermissionError  = true;
								error = "<br>"+sql;
								queryPermissionErrorMessage = queryPermissionErrorMessage+error ;
							}
							// After a socket read timeout the group is recorded and this group
							// stops. The check at the top of the query loop then stops every later
							// group before it runs a query, and their empty results are skipped.
							if(error.indexOf("Socket read timed out") != -1){
								/** getting the query execution time*/
								long querytime = System.currentTimeMillis() - beforequery;
								dcErrors.put(DBSOCKETREADTIMEOUT,tableName);
								AMLog.debug("OracleMonitoring :: getData() :: DBSOCKETREADTIMEOUT :: Query execution socket read timed out after " +(querytime/1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
								break;
								
							}else if(error.indexOf("ORA-01013") != -1 && e.toString().indexOf("java.sql.SQLTimeoutException") != -1){
								/** getting the query execution time*/
								long querytime = System.currentTimeMillis() - beforequery;
								dcErrors.put(DBSQLTIMEOUT, dcErrors.get(DBSQLTIMEOUT) == null ? tableName :  dcErrors.get(DBSQLTIMEOUT)+","+tableName);
								AMLog.debug("OracleMonitoring :: getData() :: DBSQLTIMEOUT :: Query execution timed out after " +(querytime/1000) + " seconds with resourceid:" + resourceid + " for queryGroup: " + tableName + " while excuting this query: " + sql);
								break;
							}
							
							// Any other failure skips just this query, so queryOutput has one
							// fewer Vector and later results in the group shift position.
							continue;
						}
						rsMetaData = rs.getMetaData();
						Vector rr = new Vector();
						while(rs.next())
						{
							Properties pp = new Properties();
							int indexVar = 0;
							// Values are read by position, so the i-th mapped name labels select
							// column i+1. NUMBER values are rounded to whole numbers, so 12.6
							// becomes 13. VARCHAR2 values are rebuilt from their bytes with the
							// platform default charset, and null becomes an empty string.
							for(int index =0; index <mapVector.size();index++){
								String mapName = (String)mapVector.elementAt(index);
								String value = rs.getString(index+1);
								String columnType = rsMetaData.getColumnTypeName(index+1);
								if(columnType!= null && columnType.equals("NUMBER") && value != null){
									double val = Double.parseDouble(value);
									long convertedVal = Math.round(val);
									value = String.valueOf(convertedVal);
								}
								else if(columnType!= null && columnType.equals("VARCHAR2") && value != null){
									value = new String(rs.getBytes(index+1));
								}
								if(value == null){
									value = "";
								}
								pp.put(mapName,value);
							}
							rr.add(pp);
						}
						queryOutput.add(rr);
						rs.close();
					}
					int resultIndex = 0;
						
					// The check covers no results at all, or a single query with no rows; a group
					// of several queries that all returned nothing passes on. Most empty groups
					// are skipped, but the listed ones continue so their tables still render, with
					// headers where addRowsAndColumns writes them first, and their alarm logic
					// still runs.
					if(queryOutput.isEmpty() || (queryOutput.size() == 1 && ((Vector)queryOutput.get(0)).isEmpty())){
						/**If the data collection is not proper we will not clear the LOCKS and clearUserDaysToExpiryAlarm and addRowsAndColumns methods. Otherwise alarms will get cleared automatically even though it is false data*/
						if(dcErrors.get(OracleMonitoring.DBSOCKETREADTIMEOUT) != null){
							continue;
						}
						// When no lock rows came back and the global switch for locks is set, the
						// locks alarm is cleared.
						if(getGlobalDisableDataCollection("ORACLE-DB-server", "LOCKANDWAITS") && tableName.equals("LOCKSTATICS")){
							/*Clearing the Locks Alarm when the Global option is set and there is no blockers */
							clearAlarmsofLocks(resourceid,(Long)resourceDetails.get("collectiontime"));
						}
						if(!tableName.equals("OracleAlertLogList") && !tableName.equals("OracleUsers") && !"OracleProcess".equals(tableName) && !"OracleInvalidObjects".equals(tableName) && !"OracleInvalidIndexes".equals(tableName) && !"OracleRedoLogGroups".equals(tableName) && !"OracleRedoLogMembers".equals(tableName) && !"TABLESPACESTATUS".equals(tableName) && !"TABLESPACEDETAILS".equals(tableName) && !"SCHEDULED_JOBS".equals(tableName) && !"JOB_RUN_STATUS".equals(tableName)){
							continue;
						}
					}
					try{
					// These groups are written as name=value lines. The standby check searches all
					// of toReturn built so far, not just this group's lines.
					if(tableName.equals("INSTANCEDETAILS") || tableName.equals("OracleLogApplyGap") || tableName.equals("SGADETAILS") || "JAVAPOOL".equals(tableName) || "SGASTATUS".equals(tableName) || "INSTANCESTATUS".equals(tableName) || "REDODETAILS".equals(tableName))
					{
						iterateAndAddColumns(queryOutput,toReturn,delimiter,resourceid);
						
						// A standby control file together with a physical, logical or snapshot
						// standby role sets DBNOTOPENONSTANDBY. The tablespace groups that follow
						// are then skipped, and their alarms are cleared after the loop.
						if(tableName.equals("INSTANCEDETAILS") && toReturn.indexOf("controlFileType=STANDBY") != -1 && (toReturn.indexOf("dbRole=PHYSICAL STANDBY") != -1 || toReturn.indexOf("dbRole=LOGICAL STANDBY") != -1 || toReturn.indexOf("dbRole=SNAPSHOT STANDBY") != -1))
						{
							dcErrors.put(DBNOTOPENONSTANDBY, DBNOTOPENONSTANDBY);
							dbNotOpenError = true;
						}
					}
					else if(tableName.equals("PGA_STATS") || "OracleRPODetails".equals(tableName) || "OracleBackUpJobsCount".equals(tableName))
					{
						// Name and value rows are renamed to fixed metric keys.
						getNameVsValues(queryOutput,toReturn,delimiter);
					}
					else if("DataFiles".equals(tableName) || "OracleProcess".equals(tableName) || "OracleDBLinks".equals(tableName) || "OracleArchiveDestDetails".equals(tableName) || "OracleUsers".equals(tableName)  || "OracleSegments".equals(tableName) || "OracleFRAUsage".equals(tableName)|| "OracleInvalidObjects".equals(tableName)|| "OracleDiskGroups".equals(tableName)|| "RollBack".equals(tableName) || "OracleBlockCorruption".equals(tableName) || "OracleResourceLimits".equals(tableName) || tableName.startsWith("OracleRecoveryAreaUsage") || tableName.equals("OracleAlertLogList") || tableName.equals("OracleBackupJobsStats") || tableName.equals("OracleInvalidIndexes") || tableName.equals("OracleRedoLogGroups") || tableName.equals("OracleRedoLogMembers")){
						// Tabular groups are written as delimited tables in getColumnOrder's
						// column order.
						addRowsAndColumns(queryOutput,toReturn,tableDelimiter,tableName,resourceDetails);
					}
						
					else if(("TABLESPACESTATUS".equals(tableName) || "TABLESPACEDETAILS".equals(tableName)) && !dbNotOpenError){
						tableSpaceDCFlag=true;
						combineQueryValues(queryOutput,tableSpaceDetails,"tableSpaceName");
					}else if("SCHEDULED_JOBS".equals(tableName) || "JOB_RUN_STATUS".equals(tableName)){
						scheduledJobsDCFlag=true;
						combineQueryValues(queryOutput,jobDetails,"JOB_NAME");
					}
					else if("REDOPERFORMANCE".equals(tableName)){
						calculateUsingRawValues(queryOutput,toReturn,delimiter,tableName,resourceDetails);
					}
					else
					{
						// Any other group name is passed on as the resourceType for
						// insertPolledData, so nothing is inserted unless populateTableProperties
						// knows that name.
						iterateAndInsertData(queryOutput,resourceDetails,tableName);
					}
					}catch(Exception e){e.printStackTrace();}
					
				}
				// The consolidated tables are written only if their groups were not hit by a
				// timeout. For example, a DBSQLTIMEOUT value of TABLESPACESTATUS contains
				// TABLESPACE, so no TableSpace table is emitted.
				String dcSocketErrorTableName = dcErrors.get(OracleMonitoring.DBSOCKETREADTIMEOUT) == null ? "" : dcErrors.get(OracleMonitoring.DBSOCKETREADTIMEOUT);
				String dcTimeOutErrorTableName = dcErrors.get(OracleMonitoring.DBSQLTIMEOUT) == null ? "" : dcErrors.get(OracleMonitoring.DBSQLTIMEOUT);
				boolean consolidateTablespaceData = tableSpaceDCFlag && !"TABLESPACEDETAILS".equalsIgnoreCase(dcSocketErrorTableName) && !"TABLESPACESTATUS".equalsIgnoreCase(dcSocketErrorTableName) && dcTimeOutErrorTableName.indexOf("TABLESPACE") == -1;
				boolean consolidateScheduledJobsData = scheduledJobsDCFlag && !"SCHEDULED_JOBS".equalsIgnoreCase(dcSocketErrorTableName) && !"JOB_RUN_STATUS".equalsIgnoreCase(dcSocketErrorTableName) && dcTimeOutErrorTableName.indexOf("SCHEDULED_JOBS") == -1 && dcTimeOutErrorTableName.indexOf("JOB_RUN_STATUS") == -1;
				if(dcComponentsStatus!=null && (Boolean)dcComponentsStatus.get("TableSpaceDetailsAndStatus")  && !dbNotOpenError && consolidateTablespaceData) {
					// Temporary tablespace figures overwrite the matching merged entries before
					// the table is rendered on the same statement.
					getTemporaryTableSpaceDetails(stmt,tableSpaceDetails,resourceid);
					getConsolidatedData(tableSpaceDetails,toReturn,tableDelimiter,"TableSpace");
				}
				if(consolidateScheduledJobsData){
					getConsolidatedData(jobDetails,toReturn,tableDelimiter,"OracleScheduledJobs");
				}
				// report the queries that failed for lack of privileges
				if(queryPermissionError){
					// The appended text lists every SQL that failed for lack of privilege, each
					// after a br tag.
					toReturn.append("script_message="+queryPermissionErrorMessage + "\n");
				}
				// Tablespace availability alarms are cleared when the database is not open, or
				// when tablespace collection is enabled but its data was incomplete this poll.
				if(dbNotOpenError || (dcComponentsStatus!=null && (Boolean)dcComponentsStatus.get("TableSpaceDetailsAndStatus")  && !consolidateTablespaceData)){
					clearTablespaceAlarmsForNotOpen(String.valueOf(resourceid));
				}
			}
			
			conftable.put(resourceid,resourceid);
			// The first completed pass creates a false entry, so static groups are not collected
			// again on the next poll.
			if(!collectstaticdata.containsKey(resourceid)){
				collectstaticdata.put(resourceid,"false");
			}
		}
		}catch(Exception ex){
			AMLog.fatal(ApplnMonitorUtil.getString(" ERROR FROM ORACLE DATA COLLECTOR for "+resourceid+" running at port "+props.getProperty("port")),ex);
		}
		finally{
			// The result set, statement and connection are each closed in separate try blocks, so
			// one failure does not prevent the others from being closed.
			try{if(rs != null){rs.close();}}catch(Exception e){rs = null;}
			try{if(stmt != null){stmt.close();}}catch(Exception e){stmt = null;}
			try{if(con != null){con.close();}}catch(Exception e){con = null;}
		}
		long dcEndTime = System.currentTimeMillis();
		AMLog.debug("Oracle : DataCollection for "+resourceid +" running at port "+props.getProperty("port") +" started @ "+FormatUtil.formatDT("" + (dcStartTime)) +" completed @" +FormatUtil.formatDT("" + dcEndTime) + " and took "+ (dcEndTime-dcStartTime) +" ms");
		// A true entry set during this poll is turned back to false, so static groups run only
		// once per request.
		if(collectstaticdata.containsKey(resourceid) && collectstaticdata.get(resourceid).equals("true")){
		    collectstaticdata.put(resourceid,"false");
		}
		retOutput.put("toReturn", toReturn.toString());
		retOutput.put("dcErrors", dcErrors);
		return retOutput;
	}

	/**
	 * Method to get the Max Record ID  from OracleAlertLogList table
	 * @param resourceid
	 * @param collectionTime
	 * @return max id  if there are records in the table else returns 0
	 */
	private int getMaxRecordID(int resourceid,long collectionTime)
	{
		ResultSet rs = null;
		int maxRec = 0;
                ConfMonitorUtil util = new ConfMonitorUtil();
		// The lookup uses the highest RECORD_ID within the newest stored collection of this
		// resource in the current daily alert log table. A SQL NULL maximum reads back as 0
		// through getInt, so an empty table yields 0.
		String maxRecordQuery = "select max(" +DBQueryUtil.escapeDBColumn("RECORD_ID") +") from " +util.getCurrentTabularTableName("ORACLE-DB-server","OracleAlertLogList",2)+" where COLLECTIONTIME=(select max(collectiontime) from " +util.getCurrentTabularTableName("ORACLE-DB-server","OracleAlertLogList",2)+" where RESOURCEID = '"+resourceid+"') and RESOURCEID =" +resourceid;
		try {
			rs = AMConnectionPool.executeQueryStmt(maxRecordQuery);
			if(rs.next()){
				maxRec = rs.getInt(1);
			}

		}catch(Exception exc){
			exc.printStackTrace();
			return maxRec;
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return maxRec;
	}

	/**
	 * Folds one row's value into the attribute's running state. The first value seen sets CLEAR
	 * with that value. A critical match always wins and replaces the value, a warning match
	 * applies only if the state is not yet critical, and a clear match applies only if the state
	 * is neither. Example with warning at 100 and critical at 150: rows 50, 200, 100 end as
	 * CRITICAL with value 200.
	 */
	public void applyThresholdForAttributes(int attId,long value,Properties values)
	{
		
		// Without configured thresholds the state is stored empty, and the second phase of
		// insertPolledData ignores it because the attribute is not in configuredAttributes.
		Properties thresholdProps = configuredAttributes.get(attId+"") != null ? (Properties)configuredAttributes.get(attId+""):null;
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties severityProps = null;
		if(!attIdVsSeverity.containsKey(attId+""))
		{
			severityProps = new Properties();
		}
		else{
			severityProps = (Properties)attIdVsSeverity.get(attId+"");
		}
				
		if(thresholdProps != null){
			if(severityProps.get("VALUE") == null){
				severityProps.put("VALUE", new Long(value));
				severityProps.put("STATUS", "CLEAR");
			}
			   // The status is read before this row's checks, so a warning row cannot lower a
			   // critical state reached by an earlier row.
			   String status = (String)severityProps.get("STATUS");
				// The configured values must parse as long. A decimal or missing threshold throws,
				// and insertPolledData logs the failure for that row.
				if(apply.doesThresholdMatch(value,thresholdProps.getProperty("criticalcondition"),Long.parseLong(thresholdProps.getProperty("criticalvalue")))){
					severityProps.setProperty("STATUS", "CRITICAL");
					severityProps.put("VALUE", new Long(value));
					getSeverityMessage(severityProps,attId,values,"CRITICAL");
				}
				else if(!status.equals("CRITICAL") && apply.doesThresholdMatch(value,thresholdProps.getProperty("warningcondition"),Long.parseLong(thresholdProps.getProperty("warningvalue")))){
					severityProps.setProperty("STATUS", "WARNING");
					severityProps.put("VALUE", new Long(value));
					getSeverityMessage(severityProps,attId,values,"WARNING");
				}
				else if(!status.equals("CRITICAL") && !status.equals("WARNING") && apply.doesThresholdMatch(value,thresholdProps.getProperty("clearcondition"),Long.parseLong(thresholdProps.getProperty("clearvalue")))){
					severityProps.setProperty("STATUS", "CLEAR");
					severityProps.put("VALUE", new Long(value));
				}
			
		}
		attIdVsSeverity.put(attId+"",severityProps);
	}

	/**
	 * Builds an HTML fragment from the row's values for the given attribute id and appends it to
	 * the text kept for that severity under MESSAGE. An id not listed adds an empty fragment, and
	 * a missing row value prints as null.
	 */
	public void getSeverityMessage(Properties attIdVsSeverityMsg,int attId,Properties values,String severity)
	{
		String rawMessage ="";
		if(attId == 2422){
			rawMessage ="<br>Query :<br>"+escapeHtml((String)values.get("QUERY"))+"<br>Buffer Gets Per Executions = "+(String)values.get("BUFFERGETSPEREXEC")+"<br>";
		}
		else if(attId ==2423){
			rawMessage ="<br>Query :<br>"+escapeHtml((String)values.get("QUERY"))+"<br>Disk Reads Per Executions = "+(String)values.get("DISKREADSPEREXEC")+"<br>";
		}
		else if(attId ==2424 ){
			rawMessage = "<br>Session ID = "+(String)values.get("SID")+", Event = "+(String)values.get("EVENT")+", Wait time = "+(String)values.get("WAIT_TIME");
		}
		else if(attId ==2425 ){
			rawMessage = "<br>Session ID = "+(String)values.get("SID")+", Event = "+(String)values.get("EVENT")+", Seconds in wait = "+(String)values.get("SECONDS_IN_WAIT");
		}
		else if(attId ==2426){
			rawMessage = "<br>Event = "+(String)values.get("EVENT")+", Number of Occurrences = "+(String)values.get("EVENT_OCCURRENCE");
		}
		else if(attId == 2432){
			rawMessage = "<br>Machine = "+escapeHtml((String)values.get("MACHINE"))+", Program = "+escapeHtml((String)values.get("PROGRAM"))+", Status = "+(String)values.get("STATUS")+", Count = "+(String)values.get("COUNT");
		}
		else if(attId == 2433){
			rawMessage = "<br>Object Name = "+escapeHtml((String)values.get("OBJECT_NAME"))+", Session Id = "+(String)values.get("SESSION_ID")+", Username = "+escapeHtml((String)values.get("SESSION_USERNAME"))+", Serial# = "+(String)values.get("SERIAL")+", Blocked Session Time = "+(String)values.get("LAST_CALL_MINUTE");
		}
		Properties severityVsMsg = attIdVsSeverityMsg.get("MESSAGE") != null ? (Properties)attIdVsSeverityMsg.get("MESSAGE") : new Properties();
		String severityMessage = severityVsMsg.get(severity) != null ? (String)severityVsMsg.get(severity) : "";
		severityVsMsg.setProperty(severity,severityMessage+rawMessage);
		attIdVsSeverityMsg.put("MESSAGE",severityVsMsg);
	}

	/**
	 * The ampersand is replaced first so the entities produced afterwards are not escaped again;
	 * for example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null input returns null.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null){
			return null;
		}
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
	}
	
	/**
	 * Reloads configuredAttributes with the threshold settings of this resource for the seven
	 * attribute ids listed in the query. The INFO columns are stored as the clear condition and
	 * value. On failure the map stays empty, so no row thresholds apply in this poll.
	 */
	public void getConfiguredAttributeList(int resourceid)
	{
		String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER " +
					"where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceid+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433)";
		ResultSet rs = null;
		try{
			configuredAttributes.clear();
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while(rs.next())
			{
				String attributeid = rs.getString("ATTRIBUTE");
				String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
				String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
				String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
				String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
				String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
				String clearvalue = rs.getString("INFOTHRESHOLDVALUE");
				Properties p = new Properties();
				p.put("criticalcondition",criticalcondition);
				p.put("criticalvalue",criticalvalue);
				p.put("warningcondition",warningcondition);
				p.put("warningvalue",warningvalue);
				p.put("clearcondition",clearcondition);
				p.put("clearvalue",clearvalue);
				configuredAttributes.put(attributeid,p);
			}
			
			
			}catch(Exception e){e.printStackTrace();}
		finally{
			try{
				if(rs != null)
				{
					rs.close();				
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Runs on the monitored database through the caller's statement and updates the space figures
	 * of temporary tablespaces already merged in tableSpaceDetails. Names not merged from the
	 * tablespace groups are logged and ignored. Allocated bytes use maxbytes when it exceeds
	 * bytes, used is capped at allocated, and free is floored at zero: allocated 100 and used 120
	 * give used 100 and free 0.
	 */
	public void getTemporaryTableSpaceDetails(Statement stmt,HashMap tableSpaceDetails,int resourceId)
	{
		 String query = "SELECT t.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES," +
		       "decode(sign(df.allocated_bytes-NVL(f.used_bytes,0)),1,df.allocated_bytes - NVL(f.used_bytes,0),0) as FREE_BYTES," +
		       "decode(sign(df.allocated_bytes-NVL(f.used_bytes,0)),1,NVL(f.used_bytes,0),df.allocated_bytes) as USED_BYTES," +
		       "decode(sign(NVL(df.allocated_blocks,0)-NVL(f.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(f.used_blocks,0),0) FREEBLOCKS," +
		       "NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS " +
		       "FROM sys.dba_tablespaces t," +
		             "(SELECT h.tablespace_name, " +
		                     "SUM(NVL(p.bytes_used, 0)) used_bytes, " +
		                     "SUM(NVL(ss.used_blocks, 0)) used_blocks " +
		                "FROM V$TEMP_SPACE_HEADER h," +
		                     "V$TEMP_EXTENT_POOL p," +
		                     "v$sort_segment ss " +
		               "where p.tablespace_name(+)=h.tablespace_name " +
		               "and ss.tablespace_name(+)=h.tablespace_name " +
		               "GROUP BY h.tablespace_name) f," +
		          "(select tablespace_name," +
		                  "autoextensible," +
		                  "sum(decode(sign(maxbytes-bytes),1,maxbytes,bytes)) allocated_bytes," +
		                  "sum(blocks) allocated_blocks " +
		             "from dba_temp_files " +
		            "group by tablespace_name,autoextensible) df " +
		           "WHERE t.contents='TEMPORARY' " +
		       "and t.tablespace_name = f.tablespace_name(+) " +
		       "and t.tablespace_name=df.tablespace_name(+) " +
		       "order by t.tablespace_name";
		 
		 ResultSet rs = null;
		 
		 try
		 {
			 // Running a new query on the same statement closes any result set it returned before,
			 // as JDBC requires.
			 rs = stmt.executeQuery(query);
			 
			 while(rs.next()){
				 String tableSpaceName = rs.getString("TABLESPACE_NAME");
			 	 Properties tSpaceProps = new Properties();
			 	 
				if(tableSpaceDetails.containsKey(tableSpaceName))
				{

				tSpaceProps = (Properties)tableSpaceDetails.get(tableSpaceName);
				tSpaceProps.setProperty("freeBytes",rs.getString("FREE_BYTES"));
				tSpaceProps.setProperty("usedBytes",rs.getString("USED_BYTES"));
				tSpaceProps.setProperty("allocatedbytes",rs.getString("ALLOCATED_BYTES"));
				tSpaceProps.setProperty("allocatedBlocks",rs.getString("ALLOCATEDBLOCKS"));
				tSpaceProps.setProperty("freeBlocks",rs.getString("FREEBLOCKS"));
				tSpaceProps.setProperty("tableSpaceName",tableSpaceName);
				}
				else{
					AMLog.debug("OracleMonitoring :: getTemporaryTableSpaceDetails() :: No matching tablespace details found for resourceId:"+resourceId + "for temporary tablespace: "+tableSpaceName);
				}
			 }
			
			
		 }catch(Exception exp){exp.printStackTrace();
		 AMLog.debug("OracleMonitoring :: getTemporaryTableSpaceDetails() ::  Problem getting temporary tablespace details for resourceId:"+resourceId +" using this query:"+query);}

		 finally
		 {
			 try{
				 if(rs != null)
				 {
					 rs.close();
				 }
			 }
			 catch(Exception exp){
				 exp.printStackTrace();
			 }
		 }
	}
	
	/**
	 * Each pass replaces dataList, so the rows handed to insertPolledData are those of the last
	 * result Vector in queryOutput. Nothing is inserted when that Vector is empty.
	 */
	public void iterateAndInsertData(Vector queryOutput,Properties resourceDetails,String tableName)
	{
		ArrayList dataList = new ArrayList();
		for(int j=0;j<queryOutput.size();j++)
		{
			try{
				Vector vector = (Vector)queryOutput.elementAt(j);
				dataList = new ArrayList(vector);
			}catch(Exception e){e.printStackTrace();}
		}
		if(!dataList.isEmpty())
		{
			insertPolledData(tableName,dataList,resourceDetails);
		}
	}

	/**
	 * Returns the fixed output column order for a tabular or consolidated table, building and
	 * caching it on first request. The names must match the keys of the row Properties built from
	 * the XML column names. Any other table name returns null.
	 */
	public ArrayList getColumnOrder(String tableName)
	{
		if(!columnOrderList.containsKey(tableName)){
		if(tableName.equals("DataFiles")){
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("tableSpaceName");
			columnOrders.add("file_name");
			columnOrders.add("reads");
			columnOrders.add("writes");
			columnOrders.add("status");
			columnOrders.add("autoExtend");
			columnOrders.add("avgrdTime");
			columnOrders.add("avgwrTime");
			columnOrders.add("createBytes");
			columnOrderList.put(tableName,columnOrders);
			
		}

		else if(tableName.equals("OracleSegments")){
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("PRIMARY_COL");
			columnOrders.add("SEGMENT_NAME");
			columnOrders.add("OWNER");
			columnOrders.add("TABLESPACE_NAME");
			columnOrders.add("EXTENTS");
			columnOrders.add("NEXT_EXTENT");
			columnOrders.add("MAX_EXTENTS");
			columnOrders.add("SEGMENT_TYPE");
			columnOrderList.put(tableName,columnOrders);
		}
		else if(tableName.equals("RollBack")){
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("segmentId");
			columnOrders.add("initialExtent");
			columnOrders.add("nextExtent");
			columnOrders.add("minExtent");
			columnOrders.add("maxExtent");
			columnOrders.add("status");
			columnOrders.add("currentSize");
			columnOrders.add("blocks");
			columnOrders.add("gets");
			columnOrders.add("waits");
			columnOrders.add("hwmsize");
			columnOrders.add("shrinks");
			columnOrders.add("wraps");
			columnOrders.add("extend");
			columnOrders.add("hitRatio");
			columnOrderList.put(tableName,columnOrders);
		}
		else if(tableName.equals("TableSpace"))
		{
			// These keys combine the names from the tablespace queries with those set by
			// getTemporaryTableSpaceDetails, such as freeBytes, usedBytes, allocatedbytes,
			// allocatedBlocks and freeBlocks.
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("tableSpaceName");
			columnOrders.add("allocatedBlocks");
			columnOrders.add("dataFiles");
			columnOrders.add("allocatedbytes");
			columnOrders.add("reads");
			columnOrders.add("writetime");
			columnOrders.add("writes");
			columnOrders.add("readtime");
			columnOrders.add("status");
			columnOrders.add("freeBytes");
			columnOrders.add("usedBytes");
			columnOrders.add("freeBlocks");
			columnOrders.add("readsPerMin");
			columnOrders.add("writesPerMin");
			columnOrders.add("freeBytesInPer");
			columnOrders.add("usedBytesInPer");
			columnOrderList.put(tableName,columnOrders);
		}
		else if(tableName.equals("OracleScheduledJobs"))
		{
			ArrayList columnOrders = new ArrayList();
			// JOB_NAME comes first and is also the key the job rows are merged on.
			columnOrders.add("JOB_NAME");
			columnOrders.add("LAST_RUN_STATE");
			columnOrders.add("CURRENT_STATE");
			columnOrders.add("LAST_START_TIME");
			columnOrders.add("NEXT_RUN_TIME");
			columnOrders.add("JOB_ENABLED");
			columnOrders.add("LAST_RUN_DURATION");
			columnOrders.add("RUN_COUNT");
			columnOrders.add("FAILURE_COUNT");
			columnOrders.add("RETRY_COUNT");
			columnOrders.add("ELASPED_TIME");
			columnOrderList.put(tableName,columnOrders);
		}
		/* Adding column order for Disk group table details. */
		else if(tableName.equals("OracleDiskGroups"))
{
	ArrayList columnOrders = new ArrayList();
	columnOrders.add("GROUP_NUMBER");
	columnOrders.add("NAME");
	columnOrders.add("STATE");
	columnOrders.add("DISK_GROUP_TYPE");
	columnOrders.add("TOTAL_MEM");
	columnOrders.add("FREE_MEM");
	columnOrders.add("USED_MEM_PERCENTAGE");

	columnOrderList.put(tableName,columnOrders);
}
		else if(tableName.equals("OracleBlockCorruption"))
{
	ArrayList columnOrders = new ArrayList();
	columnOrders.add("PRIMARY_COL");
	columnOrders.add("FILE_NUMBER");	
	columnOrders.add("FILE_NAME");
	columnOrders.add("BLOCK_NUMBER");
	columnOrders.add("NUMBER_OF_CORRUPTED_BLOCKS");
	columnOrders.add("CORRUPTION_TYPE");
	columnOrderList.put(tableName,columnOrders);
}
		else if("OracleArchiveDestDetails".equals(tableName)) {
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("DEST_ID");
			columnOrders.add("LOG_SEQUENCE");
			columnOrders.add("TRANSMIT_MODE");
			columnOrders.add("NET_TIMEOUT");
			columnOrders.add("RECOVERY_MODE");
			columnOrders.add("AFFIRM");
			columnOrders.add("NAME");
			columnOrders.add("STATUS");
			columnOrders.add("TYPE");
			columnOrders.add("DESTINATION");
			columnOrders.add("PROTECTION_MODE");
			columnOrders.add("FAIL_SEQUENCE");
			columnOrders.add("ARCHIVED_SEQ");
			columnOrders.add("APPLIED_SEQ");
			columnOrders.add("DELAY_MINS");
			columnOrders.add("ERROR");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleUsers".equals(tableName)) {
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("USERNAME");
			columnOrders.add("EXPIRY_DATE");
			columnOrders.add("DAYSTOEXPIRY");
			columnOrders.add("ACCOUNT_STATUS");
			columnOrders.add("PROFILE");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleFRAUsage".equals(tableName)) {
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("NAME");
			columnOrders.add("SPACE_LIMIT_MB");
			columnOrders.add("SPACE_USED_MB");
			columnOrders.add("PERCENT_USED");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleDBLinks".equals(tableName))
		{
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("PRIMARY_COL");
			columnOrders.add("DB_LINK");
			columnOrders.add("OWNER");
			columnOrders.add("USERNAME");
			columnOrders.add("HOST");
			columnOrders.add("CREATED");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleInvalidObjects".equals(tableName))
		{
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("OWNER");
			columnOrders.add("OBJECT_NAME");
			columnOrders.add("OBJECT_STATUS");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleProcess".equals(tableName))
		{
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("SPID");
			columnOrders.add("PROGRAM");
			columnOrders.add("PGA_USED");
			columnOrders.add("PGA_ALLOCATED");
			columnOrders.add("FREEABLE_PGA");
			columnOrders.add("MAX_PGA");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleResourceLimits".equals(tableName))
		{
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("resourceName");
			columnOrders.add("usedPercentageResource");
			columnOrders.add("currentUtilizationResource");
			columnOrders.add("limitValueResource");
			columnOrderList.put(tableName,columnOrders);
		}else if(tableName.equals("OracleRecoveryAreaUsage12")){
		ArrayList columnOrders = new ArrayList();
		columnOrders.add("CONTAINER");
		columnOrders.add("FILE_TYPE12");
		columnOrders.add("NUMBER_OF_FILES12");
		columnOrders.add("PERCENT_SPACE_RECLAIMABLE12");
		columnOrders.add("PERCENT_SPACE_USED12");
		columnOrderList.put(tableName,columnOrders);
		}
		else if(tableName.equals("OracleRecoveryAreaUsage")){
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("FILE_TYPE");
			columnOrders.add("NUMBER_OF_FILES");
			columnOrders.add("PERCENT_SPACE_RECLAIMABLE");
			columnOrders.add("PERCENT_SPACE_USED");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleAlertLogList".equals(tableName))
		{
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("MESSAGE_LEVEL");
			columnOrders.add("RECORD_ID");
			columnOrders.add("ORIGINATING_TIMESTAMP");
			columnOrders.add("HOST_ADDRESS");
			columnOrders.add("MESSAGE_TEXT");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleBackupJobsStats".equals(tableName)) {
		ArrayList columnOrders = new ArrayList();
		columnOrders.add("SESSION_KEY");
		columnOrders.add("BACKUP_INPUT_TYPE");
		columnOrders.add("LAST_BACKUP_TIME");
		columnOrders.add("BACKUP_AGE");
		columnOrders.add("BACKUP_STATUS");
		columnOrders.add("TIME_TAKEN");
		columnOrders.add("BACKUP_SIZE");
		columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleInvalidIndexes".equals(tableName)) {
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("PRIMARY_COL");
			columnOrders.add("INDEX_NAME");
			columnOrders.add("TABLESPACE_NAME");
			columnOrders.add("OWNER");
			columnOrders.add("TABLE_NAME");
			columnOrders.add("INDEX_STATUS");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleRedoLogGroups".equals(tableName)) {
			ArrayList columnOrders = new ArrayList();
			columnOrders.add("PRIMARY_COL");
			columnOrders.add("REDOLOG_GROUP");
			columnOrders.add("REDOLOG_THREAD");
			columnOrders.add("REDOLOG_SIZE");
			columnOrders.add("REDOLOG_MEMBERS_COUNT");
			columnOrders.add("ARCHIVE_STATUS");
			columnOrders.add("REDOLOG_STATUS");
			columnOrderList.put(tableName,columnOrders);
		}
		else if("OracleRedoLogMembers".equals(tableName)) {
		ArrayList columnOrders = new ArrayList();
		columnOrders.add("REDOLOG_GROUP");
		columnOrders.add("REDOLOG_MEMBER_NAME");
		columnOrders.add("REDOLOG_MEMBER_STATUS");
		columnOrders.add("REDOLOG_MEMBER_TYPE");
		columnOrderList.put(tableName,columnOrders);
		}
			
	}
		return (ArrayList)columnOrderList.get(tableName);
	}
	
	
	/**
	 * Writes a consolidated map as one table between start and end markers. The header comes from
	 * the column order while the first entry is written, then one line per entry follows, with a
	 * dash for missing or blank cells. Entries follow HashMap iteration order. An empty map yields
	 * only the markers around a blank line.
	 */
	public void getConsolidatedData(HashMap consolidatedMap,StringBuffer toreturn,String delimiter,String tableName)
	{
		Properties props;
		Iterator it = consolidatedMap.keySet().iterator();
		toreturn.append("<--table "+tableName+" starts-->\n");
		boolean frameHeader = true;
		StringBuffer valueBuffer = new StringBuffer();
		ArrayList columnOrder = getColumnOrder(tableName);
		while(it.hasNext())
		{
			try{
				String primayKeyvalue = (String)it.next();
				for(int i=0;i<columnOrder.size();i++)
				{
					try{
						String columnName = (String)columnOrder.get(i);
						if(i != 0){
							valueBuffer.append(delimiter);
						}
						if(frameHeader)
						{
							if(i !=0)
							{
								toreturn.append(delimiter);
							}
							toreturn.append(columnName);
						}
						props = (Properties)consolidatedMap.get(primayKeyvalue);
						// The Properties of the current key supply each cell.
						valueBuffer.append(((props.getProperty(columnName) != null && !props.getProperty(columnName).trim().equals("")) ? props.getProperty(columnName): "-"));
					}catch(Exception e){e.printStackTrace();}
				}
				valueBuffer.append("\n");
				frameHeader = false;
			}catch(Exception e){e.printStackTrace();}
		}
		toreturn.append("\n"+valueBuffer);
		toreturn.append("<--table "+tableName+" ends-->\n");
	}
	
	
	/**
	 * Merges rows from every query of a group into one Properties per value of primaryColumn, so a
	 * later query's columns overwrite the same names. For example, a details row and a status row
	 * for tablespace USERS end up in one entry.
	 */
	public void combineQueryValues(Vector queryOutput,HashMap queryValues,String primaryColumn)
	{
		Iterator itr ;
		for(int j=0; j<queryOutput.size(); j++)
		{
			Vector vector = (Vector)queryOutput.elementAt(j);
			itr = vector.iterator();
			while(itr.hasNext())
			{
				Properties props = null;
				try{
					props = (Properties)itr.next();
					// A row without the primary column is grouped under a null key, which HashMap
					// accepts.
					String primaryColumnValue = (String)props.get(primaryColumn);
					Properties consolidatedprops = null;
					if(queryValues.containsKey(primaryColumnValue))
					{
						consolidatedprops = (Properties)queryValues.get(primaryColumnValue);
					}
					else{
						consolidatedprops = new Properties();
						queryValues.put(primaryColumnValue,consolidatedprops);
					}
					consolidatedprops.putAll(props);
				}catch(Exception e){e.printStackTrace();}
			}
		}
	}
	/**
     * Appends the rows of the query group as a delimited table.
     *
     * @param queryOutput
     * @param toreturn
     * @param delimiter
     * @param tableName
     * @param resourceDetails
     */
	public void addRowsAndColumns(Vector queryOutput,StringBuffer toreturn,String delimiter,String tableName,Properties resourceDetails)
	{

		Iterator itr;
		boolean frameHeader;
		StringBuffer valueBuffer;
		int ORAErrorCount16 = 0; // Level2 - Normal
		int ORAErrorCount8 = 0;	//Level3 - Important
		int ORAErrorCount2 = 0;	//Level4 - Severe
		int ORAErrorCount1 = 0; // Level5 - Critical
		toreturn.append("<--table "+tableName+" starts-->\n");
		valueBuffer = new StringBuffer();
		try{
		ArrayList columnOrder = getColumnOrder(tableName);
		frameHeader = true;
		// These tables write their header before any row, so an empty result still shows a header.
		// The other tables write it alongside their first row and show none when empty.
		if("OracleProcess".equals(tableName) || "OracleInvalidObjects".equals(tableName) || "OracleAlertLogList".equals(tableName) || "OracleInvalidIndexes".equals(tableName) || "OracleRedoLogGroups".equals(tableName) || "OracleRedoLogMembers".equals(tableName))
		{
			for(int k=0;k<columnOrder.size();k++)
			{
				if(k!=0)
				{
					toreturn.append(delimiter);
				}
				toreturn.append((String)columnOrder.get(k));
			}
			frameHeader = false;
		}
		for(int j=0;j<queryOutput.size();j++)
		{
			Vector vector = (Vector)queryOutput.elementAt(j);
			itr = vector.iterator();
			while(itr.hasNext())
			{
				Properties props = null;
				try{
					int i=0;
					props = (Properties)itr.next();
					while(i<columnOrder.size())
					{
						try{
							String columnName = (String)columnOrder.get(i);
							if(i != 0){
								valueBuffer.append(delimiter);
							}
							if(frameHeader)
							{
								if(i !=0)
								{
									toreturn.append(delimiter);
								}
								toreturn.append(columnName);
							}
							// Line breaks inside a value, as runs of CRLF, CR or LF, are collapsed
							// to one space, so "a\r\nb" becomes "a b" and each row stays on one
							// line.
							String colVal = ""+props.getProperty(columnName);
							if(colVal!=null && (colVal.trim().contains("\r") || colVal.trim().contains("\n"))){
								colVal = colVal.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+"," ");
							}
							
							//Fetching the values from MESSAGE_LEVEL key for counting the various alerts
							if(tableName.equals("OracleAlertLogList") && columnName.equals("MESSAGE_LEVEL") && colVal != null){
								// Only these four MESSAGE_LEVEL texts are counted; any other level
								// is written but not counted.
								switch (colVal) {
								case "NORMAL":
										ORAErrorCount16 = ORAErrorCount16+1;
										break;
								case "IMPORTANT":
										ORAErrorCount8 = ORAErrorCount8+1;
										break;
								case "SEVERE":
										ORAErrorCount2 = ORAErrorCount2+1;
										break;
								case "CRITICAL":
										ORAErrorCount1 = ORAErrorCount1+1;
										break;
								}
							}
							valueBuffer.append((colVal != null && !colVal.trim().equals("")) ? colVal: "-");
							i++;
						}catch(Exception e){
							e.printStackTrace();
							i++;
						}
					}
					// An OPEN account with an empty DAYSTOEXPIRY has its days-to-expiry alarm
					// cleared for that user.
					if(tableName.equals("OracleUsers")){
						if("".equals(props.getProperty("DAYSTOEXPIRY")) && "OPEN".equals(props.getProperty("ACCOUNT_STATUS").toString())) {
							//If password has been set up for a user and it never expires, then clear the DAYS TO EXPIRY alert of the user before triggering it, if it is in WARNING/CRITICAL condition
							AMLog.debug("OracleMonitoring :: addRowsAndColumns :: clearUserAlarm triggered on resourceID:"+resourceDetails.get("resourceId")+" for user:"+props.getProperty("USERNAME"));
							clearUserDaysToExpiryAlarm(resourceDetails,props.getProperty("USERNAME"));
						}
					}
				}catch(Exception e){e.printStackTrace();}
				valueBuffer.append("\n");
				frameHeader = false;
			}
		}
		}catch(Exception e){e.printStackTrace();}
		toreturn.append("\n"+valueBuffer);
		toreturn.append("<--table "+tableName+" ends-->\n");
		
		//Counts of alert log entries per message level
		if(tableName.equals("OracleAlertLogList")){
		toreturn.append("ORAErrorCount16="+ORAErrorCount16+"\n");
		toreturn.append("ORAErrorCount8="+ORAErrorCount8+"\n");
		toreturn.append("ORAErrorCount2="+ORAErrorCount2+"\n");
		toreturn.append("ORAErrorCount1="+ORAErrorCount1+"\n");
		}
	}
	
	/**
	 * Writes every property of every row as name=value lines. The first query's row count drives
	 * the outer loop, and the queries are interleaved row by row. When another query has fewer
	 * rows, elementAt throws and the inner loop stops for that row index. An empty queryOutput
	 * throws out to getData's per-group catch.
	 */
	public void iterateAndAddColumns(Vector queryOutput,StringBuffer toreturn,String delimiter,int resourceid)
	{
		
		for(int i=0;i <((Vector)queryOutput.elementAt(0)).size();i++)
		{
			try{
			for(int j=0;j<queryOutput.size();j++)
			{
				Vector rr = (Vector)queryOutput.elementAt(j);
				Properties props = null;
				try{
					props = (Properties)rr.elementAt(i);
					Enumeration enr = props.keys();
					while(enr.hasMoreElements()){
						String name = (String)enr.nextElement();
						String value = props.getProperty(name).trim();
						toreturn.append(name + delimiter +value+"\n");
					}
				}catch(Exception ex){break;}
			}
		}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Reads four redo statistics by NAME and writes three ratios as percentages. For example, 5
	 * buffer retries over 1000 redo writes gives 0.5. A zero denominator yields 0, and a row with
	 * a null NAME ends the method through the catch before any line is written.
	 */
	public void calculateUsingRawValues(Vector queryOutput,StringBuffer toreturn,String delimiter,String tableName,Properties resourceDetails)
	{
		try{
			if("REDOPERFORMANCE".equals(tableName)){
					double redoEntries = 0.0;
					double redoWrites = 0.0;
					double redoBufferRetries = 0.0;
					double redoLogSpaceReqs = 0.0;
					
					// The #.## pattern keeps at most two decimals and drops trailing zeros, so
					// 0.50 prints as 0.5.
					DecimalFormat dfmt = new DecimalFormat("#.##");
					Iterator itr;
					for(int j=0; j<queryOutput.size(); j++)
					{
						Vector vector = (Vector)queryOutput.elementAt(j);
						itr = vector.iterator();
						while(itr.hasNext()){
							Properties props = (Properties)itr.next();
							String name = props.getProperty("NAME");
							String value = props.getProperty("VALUE");
							switch (name) {
								case "redo entries":
										redoEntries = Double.parseDouble(value);
										break;
									case "redo writes":
										redoWrites = Double.parseDouble(value);
										break;
									case "redo buffer allocation retries":
										redoBufferRetries = Double.parseDouble(value);
										break;
									case "redo log space requests":
										redoLogSpaceReqs = Double.parseDouble(value);
										break;
							}
						}
					}
					
					String bufferRetriesRatio = redoWrites > 0 ? dfmt.format((redoBufferRetries/redoWrites)*100) : "0";
					String spaceReqRatio = redoEntries > 0 ? dfmt.format((redoLogSpaceReqs/redoEntries)*100) : "0";
					String spaceWaitRatio = redoWrites > 0 ? dfmt.format((redoLogSpaceReqs/redoWrites)*100) : "0";
					toreturn.append("REDO_BUFFER_RETRIES_RATIO" + delimiter +bufferRetriesRatio+"\n");
					toreturn.append("REDO_SPACE_REQ_RATIO" + delimiter +spaceReqRatio+"\n");
					toreturn.append("REDO_SPACE_WAIT_RATIO" + delimiter +spaceWaitRatio+"\n");
				}
		}catch(Exception e){
			AMLog.debug("OracleMonitoring :: calculateUsingRawValues :: Error Calculating metrics for query group:"+tableName+" on resourceID:"+resourceDetails.get("resourceId"));
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes name=value lines, renaming known statistic names to fixed keys and turning the listed
	 * backup input types into underscore form. After each result Vector, every input type not yet
	 * seen is written with value 0. For example, a lone DB FULL row gives DB_FULL plus seven zero
	 * lines. A row with a null value is skipped through its catch.
	 */
	public void getNameVsValues(Vector queryOutput,StringBuffer toreturn,String delimiter)
	{
		Iterator itr;
		String name;
		String value;
		Properties props;
		String[] inputType = {"DB FULL","RECVR AREA","DB INCR","DATAFILE FULL","DATAFILE INCR","ARCHIVELOG","CONTROLFILE","SPFILE"};
        boolean[] test = { false, false, false, false, false, false, false, false };
		List<String> inputTypeList = Arrays.asList(inputType);
		for(int j=0;j<queryOutput.size();j++)
		{
			try{
				Vector vector = (Vector)queryOutput.elementAt(j);
				itr = vector.iterator();
				while(itr.hasNext())
				{
					try{
						props = (Properties)itr.next();
						name =  props.getProperty("name");
						value = props.getProperty("value");
						if("cache hit percentage".equals(name)) {
							name = "CACHE_HIT_PERCENTAGE";
						}
						else if("total PGA inuse".equals(name))
						{
							name = "TOTAL_PGA_USED";
						}
						else if("total PGA allocated".equals(name))
						{
							name = "TOTAL_PGA_ALLOCATED";
						}
						else if("maximum PGA allocated".equals(name))
						{
							name = "MAX_PGA_ALLOCATED";
						}
						else if("total freeable PGA memory".equals(name))
						{
							name = "TOTAL_FREEABLE_PGA";
						}
						else if("PGA memory freed back to OS".equals(name)) 
						{
							name = "PGA_FREED_BACK";
						}
						else if("apply finish time".equalsIgnoreCase(name)){							
							name = "applyfinishTime";	//No I18N
						}
						else if("apply lag".equalsIgnoreCase(name)){							
							name = "applyLag";	//No I18N
						}
						else if("transport lag".equalsIgnoreCase(name)){							
							name = "transportLag";	//No I18N
						}
						else if(inputTypeList.contains(name)){
							// The flag records that this input type appeared, so no zero line is
							// written for it.
							test[inputTypeList.indexOf(name)] = true;
							name = name.replace(" ", "_");
						}
						toreturn.append(name + delimiter +value.trim()+"\n");
					}catch(Exception e){e.printStackTrace();}
				}
				for (int i = 0; i<inputType.length;i++ )
				{
					if (test[i] == false){
						toreturn.append(inputType[i].replace(" ", "_") +delimiter + "0" +"\n");
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Dropping the entry makes the next poll of that resource collect its static groups again; a
	 * non-numeric id is caught and printed.
	 */
	public void deleteData(String resourcename) {
		try{
			String resourceid = resourcename == null ? null : DBUtil.getResourceIdForResourceName(resourcename);
			if(resourceid != null){
				collectstaticdata.remove(Integer.valueOf(resourceid));
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
		
	/**
	 * Marks the resource of the given name so that static groups are collected again on the next poll.
	 */
	public  void collectData(String resourcename) {
		    // A non-numeric id throws NumberFormatException to the caller, since this method has
		    // no catch.
		    String resourceid = DBUtil.getResourceIdForResourceName(resourcename);
		    if(resourceid != null){
		        collectstaticdata.put(Integer.valueOf(resourceid), "true");
		    }
	}
	
	/**
	 * This method will check whether the particular table has to be polled or not. <br>
	 * 
	 * @param dcStatus
	 * @param tableName
	 * @return
	 */
	public boolean collectDataNow(Properties dcStatus,String tableName)
	{
		
		// The result defaults to true. Lock, backup, tablespace, recovery area, alert log, job and
		// redo groups share one flag per family, and other groups use a flag named after
		// themselves when one exists. A missing family flag unboxes null, and the catch leaves the
		// result true.
		boolean toreturn = true;
		if(dcStatus != null){
			try
			{
				if(tableName.equals("DBABLOCKERS") || tableName.equals("DBAWAITERS") || tableName.equals("LOCKSTATICS"))
				{
					toreturn = (Boolean)dcStatus.get("LOCKANDWAITS");
				}
				else if("OracleRPODetails".equals(tableName)) {
					toreturn= (Boolean)dcStatus.get("rpoDetails");
				}
				else if("OracleBlockCorruption".equals(tableName) || "OracleBackupJobsStats".equals(tableName) || "OracleBackUpJobsCount".equals(tableName))
				{
					toreturn= (Boolean)dcStatus.get("OracleBackUpJobs");
				}
				else if("TABLESPACEDETAILS".equals(tableName) || "TABLESPACESTATUS".equals(tableName)) {
					toreturn=(Boolean)dcStatus.get("TableSpaceDetailsAndStatus");
				}
				else if(tableName.startsWith("OracleRecoveryAreaUsage")) {
					toreturn=(Boolean)dcStatus.get("OracleRecoveryArea");
				}
				else if(tableName.equals("OracleAlertLogList"))
				{
					toreturn=(Boolean)dcStatus.get("OracleAlertLog");
				}
				else if("JOB_RUN_STATUS".equals(tableName) || "SCHEDULED_JOBS".equals(tableName)){
					toreturn = (Boolean)dcStatus.get("OracleScheduledJobs");
				}
				else if("REDOPERFORMANCE".equals(tableName) || "REDODETAILS".equals(tableName) || "OracleRedoLogGroups".equals(tableName) || "OracleRedoLogMembers".equals(tableName)){
					toreturn = (Boolean)dcStatus.get("OracleRedoLog");
				}
				else if(dcStatus.get(tableName)!=null){
					toreturn = (Boolean)dcStatus.get(tableName);
				}
			}catch(Exception e){e.printStackTrace();}
		}
		
		return toreturn;
	}

	/**
	 * This method is  used to clear the locks alarm, if the Global data collection option to disable Locks  is set
	 * @param resourceid
	 * @param collectiontime
	 */
	private void clearAlarmsofLocks(int resourceid,long collectiontime){
		AMLog.info("Clearing out Locks alarm for resource ID : "+resourceid);
		// Posts the clearing event for attribute 2433 with the message that no sessions are
		// blocked.
		new AMThresholdApplier().addEvent(String.valueOf(resourceid),"2433","ORACLE-DB-server",7,String.valueOf(collectiontime),"5",FormatUtil.getString("am.webclient.oracle.noblockingsessions"));
	}

	/**
	 * This method will fetch the global option status 
	 * @param monitorType
	 * @param compName
	 * @return
	 */
	private boolean getGlobalDisableDataCollection(String monitorType,String compName){
		boolean status = false;
		ResultSet rs =null;
		try{
		String query = " select STATUS from AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE ='"+monitorType+"' and COMPONENTNAME ='"+compName+"'";
		rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()){
				status = Boolean.valueOf(rs.getString("STATUS"));
			}
		}catch(Exception e){ 
			e.printStackTrace();
		}finally{
				AMConnectionPool.closeStatement(rs);
		}
		return status;
	}

	/**
	 * This method is used to clear Alarms of day to expiry Attribute
	 * @param resourceDetails
	 * @param username
	 */

	 private void clearUserDaysToExpiryAlarm (Properties resourceDetails,String username){
		ResultSet rs = null;
		int DAYSTOEXPIRY_ATTID = 3083;
		int userName_AttID = 3066;
		int severity = 5;
		String message  = "";
		int resourceId = (Integer)resourceDetails.get("resourceId");
		long collectiontime = (Long)resourceDetails.get("collectiontime");

		ConfMonitorUtil util = new ConfMonitorUtil();
		String dailyTableName = util.getCurrentTabularTableName("ORACLE-DB-server","OracleUsers",2);
		String getResourceIdQry  = "SELECT DISTINCT AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join "+dailyTableName+" on AM_ManagedObject.RESOURCEID="+dailyTableName+".RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID="+resourceId+" and AM_ManagedObject.TYPE='ORACLE-DB-server_OracleUsers_ROW' and "+dailyTableName+"."+DBQueryUtil.escapeColumn("USERNAME",userName_AttID+"")+"='"+(username == null ? null : username.replace("'", "''"))+"'";
		try{
			rs = AMConnectionPool.executeQueryStmt(getResourceIdQry);
			while(rs.next()){
				int userResourceId = rs.getInt(1);
				String entity = userResourceId+"_"+DAYSTOEXPIRY_ATTID;
				AMThresholdApplier atp = new AMThresholdApplier();
				if(AMCacheHandler.getThresholdConfiguration(entity)!= null){
					int previousSeverity = Integer.parseInt(atp.getPreviousSeverityAndMessage(userResourceId,DAYSTOEXPIRY_ATTID)[0]);
					if(4==previousSeverity || 1==previousSeverity){
						AMLog.debug("OracleMonitoring :: clearUserDaysToExpiryAlarm :: Triggering Clear Event for Days To Expiry Attribute of resource Id:"+userResourceId+" for user:"+username);
						atp.addEvent(String.valueOf(userResourceId),Integer.toString(DAYSTOEXPIRY_ATTID),"ORACLE-DB-server",6,String.valueOf(collectiontime),String.valueOf(severity),message);
					}
				}
			}
		}catch(Exception exc){
			AMLog.debug("OracleMonitoring :: clearUserDaysToExpiryAlarm :: Error Clearing Days to Expiry Alarm of monitor resourceID:"+resourceDetails.get("resourceId")+" for user:" +username+" failed");
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * For each tablespace row child of the monitor, reads the latest event of attribute 2997 and
	 * clears it when its severity is 4 or 1. A missing event counts as severity 0 and is left
	 * alone.
	 */
	private void clearTablespaceAlarmsForNotOpen(String resourceid){
		int TBLSPACE_AVAILATTID = 2997;
		Vector<String> tablespaceResIds = DBUtil.getChildMonitorsMatchingType(resourceid,"ORACLE-DB-server_TableSpace_ROW");
		try{
			HashMap<String,String> latestEvent = null;
			for(String secResID:tablespaceResIds){
				latestEvent = FaultUtil.getLatestEvent(secResID+"_"+TBLSPACE_AVAILATTID);
				int currentSeverity = 0;
				if(latestEvent != null && latestEvent.get("SEVERITY") != null){
					currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
				}
				if(4 == currentSeverity || 1 == currentSeverity){
					AMLog.debug("OracleMonitoring :: clearTablespaceAlarmsForStandby :: Triggering Clear Event for tablespace availability alarm of resource Id:"+secResID+" for Oracle monitor parent resourceid:"+resourceid);
					FaultUtil.clearAlert(secResID + "_" + TBLSPACE_AVAILATTID);
				}
			}
		}catch(Exception exc){
			AMLog.debug("OracleMonitoring :: clearTablespaceAlarmsForStandby :: Error Clearing tablespace availability alarm for Oracle monitor parent resourceid:"+resourceid);
			exc.printStackTrace();
		}
	}
}
