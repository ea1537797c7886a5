package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes discovery records, builds the remote discovery URLs and works out rediscovery
 * times. The DISCOVERYDETAILS column holds one JSON document per discovery. Most writes are passed
 * to EnterpriseUtil.addUpdateQueryToFile only after they succeed. Failures are printed and never
 * rethrown, so callers see a default value instead.
 */
public class DiscoveryUtil {

	/**
	 * On any failure, including a non-numeric ID, returns whatever ports were gathered so far,
	 * possibly none.
	 */
	public Properties getPortsForThisDiscoveryID(String discoveryID) {
		ResultSet rs = null;
		Properties portProps = new Properties();
		try {
			// The ID is parsed as a number so that only a numeric value reaches the query.
			String queryToExecute = "select DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID ="+Long.parseLong(discoveryID) ;
			rs = AMConnectionPool.executeQueryStmt(queryToExecute);
			while(rs.next()) {
				String discoveryDetails = rs.getString("DISCOVERYDETAILS");
				JSONObject jsonDetails = new JSONObject(discoveryDetails);
				JSONObject portDetails = jsonDetails.getJSONObject("portDetails");
				Iterator<String> keys = portDetails.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String val = null;
					val = portDetails.getString(key);
					// Whitespace is stripped so the values can be split on "," without spaces,
					// e.g. "22, 443" becomes "22,443".
					val = val.replaceAll("\\s+", "");
					portProps.setProperty(key, val);
				}					
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return portProps;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return portProps;
	}
	
	/**
	 * If the file cannot be read, the result is empty.
	 */
	public Properties getDefaultPortDetails(){
		String confFilePath = NmsUtil.AIM_ROOT +"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(new File(confFilePath)));
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return prop;
	}
	
	public JSONObject getScheduleDetails(long discoveryID){
		JSONObject discoveryDetails = this.getDiscoveryDetailsJSON(discoveryID);
		JSONObject scheduleDetails = new JSONObject();
		try{
			scheduleDetails.put("scheduleDetails", discoveryDetails.getJSONObject("scheduleDetails"));
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return scheduleDetails;
  	}
	
	/**
	 * Merges each port list from this discovery into the default list for the same key and
	 * rewrites defaultPorts.properties. Duplicates are dropped and order is not kept: "22,80" and
	 * "80,443" give 22, 80 and 443 in any order. Default keys absent from the discovery stay as
	 * they were.
	 */
	public void updateProperties(String discoveryID){
		Properties defaultProp = getDefaultPortDetails();
		Properties discProp = getPortsForThisDiscoveryID(discoveryID);
		List<String> list1 = new ArrayList();
		List<String> list2 = new ArrayList();
		
		try{
			Enumeration e = discProp.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String defaultVal = defaultProp.getProperty(key);
				String discVal = discProp.getProperty(key);
				list1 = Arrays.asList(defaultVal.split(","));
				list2 = Arrays.asList(discVal.split(","));
				Set<String> set = new HashSet<String>(list1);
				set.addAll(list2);
				List<String> allList = new ArrayList(set);
				String allValue = allList.toString();
				//Brackets have to be removed and commas are retained like [22, 443, 9090] to "22, 443, 9090".
				allValue = allValue.substring(1, allValue.length()-1);
				// Removes the space List.toString puts after each comma, so "22, 443" is stored as
				// "22,443".
				allValue = allValue.replaceAll("\\s+", "");
				defaultProp.setProperty(key, allValue);
			}			
			String confFilePath = NmsUtil.AIM_ROOT +"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
			FileOutputStream out = new FileOutputStream(confFilePath);
			try{
				defaultProp.store(out, null);
			} catch(Exception ex1){
				ex1.printStackTrace();
			} finally{
				try{
					out.close();
					AMLog.logDiscoveryInfo("Properties file Updated");
				} catch(Exception ex2){
					ex2.printStackTrace();
				}
			}
		} catch(Exception ex){
			AMLog.logDiscoveryInfo("Properties file Updation Failed");
			ex.printStackTrace();
		}
	}
	
	public String getOSForCLIModeDevices(Properties credProps, long resourceID) {
		String os = "Linux";
		String cmdToExecute = "uname -a";
		String cmdOutput = getCommandOutput(credProps, cmdToExecute);
		cmdOutput = cmdOutput.toLowerCase();
		os = (cmdOutput.indexOf("linux") != -1) ? "Linux" : (((cmdOutput.indexOf("aix") != -1) || (cmdOutput.indexOf("aixserver") != -1)) ? "AIX" : ((((cmdOutput.indexOf("hp-ux") != -1) || (cmdOutput.indexOf("hpuxserv") != -1))) ? "HP-UX" : ((cmdOutput.indexOf("freebsd") != -1) ? "FreeBSD" : "Linux")));
		return os;
	}
	
		/**
		 * The properties must carry "prompt" and an integer "timeout". Returns null if no session
		 * opens or the command fails.
		 */
		public String getCommandOutput(Properties hostProperties, String cmdToExecute) {
		String output = null;
		CLISession sess = null;
		try {
			sess = CLITelnetHandler.getInstance().getNewSession(hostProperties);
			if (sess != null) {
				output = CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"), cmdToExecute, Integer.parseInt(hostProperties.getProperty("timeout")), sess);				
				sess.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		finally{
			try{
				sess.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return output;
	}
	
	
	public String frameURLForStartDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/startDiscovery",Util.getLiteralAddress(masHost),masPort);
		return url;
	}
	
	public String frameURLForgetDiscoveryStatus(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/getDiscoveryStatusDetails",Util.getLiteralAddress(masHost),masPort);
		return url;
	}
	public String frameURLForStopDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/stopDiscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForgetDeleteDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/deleteDiscoveryDetails",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForRediscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/startRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForDisableScheduleDiscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/disableScheduleRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;	
	}
	public String frameURLForScheduleRediscovery(String masHost, String masPort)
	{
		String url = String.format("https://%s:%s/AppManager/Discovery/scheduleRediscovery",Util.getLiteralAddress(masHost),masPort);
		return url;
	}

	/**
	 * Returns -1 if "discoveryID" is missing. The credential mappings are cleared even when the
	 * update itself fails.
	 */
	public long updateDiscoveryDetailsInDB(JSONObject discoveryObject) {
		long discoveryID = -1;
		try {
			discoveryID = discoveryObject.getLong("discoveryID");
			// This names the same object; nothing is copied.
			JSONObject discoveryObjectClone = discoveryObject;
			String discoveryDetails = discoveryObjectClone.toString();
			// Single quotes are doubled so the JSON text stays inside the SQL string literal.
			String queryToUpdate = "UPDATE DISCOVERYINFO set DISCOVERYDETAILS='"+discoveryDetails.replace("'", "''")+"' where DISCOVERYID ="+discoveryID ;
			try{
				AMConnectionPool.executeUpdateStmt(queryToUpdate);
				EnterpriseUtil.addUpdateQueryToFile(queryToUpdate);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			deleteFromDiscoveryToCredentialTable(discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return discoveryID;
	}
	
	public void deleteFromDiscoveryToCredentialTable(long discoveryID) {
		try {
			AMConnectionPool.executeUpdateStmt("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * "edit" and "rediscovery" reuse the existing scan row, and any other value, including null,
	 * inserts a new one. Always returns true.
	 */
	public boolean handleDiscoveryScanDetailsTable(long discoveryID,String discoveryCateg){
		if(!("edit".equalsIgnoreCase(discoveryCateg) || "rediscovery".equalsIgnoreCase(discoveryCateg))){
			addToDiscoveryScanDetailsTable(discoveryID);
		}
		else{
			updateDiscoveryScanDetailsTable(discoveryID);
		}
		return true;
	}
	
	/**
	 * The same self-join update is written in each database's dialect: UPDATE with FROM for SQL
	 * Server and PostgreSQL, and a multi-table UPDATE otherwise.
	 */
	public void updateDestAppId() {
		String destAppIDUpdateQuery=null;
		try {
			if (DBQueryUtil.isMssql()) {
				destAppIDUpdateQuery="update adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm1,ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP="
						+ "adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
				
			} else if(DBQueryUtil.isPgsql()){
				destAppIDUpdateQuery="update ADMDISCOVERYINFO  as adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP="
						+ "adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
				
			}else {
				
				destAppIDUpdateQuery = "UPDATE ADMDISCOVERYINFO adm1, ADMDISCOVERYINFO adm2 SET adm1.DESTINATIONAPPID = adm2.SOURCEAPPID,adm1.DESTINATIONTYPE=adm2.SOURCETYPE WHERE adm1.DESTINATIONIP = adm2.SOURCEIP"
						+ " AND  adm1.DESTINATIONPORT=adm2.SOURCEPORT AND adm1.SOURCEAPPID!= '-1'";
			}
	    AMLog.logDiscoveryInfo("Updating Destination AppId ==>"+destAppIDUpdateQuery);
		AMConnectionPool.executeUpdateStmt(destAppIDUpdateQuery);

		} catch (Exception ex) {
		
			ex.printStackTrace();
		}
		

	}
	
	/**
	 * Returns false if any step throws, and in that case nothing is recorded with
	 * addUpdateQueryToFile.
	 */
	public boolean deleteDiscoveryDetails(long discoveryID) {
		boolean isDeleted = true;
		String query = "";
		if (!DBQueryUtil.isMysql()) {
			try {
				query = "delete from DISCOVERYINFO where DISCOVERYID='" + discoveryID + "'";
				AMConnectionPool.executeUpdateStmt(query);
				stopSchedulers(discoveryID);
				clearIDFromInstanceMap(discoveryID);
			}
			catch (Exception e) {
				isDeleted = false;
				e.printStackTrace();
			}
			if (isDeleted) {
				EnterpriseUtil.addUpdateQueryToFile(query);
				AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :" + discoveryID);
			}
		} else {
			// On MySQL the dependent rows are deleted explicitly before the discovery itself.
			ArrayList<String> ps = new ArrayList<String>();
			String q1 = "delete from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID ="+ discoveryID ;
			String q2 = "delete from DISCOVERYSCANDETAILS where DISCOVERYID ="+ discoveryID ;
			String q3 = "delete from DISCOVEREDDEVICESINFO where DISCOVERYID ="+ discoveryID ;
			String q4 = "delete from DISCOVEREDSERVICESINFO where DISCOVERYID ="+ discoveryID ;
			ps.add(q1);
			ps.add(q2);
			ps.add(q3);
			ps.add(q4);
			try {
				AMBatchStmtExecutor.executeBatch(ps);
			} catch (Exception e1) {
				isDeleted = false;
				e1.printStackTrace();
			}
			if (isDeleted) {
				query = "delete from DISCOVERYINFO where DISCOVERYID="+ discoveryID;
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (SQLException e) {
					isDeleted = false;
					e.printStackTrace();
				}
				if(isDeleted){
					// Recorded in execution order, so dependent rows are removed before the
					// DISCOVERYINFO row.
					EnterpriseUtil.addUpdateQueryToFile(q1);
					EnterpriseUtil.addUpdateQueryToFile(q2);
					EnterpriseUtil.addUpdateQueryToFile(q3);
					EnterpriseUtil.addUpdateQueryToFile(q4);
					EnterpriseUtil.addUpdateQueryToFile(query);
					AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :" + discoveryID);
				}
			}
		}
		return isDeleted;
	}
	
	/**
	 * Schedulers are stopped before the scan row is marked ended. Returns false if any step
	 * throws.
	 */
	public boolean stopDiscovery(long discoveryID)
	{
		try{
			stopSchedulers(discoveryID);
			clearIDFromInstanceMap(discoveryID);
			// update the DISCOVERYSCANDETAILS to reflect the Canceled status by User.
			long currTime = System.currentTimeMillis();
			// endtime is stored as epoch milliseconds.
			String updateQuery = "update DISCOVERYSCANDETAILS set endtime='"+currTime+"', scansummary='Discovery Canceled by the User.' where discoveryid="+discoveryID;
				try {
				AMConnectionPool.executeUpdateStmt(updateQuery);
				EnterpriseUtil.addUpdateQueryToFile(updateQuery);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} 

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns the next run as epoch milliseconds. Daily runs step 1 day, weekly runs 7 days and
	 * monthly runs 1 month. Hours are 0-23 and seconds are zeroed, while milliseconds keep the
	 * current value. Returns -1 if a required key is missing or unparsable.
	 */
	public long scheduleTimeGeneration(JSONObject scheduleTimeDetails) {
		long scheduledTimeMsec = -1;
		try {
			String scheduleType = scheduleTimeDetails.getString("scheduleType");
			long discoveryID = scheduleTimeDetails.getLong("discoveryID");
			String hours = scheduleTimeDetails.getString("hours");
			String min = scheduleTimeDetails.getString("min");
			int day = 0;
			int date = 0;
			int fieldName = Calendar.DATE;
			int increment = 1;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
			cal.set(Calendar.MINUTE, Integer.parseInt(min));
			cal.set(Calendar.SECOND, 0);
			// The result is unused; the call makes the Calendar compute its time from the fields
			// set above before the type-specific fields are applied.
			cal.getTimeInMillis();
			long currentTime = System.currentTimeMillis();
			try {
				if ("weekly".equalsIgnoreCase(scheduleType)) {
					day = scheduleTimeDetails.getInt("day");
					increment = 7;
					// DAY_OF_WEEK uses the Calendar constants, Sunday = 1 to Saturday = 7. It may
					// land earlier in the current week, and the loop below then moves it on by 7
					// days.
					cal.set(Calendar.DAY_OF_WEEK, day);

				} else if ("monthly".equalsIgnoreCase(scheduleType)) {
					fieldName = Calendar.MONTH;
					increment = 1;
					date = scheduleTimeDetails.getInt("date");
					cal.set(Calendar.DAY_OF_MONTH, date);
					SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
					String currentMonth = month_date.format(cal.getTime());
					// Calendar months are 0-based, so MONTH 1 is February. The step becomes whole
					// days: (31 - date) plus the days in February. For date 31 in a leap year that
					// is 0 + 29 = 29 days, and for date 30 in January of another year it is 1 + 28
					// = 29 days.
					if (("January".equalsIgnoreCase(currentMonth) && date > 28) || (date == 31)) {
						Calendar nextMonthCal = Calendar.getInstance();
						nextMonthCal.set(Calendar.MONTH, 1);
						int noOfDaysInNextMonth = nextMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
						increment = (31 - date) + noOfDaysInNextMonth;
						fieldName = Calendar.DATE;
					}

				}
				scheduledTimeMsec = cal.getTimeInMillis();
				AMLog.logDiscoveryInfo("scheduledTime:" + scheduledTimeMsec);
				// Steps forward until the time is no longer in the past, so the result is never
				// earlier than the current time. A time already ahead is returned unchanged.
				while (currentTime > scheduledTimeMsec) {
					cal.add(fieldName, increment);
					cal.getTime();
					scheduledTimeMsec = cal.getTimeInMillis();
					AMLog.logDiscoveryInfo("scheduledTime for next rediscovery:" + scheduledTimeMsec + " for discovery:" +discoveryID);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return scheduledTimeMsec;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scheduledTimeMsec;
	}

	public JSONObject getScheduleTimeDetailsFromScheduledTime(JSONObject scheduleDetails) {
		Calendar scheduledCal = Calendar.getInstance();
		int day = 0;
		int date = 0;
		try {
			Date scheduledDate = new Date(scheduleDetails.getLong("scheduledTime"));
			String scheduleType = scheduleDetails.getString("scheduleType");
			scheduledCal.setTime(scheduledDate);
			String hours = String.valueOf(scheduledCal.get(Calendar.HOUR));
			String min = String.valueOf(scheduledCal.get(Calendar.MINUTE));
			scheduleDetails.put("hours", hours);
			scheduleDetails.put("min", min);
			if ("weekly".equalsIgnoreCase(scheduleType)) {
				day = scheduledCal.get(Calendar.DAY_OF_WEEK);
				scheduleDetails.put("day", day);
			} else if ("monthly".equalsIgnoreCase(scheduleType)) {
				date = scheduledCal.get(Calendar.DAY_OF_MONTH);
				scheduleDetails.put("date", date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scheduleDetails;
	}

	public void updateScheduleDetails(long discoveryID, JSONObject scheduleTimeDetails) {
		try {
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			try {
				details.put("scheduleDetails", scheduleTimeDetails);
				updateDiscoveryDetails(details);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateDiscoveryDetails(JSONObject discoveryDetails) {
		try {
			long discoveryID = discoveryDetails.getLong("discoveryID");
			// Single quotes are doubled so the JSON text stays inside the SQL string literal.
			String query = "update DISCOVERYINFO set DISCOVERYDETAILS='" + discoveryDetails.toString().replace("'", "''") + "' where DISCOVERYID=" + discoveryID;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the given schedule details and sets SCHEDULETIME to -1, the same value a new scan row
	 * starts with. Returns false if the discovery has no details or the update fails.
	 */
	public boolean disableScheduleDiscovery(long discoveryID, JSONObject scheduleDetails) {
		boolean isDisabled = false;
		try {
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			details.put("scheduleDetails", scheduleDetails);
			updateDiscoveryDetails(details);
			isDisabled = updateScheduleDiscoveryTime(discoveryID, -1);
			return isDisabled;
		} catch (Exception ex) {
			ex.printStackTrace();
			return isDisabled;
		}
	}

	/**
	 * Returns null if there is no row or the JSON does not parse. If several rows match, the last
	 * one wins.
	 */
	public JSONObject getDiscoveryDetailsJSON(long discoveryID) {
		JSONObject details = null;
		String query = "select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid=" + discoveryID;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				details = new JSONObject(rs.getString("DISCOVERYDETAILS"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return details;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return details;
	}

	public boolean updateScheduleDiscoveryTime(long discoveryID, long scheduledTime) {
		try {
			String query = "update DISCOVERYSCANDETAILS set SCHEDULETIME="+scheduledTime+" where discoveryID="+discoveryID;
			AMConnectionPool.executeUpdateStmt(query);
			EnterpriseUtil.addUpdateQueryToFile(query);	
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The insert names no columns, so the values must follow the table's column order: ID, start
	 * time, end time -1, schedule time -1, then the wait message. Always returns true, even when
	 * the insert fails.
	 */
	public boolean addToDiscoveryScanDetailsTable(long discoveryID) {
		PreparedStatement ps = null;
		String psToAddScanDetails = new String("insert into DISCOVERYSCANDETAILS values (?,?,?,?,?)");
		try {

			long startTimeInMillis = System.currentTimeMillis();
			String scanSummary= FormatUtil.getString("am.webclient.discovery.scansummary.wait.msg");
			long fromTime = startTimeInMillis;
			long toTime = -1;
			long scheduleTime = -1;
			ps = AMConnectionPool.getPreparedStatement(psToAddScanDetails);
			try {
				ps.setLong(1, discoveryID);
				ps.setLong(2, fromTime);
				ps.setLong(3, toTime);
				ps.setLong(4, scheduleTime);
				ps.setString(5, scanSummary);
				ps.executeUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

}
