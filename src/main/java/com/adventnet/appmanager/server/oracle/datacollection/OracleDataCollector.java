/*
 * Runs Oracle monitor data collection and returns the result as newline-separated key=value lines,
 * and delegates discovery to a port collector. callMain first calls CheckAuthentication, which
 * gets connection details from ScheduleOracleDataCollection, merges in the caller's properties,
 * and may supply an open JDBC Connection plus availability, authentication, error and
 * connectionTime values. With a connection, OracleMonitoring.getData produces the metric text
 * under "toReturn" and any collection errors under "dcErrors", which select the status lines
 * written. Without one, only availability and error lines are written. The connection is closed
 * after each collection attempt.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class OracleDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * These static maps are shared by all instances of the collector.
	 */
	public static HashMap lastCollectionData		= 	new HashMap();
	public static HashMap dbDetailsLastCollectedTime	=       new HashMap();
	private static Hashtable urlFromCache = new Hashtable();
	/**
	 * callMain declares its own local connection, so it never sets this field.
	 */
	public Connection connection=null;
	public boolean ispolling =false;

	public DecimalFormat twoDecPer    =   new DecimalFormat("#.##");

	@Override
	public Properties discover(Properties config) {
		// Delegates discovery to PortDataCollector, then converts its HashMap result into
		// Properties through AgentUtil.
		PortDataCollector portDataCollector = new PortDataCollector();
		HashMap discoveryResult = portDataCollector.discover(config);
		Properties toreturn =  AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		String resourceid =  props.getProperty("resourceid");
        AMLog.debug("Inside Oracle Datacollector for Oracle ResourceID :"+resourceid);
		StringBuffer oracleData = new StringBuffer();
		Connection connection = null;
		OracleMonitoring oracleMon = new OracleMonitoring();
		// All later lookups read this merged set, which holds the connection and status values
		// along with the caller's input.
		Properties dcProps = CheckAuthentication(props);
		boolean toProceed	= false;
        if(dcProps.get("Connection") != null){
        	try{
        		// A value that is not a Connection throws ClassCastException here, which is caught
        		// and leaves toProceed false, so the no-connection branch runs.
        		connection = (Connection)dcProps.get("Connection");
        		toProceed = true;
        	}catch (Exception e) {
        		e.printStackTrace();
			}
        }
        if(connection != null && toProceed){
        	try {
				Map<String, Object> retOutput = oracleMon.getData(dcProps);
			    Map<String, String> dcErrors = (HashMap<String, String>) retOutput.get("dcErrors");
				oracleData.append("script_availability=" + dcProps.get("availability") + "\n");
				// Authentication failure with zero availability takes priority over collection
				// errors. The exception text is wrapped by StrUtil at width 125 and placed between
				// <br> tags.
				if (dcProps.get("authentication").equals("failed") && dcProps.get("availability").equals("0")) {          				           				
					oracleData.append("error=" + dcProps.getProperty("error") + "<br>" + StrUtil.wrapWord((String)dcProps.get("exception"),125) + "<br>\n");
				} else if(dcErrors != null && dcErrors.size() >0) {	
					String errorMessage = "";
					// Only the first matching error key is reported, in this order: standby, not
					// open, socket read timeout, SQL timeout. If dcErrors holds only other keys,
					// just the availability and response time lines are written.
					if(dcErrors.get("DBNOTOPENONSTANDBY") != null) {
						errorMessage = FormatUtil.getString("am.webclient.oracle.standby.error");						
						oracleData.append("custom_dc_error_message="+errorMessage+"\n");        				
						// A standby database not being open is reported as information rather than
						// error, and the error line stays empty.
						oracleData.append("custom_dc_error_code=information\n");
						oracleData.append(retOutput.get("toReturn").toString());
						oracleData.append("error="+"\n");
					}else if(dcErrors.get("DBNOTOPENERROR") != null){
						errorMessage = FormatUtil.getString("am.webclient.oracle.dbnotopen.error");						
						oracleData.append("script_message="+errorMessage+"\n");
						oracleData.append("script_code=error\n");
						oracleData.append("custom_dc_error_message="+errorMessage+"\n"); 
						oracleData.append("custom_dc_error_code=error\n"); 
						oracleData.append(retOutput.get("toReturn").toString());
						oracleData.append("error="+errorMessage+"\n");
					}else if(dcErrors.get("DBSOCKETREADTIMEOUT") != null) {
						// The value stored under the timeout key is passed as the message's
						// parameter.
						errorMessage = FormatUtil.getString("am.webclient.oracle.socketread.timeout.error",new String[] {dcErrors.get("DBSOCKETREADTIMEOUT")});						
						oracleData.append("script_message="+errorMessage+"\n");
						oracleData.append("script_code=error\n");
						oracleData.append("custom_dc_error_message="+errorMessage+"\n"); 
						oracleData.append("custom_dc_error_code=error\n"); 
						oracleData.append(retOutput.get("toReturn").toString());
						oracleData.append("error="+errorMessage+"\n");						
					}else if(dcErrors.get("DBSQLTIMEOUT") != null){
						errorMessage = FormatUtil.getString("am.webclient.oracle.query.timeout.error",new String[] {dcErrors.get("DBSQLTIMEOUT")});						
						oracleData.append("script_message="+errorMessage+"\n");
						oracleData.append("script_code=error\n");
						oracleData.append("custom_dc_error_message="+errorMessage+"\n"); 
						oracleData.append("custom_dc_error_code=error\n"); 
						oracleData.append(retOutput.get("toReturn").toString());
						oracleData.append("error="+errorMessage+"\n");						
					}
				}else { 
					oracleData.append(retOutput.get("toReturn").toString());
					oracleData.append("error="+"\n"); 
				}
				oracleData.append("script_responsetime=" + dcProps.get("connectionTime") + "\n");
			} catch (Exception e) {
				e.printStackTrace();
				oracleData.append("error=" + e.getMessage() + "\n");
				oracleData.append("script_responsetime=" + dcProps.get("connectionTime") + "\n");
			} finally {
				try {
					// The finally block closes the connection on both success and failure.
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}    
        }else{
        	AMLog.debug("Oracle:DataCollection, no Connection made for resourceid "+resourceid);
        	oracleData.append("script_availability=" + dcProps.getProperty("availability") + "\n");
			oracleData.append("script_message=" + dcProps.getProperty("error") + "\n");
			oracleData.append("script_code=error\n");
			oracleData.append("custom_dc_error_message="+dcProps.getProperty("error")+"\n"); 
			oracleData.append("custom_dc_error_code=error\n"); 
			// The argument order "failed".equals(...) avoids a NullPointerException when the key
			// is absent.
			if("failed".equals(dcProps.get("authentication")) && "0".equals(dcProps.get("availability"))){          				           				
				oracleData.append("error=" + dcProps.getProperty("error") + "<br>" + StrUtil.wrapWord((String)dcProps.get("exception"),125) + "<br>\n");
	        	}
			AMLog.debug("Oracle:DataCollection returned when connection is null for Id::"+resourceid);
        }
        return oracleData.toString();
	}

    @Override
    public Properties CheckAuthentication(Properties props) {
        ScheduleOracleDataCollection scheduler = new ScheduleOracleDataCollection();
        Properties pp = scheduler.CheckAuthentication(props);
        // putAll copies the caller's properties over the scheduler's, so on any shared key the
        // caller's value wins.
        pp.putAll (props);
        return pp;
	}
	
}
