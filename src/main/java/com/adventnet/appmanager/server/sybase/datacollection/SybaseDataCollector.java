/*
 * Polls one monitored Sybase server and stores what it finds in the monitoring database.
 * getCollectedData returns early for resources under maintenance or unmanaged. When getDcStarted
 * is 1, or full data collection is off, it only checks reachability and authentication. Otherwise
 * it opens a JDBC connection and gathers process, transaction, connection, memory and per-database
 * figures into one Properties bag, then writes them through the pooled connection and applies
 * thresholds and root-cause analysis. CheckandinsertAMMO, getChildResid and checkAndRemoveChildIds
 * keep the per-database child resources matched to the databases the server reports. The static
 * datacollectorCheck map carries the once-a-day state from one poll to the next.
 */
package com.adventnet.appmanager.server.sybase.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * All state that lasts beyond one poll is held in the two static maps below; everything else is
 * local to a getCollectedData call, so one instance can serve polls for many resources.
 */
public class SybaseDataCollector implements ApplnDataCollectionInf
{
	/**
	 * No field depends on the XML name, so the call is accepted and nothing is set up.
	 */
	public void initialize(String xmlName)
	{
	}
	static Hashtable previousDatabase = new Hashtable();
	/**
	 * Maps a resource id, boxed from the int that getresourceID returns, to the day-of-month text
	 * recorded for the once-a-day mode. Because the map is static, the value survives between
	 * polls and is shared by every instance of the collector.
	 */
	static java.util.HashMap datacollectorCheck=new java.util.HashMap();

	/**
	 * Uses the default calendar and time zone and keeps only the day of the month, 1 to 31. For
	 * example, any time on the 15th gives 15; the month and year are dropped.
	 */
	public int day(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime (date);
		return cal.get(Calendar.DATE);
	}

