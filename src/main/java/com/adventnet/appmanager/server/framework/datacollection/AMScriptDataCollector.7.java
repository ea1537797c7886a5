package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

// Table parsing and data storage for script monitors: reads tabular rows,
// saves values to the database, applies thresholds and raises health events.
public class AMScriptDataCollector implements AMMonitorInf
{
	protected int healthid = 2201;

	protected long collectiontime = -1;

	protected AMThresholdApplier thresholdobj = null;

	protected String message = "";

	protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";

	protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

	protected String amcreated = "NO";

	protected String custom_error_message = "am.datacollection.success";

	private String availStatus="-1";

	private String rcaMessage ="";

	public static HashMap healthKeys;

	public HashMap dataMap = null;

	public ArrayList tabularrawattlist = null;

	private void updatechildAvailability(String childresourcetype,String childId)
	{
		try
		{
			// "-1" means no pending status. The status is applied once, then reset along with its
			// message.
			if(!availStatus.equals("-1")){
				thresholdobj = new AMThresholdApplier();
				String availabilityId = getAvailabilityId(childresourcetype);
				String healthId = (String)healthKeys.get(childresourcetype);
				long collectiontime = System.currentTimeMillis();
				thresholdobj.applyThreshold(Integer.parseInt(childId),Integer.parseInt(availabilityId),Integer.parseInt(availStatus), collectiontime,rcaMessage);
				new AMRCAnalyser().applyRCA(Integer.parseInt(childId),healthid,collectiontime);
				availStatus = "-1";
				rcaMessage = "";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void changeDisplayName(String childId,String displayName)
	{
		PreparedStatement ps=null;
		try
		{
			// The parameterized update goes to the database. The escaped literal copy below is
			// only written to the file on managed servers.
			ps = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set displayname=? where resourceid =?");
			ps.setString(1,displayName);
			ps.setInt(2,Integer.parseInt(childId));
			ps.addBatch();
			ps.executeBatch();
			displayName = VMReportUtilities.escape(displayName,true);
			String query = "update AM_ManagedObject set displayname='"+displayName+"' where resourceid="+childId;
			AMLog.debug("update query in script=="+query);
			if(com.adventnet.appmanager.util.EnterpriseUtil.isManagedServer())
			{
				EnterpriseUtil.addUpdateQueryToFile(query);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(ps!=null)
			{
				try
				{
					ps.close();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private String getChildMonitorType(String childtypeline)
	{
		// Turns a marker line such as <-- childresource "Disk" starts --> into Disk. replaceFirst
		// takes regex patterns, but none of these contain special characters.
		String toreturn = childtypeline.replaceFirst("<--","");
		toreturn = toreturn.replaceFirst("-->","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("childresource","");
		toreturn = toreturn.replaceFirst("starts","");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.replaceFirst("\"","");
		toreturn = toreturn.trim();
		return toreturn;
	}
	/**
	 * Always returns true; failures are only logged. A table without an entry in tableerror gets
	 * the current error value, starting at "COMPLETED".
	 */
	protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
	{
		boolean toreturn = true;
		AMConnectionPool.getInstance();
		PreparedStatement ps = null;

		try
		{
			String error="COMPLETED";
			ps = AMConnectionPool.getConnection().prepareStatement("update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID=?");
			for(int i=0;i<tablenames.size();i++)
			{
				if(tableerror.getProperty((String)tablenames.get(i))!=null)
				{
					error = tableerror.getProperty((String)tablenames.get(i));
				}
				ps.setString(1,error);
				ps.setString(2,String.valueOf(tablenames.get(i)));
				ps.setInt(3,resourceid);
				ps.executeUpdate();
			}

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if(ps!=null)
			{
				try
				{
					ps.close();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return toreturn;
	}

	/*
	 * This method fetches the name of all the tables specified for certain Script Monitor.
	 * The input parameter is the resourceId of the Script Monitor.
	 */
	protected static ArrayList getTables(int resourceid)
	{
		return getTables(resourceid, 0);
	}

	private static ArrayList getTablesForConfMonitors(String monType) {
		// The table names are the keys of the configured table id map for this monitor type.
		HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
		ArrayList tablesList = new ArrayList(tableidMap.keySet());
		return tablesList;
	}

	/**
	 * Returns table names registered under either the monitor id or its base id, trimmed.
	 * getTables(resourceid) passes base id 0.
	 */
	private static ArrayList getTables(int resourceid, int baseid){
		ArrayList toreturn = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			String qry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";

			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				toreturn.add(rs.getString(1).trim());
			}

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			closeResultSet(rs);
		}
		AMLog.debug("toreturn in getTables:"+toreturn);
		return toreturn;
	}

	private void parseTable(StringTokenizer newliner,ArrayList monitoredattributes,String tablename, int scriptid, HashMap atnameid,int healthid,int tableid,String availabilityid, String coldelimiter,Properties tableerror,Properties oldmos,String monType, int baseid, boolean hackForDataStoreDisk, Hashtable<String, ArrayList<String>> newDSvsDiskMap)
	{
		String line=null;
		try
		{
			// A blank or null delimiter means space, and the letter "t" means tab.
			if(coldelimiter!=null && coldelimiter.trim().equals(""))
			{
				coldelimiter=" ";
			}
			else if (coldelimiter !=null && coldelimiter.equals("t")){
				coldelimiter = "\t";
			}else if(coldelimiter==null){
				coldelimiter=" ";
			}
			Hashtable counter_col_mapper = new Hashtable();
			Hashtable column_count_mapper = new Hashtable();
			Hashtable currentRawValues = new Hashtable();
			int counter = 0;
			int colCount = 0;
			int rowValCount = 0;

			// monitoredattributes holds the "#"-separated primary column names at index 0, string
			// column names at 1 and numeric column names at 2.
			String primary = (String)monitoredattributes.get(0);
			ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
			ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);

			ArrayList string_container = new ArrayList();
			ArrayList numeric_container = new ArrayList();
			ArrayList primary_container = new ArrayList();
			ArrayList primary_counter_container = new ArrayList();
			int avail_counter =0;
			int msg_counter =0;
			boolean isHealthStatus = false;
			int healthStatus_counter=0;
			int healthStatusID = 0;
			int healthStatus_value = 5;
			line=(String)newliner.nextToken();

			// An end marker right after the start means the table has no rows. Elsewhere the table
			// is marked COMPLETED only when its end marker is reached, so input that runs out
			// leaves no entry.
			if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
			{
				tableerror.setProperty(tablename,"COMPLETED");
				return;
			} else {
				try {
					// For ESX hosts with this flag, the whole table is handed to the
					// datastore/disk relation parser and no values are stored.
					if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")) {
						findNewDataStoreVsDiskRelation(line, tablename, newliner, tableerror, newDSvsDiskMap);
						return;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			StringTokenizer primary_parser = new StringTokenizer(primary,"#");
			while(primary_parser.hasMoreTokens())
			{
				String token = (String)primary_parser.nextToken();
				primary_container.add(token);
			}
			StringTokenizer st_header = new StringTokenizer(line,coldelimiter);
			while(st_header.hasMoreTokens())
			{
				// Column positions are 1-based and match the counter used when reading values. The
				// availability and message columns are not mapped to attribute names.
				counter++;
				String column_name = st_header.nextToken().trim();
				if(column_name.equals("custom_row_availability"))
				{
					avail_counter = counter;
				}  else if(column_name.equals("custom_row_message"))
				{
					msg_counter = counter;
				}
				else
				{
					if(primary_container.contains(column_name))
					{
						primary_counter_container.add(new Integer(counter));
					}
					if(string_headers.contains(column_name))
					{
						string_container.add(new Integer(counter));
					}
					else if(numeric_headers.contains(column_name))
					{
						numeric_container.add(new Integer(counter));
					}
					//store counter column name mapping
					column_count_mapper.put(new Integer(counter),column_name);
				}
				if("VMWare ESX/ESXi".equals(monType) && column_name.equals("Status")) // No I18N
				{
					isHealthStatus = true;
					healthStatus_counter = counter;
				}

			}
			colCount = counter;
			//decide string table and numeric table for query monitors
			if(monType!=null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time"))
			{
				// These fields are reassigned, not restored, so later calls on this instance keep
				// the per-monitor table names.
				tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
				tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
			}
			else if(monType!=null && monType.equals("QueryMonitor"))
			{
				tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
				tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;
			}
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_string + " values (?,?,?,?)");
			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_numeric + " values (?,?,?,?,?)");
			PreparedStatement ps2 = null;
			String row_up="1";
			String row_msg = "";
			while(newliner.hasMoreTokens())
			{
				try{

					line=(String)newliner.nextToken();
					if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
					{
						tableerror.setProperty(tablename,"COMPLETED");
						break;
					}

					//check for query monitor if delimiter symbol  is "||" , then replace it with temp symbol "174174" , later reverse the replacemnet
					if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
					{
						// StringTokenizer merges runs of delimiters, so an "||" inside a value
						// would disappear when the delimiter is "|". The pair is swapped for a
						// marker here and restored value by value below.
						line = StrUtil.findReplace(line,"||","174174");
					}

					StringTokenizer st_values = new StringTokenizer(line,coldelimiter);
					int primary_counter = 0;
					counter  = 0;
					StringBuffer mocontainer = new StringBuffer();

					while(st_values.hasMoreTokens())
					{
						counter++;
						String column_value = (String)st_values.nextToken().trim();
						// The row key joins the primary column values with "_", e.g. host "a",
						// disk "c" gives "a_c". A row with no primary value is skipped.
						if(primary_counter_container.contains(counter))
						{
							mocontainer.append(column_value);
							mocontainer.append("_");
							if(primary_container.contains(column_value))
							{
								primary_counter++;
							}
						}
					}
					rowValCount = counter;
					if(mocontainer==null || mocontainer.equals(""))
					{
						continue;
					}

					if(mocontainer.indexOf("_")!=-1 && mocontainer.charAt(mocontainer.length()-1)=='_')
					{
						String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);
						mocontainer = new StringBuffer(mocontainer_temp);
					}

					if(mocontainer.length()==0)
					{
						continue; //skip rows without a primary key value
					}

					counter=0;
					int row_resid=-1;
					String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);
					Collection attributeValues = atnameid.values();
					row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
					// A result of -2 from getRowResid means the row must not be stored.
					if(row_resid==-2){
						continue;
					}
					mocontainer_string = tablename + "_" + mocontainer_string + "_" + scriptid;


					st_values = new StringTokenizer(line,coldelimiter);
					row_up = "1";
					row_msg = "";

					while(st_values.hasMoreTokens())
					{
						String column_value = (String)st_values.nextToken().trim();

						//reverse the replacement
						if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
						{
							column_value = StrUtil.findReplace(column_value,"174174","||");
						}
						boolean isPresent = false;
						boolean isString = false;
						double value = 0.0d;
						counter++;
						String column_name = (String)column_count_mapper.get(new Integer(counter));
						if(counter==avail_counter)
						{
							try{
								// Only "1" or "0" is accepted as row availability. Any other value
								// leaves row_up at "1", so the row counts as up.
								if( !availabilityid.equals("-1")  && column_value!=null && (column_value.equals("1") || column_value.equals("0")) && colCount==rowValCount)
								{
									ps2 = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_string + " values(?,?,?,?)");
									ps2.setInt(1, Integer.valueOf(availabilityid));
									ps2.setInt(2,row_resid);
									ps2.setLong(3, collectiontime);
									ps2.setString(4,column_value);
									ps2.executeUpdate();
									row_up = column_value;
								}
								continue;
							}
							catch(Exception exc)
							{
								exc.printStackTrace();
								continue;
							}
						}
						if(counter==msg_counter)
						{
							row_msg = column_value;
						}
						boolean noData = false;
						// "N.D", "-" and blank cells are treated as no data and are not stored or
						// thresholded.
						if(column_value !=null && ( column_value.trim().equalsIgnoreCase("N.D") || "".equals(column_value.trim()) || "-".equals(column_value.trim()) ) ) // No I18N
						{
							noData = true;
						}
						if(!noData)
						{
							if(string_container.contains(new Integer(counter)))
							{
								isPresent=true;
								isString = true;
							}
							else if(numeric_container.contains(new Integer(counter)))
							{
								double diff_value = 0.0d;
								try
								{
									NumberFormat nf = NumberFormat.getInstance();
									Number n1 = nf.parse(column_value);
									value = n1.doubleValue();
									column_value=String.valueOf(value);
									isPresent = true;
								}
								catch(ParseException pe)
								{
									AMLog.debug(pe.getMessage());
								}
								catch(NumberFormatException nfe) {
									AMLog.debug(nfe.getMessage());	
								}
							}

							// Values are stored only when the row has as many tokens as the
							// header. Because empty fields collapse under StringTokenizer, a row
							// with a blank cell stores no column values, yet its availability
							// below is still applied with row_up "1".
							if(isPresent && isString && colCount==rowValCount)
							{
								int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								ps.setInt(1,attributeid);
								ps.setInt(2,row_resid);
								ps.setLong(3,collectiontime);
								ps.setString(4,column_value);
								ps.addBatch();
								String message = "";
								// For attribute 6050, severity is 5 when the value contains the
								// localized "Success" text and 1 otherwise.
								if(attributeid == 6050) {
									int statusSeverity = column_value.indexOf(FormatUtil.getString("Success")) != -1 ? 5 : 1;
									thresholdobj.applyThreshold(row_resid,attributeid,statusSeverity,collectiontime,column_value);
								} else if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid))) {
									thresholdobj.applyPatternMatcher(row_resid, attributeid,column_value,collectiontime, message);
								}
							}
							else if(isPresent && colCount==rowValCount)
							{
								int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								double val = 0.0d;
								// With a dataMap entry, the stored value is derived by
								// getProcessedValue from the raw value, which is cached under
								// "attributeid_rowresid".
								if(dataMap != null && dataMap.containsKey((String)atnameid.get(column_name))) {
									HashMap attrdatamap = (HashMap)dataMap.get((String)atnameid.get(column_name));

									if(column_value!=null){
										currentRawValues.put((String)atnameid.get(column_name)+"_"+row_resid,column_value);
									}
									val = getProcessedValue(attrdatamap,currentRawValues,baseid,row_resid,false);

								}else{
									val = Double.parseDouble(column_value);
								}

								if(tabularrawattlist != null && tabularrawattlist.contains((String)atnameid.get(column_name)))
								{
									StringBuffer key = new StringBuffer();
									key.append( (String)atnameid.get(column_name));
									key.append("_");
									key.append(row_resid);
									currentRawValues.put(key.toString(),val);
								}
								boolean proceed = true;
								// When amcreated is anything but "NO", -1 means "no value" and is
								// not stored. Attribute 5004 and non-"Execution Time" QueryMonitor
								// tables are stored regardless.
								if(!amcreated.equalsIgnoreCase("NO"))
								{
									if (val == -1)
									{
										proceed = false;
									}
								}
								if(proceed || attributeid==5004 || ( monType!=null && monType.equals("QueryMonitor") && tablename!=null && !tablename.equals("Execution Time") ) )
								{
									ps1.setInt(1,row_resid);
									ps1.setInt(2,attributeid);
									ps1.setDouble(3,val );
									ps1.setDouble(4,val );
									ps1.setLong(5,collectiontime);
									ps1.addBatch();
									try
									{
										// The threshold compares the raw parsed number truncated
										// to int (12.9 gives 12), not the processed val that is
										// stored.
										int int_value = (int)value;
										if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid))) {
											String attributeDetails[] = DBUtil.getAttributeDetails(attributeid);
											int attributeType = attributeDetails != null ? Integer.parseInt(attributeDetails[0]) : 0;
											if(attributeType == 0){
												thresholdobj.applyThreshold(row_resid, attributeid, int_value, collectiontime);
											} else {
												thresholdobj.applyPatternMatcher(row_resid, attributeid, val+"", collectiontime, this.message);
											}
										}
										if(isHealthStatus)
										{
											if(counter==healthStatus_counter)
											{
												healthStatusID = attributeid;
												healthStatus_value = int_value;
											}
										}
									}
									catch(Exception exc)
									{
										exc.printStackTrace();
									}
								}
							}
						}
					}

					//Find any need to update child resource availability and raising of health corresponding to the row value availability
					try {
						// This is availability of the row, if the rows not found in the column we should not change the availability, it should raise a health
						// which is happening in the code below 
						if(!availabilityid.equals("-1")) {
							// thresholdobj must be set before rows are parsed; it is also used for
							// string and numeric thresholds above.
							thresholdobj.applyThreshold(row_resid,Integer.parseInt(availabilityid),Integer.parseInt(row_up), collectiontime,row_msg);
						}
						if(isHealthStatus)
						{
							String attributeDetails[] = DBUtil.getAttributeDetails(healthStatusID);
							int constant = Integer.parseInt(attributeDetails[0]);
							String prevStatusDetails[] = getPreviousSeverityAndMessage(row_resid,healthStatusID);
							int previousSeverity = 0;
							if ( ! ( prevStatusDetails[0].equals("-1") ) ) 
							{
								previousSeverity = Integer.parseInt(prevStatusDetails[0]);
							}	
							
							Properties eventProp = new Properties();
							Event event = new Event();
							eventProp.put("node",""); 
                            eventProp.put("source",""+row_resid); 
                            eventProp.put("category",""+healthStatusID);
                            eventProp.put("groupName","AppManager_Component"); // No I18N
                            eventProp.put("entity",row_resid+"_"+healthStatusID); // No I18N
                            eventProp.put("time",String.valueOf(collectiontime)); 
                            eventProp.put("severity",String.valueOf(healthStatus_value)); 
			    eventProp.put("text",row_msg);
				event.setProperties(eventProp);	
							
							// An event is raised only when the severity changes. A previous
							// severity of "-1" (none recorded) is treated as 0, so the first
							// status always raises one.
							if( previousSeverity != healthStatus_value )
							{
								FaultUtil.addEvent(event,constant,"VMWare ESX/ESXi_"+tablename+"_ROW"); // No I18N
							}
						}
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
			}
			// Each batch is flushed separately, so a duplicate-row failure in the string batch
			// does not stop the numeric batch. Either failure sets custom_error_message.
			try
			{
				ps.executeBatch();
			}
			catch (SQLException ex)
			{
				if(ex instanceof BatchUpdateException){
					custom_error_message=FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
				}else{
					custom_error_message=FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			try
			{
				ps1.executeBatch();
			}
			catch(Exception exc)
			{
				if(exc instanceof BatchUpdateException){
					custom_error_message=FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text", new String[]{tablename});
				}else{
					custom_error_message=FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text", new String[]{tablename});
				}
				exc.printStackTrace();
			}
			finally
			{
				try
				{
					ps.close();
					ps1.close();
					if (ps2 != null) {
						ps2.close();
					}
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
			}

		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