	// AppManager: This function overrides AppManager Poller Methods
	public ApplnData[] getCollectedData (CollectData coldata)
	{
		// Successful paths return this value while it is still null. Only the driver-loading and
		// connection-exception paths replace it with an empty array before returning.
		ApplnData[] applnData = null;
		int resourceid = -1;
		// Set only when the poll is skipped for maintenance or unmanaged state. The finally block
		// then drops the resource's timing cache entry instead of recording a duration.
		boolean removeDcTimeCache = false;
		// One timestamp for the whole poll. Every stored row, threshold call and error entry uses
		// it, so all readings from a single poll share the same collection time.
		long collectionTime = System.currentTimeMillis();
		try {
			// The poll interval is in seconds. For example, an interval of 300 at time T gives T +
			// 300000 ms, which each error update records as the next expected poll.
			long nextpoll =  collectionTime + (coldata.getPollInterval() * 1000);
			Connection con             = null;
			Statement stmt             = null;
			Statement insertstmt 	   = null;
			HashMap creator = new HashMap();
			ResultSet rs               = null;
			CallableStatement cal      = null;
			long connectiontime        = -1;
			Vector SQLQueries          = new Vector ();
			// The poll data must be a ResourceConfig. Any other CollectData throws
			// ClassCastException here, which the outer catch prints, and the method then returns
			// null.
			ResourceConfig obj         = (com.adventnet.appmanager.server.framework.datacollection.ResourceConfig)coldata;
			AMThresholdApplier apply = new AMThresholdApplier();

			AMAttributesDependencyAdder attributesadder = new AMAttributesDependencyAdder();
			// Starts as "0", which never equals a day number. So database details are gathered
			// unless the once-a-day branch copies in a stored day equal to today.
			String prevDate="0";

			// Today's day of the month as text, for example "7". It is compared with prevDate to
			// decide whether the daily database-detail steps run.
			String TodayDate=Integer.toString(day(new Date()));
			// Becomes true only when the disable table says "never". It then blocks the creator
			// lookup, the database-size query and the child-database inserts for this poll.
			boolean neverCollectData=false;

			Properties dbm                    = new Properties();
			ArrayList dbdetailsforsave = new ArrayList();
			String hostName                   = obj.getHostName();
			int port                          = obj.getApplnDiscPort();
			// A value of 1 selects the availability-only path below, which stores no metrics.
			int configured=obj.getDcStarted();
	                resourceid		  = obj.getresourceID();
			// A resource in a maintenance window gets an information entry and the server is never
			// contacted. The same holds for an unmanaged resource just below.
			if(DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),8500,collectionTime)){
				removeDcTimeCache = true;
				Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.maintenance",collectionTime,nextpoll,-1,collectionTime);
				return applnData;
			}
			if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID()))){
				removeDcTimeCache = true;
				Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.unmanaged",collectionTime,nextpoll,-1,collectionTime);
				return applnData;
                	}
			// When full data collection is off, the availability-only path is forced whatever
			// getDcStarted returned.
			if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID()))){
				configured=1;
			}

	                // Availability-only path. The discovery socket probe sets result first. A
	                // completed authentication check then overrides it, so the probe's answer
	                // counts only if the authentication block throws.
	                if(configured==1){
				ResourceTypeIfc resTypeIfc = null;
				DiscoveryInfo discInfo = new DiscoveryInfo();
				discInfo.setTargetAddress(hostName);
				discInfo.setPortNo(port);
				boolean result=false;
				long start=System.currentTimeMillis();
				try{
					// The discovery class is loaded by name. Any failure to load it, or any
					// failure in the probe, is printed and leaves result false.
					resTypeIfc = (ResourceTypeIfc)(Class.forName("com.adventnet.appmanager.server.sybase.discovery.SybaseDiscovery").newInstance());
					result=resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
				}catch (Exception e){
					e.printStackTrace();
				}
				// If the authentication check completes, start and end are taken again around it,
				// so the response time measures that check rather than the probe.
				long end=System.currentTimeMillis();
				try {
					Properties dcprop=new Properties();
					dcprop.setProperty("HOST",hostName);
					dcprop.setProperty("PORT",port+"");
					dcprop.setProperty("username",obj.getUserName());
					dcprop.setProperty("password",obj.getPassword());
					dcprop.setProperty("instance",obj.getDatabaseName());
					AMDCInf checkauthentication=null;
					checkauthentication=(AMDCInf)(Class.forName("com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection").newInstance());
					start=System.currentTimeMillis();
					Properties authresult=checkauthentication.CheckAuthentication(dcprop);
					end=System.currentTimeMillis();

					// Three outcomes. "passed" marks the resource up. An error containing any of
					// four localized connectivity messages marks it down and records that error.
					// Any other result, including an error that matches none of those four, is
					// treated as up with a success message.
					if(authresult.getProperty("authentication") != null && authresult.getProperty("authentication").equals("passed")) {
						result =true;
					}else if(authresult.getProperty("error") != null && (authresult.getProperty("error").indexOf(FormatUtil.getString("am.error.machine.down")) != -1 || authresult.getProperty("error").indexOf(FormatUtil.getString("am.sybase.serverdown"))!= -1 || authresult.getProperty("error").indexOf(FormatUtil.getString("am.sybase.unabletoconnect")) != -1 || authresult.getProperty("error").indexOf(FormatUtil.getString("am.sybase.aserunoutoflocks"))!= -1)) {
						result =false;
						AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),FormatUtil.getString(authresult.getProperty("error")));
						Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString(authresult.getProperty("error")),collectionTime,nextpoll,-1,collectionTime);
					}else{
						result =true;
						AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Data Collection Sucessful");
						Constants.updateErrors(obj.getresourceID(),"information",FormatUtil.getString("am.datacollection.success"),collectionTime,nextpoll,-1,collectionTime);
					}
				}catch(Exception e) {e.printStackTrace();}
				// Response time in milliseconds. It is applied as a threshold only when the
				// resource is up.
				long responsetime=end-start;
				// Up: attribute 8500 gets 1 and 8502 gets the response time. Down: 8500 gets 0 and
				// no response time is applied. In both cases root-cause analysis for 8501 runs
				// after the threshold updates. insertAvailandHealth then stores either 1, 5 and
				// the measured time, or 0, 1 and -1.
				if(result){
					apply.applyThreshold(obj.getresourceID(),8500,1,collectionTime);
					apply.applyThreshold(obj.getresourceID(),8502,responsetime,collectionTime);
					new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,responsetime,collectionTime);
				}else{
					apply.applyThreshold(obj.getresourceID(),8500,0,collectionTime);
					new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);
					AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1,-1,collectionTime);
				}
				// Records success for every up result. This includes the "passed" case, which set
				// no message above.
				if(result){
					Constants.updateErrors(obj.getresourceID(),"information",FormatUtil.getString("am.datacollection.success"),collectionTime,nextpoll,-1,collectionTime);
				}
				AMLog.debug("SYBASE : DataCollection for "+hostName+" running at port "+port+" started @ "+FormatUtil.formatDT(""+collectionTime)+" completed @"+FormatUtil.formatDT(""+System.currentTimeMillis())+" and took "+(System.currentTimeMillis()-collectionTime)+" ms");
				// Nothing is stored beyond availability and health, and null is returned.
				return applnData;
			}
			String driverName1 = new String ();
			String instance=obj.getDatabaseName();
			try {
				// An empty database name selects the jConnect driver and a non-empty one selects
				// jTDS. Loading the class by name here means a missing driver is caught below and
				// reported as a driver-loading problem before any connection is attempted.
				if(instance.equals("")){
					AMLog.debug("Collecting Data Using JConnect " + "," +"Host Name :"+hostName + "," +"Port :"+port + "," +"User Name :"+obj.getUserName() + "," +"Database :"+obj.getDatabaseName());
					driverName1 = "com.sybase.jdbc4.jdbc.SybDriver";
					Class.forName(driverName1).newInstance();
				}else{
					AMLog.debug("Collecting Data Using jTDS " + "," +"Host Name :"+hostName + "," +"Port"+port + "," +"User Name :"+obj.getUserName() + "," +"Database :"+obj.getDatabaseName());	
					driverName1 = "net.sourceforge.jtds.jdbc.Driver";
					Class.forName(driverName1).newInstance();
				}								
			} catch (Exception e) {
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),FormatUtil.getString("am.driverloading.problem"));
				Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.driverloading.problem"),collectionTime,nextpoll,-1,collectionTime);
				AMLog.warning("SYBASE : Problem in Loading the Driver") ;
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1,connectiontime,collectionTime);
				applnData = new ApplnData[0];
				e.printStackTrace();
				return applnData;
			}

			String dbName = obj.getDatabaseName();
			String url	  = new String();
			// In this branch the database name is empty. For example, host H and port 5000 give
			// "jdbc:sybase:Tds:H:5000/". The host name is also passed to the connector as
			// servername below.
			if(instance.equals("")){

				url = "jdbc:sybase:Tds:"+hostName+":"+port+"/"+dbName+"";

			}else{

				url = "jdbc:jtds:sybase://:"+port+"/"+dbName+"";
			}
			String userName	    = obj.getUserName();

			// DBSocketConnection reads the keys driverName, url, userName, passWord and
			// servername. The time spent inside connect becomes connectiontime, which later feeds
			// attribute 8502.
			DBSocketConnection dbCon=new DBSocketConnection();
			Properties dbConProp = new Properties();
			dbConProp.setProperty("driverName",driverName1);
			dbConProp.setProperty("url",url);
			dbConProp.setProperty("userName",obj.getUserName());
			dbConProp.setProperty("passWord",obj.getPassword());
			dbConProp.setProperty("servername",hostName);
			try{
				long starttime=System.currentTimeMillis();    
				con = dbCon.connect(dbConProp);
				long endtime=System.currentTimeMillis();
				connectiontime=endtime-starttime;
			} catch (SQLException e) {
				String error = e.getMessage();
				String exception=e.getMessage();
				if (error.indexOf("Unknown server") != -1) {
					error = FormatUtil.getString("am.error.machine.down");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.error.machine.down")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				} else if ((error.indexOf("IO Exception opening socket") != -1) || (error.indexOf("Server may be down") != -1)){
					error = FormatUtil.getString("am.sybase.serverdown");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.sybase.serverdown")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				} else if ((error.indexOf("rejected establishment") != -1) && (error.indexOf("access a database") != -1)) {
					error = FormatUtil.getString("am.mysql.databasename.wrong");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.mysql.databasename.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				} else if ((error.indexOf("authorization failure") != -1) && (error.indexOf("userid invalid") != -1)) {
					error = FormatUtil.getString("am.db2.username.wrong");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.username.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				} else if ((error.indexOf("authorization failure") != -1) && (error.indexOf("password invalid") != -1)) {
					error = FormatUtil.getString("am.db2.password.wrong");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.password.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				}else if ((error.indexOf("authorization failure") != -1)) {
					error = FormatUtil.getString("am.db2.authentication.wrong");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.authentication.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				}else {
					error = FormatUtil.getString("am.sybase.unabletoconnect");
					Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.sybase.unabletoconnect")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
				}

				// Health stays -1 unless the error is a connectivity one: machine down, server
				// down, unable to connect, or text containing the out-of-locks message. Credential
				// and database-name errors change no availability threshold and only record a
				// generic unable-to-connect message with the raw text.
				int health=-1;
				if(!error.equals(FormatUtil.getString("am.error.machine.down")) && !error.equals(FormatUtil.getString("am.sybase.serverdown")) && !error.equals(FormatUtil.getString("am.sybase.unabletoconnect")) && error.indexOf(FormatUtil.getString("am.sybase.aserunoutoflocks")) == -1){
					AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString("am.sybase.unabletoconnect")+" <br>"+FormatUtil.getString("Error Message")+":<br> "+exception);
				}else{
					int avail=apply.applyThreshold(obj.getresourceID(),8500,0,collectionTime);
					health = new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);              
					// The detailed error is stored only when the availability threshold call
					// returns 1.
					if(avail == 1){
						AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(), FormatUtil.getString(error)+" <br>"+ FormatUtil.getString("Error Message")+":<br> "+exception);
					}
				}
				applnData = new ApplnData[0];
				// Availability 0 is stored with the health above and a connectiontime still at -1,
				// since connect never returned.
				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,health,connectiontime,collectionTime);
				AMLog.fatal("SYBASE : Connection failed while trying to connect to SYBASE at "+hostName+" using the URL "+ url +" with user name : "+ obj.getUserName() +" due to "+ e.getMessage());
				e.printStackTrace();
				return applnData;
			}

			// Reached when connect returns null without throwing. The resource is marked
			// unavailable with the root-cause health, a cannot-open error is recorded, and null is
			// returned.
			if(con==null) {
				try {
					try{
						if(stmt!=null){
							stmt.close();
						}
					}catch(Exception ex){
						AMLog.debug("SYBASE : Problem while closing the statement for SYBASE Database for SYBASE server while using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
					}
					if(con!=null){
						con.close();
					}

				} catch (Exception e){
					AMLog.debug("SYBASE : Problem while closing the connection for SYBASE Database for SYBASE server while using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
					e.printStackTrace();
				}
				apply.applyThreshold(obj.getresourceID(),8500,0,collectionTime);
				int health=1;

				health = new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);

				AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,health,connectiontime,collectionTime);
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),FormatUtil.getString("am.unabletoopenorconnect.sybase"));
				Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.unabletoopenorconnect.sybase"),collectionTime,nextpoll,-1,collectionTime);
				return null;
			}
			try {
				// One statement is shared by listCommands, listTransactions and the later plain
				// queries. Under JDBC, running a new query on it closes the result set of the
				// previous one, so each step reads its rows before the next step starts.
				stmt = con.createStatement();
				// AppManager - Setting Timeout for executing a sqlquery - 10 mins
				int queryTimeout=600;
				stmt.setQueryTimeout(queryTimeout);
				DatabaseMetaData con_meta = con.getMetaData();
				String driverName = con_meta.getDriverName();
				String driverVersion = String.valueOf(con_meta.getDriverVersion());
				// Built by concatenation, so major 15 and minor 7 give "15.7". String.valueOf
				// turns a null driver version into the text "null", which the checks below reset
				// to an empty string.
				String databaseVersion = con_meta.getDatabaseMajorVersion() +"."+con_meta.getDatabaseMinorVersion();
				if(databaseVersion==null || databaseVersion.equalsIgnoreCase("null")) databaseVersion = "";
				if(driverName==null || driverName.equalsIgnoreCase("null")) driverName = "";
				if(driverVersion==null || driverVersion.equalsIgnoreCase("null")) driverVersion = "";

				dbm.put("VERSION",databaseVersion);
				dbm.put("DRIVERNAME",driverName);
				dbm.put("DRIVERVERSION",driverVersion);
				// A fixed value of 2 stored as a Long. The AM_SYBASEDETAILS insert binds it as a
				// long, and the update binds it as text.
				dbm.put("SLOWQUERY_LOG_INTERVAL",new Long(2));
				dbm.put("HOST",hostName);
			} catch (Exception e){
				AMLog.debug("SYBASE : Problem in creating the Statement for SYBASE server "+dbm.getProperty("VERSION")+" while trying to connect to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
				e.printStackTrace();
			}
			// check whether collection of the database details is restricted or disabled
			Hashtable disableTable = EnterpriseUtil.getDisableTable();
			String  KeyName=null;
			String  KeyValue=null;
			String ChkToCollect=(String) disableTable.get("SYBASE-DB-server"+"#"+"DATABASE DETAILS");

			try{

				// Once a day. The first poll for a resource stores today and leaves prevDate at
				// "0", so details are collected. Later polls copy the stored day into prevDate. If
				// it is the same day, the details are skipped. If it is a new day, the stored day
				// is updated, but prevDate still holds the old one, so details are collected once
				// more.
				if(ChkToCollect!=null && ChkToCollect.equalsIgnoreCase("onceaday") ){
					neverCollectData=false;
					StartUtil.printStr("<===============   Sybase is trying to collect Database Information Once A Day ===========>\n########  Resource ID key="+obj.getresourceID()+"   Resource ID"+KeyValue);
					KeyValue=(String)datacollectorCheck.get(obj.getresourceID());
					if(KeyValue!=null){
						StartUtil.printStr("##### Datacollection of tables except Database table is started in the polling #######");
						prevDate = KeyValue;
						if(!TodayDate.equals(prevDate)){
							datacollectorCheck.put(obj.getresourceID(),TodayDate);
						}
					}else{
						StartUtil.printStr("##### Datacollection of All the Tables including Database table is done once in a day #######");
						datacollectorCheck.put(obj.getresourceID(), TodayDate);
					}

				} 
				else if (ChkToCollect!=null && ChkToCollect.equalsIgnoreCase("never")){
					neverCollectData= true ;
				}
				else
				{
					neverCollectData=false ;
					StartUtil.printStr("##### Datacollection of all the Tables is collecting normally at every interval #######");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				// Each block below has its own catch. A failure in one step, such as the process
				// list, leaves the following steps to run.
				listCommands(stmt,obj.getresourceID(),collectionTime);
			} catch (Exception es){
				AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASECOMMANDPROCESSDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ es.getMessage());
				es.printStackTrace();
			}

			try {
				listTransactions(stmt,obj.getresourceID(),collectionTime);
			} catch (Exception es){
				AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASETRANSACTIONDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ es.getMessage());
				es.printStackTrace();
			}
			// Total is active plus free. For example, 12 active and 38 free give 50, with Pct_act
			// taken as the server reports it. The key ACTIVEREMOTECONNECTIOn, with its lower-case
			// n, is read back later under the same spelling, so both must change together.
			try {
				String rSQLq = "exec sp_monitorconfig 'number of remote connection'";
				cal = con.prepareCall(rSQLq);
				rs = cal.executeQuery();
				if (rs.next()) {
					long TotalConnections = rs.getLong("Num_active")+rs.getLong("Num_free") ;
					double ActiveConnectionsper =  rs.getDouble("Pct_act");
					dbm.put("TOTALREMOTECONNECTION", new Long (TotalConnections)) ;
					dbm.put("ACTIVEREMOTECONNECTIOn", new Long(rs.getLong("Num_active"))) ;
					dbm.put("REMOTECONNECTIONPERCENTAGE", new Double(ActiveConnectionsper)) ;				
				}
			} catch (Exception ex) {
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE remote connection for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
				ex.printStackTrace();
			} finally {
				closeResultSet( rs) ;
			}
			// Same pattern for user connections. If the procedure returns no row, the keys stay
			// absent, and the connection row later carries SQL nulls.
			try {
				// connections
				String rSQLq = "exec sp_monitorconfig 'number of user connection'";
				cal = con.prepareCall(rSQLq);
				rs = cal.executeQuery();
				if (rs.next()) {
					long TotalConnections = rs.getLong("Num_active")+rs.getLong("Num_free") ;
					double ActiveConnectionsper =  rs.getDouble("Pct_act");
					dbm.put("TOTALUSERCONNECTION", new Long (TotalConnections)) ;
					dbm.put("ACTIVEUSERCONNECTION", new Long(rs.getLong("Num_active"))) ;
					dbm.put("USERCONNECTIONPERCENTAGE", new Double(ActiveConnectionsper)) ;				
				}
			} catch (Exception ex) {
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE user connection for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
				ex.printStackTrace();
			} finally {
				closeResultSet( rs) ;
			}



			// Maps each database name to its owner login. The left outer join keeps databases
			// whose owner has no login row; their null creator later shows as "-".
			try{
				if (!TodayDate.equals(prevDate) && !neverCollectData){
					ArrayList dbNames= new ArrayList();
					String creatorQuery ="select  t.name as creator,s.name as dbname from master.dbo.sysdatabases s left outer join master.dbo.syslogins t on s.suid=t.suid";
					rs=stmt.executeQuery(creatorQuery);
					while (rs.next()){
						creator.put(rs.getString("dbname"),rs.getString("creator"));
						dbNames.add(rs.getString("dbname"));
					}
					dbm.put("DBnames", dbNames);

				}
			}catch(Exception ex) {
				AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE database details CREATOR for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
				ex.printStackTrace();
			} finally {
				closeResultSet( rs) ;
			}

			// @@maxpagesize/1024 gives the page size in KB; for example, 2048-byte pages give 2.
			// If the query fails, the default "2" is used. A non-numeric or zero result makes the
			// parse or division below throw, and the outer catch then skips both memory and
			// database details for this poll.
			try {
				{
					String pSize = "2";
					try {
						String pagesizequery = "select @@maxpagesize/1024";
						rs = stmt.executeQuery(pagesizequery);
						while(rs.next()){
							pSize = rs.getString(1);
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						closeResultSet(rs);
					}

					int pagesize= 1024/Integer.parseInt(pSize);
					// sp_monitorconfig can return several results, so the loop takes each result
					// set in turn until one has a row. The counts are scaled by the page size in
					// KB. For example, 50000 active and 10000 free at 2 give a total of 120000,
					// used 100000 and free 20000.
					String rSQLq = "exec sp_monitorconfig 'max memory'";
					ResultSet rsmem = null;
					try {
						cal = con.prepareCall(rSQLq);
						cal.executeQuery();
						boolean resultsAvailable = true;
						while(resultsAvailable)
						{
							try
							{
								rsmem = cal.getResultSet();
							}
							catch(Exception exx)
							{
								exx.printStackTrace();
							}

							// A result that is only an update count gives a null rsmem. The
							// NullPointerException that follows ends the loop through the catch
							// below.
							if(rsmem.next())
							{
								resultsAvailable = false;
								long TotalMemory = (rsmem.getLong("Num_active")+rsmem.getLong("Num_free"))*Integer.parseInt(pSize) ;
								double MemoryUsed =  rsmem.getDouble("Pct_act");
								dbm.put("TOTALMEMORY", new Long (TotalMemory)) ;
								dbm.put("MEMORYUSED", new Long (rsmem.getLong("Num_active")*Integer.parseInt(pSize))) ;
								dbm.put("FREEMEMORY", new Long (rsmem.getLong("Num_free")*Integer.parseInt(pSize))) ;
								dbm.put("MEMOEYPERCENTAGE", new Double(MemoryUsed)) ;
							}
							try
							{
								// getMoreResults returns false once no result sets remain, which
								// ends the loop.
								resultsAvailable = cal.getMoreResults();
							}
							catch(Exception exc)
							{
								exc.printStackTrace();
							}
						}
					} catch (Exception ex) {
						AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE memory usage for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
						ex.printStackTrace();
					} finally {
						closeResultSet(rsmem);
					}
				}if (!TodayDate.equals(prevDate) && !neverCollectData){
					ArrayList dbdetails =  new ArrayList();
					String databasequery = "SELECT db_name(d.dbid) as DB, "
						+"ceiling(sum(case when u.segmap in (3,7) then u.size/1048576.*@@maxpagesize end )) as MBallocated, "
						+"str((sum(case when u.segmap in (3,7) then size - curunreservedpgs(u.dbid, u.lstart, u.unreservedpgs) end)/1048576.*@@maxpagesize), 10,2) as MBused, "
						+"str(100 * (1 - 1.0 * sum(case when u.segmap in (3,7) then curunreservedpgs(u.dbid, u.lstart, u.unreservedpgs) end) / sum(case when u.segmap in (3,7) then u.size end)),10,2) as usage, "
						+"ceiling(sum(case when u.segmap in (4,7) then u.size/1048576.*@@maxpagesize end)) as log_size, "
						+"str(sum(case when u.segmap in (4,7) then u.size/1048576.*@@maxpagesize end) - (sum(case when u.segmap in (4,7)  then u.size/1048576.*@@maxpagesize end) - lct_admin('num_logpages',d.dbid)/1048576.*@@maxpagesize) , 10,2) as log_used, "
						+"str(100 * (sum(lct_admin('num_logpages',d.dbid)/1048576.*@@maxpagesize) / sum(case when u.segmap in (4, 7) then u.size end)),10,2) as log_used_pct "
						+"from master..sysdatabases d, master..sysusages u "
						+"where u.dbid = d.dbid " 
						+" group by d.dbid order by db_name(d.dbid)";

					try {
						rs = stmt.executeQuery(databasequery);

						String SEGMAP;
						String D1;
						String  MU;
						String  MB;
						String  US;

						// Keyed by database name. If a name comes back twice, the earlier entry is
						// replaced by one with summed used and allocated MB and a recomputed
						// usage. For example, 40/100 and 10/50 give 50 and 150 and usage
						// round(50/150*100) = 33. Log figures are kept from the first row.
						Map dbnamecheck = new HashMap();
						int sizecount =0;
						while (rs.next()){
							// Every entry gets category "7" whatever its segments.
							SEGMAP = "7";
							D1     = rs.getString("DB");
							MU     = rs.getString("MBused");
							MB     = rs.getString("MBallocated");
							US     = rs.getString("usage");
							String LogSize    = "0";
							String LogUsed  = "0";
							String LogUsedPct = "0";
							// Missing log figures default to "0". A reported log percentage is
							// kept only when log size or log used is present.
							if(rs.getString("log_size") != null) {
								LogSize    = rs.getString("log_size");
							}
							if(rs.getString("log_used") != null) {
								LogUsed  = rs.getString("log_used");
							}
							if(rs.getString("log_used_pct") != null && (rs.getString("log_used") != null || rs.getString("log_size") != null)) {
								LogUsedPct    = rs.getString("log_used_pct");
							}

							// "-" stands for a database missing from the creator map, or one whose
							// owner login was not found.
							String  cr      ="-";
							if ((String)creator.get(rs.getString("DB"))!=null){
								cr = creator.get(rs.getString("DB")).toString();
							}
							try {
								if (dbnamecheck.containsKey(D1)){
									Properties p1=(Properties) dbnamecheck.get(D1);
									String d1 = p1.getProperty("name");
									String d2 = p1.getProperty("size");
									String d3 = p1.getProperty("totalsize");
									String d4 = p1.getProperty("creator");
									String d5 = p1.getProperty("category");
									String d6 = p1.getProperty("usage");
									String d7 = "0";
									String d8 = "0";
									String d9 = "0";
									if(p1.getProperty("log_size") != null) {
										d7 = p1.getProperty("log_size");
									}
									if(p1.getProperty("log_used") != null) {
										d8 = p1.getProperty("log_used");
									}
									if(p1.getProperty("log_used_pct") != null && (p1.getProperty("log_used") != null || p1.getProperty("log_size") != null)) {
										d9 = p1.getProperty("log_used_pct");
									}
									dbdetails.remove(p1);
									dbnamecheck.remove(D1);
									float totalused = Float.parseFloat(d2)+Float.parseFloat(MU);
									float totalallocate = Float.parseFloat(d3)+Float.parseFloat(MB);
									int totalusedsize =  Math.round(totalused);
									int totalallocatesize =  Math.round(totalallocate);
									float usedpercent = (totalused)/(totalallocate);
									int used = Math.round((usedpercent)*100);
									Properties pr1 = new Properties();
									pr1.setProperty("name",d1);
									pr1.setProperty("size",String.valueOf(totalusedsize));
									pr1.setProperty("totalsize",String.valueOf(totalallocatesize));
									pr1.setProperty("creator",cr);
									pr1.setProperty("category",SEGMAP);
									pr1.setProperty("usage",String.valueOf(used));
									pr1.setProperty("log_size",d7);
									pr1.setProperty("log_used",d8);	  
									pr1.setProperty("log_used_pct",d9);	  

									dbnamecheck.put(D1,pr1);	  
									dbdetails.add(pr1);
								}
								else {
									Properties pr = new Properties();
									pr.setProperty("name",D1);
									pr.setProperty("size",MU);
									pr.setProperty("totalsize",MB);
									pr.setProperty("creator",cr);
									pr.setProperty("category",SEGMAP);
									pr.setProperty("usage",US);
									pr.setProperty("log_size",LogSize);
									pr.setProperty("log_used",LogUsed);	  
									pr.setProperty("log_used_pct",LogUsedPct);	  

									dbnamecheck.put(D1,pr);
									dbdetails.add(pr);
								}
							} catch (Exception excep) {
								AMLog.debug("Sybase Database Details Exception is due to :"+ excep.getMessage());
								excep.printStackTrace();
							}  
						}
					} catch (Exception ex) {
						AMLog.debug("SYBASE  : Problem in executing the databasequery for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
						ex.printStackTrace();
					}
					// Stored even when the size query failed, as an empty list. The child-database
					// step then inserts nothing and removes no child.
					dbm.put("DBDETAILS", dbdetails) ;			
				}} catch (Exception ex) {
					AMLog.debug("SYBASE  : Problem in collecting the data for SYBASE database details for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
					ex.printStackTrace();
				}finally {
					try{
						if(rs != null){
							try{
								rs.close();
							}catch(Exception ex){
								AMLog.debug("SYBASE : Problem while closing the resultset for SYBASE Database for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
							}
						}
						if(cal != null){
							try{
								cal.close();
							}catch(Exception ex){
								AMLog.debug("SYBASE : Problem while closing the callstmt for SYBASE Database for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
							}
						}
						try{
							if (stmt  != null){                                
								stmt.close();
							}
						}catch(Exception ex){
							AMLog.debug("SYBASE : Problem while closing the stmt for SYBASE Database for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
						}
						if (con   != null){                                
							con.close();
						}
					} catch (Exception e){
						AMLog.debug("SYBASE : Problem while closing the connection for SYBASE Database for SYBASE server version "+dbm.getProperty("VERSION")+" while connected to the server with an JDBC driver "+dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
						e.printStackTrace();
					}
				}

				try {
					AMConnectionPool cp = AMConnectionPool.getInstance();
					Statement toinsert = AMConnectionPool.getConnection().createStatement();
					// AppManager - Setting Timeout for executing a sqlquery - 10 mins
					int queryTimeout=600;
					toinsert.setQueryTimeout(queryTimeout);

					// True only when AM_SYBASEDETAILS has no row for this resource, which selects
					// the insert over the update. If the lookup fails, it stays false and the
					// update path runs.
					boolean collectStaticData=false;
					long maxcollectiontime = 0;
					try {
						String variablequery = "SELECT * FROM AM_SYBASEDETAILS WHERE RESOURCEID ='"+obj.getresourceID()+"'";
						rs = toinsert.executeQuery(variablequery);
						if(!rs.next()){
							collectStaticData = true;
						}
						if(rs != null){
							rs.close();
						}
					} catch (Exception e) {
						AMLog.debug("SYBASE : Problem in SYBASE Database while checking whether resource is present in AM_SYBASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
						e.printStackTrace();
					}

					PreparedStatement detailsStmt = null;
					try{
						Long slowQueryTime = (Long)dbm.get("SLOWQUERY_LOG_INTERVAL");
						String Host=dbm.getProperty("HOST");
						String version = dbm.getProperty("VERSION");

						// The insert binds values by position: resource id, version, host, port,
						// then the slow-log interval or SQL null. The update binds every value as
						// text, including the resource id.
						if(collectStaticData){
							detailsStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_SYBASEDETAILS values (?,?,?,?,?)");
							detailsStmt.setInt(1, obj.getresourceID());
							detailsStmt.setString(2, String.valueOf(version));
							detailsStmt.setString(3, String.valueOf(Host));
							detailsStmt.setString(4, String.valueOf(port));
							if(slowQueryTime != null){
								detailsStmt.setLong(5, slowQueryTime.longValue());
							}else{
								detailsStmt.setNull(5, java.sql.Types.BIGINT);
							}
						}else{
							detailsStmt = AMConnectionPool.getConnection().prepareStatement("update AM_SYBASEDETAILS set HOST=?,PORT=?,VERSION=?,  SLOWLOGTIME=? where RESOURCEID=?");
							detailsStmt.setString(1, String.valueOf(Host));
							detailsStmt.setString(2, String.valueOf(port));
							detailsStmt.setString(3, String.valueOf(version));
							detailsStmt.setString(4, String.valueOf(slowQueryTime));
							detailsStmt.setString(5, String.valueOf(obj.getresourceID()));
						}
						detailsStmt.executeUpdate();
					}catch (Exception e) {
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
						e.printStackTrace();
					}finally{
						try{
							if(detailsStmt != null) {
								detailsStmt.close();
							}
						}catch(Exception ex) {ex.printStackTrace();
						}
					}
					// A missing memory figure is written into the queued row as the text null,
					// which becomes SQL null. The unboxing for thresholds then throws, so the
					// catch skips the remaining memory thresholds. The row is only queued here;
					// executeBatch below writes it.
					try {
						Long totalmem  = (Long) dbm.get("TOTALMEMORY");
						Long memused  = (Long) dbm.get("MEMORYUSED");
						Long freemem  = (Long) dbm.get("FREEMEMORY");
						Double  mempercent = (Double) dbm.get("MEMOEYPERCENTAGE");
						String SqlStringForDbm = "insert into AM_SYBASEMEMORYDETAILS values ( "+ obj.getresourceID()+","+totalmem+","+memused+","+freemem+","+mempercent+","+collectionTime+")";
						toinsert.addBatch(SqlStringForDbm) ; 
						int tempRes = apply.applyThreshold(resourceid,8503,totalmem.longValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8504,memused.longValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8505,freemem.longValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8506,mempercent.doubleValue(),collectionTime);
					}catch (Exception es) {
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEMEMORYDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ es.getMessage());
						es.printStackTrace();
					}
					// Same pattern for the connection row and its four thresholds. If any
					// connection figure is missing, the catch stops at the first threshold whose
					// value is null.
					try {
						Long totalremotecon  = (Long) dbm.get("TOTALREMOTECONNECTION");
						Long activeremotecon  = (Long) dbm.get("ACTIVEREMOTECONNECTIOn");
						Double  remoteconpercentage = (Double) dbm.get("REMOTECONNECTIONPERCENTAGE");
						Long  totalusercon = (Long) dbm.get("TOTALUSERCONNECTION");
						Long  activeusercon = (Long) dbm.get("ACTIVEUSERCONNECTION");
						Double userconpercentage = (Double) dbm.get("USERCONNECTIONPERCENTAGE");
						String SqlStringForDbm = "insert into AM_SYBASECONNECTIONDETAILS values ( "+ obj.getresourceID()+","+totalremotecon+","+activeremotecon+","+remoteconpercentage+","+totalusercon+","+activeusercon+","+userconpercentage+","+collectionTime+")";
						toinsert.addBatch(SqlStringForDbm) ; 
						int tempRes = apply.applyThreshold(resourceid,8508,activeremotecon.longValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8509,activeusercon.longValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8516,remoteconpercentage.doubleValue(),collectionTime);
						tempRes = apply.applyThreshold(resourceid,8517,userconpercentage.doubleValue(),collectionTime);
					}catch (Exception es) {
						AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASECONNECTIONDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ es.getMessage());
						es.printStackTrace();
					}
					// Runs only when database details were due this poll. Each reported database
					// is matched to an existing child resource by name, or a new child is created.
					// One row is then inserted for it, and its thresholds and root-cause analysis
					// run against the child's own id.
					if (!TodayDate.equals(prevDate) && !neverCollectData ){
						// First, update information which has been passed from Parent Resource ID
						// For that, check whether information already present in DB for corresponding database

						String prepareSqlStringForDbDetails ="INSERT INTO AM_SYBASEDATABASEDETAILS (RESOURCEID,PARENTRESOURCEID,NAME,SIZE,CREATOR,TOTALSIZE,USEDPERCENTAGE,CATEGORY,COLLECTIONTIME,LOG_SIZE,LOG_USED,LOG_USED_PCT) values (?,?,?,?,?,?,?,?,?,?,?,?)";//NO I18N
						PreparedStatement stmtForDbDetails = AMConnectionPool.getConnection().prepareStatement(prepareSqlStringForDbDetails);
						try {
							Properties temp = new Properties();
							Properties temp1 = new Properties();
							int resId = 0;

							// Existing children of this server, keyed by resource name, so a
							// database seen before reuses its resource id.
							String variablequery = "SELECT RESOURCENAME,RESOURCEID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE type = 'SYBASE-DataBase' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and RESOURCENAME!='null' and AM_PARENTCHILDMAPPER.PARENTID="+obj.getresourceID();
							rs = toinsert.executeQuery(variablequery);
							while(rs.next()) {
								temp1.put(rs.getString("RESOURCENAME"),new Integer(rs.getInt("RESOURCEID")));
							}
							if(rs != null) {
								rs.close();
							}
							ArrayList al = (ArrayList)dbm.get("DBDETAILS");
							ArrayList dbList = new ArrayList();
							for(int i = 0;i < al.size();i++) {
								Properties p1 = (Properties)al.get(i);
								temp = (Properties)al.get(i);
								String databaseName = temp.getProperty("name");
								try {
									if(temp1.containsKey(databaseName)){
										resId = ((Integer)temp1.get(databaseName)).intValue();
									}
									else
									{
										// CheckandinsertAMMO returns -1 if creation fails, and
										// that id is then used for the row and the thresholds.
										resId = CheckandinsertAMMO(databaseName, "SYBASE-DataBase", databaseName, obj.getresourceID());
									}


								}catch(Exception ex) {
									AMLog.debug("SYBASE : Problem in SYBASE Database while inserting new resource ids for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ ex.getMessage());
									ex.printStackTrace();
								}
								// Column order follows the INSERT list: size is used MB, totalsize
								// is allocated MB and usage is the used percentage.
								stmtForDbDetails.setInt(1,resId);
								stmtForDbDetails.setInt(2,obj.getresourceID());
								stmtForDbDetails.setString(3,p1.getProperty("name"));
								stmtForDbDetails.setDouble(4,Double.parseDouble(p1.getProperty("size")));
								stmtForDbDetails.setString(5, p1.getProperty("creator"));
								stmtForDbDetails.setInt(6,Integer.parseInt(p1.getProperty("totalsize")));
								stmtForDbDetails.setDouble(7, Double.parseDouble(p1.getProperty("usage")));
								stmtForDbDetails.setString(8, p1.getProperty("category"));
								stmtForDbDetails.setLong(9, collectionTime);
								if(p1.getProperty("log_size") != null) {
									stmtForDbDetails.setDouble(10, Double.parseDouble(p1.getProperty("log_size")));
								}
								if(p1.getProperty("log_used") != null) {
									stmtForDbDetails.setDouble(11, Double.parseDouble(p1.getProperty("log_used")));
								}
								if(p1.getProperty("log_used_pct") != null) {
									stmtForDbDetails.setDouble(12, Double.parseDouble(p1.getProperty("log_used_pct")));
								}
								stmtForDbDetails.execute();
								String s1 = p1.getProperty("totalsize");
								String usedPercent = p1.getProperty("usage");
								String usedSizeMB = p1.getProperty("size");
								String logUsedMB = p1.getProperty("log_used");
								String logUsedPer = p1.getProperty("log_used_pct");
								long dbsize = Long.parseLong(s1);

								// Applies attributes 8507 and 8511 to 8515 to the child database,
								// then root-cause analysis for 8510. A non-numeric figure throws
								// to the outer catch and stops the remaining databases.
								int tempAvail = apply.applyThreshold(resId,8507, dbsize,collectionTime);
								int tempRes = apply.applyThreshold(resId, 8511,Double.parseDouble(usedPercent),collectionTime);
								tempRes = apply.applyThreshold(resId, 8513,Double.parseDouble(usedSizeMB),collectionTime);
								tempRes = apply.applyThreshold(resId, 8514,Double.parseDouble(logUsedMB),collectionTime);
								tempRes = apply.applyThreshold(resId, 8515,Double.parseDouble(logUsedPer),collectionTime);
								tempRes = new AMRCAnalyser().applyRCA(resId, 8510,collectionTime);
								// Ids are kept as strings so they compare equal to the string ids
								// that getChildResid returns.
								dbList.add(resId+"");
							}
							try {
								// Children recorded in the monitoring database but not reported
								// this poll are passed to deleteChildDataCollection. When dbList
								// is empty, no child is removed.
								Vector dbData = getChildResid(resourceid+"","SYBASE-DataBase");
								if(dbList != null && !dbList.isEmpty()) {
									checkAndRemoveChildIds(dbData,dbList);
								}
							}catch(Exception ex) {
								ex.printStackTrace();
							}
						}catch (Exception es) {
							AMLog.debug("SYBASE : Problem in SYBASE Database while inserting into batch for AM_SYBASEDATABASEDETAILS for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ es.getMessage());
							es.printStackTrace();
						}finally{
							try{
								if(stmtForDbDetails != null) {
									stmtForDbDetails.close();
								}
							}catch(Exception ex) {ex.printStackTrace();
							}
						}
					}
				try {
					// Writes the memory and connection rows queued above in one batch. The
					// per-database rows were already executed one at a time.
					toinsert.executeBatch();
					toinsert.clearBatch();
				} catch (Exception e) {
					AMLog.debug("SYBASE : Problem in SYBASE Database while executing the batch for inserting data into AM_SYBASEDETAILS  for SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
					e.printStackTrace();
				}finally{
					try{
						if(toinsert != null)
							toinsert.close();
					}catch(Exception exp){exp.printStackTrace();}
				}
			}catch (Exception e) {
				AMLog.debug("SYBASE : Problem in SYBASE Database while inserting the collected values into the DB for the SYBASE server version "+dbm.getProperty("VERSION")+" using the url: "+url+" and user as "+userName+" due to "+ e.getMessage());
				e.printStackTrace();
			}
			// Reaching this point counts as available even if some queries failed. The success
			// message is written only when this call returns 5.
			int avail = apply.applyThreshold(obj.getresourceID(),8500,1,collectionTime);
			if(avail == 5){
				AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Data Collection Sucessful");
				Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
			}
			// Stays -1 only when connect never returned. After a normal connect it always holds
			// the measured time, so it reaches attribute 8502 here.
			if (connectiontime != -1){
				int tempAvail = apply.applyThreshold(obj.getresourceID(),8502,connectiontime,collectionTime);
			}
			int health = new AMRCAnalyser().applyRCA(obj.getresourceID(),8501,collectionTime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,health,connectiontime,collectionTime);
			long dcEndTime = System.currentTimeMillis();
			AMLog.debug("SYBASE : DataCollection for SYBASE server running in "+hostName+" - port "+port+" - version "+dbm.getProperty("VERSION")+" using JDBC driver version "+dbm.getProperty("DRIVERVERSION")+" and using the database "+dbName+" started @ "+FormatUtil.formatDT(""+collectionTime)+" completed @ "+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-collectionTime)+" ms");
			return applnData;
		}catch ( Exception ex ){
			ex.printStackTrace();
		} finally {
			try{
				if(removeDcTimeCache){
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
				}else{
					long dcTimeinMilliSecs =  System.currentTimeMillis()-collectionTime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Reached only after an exception in the outer try, with applnData still null.
		return applnData;
	}

	/*Adds a new SYBASE database as a child resource of the given server and returns its resource id.*/
	public int  CheckandinsertAMMO(String moname,String type,String displayname, int dependantid)
	{
		// Fields shown here are set on the object before dao.create, which fills in RESOURCEID;
		// the new id is read back next.
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id=-1;
		try{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moname);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION("Database for SYBASE Server is added");
			// Order matters for the new id. Its own inter-dependent attributes are added first,
			// then it is linked under the parent, then the parent-child dependent attributes are
			// added.
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			attributesAdder.addInterDependentAttributes(id);
			DBUtil.insertParentChildMapper(dependantid, id);
			attributesAdder.addDependentAttributes(dependantid,id);
		}catch(Exception e){
			AMLog.debug("SYBASE : Problem in SYBASE Database while inserting new resource ids for the database "+displayname+" in SYBASE due to " + e.getMessage());
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Reads the non-sleeping processes through the caller's statement and inserts one
	 * AM_SYBASECOMMANDPROCESSDETAILS row for each. Attribute 8512 is then rated using the largest
	 * time_blocked seen. A null statement skips all of this.
	 */
	public void  listCommands(Statement stmt , int resid,long cTime)
	{
		ArrayList commandlist = new ArrayList();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		try {
			Hashtable configuredAttributes=new Hashtable();
			AMThresholdApplier  apply = new AMThresholdApplier();
			boolean time_blocked_critical=false;
			boolean time_blocked_warning=false;
			boolean time_blocked_clear=false;
			String time_blocked_critical_message="";
			String time_blocked_warning_message="";
			long time_blocked_maxvalue=0;
			// Joins processes to logins and databases, so a process with no matching login or
			// database row is not returned.
			String query = "select p.status,p.hostname,p.ipaddr,p.program_name,p.cmd,l.name,d.name as dbname,p.physical_io,p.memusage,p.time_blocked from master..sysprocesses p,master..syslogins l,master..sysdatabases d where p.status!='sleeping' and p.suid=l.suid and p.dbid=d.dbid";//No I18N
			if (stmt != null){
				ResultSet rs = null;
				try {
					rs = stmt.executeQuery(query) ;
					while ( rs.next()){
						// Nulls become "-" for text and "0" for numbers, so the Integer.parseInt
						// calls in the insert below have a value to parse.
						Properties p1=new Properties();
						if(rs.getString(1)!=null)
							p1.setProperty("status",rs.getString(1));
						else
							p1.setProperty("status","-");
						if(rs.getString(2)!=null)
							p1.setProperty("hostname",rs.getString(2));
						else
							p1.setProperty("hostname","-");
						if(rs.getString(3)!=null)
							p1.setProperty("ipaddr",rs.getString(3));
						else
							p1.setProperty("ipaddr","-");
						if(rs.getString(4)!=null)
							p1.setProperty("program_name",rs.getString(4));
						else
							p1.setProperty("program_name","-");
						if(rs.getString(5)!=null)
							p1.setProperty("cmd",rs.getString(5));
						else
							p1.setProperty("cmd","-");
						if(rs.getString(6)!=null)
							p1.setProperty("name",rs.getString(6));
						else
							p1.setProperty("name","-");
						if(rs.getString(7)!=null)
							p1.setProperty("dbname",rs.getString(7));
						else
							p1.setProperty("dbname","-");
						if(rs.getString(8)!=null)
							p1.setProperty("physical_io",rs.getString(8));
						else
							p1.setProperty("physical_io","0");
						if(rs.getString(9)!=null)
							p1.setProperty("memusage",rs.getString(9));
						else
							p1.setProperty("memusage","0");
						if(rs.getString(10)!=null)
							p1.setProperty("time_blocked",rs.getString(10));
						else
							p1.setProperty("time_blocked","0");
						commandlist.add(p1) ;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					try{
						if(rs!=null){
							rs.close();
						}
					}catch(Exception ex){
						ex.printStackTrace();	
					}
				}
				String insert_query=null;
				// Loads any configured threshold for attribute 8512 on this resource, keyed by
				// attribute id. With no configuration, rows are still inserted but no 8512
				// threshold is applied.
				String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resid+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (8512)";
				ResultSet rs1 = null;
				String criticalcondition = null;
				String criticalvalue = null;
				String warningcondition = null;
				String warningvalue = null;
				String clearcondition = null;
				String clearvalue = null;
				String attributeid = null;
				try {
					rs1 = AMConnectionPool.executeQueryStmt(thresholdQuery);
					while(rs1.next()) {
						attributeid =rs1.getString("ATTRIBUTE");
						criticalcondition =rs1.getString("CRITICALTHRESHOLDCONDITION");
						criticalvalue =rs1.getString("CRITICALTHRESHOLDVALUE");
						warningcondition =rs1.getString("WARNINGTHRESHOLDCONDITION");
						warningvalue =rs1.getString("WARNINGTHRESHOLDVALUE");
						clearcondition =rs1.getString("INFOTHRESHOLDCONDITION");
						clearvalue =rs1.getString("INFOTHRESHOLDVALUE");
						Properties p = new Properties();
						p.put("criticalcondition",criticalcondition);
						p.put("criticalvalue",criticalvalue);
						p.put("warningcondition",warningcondition);
						p.put("warningvalue",warningvalue);
						p.put("clearcondition",clearcondition);
						p.put("clearvalue",clearvalue);
						configuredAttributes.put(attributeid,p);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}finally {
					closeResultSet(rs1);
				}

				for(int i=0; i <commandlist.size();i++)
				{
					Properties props = (Properties)commandlist.get(i);
					// Text values pass through escapeQuotes. A numeric field that does not parse
					// as an int throws outside the inner try, so the outer catch ends the method
					// and the remaining processes get no row.
					insert_query ="insert into AM_SYBASECOMMANDPROCESSDETAILS values ( "+resid+",'"+escapeQuotes(props.getProperty("hostname"))+"','"+escapeQuotes(props.getProperty("ipaddr"))+"','"+escapeQuotes(props.getProperty("program_name"))+"','"+escapeQuotes(props.getProperty("name"))+"','"+escapeQuotes(props.getProperty("dbname"))+"','"+escapeQuotes(props.getProperty("cmd"))+"','"+escapeQuotes(props.getProperty("status"))+"','"+Integer.parseInt(props.getProperty("physical_io"))+"','"+Integer.parseInt(props.getProperty("memusage"))+"','"+Integer.parseInt(props.getProperty("time_blocked"))+"',"+cTime+")";

					cp.executeUpdateStmt(insert_query);
					try{
						// Tracks the largest time_blocked across all processes; this maximum is
						// the value applied to 8512.
						if(Long.parseLong(props.getProperty("time_blocked")) > time_blocked_maxvalue){
							time_blocked_maxvalue=Long.parseLong(props.getProperty("time_blocked"));
						}
						if(configuredAttributes.containsKey("8512")) {
							Properties p =(Properties)configuredAttributes.get("8512");
							// Critical is checked first, then warning, then clear. Each process
							// that matches critical or warning appends its own segment. For
							// example, two critical processes give two "<br>Process Name" entries
							// in one message.
							if(apply.doesThresholdMatch(Long.parseLong(props.getProperty("time_blocked")),p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue")))){
								time_blocked_critical=true;
								time_blocked_critical_message = time_blocked_critical_message +"<br>Process Name = " +props.getProperty("program_name") +", Host/IP = "+props.getProperty("hostname")+"/"+props.getProperty("ipaddr")+", Time_Blocked = "+props.getProperty("time_blocked");
							}else if(apply.doesThresholdMatch(Long.parseLong(props.getProperty("time_blocked")),p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue")))){
								time_blocked_warning=true;
								time_blocked_warning_message = time_blocked_warning_message +"<br>Process Name = " +props.getProperty("program_name") +", Host/IP = "+props.getProperty("hostname")+"/"+props.getProperty("ipaddr")+", Time_Blocked = "+props.getProperty("time_blocked");
							}else if(apply.doesThresholdMatch(Long.parseLong(props.getProperty("time_blocked")),p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue")))){
								time_blocked_clear=true;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();	
					}
				}	
				try {
					if (rs != null) {
						cp.closeStatement(rs);
					}
				} catch(Exception ex) {

				}
				try {
					if (rs1 != null) {
						cp.closeStatement(rs1);
					}
				} catch(Exception ex) {

				}
				// The most severe level seen decides the call: critical with its message, else
				// warning with its message, else clear without one. If no process matched any
				// condition, no threshold is applied.
				try{
					if(configuredAttributes.containsKey("8512")) {
						if(time_blocked_critical){
							apply.applyThreshold(resid,8512,time_blocked_maxvalue,cTime,time_blocked_critical_message);
						}else if(time_blocked_warning){
							apply.applyThreshold(resid,8512,time_blocked_maxvalue,cTime,time_blocked_warning_message);
						}else if(time_blocked_clear){
							apply.applyThreshold(resid,8512,time_blocked_maxvalue,cTime);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Reads open transactions through the caller's statement. spt_values lookups turn the numeric
	 * type, coordinator, state and connection codes into names, and the joins add the process name
	 * and database name. One AM_SYBASETRANSACTIONDETAILS row is inserted per transaction.
	 */
	public void listTransactions(Statement stmt,int resid,long cTime){
		ArrayList commandlist = new ArrayList();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		try {
			String query = "select type = convert(char(11),v3.name), coordinator = convert(char(10), v4.name),starttime=convert(char(20), starttime), state = convert(char(17),v1.name),connection = convert(char(9), v2.name), dbid=masterdbid, ts.spid, xactname,d.name as dbname,p.program_name,starttime as STIME from master.dbo.systransactions ts, master.dbo.spt_values v1,master.dbo.spt_values v2, master.dbo.spt_values v3, master.dbo.spt_values v4,master.dbo.sysprocesses p,master.dbo.sysdatabases d where ts.state = v1.number and v1.type = 'T1' and ts.connection = v2.number and masterdbid=d.dbid and ts.spid=p.spid and v2.type = 'T2' and ts.type = v3.number and v3.type = 'T3' and ts.coordinator = v4.number and v4.type = 'T4'";
			if (stmt != null){
				ResultSet rs = null;
				try {
					rs = stmt.executeQuery(query) ;
					while ( rs.next()){
						Properties p1=new Properties();
						// Columns are read by position: 1 to 5 are type, coordinator, start time,
						// state and connection; 9 is the database name; 10 is the program name; 8
						// is the transaction name. Columns 6, 7 and 11 are not stored.
						if(rs.getString(1)!=null)
							p1.setProperty("type",rs.getString(1));
						else
							p1.setProperty("type","-");
						if(rs.getString(2)!=null)
							p1.setProperty("coordinator",rs.getString(2));
						else
							p1.setProperty("coordinator","-");
						if(rs.getString(3)!=null)
							p1.setProperty("starttime",rs.getString(3));
						else
							p1.setProperty("starttime","-");
						if(rs.getString(4)!=null)
							p1.setProperty("state",rs.getString(4));
						else
							p1.setProperty("state","-");
						if(rs.getString(5)!=null)
							p1.setProperty("connection",rs.getString(5));
						else
							p1.setProperty("connection","-");
						if(rs.getString(9)!=null)
							p1.setProperty("dbname",rs.getString(9));
						else
							p1.setProperty("dbname","-");
						if(rs.getString(10)!=null)
							p1.setProperty("program_name",rs.getString(10));
						else
							p1.setProperty("program_name","-");
						if(rs.getString(8)!=null)
							p1.setProperty("xactname",rs.getString(8));
						else
							p1.setProperty("xactname","-");
						commandlist.add(p1) ;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					closeResultSet(rs) ;
				}
				String insert_query=null;
				for(int i=0; i <commandlist.size();i++)
				{
					Properties props = (Properties)commandlist.get(i);
					// The values are written in a different order from the read: starttime goes
					// last, just before the collection time.
					insert_query ="insert into AM_SYBASETRANSACTIONDETAILS values ( "+resid+",'"+escapeQuotes(props.getProperty("type"))+"','"+escapeQuotes(props.getProperty("coordinator"))+"','"+escapeQuotes(props.getProperty("state"))+"','"+escapeQuotes(props.getProperty("connection"))+"','"+escapeQuotes(props.getProperty("dbname"))+"','"+escapeQuotes(props.getProperty("program_name"))+"','"+escapeQuotes(props.getProperty("xactname"))+"','"+escapeQuotes(props.getProperty("starttime"))+"',"+cTime+")";

					cp.executeUpdateStmt(insert_query);
				}
				try {
					if (rs != null) {
						cp.closeStatement(rs);
					}
				}catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Returns the child resource ids of the given type under the parent, as strings. The vector is
	 * empty when there are none or when the query fails.
	 */
	public Vector getChildResid(String resourceid,String type) {
		String query = "select RESOURCEID from AM_ManagedObject ammo, AM_PARENTCHILDMAPPER ampcm where ammo.TYPE='"+type+"' and ampcm.CHILDID=ammo.RESOURCEID and ampcm.PARENTID="+resourceid;
		ResultSet rs = null;
		Vector dbList = new Vector();
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);            
			while(rs.next()){
				String dbId = rs.getString(1);
				dbList.add(dbId);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception ex){
				ex.printStackTrace();
			}                        
		}

		return dbList;

	}
	/**
	 * Removes from childData every id that is still reported, and childData is changed in place.
	 * Whatever is left is deleted. For example, children "101", "102" and "103" with reported
	 * "101" and "103" leave "102" for deleteChildDataCollection.
	 */
	public void checkAndRemoveChildIds(Vector childData,ArrayList childList) {
		try {
			String childId = null;
			for(int i=0; i<childList.size(); i++) {
				childId = (String)childList.get(i);
				if(childData != null && childData.size() > 0 ) {
					if(childData.contains(childId)) {
						childData.remove(childId);
					}
				}
			}

			if(childData != null && childData.size() > 0){
				ScheduleSybaseDataCollection.deleteChildDataCollection(childData);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Per-second rate between two cumulative readings, also applied as a threshold. For example,
	 * current 1500, previous "1200" and 60000 ms apart give (1500-1200)/60 = 5.0. Returns -1 when
	 * previous is null, "null", unparseable or negative, or when the counter went down.
	 */
	private double calculateRate(double current,String previous,long maxcollectiontime, long collectiontime,int resourceid,int attributeid) {
		double rate = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		try {
			long diff = collectiontime - maxcollectiontime;
			double diffindouble = Double.parseDouble(diff+"");
			double old = -1;
			try {
				old = Double.parseDouble(previous);
			}catch(Exception ex){}
			if(previous == null || previous.equalsIgnoreCase("null") || old < 0) {
				return -1;
			}else {
				rate = (current - old) / (diffindouble/1000);
				if(rate < 0) {
					return -1;
				}
				int tempAvail = apply.applyThreshold(resourceid,attributeid,rate,collectiontime);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return rate;
	}
	/**
	 * A close failure is logged and printed but never rethrown, so callers can use this in finally
	 * blocks.
	 */
	private void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
			AMLog.debug("Exchange : Exception in closing the ResultSet", ex);
			ex.printStackTrace();
		}
	}
	// Doubles single quotes so the value can be embedded in an SQL string literal
	private String escapeQuotes(String value) {
		// A null value is returned unchanged. Other values, such as "it's", come back as "it''s".
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
}
