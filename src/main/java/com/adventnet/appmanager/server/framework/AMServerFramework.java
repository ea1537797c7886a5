package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.fault.AlarmsOneHandler;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.cleanup.AMDataCleanupUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.comm.AMUserResourcesUpdater;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.HADataCollector;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.rediscovery.RediscoveryThread;
import com.adventnet.appmanager.server.framework.reporting.AMScheduleReports;
import com.adventnet.appmanager.server.framework.tasks.APMInsightInformer;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.appmanager.server.urlmonitor.UrlCheck;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMParentChildMapperMigration;
import com.adventnet.appmanager.util.AdminUtil;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.ADAuthenticationUtil;
import com.me.apm.privacy.pii.PIITypeConfiguration;
import com.me.apm.server.audit.AuditTableCleanUp;
import com.me.apm.server.audit.AuditTableHandler;
import com.me.apm.server.inProdAd.InProdAdNotificationTask;
import com.me.apm.server.messages.framework.AMMessageFramework;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMServerFramework implements RunProcessInterface
{

    private boolean initialized = false;
    public static Scheduler schedular  = null;
	public static int scriptmonitorsresourceid=-1;
	public static long serverStartupTime = 0;
	public static boolean toXtraMonitorsPage  = false;
	public static boolean checkMonitor  = false;
	public static int mailserverresourceid=-1;
	public static int tmresourceid=-1;
	public static int erpresourceid=-1;
	public static int momresourceid=-1;

	public static boolean defaultValuesInserted = false;
	public static boolean dynamicQueriesInserted = false;
	private static String amHome=System.getProperty("webnms.rootdir");
	private static String confFilePath= amHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
	private RunningStateRecorder runningstaterecorder=null;
	public static String googleMapKey  ="";

	public static String getGMapKey()
	{
		return googleMapKey; 
	}
	long modemCheckInterval = 300000;
	private SMSServer jsms = null;
	private static final String CONFIG_FILE = "conf"+File.separator+"SMSServer.conf";


	public void callMain(String args[])
	{
		schedular = Scheduler.getScheduler("main");
		boolean isServiceNow = DBUtil.getGlobalConfigValueasBoolean("isServiceNow");

		//Initializing Memory Listener
		try
		{
			MemoryWarning memwarning = MemoryWarning.getMemoryWarning();
			memwarning.addListener(new MemoryListener());
			AMLog.debug("AMServerFramework : Memory Listener initiated");
		}catch(Exception exc)
		{
			AMLog.fatal("AMServerFramework : Unable to create MemoryWarning Listener");
			exc.printStackTrace();

		}

		if(DBQueryUtil.isMysql())
		{

			Vector corrupedtables = RepairTables.getCorruptedTables();
			if(corrupedtables.size() > 0)
			{
				for(int i =0;i<corrupedtables.size();i++)
				{
					RepairTables.RepairTable((String)corrupedtables.get(i),true);
				}
				try{
					Thread.sleep(10000);//sleep for 10 sec and restart
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				SystemUtil.cout.println("===================================================================================================");
				SystemUtil.cout.println("Applications Manager had errors and it has been rectified.Please start Applications Manager Again ");
				SystemUtil.cout.println("===================================================================================================");

				try
				{
					ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		if(EnterpriseUtil.isAdminServer()){
			AMParentChildMapperMigration.startMigrationProcess();
		}
		else if(EnterpriseUtil.isManagedServer){
			AMParentChildMapperMigration.migrateManagedServerParentChildTable();
		}


		ArrayList<String> reportsEnabledIds = null;  
		Properties rulesMapperIds = null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("TOMCATMIGRATION")){
				reportsEnabledIds =  DBUtil.getReportEnabledAttributes(new ArrayList<Integer>(Arrays.asList(1,2,3,4,5,9,10,11,12,13,14,15,16,30,31,23,26,32,19,20,21,22,26,27,22,24,25,33,34,35)));
				rulesMapperIds = DBUtil.getAnyConditionValueForAttributes(new ArrayList<Integer>(Arrays.asList(23,26,32)));
				AMLog.info("TOMCAT Migration : Reports enabled attribute ids "+reportsEnabledIds);
				AMLog.info("TOMCAT Migration : AnyConditionvalue enabled attributeids ids "+rulesMapperIds);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		try {
			AdminUtil.doMigrateAdminConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AMServicePackFixes fix = new AMServicePackFixes();
		try{
			fix.fixIssues();
		}catch(Exception e)
		{ 
			e.printStackTrace();
		}catch(Error es)
		{
			es.printStackTrace();
		}

		if(!DBQueryUtil.isPgsql()){
			Thread moCleaner = new Thread(new QMMoCleaner());
			moCleaner.start();
		}

		try {
			OEMUtil.initializeProperties();
		} catch (Exception es) {
			es.printStackTrace();
		}

		try{
			String dbConnectionCheckTime = DBUtil.getGlobalConfigValue("am.dbreconnection.timeout");
			AMLog.debug("DBReconnection timeout value "+dbConnectionCheckTime);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if (schedular != null) {
			if (DBQueryUtil.isMysql()) {
				schedular.scheduleTask(new RepairTablesPeriodically(), System.currentTimeMillis() + 1800000L); //first run after 30 minutes
			}
			schedular.scheduleTask(new NetworkWatcher(),System.currentTimeMillis() + 600000); //first run of network watcher after 10 minutes
			if(Constants.isIt360){
				schedular.scheduleTask(new IT360LicenseExpiryTracker(), System.currentTimeMillis() + 3720000);
			}
			if(EnterpriseUtil.isAdminServer()) {
				schedular.scheduleTask(new TempFolderDeletion(),System.currentTimeMillis() + 600000); //Temp Folder deletion check in the Admin server, first run after 10 minutes
			}
			scheduleApminsightInformer(schedular);
			try {
				Scheduler fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");
				if(fatalErrSchedular != null) {
					fatalErrSchedular.scheduleTask(new RepairFatalErrors(),System.currentTimeMillis() + 3600000); //checks for FatalErrors, first run after 1 hour
				}
				else {
					AMLog.fatal("AMServerFramework : Unable to create fatal error handling schedular");
				}
			}catch(Exception exc) {
				exc.printStackTrace();
				AMLog.fatal("AMServerFramwork Exc: Exception while creating schedular for handling fatal errors "+exc.getMessage());
			}
		}		

		//Perform all checks before creating lock file

		File f = new File("am.lock");
		if (!f.exists()) {
			try {
				f.createNewFile();
				f.deleteOnExit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(OEMUtil.isOEM()){
			try {
				if(!OEMUtil.getOEMString("am.hiddenuser.username").equals("null") &&  OEMUtil.getOEMString("am.hiddenuser.username") != null && !OEMUtil.getOEMString("am.hiddenuser.username").equals(" ") && OEMUtil.getOEMString("am.hiddenuser.username").trim().length() > 0 && !OEMUtil.getOEMString("am.hiddenuser.username").equals("")){
					try{
						int tempUserID;
						if(EnterpriseUtil.isManagedServer())
							tempUserID = DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable","USERID < 10000000");
						else
							tempUserID = DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable");
						AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD) values('"+tempUserID+"','"+OEMUtil.getOEMString("am.hiddenuser.username")+"',"+DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser.password"))+")");
						AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_UserGroupTable (USERNAME,GROUPNAME) values('"+OEMUtil.getOEMString("am.hiddenuser.username")+"','"+OEMUtil.getOEMString("am.hiddenuser.role")+"')");
					}
					catch(SQLException e){
						AMConnectionPool.executeUpdateStmt("update AM_UserPasswordTable set PASSWORD="+DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser.password"))+" where USERNAME='"+OEMUtil.getOEMString("am.hiddenuser.username")+"'");
					}
				}
				if(!OEMUtil.getOEMString("am.hiddenuser1.username").equals("null") &&  OEMUtil.getOEMString("am.hiddenuser1.username") != null && !OEMUtil.getOEMString("am.hiddenuser1.username").equals(" ") && OEMUtil.getOEMString("am.hiddenuser1.username").trim().length() > 0 && !OEMUtil.getOEMString("am.hiddenuser1.username").equals("")){
					try{
						int tempUserID;
						if(EnterpriseUtil.isManagedServer())
							tempUserID = DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable","USERID < 10000000");
						else
							tempUserID = DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable");
						AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD) values('"+tempUserID+"','"+OEMUtil.getOEMString("am.hiddenuser1.username")+"',"+DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser1.password"))+")");
						AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_UserGroupTable (USERNAME,GROUPNAME) values('"+OEMUtil.getOEMString("am.hiddenuser1.username")+"','"+OEMUtil.getOEMString("am.hiddenuser1.role")+"')");
					}
					catch(SQLException e){
						AMConnectionPool.executeUpdateStmt("update AM_UserPasswordTable set PASSWORD="+DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser1.password"))+" where USERNAME='"+OEMUtil.getOEMString("am.hiddenuser1.username")+"'");
					}
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
			} catch (Exception es) {
				es.printStackTrace();
			}
		}


		Properties amprops = loadProperties(confFilePath);
		try{
			boolean isSDPOD = DBUtil.getGlobalConfigValueasBoolean("isSdpOd");
			System.setProperty("cmdb.xml.path",amprops.getProperty("cmdb.xml.path")!=null?amprops.getProperty("cmdb.xml.path"):((DBUtil.getGlobalConfigValueasBoolean("isMspDesk"))?"./conf/CMDB_MspDesk.xml":((isSDPOD)?"./conf/CMDB_SDPOD.xml":"./conf/CMDB.xml")));
			if(isServiceNow)
			{
				System.setProperty("cmdb.xml.path", "./conf/CMDB_ServiceNow.xml");
				AMLog.audit("cmdb.xml.path:"+System.getProperty("cmdb.xml.path"));
				ServiceNowIntegUtil.getInstance().setServiceNow(isServiceNow);
			}
			else if(isSDPOD) {
				SDPODIntegUtil.getInstance().setSdpOd(isSDPOD);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		/*	For logging Running State of the Startserver Process at regular intervals */
		try {
			if(amprops.getProperty("am.logRunningState").equals("null") || amprops.getProperty("am.logRunningState").equals(" ") || (amprops.getProperty("am.logRunningState").equalsIgnoreCase("false")))
				throw new NullPointerException();
			else if(amprops.getProperty("am.logRunningState").equalsIgnoreCase("true")){
				System.out.println("Process Monitoring enabled");
				System.out.println("Recording Process  State starts here ");
				File file=new File(amprops.getProperty("am.logRunning.location")+File.separator+amprops.getProperty("am.logRunningState.file"));
				runningstaterecorder=new RunningStateRecorder(file);
				RunningStateRecorder.getInstance(file);
				runningstaterecorder.setfileFormat(amprops.getProperty("am.logRunning.format"));
				runningstaterecorder.setRecordInterval(Integer.parseInt(amprops.getProperty("am.logRunning.interval")));
				runningstaterecorder.start();
			}
		} catch(NullPointerException e){
			System.out.println("Process Monitoring Not Enabled");
		} catch(Exception e){}

		try{
			DataCollectionComponent.loadComponent();
		}
		catch(Exception es)
		{
			es.printStackTrace();
		}

		try{
			DBUtil.insertIntoGlobalConfig("jvm_size_reconfigured", "false");
		}
		catch(Exception e){
			AMLog.debug("[Classname:AMServerFramework,Methodname:callMain(] :: Error while inserting parameter jvm_size_reconfigured in AM_GLOBALCONFIG.\nErrorMessage:"+e.getMessage());
		}

		/* start - AUTO-RESTART time */
		String start_query = "select value from AM_GLOBALCONFIG where name ='auto_restart'";
		Constants.setAuto_restart("false");
		ResultSet rs_start = null;
		try{

			rs_start = AMConnectionPool.executeQueryStmt(start_query);
			if(rs_start.next()){
				String auto_restart = rs_start.getString(1);
				Constants.setAuto_restart(auto_restart);
			}
		}catch(Exception e){}
		finally {
			AMConnectionPool.closeResultSet(rs_start);
		}
		/* end - AUTO-RESTART time */

		/* start - ExtensionProduct Polling Interval*/
		ResultSet rs=null;
		try{
			String pollInt = "5";  
			String selectQuery = "select VALUE from AM_GLOBALCONFIG where NAME='EXTPROD.SYNC.POLLINTERVAL'";
			rs = AMConnectionPool.executeQueryStmt(selectQuery);

			if(rs.next()){
				pollInt = rs.getString(1); 
			}
			else{
				try{
					String extPollQuery = "insert into AM_GLOBALCONFIG (NAME,VALUE) values('EXTPROD.SYNC.POLLINTERVAL','5')";
					AMConnectionPool.executeUpdateStmt(extPollQuery);
				}
				catch(Exception e){ }
			}
			Constants.setExtProdPollInt(Integer.parseInt(pollInt));
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}

		ResultSet rs1 = null;
		try{
			String extProd_query = DBQueryUtil.getTopNValues("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME != 'ServiceNow'","1");
			rs1 = AMConnectionPool.executeQueryStmt(extProd_query);
			if(rs1.next()){
				Constants.setExtDeviceConfigured(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs1);
		}

		/* end - ExtensionProduct Polling Interval */

		/* start - isFirstVisit or not */
		ResultSet rs2 = null;
		try{						
			String firstVisit_query = "select VALUE from AM_GLOBALCONFIG where NAME='firstvisit'";
			rs2 = AMConnectionPool.executeQueryStmt(firstVisit_query);

			if(rs2.next()){
				Constants.isFirstVisit = Boolean.valueOf(rs2.getString(1)).booleanValue();
			}
			else{
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('firstvisit','true')");
				Constants.isFirstVisit = true;
				try
				{
					
					if(AMAutomaticPortChanger.isWindows())
					{
						String scriptdir = ".."+File.separator+"working"+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator;
						String wmiquery = "cscript "+scriptdir+"detectchassisTypes.vbs";

						Process p = Runtime.getRuntime().exec(wmiquery);
						BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
						String sysinfoStr="";
						StringBuffer sysinfobuf = new StringBuffer();
						String line;
						while((line = reader.readLine()) != null){
							sysinfoStr = line;
							sysinfobuf.append(sysinfoStr+"\n");
							AMLog.debug("chassistypes111 : "+sysinfoStr);
						}

						if(sysinfoStr.equalsIgnoreCase("1"))
						{
							URL url = new URL(FormatUtil.getString("am.amazonami.invokeurl.url.link"));
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.setDoOutput(true);
							
							BufferedReader in = new BufferedReader(
									new InputStreamReader(connection.getInputStream()));							
							AMLog.debug("ppl : "+connection);
							in.close();

						}
					}
				}
				catch(Exception enn)
				{
					enn.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs2);
		}
		/* end - isFirstVisit or not */


		/* start - Load Global Mibs */
		ResultSet rsV1 = null;ResultSet rsV2 = null;
		try{
			rsV1=AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv1trap' and VALUE='enable'");
			if(rsV1.next())
			{
				Constants.setGlobalV1Trap(rsV1.getString("VALUE"));
				Constants.setGlobalTrapVersion("11");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rsV1);
		}
		try{
			rsV2=AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv2trap' and VALUE='enable'");
			if(rsV2.next())
			{
				Constants.setGlobalV2Trap(rsV2.getString("VALUE"));
				Constants.setGlobalTrapVersion("12");
			}
			else
				Constants.setGlobalTrapVersion("11");
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rsV2);
		}

		ResultSet pgsqlMonitoringStatus = null;
		try{
			pgsqlMonitoringStatus = AMConnectionPool.executeQueryStmt("select status from AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE='PostgreSQL' and COMPONENTNAME='DATABASE DETAILS'");
			if(pgsqlMonitoringStatus.next()){
				Constants.pgsql_collect_dbdetails_interval= pgsqlMonitoringStatus.getString("status");
			};
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(pgsqlMonitoringStatus);
		}

		/* end - Load Global Mibs */

		ResultSet rs_gmap = null;
		try{

			rs_gmap= AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name ='am.googlemap.key'");
			if(rs_gmap.next()){
				String gkey = rs_gmap.getString(1);
				googleMapKey = gkey;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}

		finally
		{
			AMConnectionPool.closeStatement(rs_gmap);
		}


		boolean distributionQueries = insertDistributionQueries() ;
		ApplnDataCollectionAPI dapi = ( ApplnDataCollectionAPI ) NmsUtil.getAPI("ApplnDataCollectionAPI");

		while(dapi == null ){
			try{
				Thread.sleep(200);//wait locally
				dapi = ( ApplnDataCollectionAPI ) NmsUtil.getAPI("ApplnDataCollectionAPI");
			}
			catch(InterruptedException e){}
		}
		boolean moRegistered = registerAMMOObserver();
		boolean dataCollectionXmlParsed = AMDataCollectionHandler.getInstance().parse(NmsUtil.AIM_ROOT+"/conf/AMDataCollection.xml");
		AMServicePackFixes spf = new AMServicePackFixes();
		boolean isnull = false;
		String amquery = " select PARENTID  from AM_ATTRIBUTESDEPENDENCY where CHILDID = 27";
		ResultSet rs3 = null;
		try {
			rs3 = AMConnectionPool.executeQueryStmt(amquery);
			if(rs3.next()){
				rs3.getInt("PARENTID");
			}else{
				isnull =true;
			}
		}catch(NullPointerException e) {
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs3);
		}
		if(isnull){
			if(DBQueryUtil.isMysql()){
				try {
					spf.addMappingInRCAMapperTable();
					isnull =false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
		if(EnterpriseUtil.isManagedServer()) {

			try {
				String adminServerDbType = System.getProperty("admin.dbserver.type");
				adminServerDbType = (adminServerDbType != null) ? adminServerDbType : DBQueryUtil.getAdminDBType();
				DBQueryUtil.setAdminServerDBType(adminServerDbType);
			} catch (Exception e) {
				AMLog.info("Error in setting adminserver dbtype............");
				e.printStackTrace();
			}
		}
		
		
		defaultValuesInserted = insertDefaultDataIntoDB();
		DBUtil.loadAllServerConfigsToCache();

		AMAutomaticPortChanger.updateserverConfigValues();

		try{
			AMAutomaticPortChanger.createLatestPortPropertiesFile();
		}catch(Exception e){
			e.printStackTrace();
		}
		AMAutomaticPortChanger.loadCommonProps();
		AMAutomaticPortChanger.callfirstPerformanceProps();
		
		try{
			int retValue = AMAutomaticPortChanger.rawDataRetentionTime; 

			if (retValue != -1 && retValue >= 5 && retValue <=720){
				AMAutomaticPortChanger.updateDatacleanupEntries();
			}
		}catch(Exception e)
		{
			com.adventnet.appmanager.server.framework.StartUtil.printStr("Exception in changing the retention values of the raw datatables.............");
			e.printStackTrace();
		}

		dynamicQueriesInserted = insertDynamicQueries();
		
		try{
			spf.alterLogrulestablesForspecificmonitor();
			spf.alterLogrulestablesFormatchevent();
			spf.addEventLogRegexDescription();
			spf.applyLogRulesforNewlysupportedtypes();
			spf.alterGlobalEventLogRules();

			if(!DBUtil.hasGlobalConfigValue("IsAMAttribeTablesUpdated")) {
				if(!DBQueryUtil.isPgsql()){
					spf.updateAttribExtTableForEJBTxData();
				}
				spf.updateAttribTablesForGlanceReport();
				DBUtil.insertIntoGlobalConfig("IsAMAttribeTablesUpdated", "true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		if(!ChildMOHandler.isHandlerInitialized()){
			ChildMOHandler.initialize(); 
		}
		try{
			boolean isSDPOD = DBUtil.getGlobalConfigValueasBoolean("isSdpOd");
			System.setProperty("cmdb.xml.path",amprops.getProperty("cmdb.xml.path")!=null?amprops.getProperty("cmdb.xml.path"):((DBUtil.getGlobalConfigValueasBoolean("isMspDesk"))?"./conf/CMDB_MspDesk.xml":((isSDPOD)?"./conf/CMDB_SDPOD.xml":"./conf/CMDB.xml")));
			if(isServiceNow)
			{
				System.setProperty("cmdb.xml.path", "./conf/CMDB_ServiceNow.xml");
				AMLog.audit("cmdb.xml.path:"+System.getProperty("cmdb.xml.path"));
				ServiceNowIntegUtil.getInstance().setServiceNow(isServiceNow);
			}
			else if(isSDPOD) {
				SDPODIntegUtil.getInstance().setSdpOd(isSDPOD);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			Constants.setDeleteScriptRow(DBUtil.getServerConfigValue("am.script.deleterow"));
		}catch(Exception e){
			e.printStackTrace();
		}

		if(Constants.isIt360 && NmsUtil.isFreshStart()) {
			ResultSet rsPerf = null;
			try{
				String selectQuery = "select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'";
				rsPerf = AMConnectionPool.executeQueryStmt(selectQuery);
				if(rsPerf.next()){
					String extPollQuery = "UPDATE AM_GLOBALCONFIG SET VALUE='3' WHERE NAME='POLLING_COUNT'";
					AMConnectionPool.executeUpdateStmt(extPollQuery);
				}
				else{   
					try{
						String extPollQuery = "insert into AM_GLOBALCONFIG (NAME,VALUE) values('POLLING_COUNT','3')";
						AMConnectionPool.executeUpdateStmt(extPollQuery);
					}
					catch(Exception e){
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rsPerf);
			}
		}

		String addHostAlso_query = "select value from AM_GLOBALCONFIG where name ='DiscoverHostAlso'";
		Constants.isAddHostAlsoEnabled = true;
		ResultSet rs4 = null;
		try{						
			rs4 = AMConnectionPool.executeQueryStmt(addHostAlso_query);

			if(rs4.next()){
				String value = rs4.getString(1);
				if(value.equals("false"))
					Constants.isAddHostAlsoEnabled=false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs4);
		}

		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		System.out.println("the dao:"+dao);
		try{
			inserNewCategory("Virtual Servers","VIR","Virtual Servers","Group of Virtual Servers","virtualmonitorsresourceid");
			inserNewCategory("Cloud Apps","CLD","Cloud Apps","Group of Cloud Apps","cloudappsresourceid");
		}catch(Exception en){
			en.printStackTrace();
		}

		Constants.queries_inserted = true;

		if(Constants.sqlManager){
			DBUtil.loadQueryMOnitorAttributes();
			DBUtil.loadWindowsAttributes();
		}
		DBUtil.loadtype1Attributes();
		DBUtil.loadtype3Attributes();
		DBUtil.loadtype4Attributes();
		DBUtil.loadDisableDBIds();
		DBUtil.loadDisableJobIds();
		if (!EnterpriseUtil.isAdminServer) {
			DBUtil.loadConfigurationDetails();
		}
		Constants.genAS400Status();
		fix.addDependancyForAS400();
		fix.alterAS400Disk();		
		DBUtil.getUserIdForUserName();
		DBUtil.cacheOrderedTabIdList();
		DifferentialPollingUtil.cacheDCComponents();
		waitTillMonAdder();
		DBUtil.loadresourceTypeList();

		fix.insertMissedHealthAttributesDependency(); /* Need to execute after monitor adder is executed - To add the health attr dependencies for the type which were not identified earlier */
		
		AMServicePackFixes13 fix13 = new AMServicePackFixes13();
		fix13.updateAzureServices();
		fix13.updateAwsAccountTypeColumn();
		fix13.updateRDSInstanceIdentifierColumn();
		fix13.updateBiztalkVersion();
		
		OptimizeDataCollectionUtil.updateDisableCollectionSet();
		OptimizeDataCollectionUtil.updateEnableCollectionMap();

		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("disable.threshold.for.config.attributes")) {
				fix.disableThresholdForAttributes();
				DBUtil.insertIntoGlobalConfig("disable.threshold.for.config.attributes","true");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("JBOSSMIGRATION")){
				fix.populateJbossArgs();
			}
		}catch(Exception ee){
			ee.printStackTrace();
			AMLog.debug("JBOSS Migration : Excpetion during JBOSS migration at populate args");
		}

		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("PORTMONITORMIGRATION") && !Constants.sqlManager){
				fix.populatePortMonitorArgs();
			}
		}catch(Exception ee ){
			ee.printStackTrace();
		}

		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("TOMCATMIGRATION")){
				fix.populateTomcatMonitorArgs(reportsEnabledIds,rulesMapperIds);
			}
		}catch(Exception ee ){
			ee.printStackTrace();
			AMLog.debug("TOMCAT Migration : Excpetion while initiating migration due to "+ee.getMessage());
		}

		
		
		
		
		if(DBQueryUtil.isMysql()){
			fix.migrateWebServerGrouping();
			fix.addThresholdForDiskMB();
		}

		UrlCheck.urlEnabledAndNameCheck();

		if(EnterpriseUtil.isAdminServer())
		{
			ResultSet rs5 = null;
			try{
				rs5 = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='adminuser.rolecorrected'");
				if(!rs5.next())
				{
					AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='admin' and GROUPNAME='ADMIN'");
					AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'");
					AMConnectionPool.executeUpdateStmt("update AM_UserGroupTable set USERNAME='admin' where USERNAME='systemadmin_enterprise'");
					AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('adminuser.rolecorrected','true')");
				}
			}catch(Exception e){ //already executed
				AMLog.fatal("Error in deleting admin user details for Admin server .",e);
			}
			finally{
				AMConnectionPool.closeStatement(rs5);
			}
		}


		if(EnterpriseUtil.getServerType().equals("NORM") && System.getProperty("DEMO") != null &&  System.getProperty("DEMO").equals("false"))
		{
			try{
				AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='systemadmin_enterprise' and GROUPNAME='ENTERPRISEADMIN'");
				AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'");
			}catch(Exception e) {}
		}

		if(EnterpriseUtil.isManagedServer())
		{
			ResultSet rs_temp = null;
			ResultSet rs_pass = null;
			try{
				String query = "select * from AM_UserGroupTable where USERNAME='systemadmin_enterprise' and GROUPNAME='ENTERPRISEADMIN'";
				rs_temp = AMConnectionPool.executeQueryStmt(query);
				if(!rs_temp.next())
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_UserGroupTable values('systemadmin_enterprise','ENTERPRISEADMIN')");
					String passQuery = "select PASSWORD as PASSWD from AM_UserPasswordTable where USERNAME='admin'";
					rs_pass = AMConnectionPool.executeQueryStmt(passQuery);
					if(rs_pass.next())
					{
						String query1 = "insert into AM_UserPasswordTable (USERNAME,PASSWORD) values ('systemadmin_enterprise','"+rs_pass.getString("PASSWD")+"')";
						AMConnectionPool.executeUpdateStmt(query1);
					}
				}
			}catch(Exception e){e.printStackTrace();}
			finally{
				AMConnectionPool.closeStatement(rs_temp);
				AMConnectionPool.closeStatement(rs_pass);
			}
		}
		try{
			ResultSet rs_temp = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MS'");
			if(rs_temp.next())
			{
				mailserverresourceid=Integer.parseInt(rs_temp.getString(1));
			}
			AMConnectionPool.closeStatement(rs_temp);
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7070,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7070 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7071,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7071 having count(*)=0)");
		}catch(Exception e){
		}
		if(DBQueryUtil.isMysql())
			fix.migrateMailAndExchangeServerGrouping();

		ResultSet rs_temp=null;
		try{
			rs_temp=AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name='scriptmonitorsresourceid'");
			if(rs_temp.next())
			{
				scriptmonitorsresourceid=Integer.parseInt(rs_temp.getString(1));
				Constants.setScriptMonitorId(scriptmonitorsresourceid);
			}
			AMConnectionPool.closeStatement(rs_temp);
			rs_temp=AMConnectionPool.executeQueryStmt("select TYPE,RESOURCEID from AM_ManagedObject where TYPE in ('ERP','MOM')");
			while(rs_temp.next())
			{
				String type = rs_temp.getString(1);
				if(type.equals("ERP"))
				{
					erpresourceid=Integer.parseInt(rs_temp.getString(2));
					Constants.setERPMonitorId(erpresourceid);
				}
				else if(type.equals("MOM"))
				{
					momresourceid=Integer.parseInt(rs_temp.getString(2));
					Constants.setMOMMonitorId(momresourceid);
				}
			}
			AMConnectionPool.closeStatement(rs_temp);
			if(DBQueryUtil.isMysql())
			{
				fix.migrateWeblogicIntegrationtoMiddleware();
				fix.addDependentAttributesForES2007();
			}
			if(!DBUtil.getGlobalConfigValueasBoolean("as400.monitoredjobs.added") || !DBUtil.hasGlobalConfigValue("allowAS400")){
				fix.alterAS400JobMonitoring();
			}
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3700,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3700 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3701,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3701 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7052,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7052 having count(*)=0)");
			AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7053,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7053 having count(*)=0)");
		}catch(Exception e)
		{
			AMLog.fatal("Error in AM_RCARULESMAPPER duplicate entry error that can be ignored.",e);
		}

		AMAvailabilityEventListener.load_attributes();
		try{
			AMScheduleReports art = new AMScheduleReports();
			art.start();
		}catch(Exception ent)
		{
			ent.printStackTrace();
		}

		try{
			fix13.updateEventLogRulesAlertSeverity();
			fix13.updateEventLogRulesEventType();
		}catch (Exception e){
			e.printStackTrace();
			AMLog.debug("Exception occurred while updating ALERTSEVERITY IN AM_GLOBALEVENTLOGRULES table: "+e.getMessage());
		}


		AMAvailabilityEventListener.load_attributes();

		AMAttributesCache.initialize();
		HADataCollector.getHADataCollector();
		/* Foll: things are not done yet , but the server can be considered to have started */

		initialized = (moRegistered && dataCollectionXmlParsed && defaultValuesInserted && dynamicQueriesInserted && distributionQueries);
		System.out.println(" AMSERVERFRAMEWORK moRegistered "+moRegistered+" dataCollectionXmlParsed "+dataCollectionXmlParsed+" defaultValuesInserted "+defaultValuesInserted+" distributionQueries"+distributionQueries+" dynamicQueriesInserted "+dynamicQueriesInserted);
		if(!initialized)
		{
			try {
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try{
			SNMPUtil.loadAllMibs();
		}catch(Exception en){
			en.printStackTrace();
		}

		//register for the trap listener
		try{
			trapReceiver();
		}	catch(Exception e){
			e.printStackTrace();

		}

		try {
			DataCollectionControllerUtil.updateMaintenanceTable();
			DataCollectionControllerUtil.updateAvailabilityStatusUnderMaintenance();
			DataCollectionControllerUtil.updateHealthUnderMaintenance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		serverStartupTime = System.currentTimeMillis();
		AMDiagnoseUtil.setServerStartTime(serverStartupTime);
		if (Constants.isMinimizedversion() && !Constants.sqlManager) {
			try {
				String update_query = "update AM_GLOBALCONFIG set VALUE='showIconsView' where NAME like 'defaultmonitorsview'";
				AMConnectionPool.executeUpdateStmt(update_query);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		try{
			if(defaultValuesInserted){
				createArchivingTables();
				if(DBQueryUtil.isMysql())
					fix.validateMigration();
				DBUtil.isInsertQueriesInserted=true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		try{
			Constants.ENCODEKEY = getValueForReport("ENCODE_KEY_PLACEHOLDER","RESOURCES");
			Constants.setFileKey(getValueForReport(Constants.ENCODEKEY,"FILE"));
			Constants.setFileIV(getValueForReport(Constants.ENCODEKEY,"FILEIV"));
			AMLog.info("CONSTANTS ENCODE KEY AMSERVERFRAMEWORK "+(Constants.ENCODEKEY != null ? "loaded" : "not found"));
			Constants.RY = getValueForReport(Constants.ENCODEKEY,"REPORTS");
			Constants.RPWD = getValueForReport(Constants.ENCODEKEY,"AGENTREPORT");
			Constants.setSyncKey(getValueForReport(Constants.ENCODEKEY,"SYNC"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			if(defaultValuesInserted){ 
				ResultSet rs6 = null;
				try{
					rs6 = AMConnectionPool.executeQueryStmt("SELECT VALUESTRING FROM DBPOLL WHERE KEYSTRING='CONFIGUREPOLL'");
					if(!rs6.next()){
						if(!DBQueryUtil.isPgsql())
							DBUtil.updatePwdKey();
						String configureValue = "1";//Initially set to 1
						AMConnectionPool.executeUpdateStmt("insert into DBPOLL values ('CONFIGUREPOLL',"+DBQueryUtil.AES_ENCRYPT("'"+configureValue+"'","'"+Constants.ENCODEKEY+"'")+")");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				finally {
					AMConnectionPool.closeStatement(rs6);
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			SNMPUtil.loadAllMibs();
		}catch(Exception en){
			en.printStackTrace();
		}
		SnmpAPI snmpAPI = new SnmpAPI();
		try
		{
			snmpAPI.start();
			snmpAPI.initJdbcParams ( NmsUtil.relapi.driverName ,  NmsUtil.relapi.url,
					NmsUtil.relapi.userName,
					NmsUtil.relapi.password);
		}catch(Exception e){
			e.printStackTrace();
		}
		NmsUtil.snmpapi = snmpAPI;
		try
		{
			loadServiceDiscoverySettings();
		}
		catch(Exception exc){
			exc.printStackTrace();
		}

		try{
			Constants.callAfterMysqlStartUp();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
			FreeEditionDetails.getFreeEditionDetails().callAfterMysqlStartUp();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			SDPIntegConfig.getInstance().init();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			ReportUtil.loadAllAttributeDetails();
		}
		catch(Exception exc1){
			exc1.printStackTrace();
		}
		try
		{
			if(!EnterpriseUtil.isAdminServer()){
				DBUtil.insertLocalAgentinDB();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		checkForOlderMysqlVersions();
		try {
			checkForAPIKey();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		AMDataCleanupUtil amdc = new AMDataCleanupUtil();
		try{
			if (DBUtil.getGlobalConfigValueasBoolean("am.datacleanup.process.check")) {
				amdc.checkDataCleanUp();
			}
		}catch(Exception exc2){
			exc2.printStackTrace();
		}
		try{
			new PluginUtil().firstTimeSync();
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!(Constants.sqlManager)) {
			 initAPMInsight();
		}
		ADAuthenticationUtil.checkLdapConfigFile();
		AMServicePackFixes11 fixes11 = new AMServicePackFixes11();
		fixes11.handleWindowsClusterEntries();
		fixes11.insertDefaultADReplicationStatusThresholds();
		fixes11.insertPreDefinedThresholdForLyncServer();
		fixes11.migrationSupportForNewAttrbTrapReceived();
		AMServicePackFixes12 fixes12 = new AMServicePackFixes12();
		if(EnterpriseUtil.isAdminServer()) {
			fixes12.deleteDefaultEEAdminThresholds();
		}
		else {
			fixes12.insertPredefinedThresholdForSAPHANA();
		}
		try {
			fix13.addColumnsToEventLogsRulesTable();
		}catch (Exception e){
			e.printStackTrace();
			AMLog.debug("Exception occurred while updating AM_GLOBALEVENTLOGRULES table: "+e.getMessage());
		}
		fix13.deleteOracleDbMonitorOnlyFailedJobs();
		fix13.addCINameColumnToAmCmdbCiTable();
		fix13.updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr();
		
		AMServicePackFixes14 fixes14 = new AMServicePackFixes14();
		fixes14.predefinedDefaultThresholdsForMySQLGroupReplAttrs();
		MSSQLUtil.loadSSLEncryptOptionForSQLMonitors();
		Constants.genSQLMirrorProps();
		if((AMAutomaticPortChanger.isSsoEnabled() && EnterpriseUtil.isManagedServer) || !Constants.doConcurrentUserResourceUpdate){
			if(EnterpriseUtil.isManagedServer)
				try {
					new AMUserResourcesUpdater().initialize(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		else{
			try {
				new AMUserResourcesUpdater().initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//start the thread for rediscovery in all servers except Admin server.. 
		if(!EnterpriseUtil.isAdminServer)
		{
			try
			{
				AMLog.debug("AMServerFramework-Calling RediscoveryThread from AMServerFramework");
				Scheduler addmdiscoveryScheduler = Scheduler.createScheduler("addmdiscovery");
				addmdiscoveryScheduler.start();
				AMLog.logDiscoveryInfo(new String("Addm Discovery Scheduler created.."));
				RediscoveryThread rediscovery = new RediscoveryThread(true);//server first time started.Need to start the rediscovery thread
				rediscovery.start();
				AMLog.debug("AMServerFramework-RediscoveryThread Started..");

			}catch(Exception ent)
			{
				ent.printStackTrace();

			}
		}

		AMLog.debug("AMServerFramework-Rediscovery in progress");

		try
		{
			AMLog.debug("##AUDIT Table Creation Handler ..");
			AuditTableHandler audit= new AuditTableHandler();
			audit.start();
			AMLog.debug("##AUDIT AMServerFramework-AuditTableHandler thread Started..");
		}catch( Exception ex){
			ex.printStackTrace();
		}
		try
		{
			AMLog.debug("##AUDIT Table Cleanup..");
			AuditTableCleanUp audit= new AuditTableCleanUp();
			audit.start();
			AMLog.debug("##AUDIT AMServerFramework-AuditTableCleanup thread Started..");
		}catch( Exception ex){
			ex.printStackTrace();
		}
		
		/**
		 * Schedular to fetch In-product Announcements from APM Creator.
		 */
		try {
			Scheduler inProdAdSchedular = Scheduler.createScheduler("APM_InProductAnnouncements", 1);
			inProdAdSchedular.start();
			inProdAdSchedular.scheduleTask(new InProdAdNotificationTask(),System.currentTimeMillis());
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServerFramework :: callMain() :: Error creating scheduler for Reading In-product announcements from Creator: "+ex.getMessage());
		}
		if(AMAutomaticPortChanger.isWindows()) {
			updateDIDInfo();
		}
		
		fix13.handleCustomFieldsPIIMigration();
		try{
			PIITypeConfiguration.init();
		}catch(Exception e) {
			e.printStackTrace();
		}

		if (DBUtil.hasGlobalConfigValue("isOPMAddedInAdmin")) {
			Constants.setOPMAddedInAdminCache(true);
		}
		if(AlarmsOneUtil.addAlarmsOneInfoToMap()) {
			AlarmsOneHandler.startAlarmsOneAlertTransmitterThread();
		}
		if(AMEventBuffer.getInstance().isPushModelSynchingEnabled()) {
			AMEventBuffer.getInstance().startTransmitter();
		}
		try {
			Thread msgFrameworkXMLParser = new Thread(new AMMessageFramework(),"MessageFramework-"+new Timestamp(System.currentTimeMillis()));
			msgFrameworkXMLParser.start();
		}catch (Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServerFramework :: callMain() :: Error running Message Framework thread: "+ex.getMessage());
		}
	}
	private void updateDIDInfo() {
		try{
			if(DBUtil.hasGlobalConfigValue("did")){
				System.setProperty("did", "did="+DBUtil.getGlobalConfigValue("did"));
			}else if(new File("DID.conf").exists()) {
				Properties props = new Properties();
				try (FileInputStream in = new FileInputStream("DID.conf")) { props.load(in); }
				if(props.containsKey("DID") && !"".equals(props.getProperty("DID"))){
					System.setProperty("did", "did="+props.getProperty("DID").trim());
					DBUtil.insertOrUpdateGlobalConfigValue("did", props.getProperty("DID").trim());
				}
			}
			AMLog.debug("DID : DID for this APM is "+DBUtil.getGlobalConfigValue("did"));
		}catch (Exception e) {
			AMLog.debug("DID : Error occurred while retrieving DID. Error : "+e.getMessage());
			e.printStackTrace();
		}
	}
	private static void waitTillMonAdder(){
		int temp_count = 1;
		while((MonitorsAdder.isCmdone()==false) && temp_count!=360){
			try {
				Thread.sleep(500);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			temp_count++;
		}
	}
	private void checkForAPIKey() throws Exception{
		ResultSet rs = null;
		String UserStr="";
		try {
			rs = AMConnectionPool.executeQueryStmt("select USERNAME,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from AM_UserPasswordTable");
			while (rs.next()) {
				UserStr = rs.getString("USERNAME");
				if (null == rs.getString("APIKEY")) {
					 DataCollectionDBUtil.insertAPIKey(UserStr);
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	private void initAPMInsight(){
		try {
			Initializer.init();
		}catch (RuntimeException ex){
			throw ex;
		}
	}
	
	public static Properties loadProperties(String filePath){
		FileInputStream fis = null;
		try {
			Properties props = new Properties();
			fis = new FileInputStream(new File(filePath));
			props.load(fis);
			return props;
		} catch (Exception exx) {
			System.out.println(" Unable to load properties file... " + filePath
					+ ". File may be missing or corrupted");
		} finally {
			if(fis != null)
			{
				try{fis.close();}catch(Exception e){}
			}
		}
		return null;
	}
	private void checkForOlderMysqlVersions()
	{
		String dbserverType = System.getProperty("am.dbserver.type");
		ResultSet rs = null;
		try
		{
			if(dbserverType != null && dbserverType.equalsIgnoreCase("mysql"))
			{
				rs = AMConnectionPool.executeQueryStmt("select VERSION() as version");
				if(rs.next())
				{
					String version = rs.getString("version");
					System.out.println("AMServerFramework: MySql version is "+version);
					if(version.startsWith("4."))
						Constants.setMysqlOldVersion(true);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	private void loadServiceDiscoverySettings()
	{
		Hashtable discoveryTable = new Hashtable();
		String selectQuery = "select resourcetype,port from AM_SERVICE_DISCOVERY where enablediscovery=1";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while(rs.next())
			{
				String resourceType = rs.getString(1);
				String port = rs.getString(2);
				if(discoveryTable.containsKey(resourceType))
				{
					String multiport = (String) discoveryTable.get(resourceType);
					multiport = multiport+","+port;
					discoveryTable.put(resourceType,multiport);
				}
				else
					discoveryTable.put(resourceType,port);
			}

		}catch(Exception exc)
		{
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		ApplnDiscovery.setDiscoveryTable(discoveryTable);
		String osName = System.getProperty("os.name");
		if(osName.toLowerCase().indexOf("windows") != -1)
		{

			System.out.println("******************************************Test Print for ITMS**********************************");
			System.out.println("Starting Task - ModemConnectivity... ");
			ModemConnectivityChecker connectcheck = new ModemConnectivityChecker(schedular);
			schedular.scheduleTask(connectcheck,System.currentTimeMillis() + modemCheckInterval);
		}
		if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")){
			startSMSServer();
		}

	}


	public void startSMSServer()
	{
		System.out.println("Inside the sms server *********************");
		try {
			String fileName=System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			String CONFIG_FILE = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"SMSServer.conf";
			System.out.println("the fileName:"+fileName);
			System.out.println("the CONFIG_FILE:"+CONFIG_FILE);

			DBParamsParser parser = DBParamsParser.getInstance(new File(fileName));
			if(parser == null){
				System.out.println("DBParamsParser is null. SMS Server is not started.");
				return;
			}
			String url = parser.getURL();
			if (url == null) {
				url = "";
			} else if (url.indexOf("?autoReconnect") != -1) {
				url = url.substring(0, url.indexOf("?autoReconnect"));
			}
			String driverName = parser.getDriverName();
			if (driverName == null) {
				driverName = "";
			}
			String userName = parser.getUserName();
			if (userName == null) {
				userName = "";
			}
			String passWord = parser.getPassword();
			if (passWord == null) {
				passWord = "";
			}
			String encryptedPassword = passWord;
			try {
				if(!"".equals(encryptedPassword))
				{
					encryptedPassword = AMEncryption.encryptStringWithTempKey(passWord);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String databaseName = parser.getDatabaseName();
			if (databaseName == null) {
				databaseName = "";
			}
			Properties prp = new Properties();
			try (FileInputStream in = new FileInputStream(CONFIG_FILE)) { prp.load(in); }
			prp.put("database.type", databaseName);
			prp.put("database.url", url);
			prp.put("database.driver", driverName);
			prp.put("database.username", userName);
			prp.put("database.password", encryptedPassword);
			FileOutputStream os = new FileOutputStream(CONFIG_FILE);
			prp.store(os,"SMSServer conf. Do not edit this file.");
			os.close();
			if(OEMUtil.getOEMString("product.name").equals("IT360"))
			{
				String apmDir = System.getProperty("user.dir");	
				String nwDir = apmDir+File.separator+".."+File.separator+".."+File.separator+"networks"+File.separator+"conf"+File.separator+"SMSServer.conf";
				File opmFile = new File(nwDir);
				if(opmFile.exists())
					it360smsModemconf(nwDir,prp);
				else
				{
					new File(nwDir).createNewFile();
					it360smsModemconf(nwDir,prp);

				}
			}
			SMSServer app = SMSServer.getInstance();
			app.setPriority(Thread.MIN_PRIORITY);
			app.start();

		}
		catch (Throwable ex) {
			ex.printStackTrace();
			System.out.println("Unable to start SMS Server.");
		}
	}

	public static void it360smsModemconf(String nwDir, Properties prp)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(nwDir);
			String apmDBUrl = prp.getProperty("database.url");
			int lastIndex = apmDBUrl.lastIndexOf("/");
			String opmDBUrl = apmDBUrl.substring(0,lastIndex+1).toString().concat("OpManagerDB");
			prp.put("database.url",opmDBUrl);
			prp.store(fos, "SMSServer conf. Do not edit this file.");
		}catch(FileNotFoundException fnfe){
			fnfe.printStackTrace();
			System.out.println("Unable to find file SMSServer.conf");
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			if(fos != null)
			{
				try{fos.close();}catch(Exception e){}
			}
		}
	}

	class ModemConnectivityChecker implements Runnable{
		private Scheduler schd1;
		String to = "";
		public ModemConnectivityChecker(Scheduler ss){
			this.schd1 = ss;
		}
		public void run(){
			System.out.println("Inside thw modem connectivity checker ++++++++++++++");
			Properties prp = new Properties();
			try{
				FileInputStream fis = new FileInputStream(CONFIG_FILE);
				try{
					prp.load(fis);
				}finally{
					try{fis.close();}catch(Exception ce){}
				}
				String port = prp.getProperty("serial.port");
				port = port.trim();
				CMainThread mainThread = null;					
				jsms = SMSServer.getInstance();
				mainThread = jsms.getMainThread();
				CService srv = mainThread.getService();
				if(!srv.getConnected()){
					String actionqry = "select * from AM_ACTIONPROFILE where TYPE=5";
					ResultSet rs1 = null;
					try{
						rs1= AMConnectionPool.executeQueryStmt(actionqry);
						if(rs1.next()){
							ResultSet rs = null;
							String message = " ";
							String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
							System.out.println("the selectquery:"+selectquery);							
							try{
								rs = AMConnectionPool.executeQueryStmt(selectquery);								
								if(rs.next() && (rs.getString("EMAILID") != null && !rs.getString("EMAILID").equals("NULL"))){
									to = rs.getString("EMAILID");									
								}								
								System.out.println("the mailid:"+to);
								AMConnectionPool.closeStatement(rs);
							}catch(Exception ex){
								ex.printStackTrace();
							}
							if(!port.equals("")){ 
								try {
									System.out.println("the mail status:"+Constants.getMailstatus());
									if(Constants.getMailstatus().equals("true")){
										SmtpMailer mailer = new SmtpMailer(to, to, "", FormatUtil.getString("am.webclient.modem.alarm"));
										mailer.sendMessage("","Success", true, FormatUtil.getString("am.serverdown.modemmessage.text"), 0, null);
										Constants.setMailstatus("false");
									}
								}
								catch(ConnectException ce) {
									ce.printStackTrace();
								}
								catch(UnknownHostException ee) {
									message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
									System.out.println("*The Reason is====>"+message);
								}
								catch(NoRouteToHostException nre) {
									message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
									System.out.println("*The Reason is====>"+message);
								}
								catch(InterruptedIOException soc) {
									message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
									System.out.println("*The Reason is====>"+message);
								}
								catch(ProtocolException pr) {
									message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
									System.out.println("*The Reason is====>"+message);
								}

								catch(EOFException e) {
									e.printStackTrace();
								}
								catch(Exception e){
									e.printStackTrace();
									String message1 = e.getMessage();
									if(message1 != null && (message1.startsWith("Network is unreachable."))){
										message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
										System.out.println("*The Reason is====>"+message);
									}
									else {
										message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
										System.out.println("*The Reason is====>"+message);
									}
								}
							}
							else{								
								Constants.setMailstatus("true");
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}
				schd1.scheduleTask(this,System.currentTimeMillis() + modemCheckInterval);
				delFailedSMS();
			}catch(Exception e){
				System.out.println(e);
			}
		}

		public void delFailedSMS(){
			ResultSet resdel = null;
			try{
				resdel = AMConnectionPool.executeQueryStmt("select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT");
				while(resdel.next()){
					int id = resdel.getInt("ID");
					String msg = resdel.getString("TEXT");
					String dptime = resdel.getString("DISPATCH_DATE");
					System.out.println("the dptime:"+dptime);
					long ctime = resdel.getLong("CURR_TIME");
					long time = System.currentTimeMillis();
					long diff = time-ctime;
					System.out.println("the diff time:"+diff);
					if((diff > 600000) && (dptime == null || dptime.equals("null"))){
						System.out.println("deleted for id:"+id);
						String del = "Delete  from SMS_OUT where ID="+id;
						try{
							AMConnectionPool.executeUpdateStmt(del);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						System.out.println("the query deleted===============");						
						try {
							SmtpMailer mailer = new SmtpMailer(to, to, "", "Alert from Applications Manager - Unsent SMS through Modem");
							mailer.sendMessage("","Success", true, msg, 0, null);
							System.out.println("Mail sent to Admin============");
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}finally {
				AMConnectionPool.closeStatement(resdel);
			}
		}
	}

	public void shutDown()
	{
		try {
			if(runningstaterecorder!=null)
			{
				runningstaterecorder.stop();
			}
			File f = new File("am.lock");
			if (f.exists()) {
				f.delete();
				AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
			}
		} catch (Exception e) {
			AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
			e.printStackTrace();
		}
	}

	public void trapReceiver(){
		int port = 1620;
		try
		{
			if(System.getProperty("traplistener.port") != null && !System.getProperty("traplistener.port").equalsIgnoreCase("null"))
				port = Integer.parseInt(System.getProperty("traplistener.port"));
		}catch(Exception e){ e.printStackTrace(); }

		if(port == 0) {
			System.out.println("Trap Listener not started");
		}
		else
		{
			try{
				// registering for trap listener
				TrapReceiver listener = new TrapReceiver();
				SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
				trapreceiver.setPort(port);
				trapreceiver.setTrapAuthEnable(false);//we don't want authentication here
				trapreceiver.addTrapListener(listener);
				System.out.println("Waiting to receive traps in port "+port);
			}catch(Exception e){
				System.out.println("Error while trying to receive traps in port "+port);
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isInitialized()
	{
		return initialized;
	}


	private boolean registerAMMOObserver()
	{
		AMMODataObserver ammodisc = new AMMODataObserver();
		return ammodisc.register();
	}

	private static void createArchivingTables()
	{
		ResultSet set = null;
		ArrayList<String> archTablesList = null;
		try
		{
			archTablesList = new ArrayList<String>();
			set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
			while(set.next())
			{
				archTablesList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
			}
			archTablesList.remove("AM_MinMaxAvgData");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(set);
		}
		String tablename = null;
		for(int i=0 ; i< archTablesList.size() ; i++)
		{
			try
			{
				tablename = archTablesList.get(i);
				if(!DBUtil.isTableExists(tablename)){
					String query = "create table "+tablename+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
					AMConnectionPool.executeUpdateStmt(query);
					AMLog.debug("Table creatd sucessfully in AMServerFramework.java for the first time for-------> "+tablename);
				}
			}catch(Exception e){
				AMLog.debug("Exception occured while trying to create table "+tablename);
				e.printStackTrace();
			}//catch..
		}//for
		try
		{
				if(EnterpriseUtil.isAdminServer()){
					AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_RT_MMAData_ndx1 ON AM_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
					AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_WS_RT_MMAData_ndx1 ON AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
					AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MHD_ndx1 ON AM_ManagedObjectHistoryData (RESID,ARCHIVEDTIME)");
					AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_EHD_ndx1 ON AM_EventHistoryData (RESID,ARCHIVEDTIME)");
				}
		}
		catch (Exception e) {
			AMLog.debug("Exception occured while trying to create the indexes to speed up the synch process ");
			e.printStackTrace();
		}
	}//method ends

	private boolean insertDynamicQueries()
	{
		String[] ammoResourceNames  = {"WEBLOGIC-TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"};
		String[] ammoTypes = {"WEBLOGIC-TEMPLATE_6","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"};
		String[] ammoDisplayNames = {"TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"};
		String[] ammoDescription = {"WebLogic Server","MySQL  Server","MySQL  Server","Oracle Server","MSSQL Server","Tomcat Server","DB2 Server"};
		String[] rscconfUser = {"system","root","root","system","sa","tomcat","db2admin"};
		String[] rscconfPasswd = {"weblogic","test","mysql","manager","","tomcat","db2"};
		String[] dbnames = {"","","","orcl","master",null,"SAMPLE"};
		ResultSet set = null;
		ResultSet res = null;
		try{
			String checkquery = 	"select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
			set = AMConnectionPool.executeQueryStmt(checkquery);
			if(set.next() && set.getString(1).equalsIgnoreCase("true")){
				AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
				return true;
			}

			for(int i=0 ; i<ammoResourceNames.length; i++){
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(ammoResourceNames[i]);
				ammo.setType(ammoTypes[i]);
				ammo.setDISPLAYNAME(ammoDisplayNames[i]);
				ammo.setDESCRIPTION("Default Username and Password for "+ammoDescription[i]);
				dao.create(ammo);
				int id = ammo.getRESOURCEID();
				String insertQuery = "insert into AM_RESOURCECONFIG values("+id+",'"+rscconfUser[i]+"','"+rscconfPasswd[i]+"','"+dbnames[i]+"','Default Username and Password for "+ammoDescription[i]+"')";
				AMConnectionPool.executeUpdateStmt(insertQuery);

			}
			AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammoscript = new AMManagedObject();
			ammoscript.setRESOURCENAME("Script");
			ammoscript.setType("Script Monitors");
			ammoscript.setDISPLAYNAME("Script Monitoring");
			ammoscript.setDESCRIPTION("Group of Script Monitors");
			daoscript.create(ammoscript);
			int idscript = ammoscript.getRESOURCEID();
			String insertQuery = "insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','"+idscript+"')";
			AMConnectionPool.executeUpdateStmt(insertQuery);

			String selectaction = "select max(ID) from AM_ACTIONPROFILE";
			res = AMConnectionPool.executeQueryStmt(selectaction);
			int maxid = 1;
			if(res.next()){
				maxid = res.getInt(1);
				maxid = maxid+1;
			}
			AMConnectionPool.closeStatement(res);

			String insertaction = "insert into AM_ACTIONPROFILE values("+maxid+",'Restart The Service'"+",3)";
			AMConnectionPool.executeUpdateStmt(insertaction);
			String insertaction2 = "insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values ("+maxid+",'Restart The Service','0','0','0','NA')";
			AMConnectionPool.executeUpdateStmt(insertaction2);

			int thresholdid = 1;
			res = AMConnectionPool.executeQueryStmt("select max(ID) from AM_THRESHOLDCONFIG");
			if(res.next()){
				thresholdid = res.getInt(1);
				thresholdid = thresholdid+1;
			}
			String thresholdinsert="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdid+",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
			AMConnectionPool.executeUpdateStmt(thresholdinsert);
			AMCacheHandler.setThresholdProfileinCache(thresholdid);

			String patternconfig="insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdid+",'true','Not used currently','false')";
			AMConnectionPool.executeUpdateStmt(patternconfig);

			String predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID) values (8008,"+thresholdid+")";
			AMConnectionPool.executeUpdateStmt(predefinedthresh);

			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','"+FreeEditionDetails.getFreeEditionDetails().getUserType()+"')");
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");

		}catch(Exception exc){
			exc.printStackTrace();
			AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ",exc);
			if(exc.getMessage().indexOf("duplicate") != -1 || exc.getMessage().indexOf("Duplicate") != -1)
				return true;
			else
				return false;
		}finally{
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closeStatement(res);
		}
		return true;
	}


	private void inserNewCategory(String resName,String type,String displayName,String discription,String value){
		String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+value+"'";		
		ResultSet rs = null;
		try{
			rs= AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()){
				AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(resName);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayName);
				ammo.setDESCRIPTION(discription);
				daoscript.create(ammo);
				int idscript = ammo.getRESOURCEID();
				query="insert into AM_GLOBALCONFIG values('"+value+"','"+idscript+"')";
				AMConnectionPool.executeUpdateStmt(query);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
	}


	private boolean insertDistributionQueries()
	{	
		try{
			String isIDInserted = DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted");
			AMLog.debug("Value of isIDInserted : "+isIDInserted);
			if(EnterpriseUtil.isUpgradeFromVersion6() || (isIDInserted != null && isIDInserted.trim().equals("true")))
			{
				if(!EnterpriseUtil.isAdminServer()){
					int distributionStartID = 0;
					try{
						distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					String[] queriesForDistribution = new String[2];

					queriesForDistribution [0] =  "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select "+distributionStartID+",'DISTR_DUMMY',"+distributionStartID+",-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"+distributionStartID+",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='"+ distributionStartID +"' having count(*)=0)";
					queriesForDistribution [1] =  "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select "+distributionStartID+",'DISTR_DUMMY',"+distributionStartID+",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"+distributionStartID+",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='"+ distributionStartID +"' having count(*)=0)";

					int size = queriesForDistribution.length;
					for(int i=0; i<size; i++)
					{
						try{
							AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
						}catch(Exception e){/*do nothing*/}//ignore msg
					}
				}
				EnterpriseUtil.setEventMgrCanStart(true);
				return true;
			}

			AMLog.debug("insertDistributionQueries * probably fresh installation.  About to insert default values");
			String serverType = EnterpriseUtil.getServerType();
			AMLog.debug("Server Type is "+serverType);
			if(EnterpriseUtil.isAdminServer())
			{
				AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
				return true;
			}
			int distributionStartID = 0;
			int serverid = EnterpriseUtil.getManagedServerIndex();
			long minserverid = serverid * 50000000L;
			try{
				distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			}catch(Exception e)
			{
				e.printStackTrace();
				AMLog.fatal("Could not get proper distribution id for Server Type "+serverType);
				return false;
			}
			AMLog.debug("Distribution StartID for server is "+EnterpriseUtil.getDistributedStartResourceId());
			String[] queriesForDistribution = new String[15];
			queriesForDistribution [0]="insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  ("+distributionStartID+",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)";
			queriesForDistribution [1]="insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES ("+distributionStartID+",'Marker',-1)";
			queriesForDistribution [2]="insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values ("+distributionStartID+",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)";
			queriesForDistribution [3]="insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES ("+distributionStartID+",'DISTR_DUMMY','"+distributionStartID+"',-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"+distributionStartID+",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)";
			queriesForDistribution [4]="insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES ("+distributionStartID+",'DISTR_DUMMY',"+distributionStartID+",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"+distributionStartID+",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')";
			queriesForDistribution [5]="insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values ("+distributionStartID+",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')";
			queriesForDistribution [6]="insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values ("+distributionStartID+",'CAM Marker Screen','Marker Description',0,-1)";
			queriesForDistribution [7]="insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values("+distributionStartID+",'CAM Marker Group',-1)";
			queriesForDistribution [8]="insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+minserverid+",-1,-1)";
			queriesForDistribution [9]="insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')";
			queriesForDistribution [10]="insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values("+minserverid+",-1,0)";
			queriesForDistribution [11]="insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values("+minserverid+",-1,-1)";
			queriesForDistribution [12]="insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values("+minserverid+",-1,-1,-1,-1,-1)";
			queriesForDistribution [13]="insert into AM_MYFIELDS_LABELDATA(RELATIONID,RESOURCEID,VALUEID) values("+distributionStartID+",-1,-1)";
			queriesForDistribution [14]="insert into AM_MYFIELDS_ENTITYDATA(RELATIONID,RESOURCEID,DATATABLE,VALUEID) values("+distributionStartID+",-1,'DUMMY',-1)";

			int size = queriesForDistribution.length;
			AMLog.debug("insertDistributionQueries : About to execute "+size+" queries");
			for(int i=0; i<size; i++)
			{
				try{
					AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
				}catch(Exception exc){ exc.printStackTrace();}
			}
			AMLog.debug("insertDistributionQueries : successfully executed all queries");
			AMCacheHandler.setThresholdProfileinCache(distributionStartID);
			EnterpriseUtil.setEventMgrCanStart(true);

			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}


	}


	private boolean insertDefaultDataIntoDB()
	{
		String query = null;
		List<String> filesList = new ArrayList<String>();


		if(DBQueryUtil.isMysql()){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9110.conf");
		}else if(DBQueryUtil.isPgsql()){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_PGSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_PGSQL_InsertQueries_IT360_9110.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10010.conf");
		}
		else{
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_IT360_9110.conf");	
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_SLA_DISABLEMAIL.conf");	
		}

		int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6020.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6020_QENGINE.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6030.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6040.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6040_WTA.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6050_GMap_1.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6051.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6056.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6057.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_6060_ORACLEAS.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_7000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_7010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_7200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_7300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_7400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8000_SAP.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8110.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8201.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8302.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_AS400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_8600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9000.conf");		
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9211.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9310.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_9500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9040.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10311.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_RBM.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/APMInsight_InsertQueries.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10410.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10700.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10810.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_10900.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11040.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11110.conf");
		if(!EnterpriseUtil.isIt360MSPEdition()) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_TopoMap_11210.conf");
		}
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SAN.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360Tabs.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11520.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11640.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11650.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11700.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_Trap_11800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11900.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11920.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11950.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11960.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11970.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11980.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12700.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12710.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12900.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_12910.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13440.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13530.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13710.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13730.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13740.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13840.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13870.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13890.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13900.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13910.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13920.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13960.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13970.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13980.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_13990.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14030.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14070.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14080.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14120.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14130.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14140.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14150.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14160.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14170.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14180.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14190.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14220.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14230.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_14260.conf");
		if(Constants.sqlManager){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_4001.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5010.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5100.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5200.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5300.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5400.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5500.conf");
		}

		if(Constants.isIt360){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9030.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10000.conf");
			if(EnterpriseUtil.isIt360MSPEdition()){
				filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_MSP_9030.conf");

			}
		}		
		String osName = System.getProperty("os.name");
		boolean iswindows = osName.startsWith("Windows") || osName.startsWith("windows") ? true : false;
		if (!iswindows && PluginUtil.isPlugin() && DBQueryUtil.isPgsql()) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_PluginLinuxFailure_13870.conf");
		}

		for(int i=0 ; i<filesList.size() ; i++)
		{
			File filename = new File(filesList.get(i));
			String fname = filename.getName();
			com.adventnet.appmanager.server.framework.StartUtil.printStr("AMSERVERFRAMEWORK:: "+fname);
			fname = fname.substring(0,fname.lastIndexOf(".conf"));
			ResultSet set = null;
			Statement stmt = null;
			try{
				String checkquery = 	"select VALUE from AM_GLOBALCONFIG where NAME='DEFAULTQUERIESEXECUTED'";
				//if file is not AM_InsertQueries then alter the query.  
				if (!fname.equals("AM_InsertQueries")) {
					checkquery = 	"select VALUE from AM_GLOBALCONFIG where NAME='"+fname+"'";
				}
				set = AMConnectionPool.executeQueryStmt(checkquery);
				try {
					if(fname.equals("AM_InsertQueries") && Constants.needTechnicalSupport != null) {
						checkquery = "insert into AM_GLOBALCONFIG (NAME,VALUE) values ('am.technicalsupportrequired','"+Constants.needTechnicalSupport+"')";
						AMConnectionPool.executeUpdateStmt(checkquery);
					}
				} catch(Exception e) {
					com.adventnet.appmanager.server.framework.StartUtil.printStr("AMServerFramework: Exception while updating Technicalsupport required:"+Constants.needTechnicalSupport+" \n Exception:"+e.getMessage());
				}
				if(set.next() && set.getString(1).equalsIgnoreCase("true")){
					com.adventnet.appmanager.server.framework.StartUtil.printStr(" AMServerFramework : Default Queries from "+NmsUtil.AIM_ROOT+"conf/"+fname+" already executed...");
					continue;
				}
				int count = 0;
				stmt = AMConnectionPool.getConnection().createStatement();
				BufferedReader br = new BufferedReader(new FileReader(filename));
				StringBuilder appendQueries = new StringBuilder();
				while((query = br.readLine()) != null)
				{
					query = query.trim();
					if(query.equals("") || query.startsWith("#"))continue;
					count  += 1;
					appendQueries.append(query).append(";\n");
					stmt.addBatch(query);
					if(count%50 == 0)
					{
						try{
							stmt.executeBatch(); 
						} catch (Exception e) {
							e.printStackTrace();
							if((e.getMessage() != null && (e.getMessage().indexOf("Duplicate key or integrity constraint violation") != -1 || e.getMessage().indexOf("Duplicate") != -1 || e.getMessage().indexOf("Data trun") != -1))
									|| (e.getMessage().indexOf("duplicate") != -1 )|| e.getMessage().indexOf("PRIMARY KEY") != -1){}
							else{
								if(e.getMessage() != null && (e.getMessage().indexOf("getNextException") != -1)){	
									try{
										executeBatchFailure(appendQueries.toString());
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}else{
									com.adventnet.appmanager.server.framework.StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing "+filename+". Error Message : "+e.getMessage());

									return false;
								}
							}
						}
						appendQueries = new StringBuilder();
						count = 0;
					}

				}//while
				try{br.close();}catch(Exception e){}
				if(count != 0)
				{
					try{
						stmt.executeBatch(); 
					}
					catch (Exception e) { 
						e.printStackTrace();
						System.out.println(" EGETMESSAGE "+e.getMessage());
						String errorMessage = e.getMessage(); 
						if((errorMessage != null && errorMessage.indexOf("Duplicate key or integrity constraint violation") != -1) || (e.getMessage().indexOf("PRIMARY KEY") != -1) || (errorMessage != null && errorMessage.indexOf("Duplicate column name") != -1))
						{
							//	executed but already inserted...so just execute it one by one...
						}
						else if(errorMessage != null && (errorMessage.indexOf("getNextException") != -1)){	
							try{
								executeBatchFailure(appendQueries.toString());
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else if((errorMessage != null && (errorMessage.indexOf("Duplicate") != -1 || errorMessage.indexOf("duplicate") != -1))||(errorMessage != null && errorMessage.indexOf("Data trun") != -1)){}
						else{
							com.adventnet.appmanager.server.framework.StartUtil.printStr("StartUp --> AMServerFramework--> insertDefaultDataIntoDB : Query execution from file "+fname+" failed due to error: "+ errorMessage+". Going to Stop Applications Manager.");
							return false;
						}

					}
				}
				
				if(fname.equals("AM_InsertQueries")){//no executed flag is stored for AM_InsertQueries.conf
					continue;
				}
				stmt.addBatch("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('"+fname+"','true')");
				if(fname.equals("AM_MSSQL_InsertQueries_IT360_9110")){
					stmt.addBatch("update AM_AssociatedExtDevices set AM_AssociatedExtDevices.MODTIME=-1");
					stmt.addBatch("update ExternalDeviceDetails set ExternalDeviceDetails.MODTIME=-1,ExternalDeviceDetails.RID= AM_ManagedObject.RESOURCEID from AM_ManagedObject,ExternalDeviceDetails,AM_AssociatedExtDevices where  AM_ManagedObject.RESOURCENAME=ExternalDeviceDetails.NAME and AM_AssociatedExtDevices.PRODUCTID=ExternalDeviceDetails.PRODUCTID and AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID");
					stmt.addBatch("update ExternalDeviceInterfaceDetails set ExternalDeviceInterfaceDetails.MODTIME=-1,ExternalDeviceInterfaceDetails.RID= AM_ManagedObject.RESOURCEID from AM_ManagedObject,ExternalDeviceInterfaceDetails,AM_AssociatedExtDevices where  AM_ManagedObject.RESOURCENAME=ExternalDeviceInterfaceDetails.NAME and AM_AssociatedExtDevices.PRODUCTID=ExternalDeviceInterfaceDetails.PRODUCTID and AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID");
				}
				try{
					stmt.executeBatch(); 
				}  catch (Exception e) {
					e.printStackTrace();
					if((e.getMessage() != null && (e.getMessage().indexOf("Duplicate key or integrity constraint violation") != -1 || e.getMessage().indexOf("duplicate") != -1)) || (e.getMessage().indexOf("PRIMARY KEY") != -1)){}
					else
					{
						return false;
					}
				}
			}catch(IOException e)
			{
				e.printStackTrace();
				com.adventnet.appmanager.server.framework.StartUtil.printStr("StartUp --> AMServerFramework--> IOX Query Executed : "+query);
				return false;
			}catch(SQLException sqlEx)
			{
				sqlEx.printStackTrace();
				com.adventnet.appmanager.server.framework.StartUtil.printStr("StartUp --> AMServerFramework--> SQLEX Query Executed"+query);
				return false;
			}
			finally{
				try{
					if(stmt != null)
						stmt.close();
				}catch(Exception e){}
				AMConnectionPool.closeStatement(set);
			}
		}//for
		System.out.println("RETURNING TRUE");

		if(!EnterpriseUtil.isAdminServer()){
			String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) (select "+distributionStartID+",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='"+ distributionStartID +"' having count(*)=0)";      
			try{
				AMConnectionPool.executeUpdateStmt(gmapQuery);
			}catch(Exception ex){
				String message = ex.getMessage();
				if(message.indexOf("Duplicate key") == -1){
					ex.printStackTrace();
				} 
			}
		}
		else if(!DBUtil.hasGlobalConfigValue("am.ee.kubernetesthresholds.delete")) {  // No I18N
			AMServicePackFixes14.deleteKubernetesThresholdForAdmin();
		}
		return true;
	}
	public static void executeBatchFailure(String queries){
		File f = null;
		try {
			f = new File(System.getProperty("webnms.rootdir")+File.separator+"pgsql"+File.separator+"InsertQueryFailure.sql");
			FileWriter writer = new FileWriter(f);
			PrintWriter out = new PrintWriter(writer);
			out.println(queries);
			out.close();
			CommDBUtil.execQueries(f.getAbsolutePath(), null);
			f.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(f != null){
				try{
					f.delete();	
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}


	private void deleteMo(int resourceid,String type)
	{
		String deleteclass="";
		if(type.equals("Tomcat-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection";
		}
		else if(type.equals("Windows") || type.equals("Unknown") || type.equals("Linux") || type.equals("Sun Solaris"))
		{
			deleteServices(String.valueOf(resourceid));
			deleteclass = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
		}
		else if(type.equals("WEBLOGIC-server") || type.equals("JBOSS-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
		}
		else if(type.equals("WEB-server") || type.equals("MAIL-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";
		}
		else if(type.equals("MSSQL-DB-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection";
		}
		else if(type.equals("SYBASE-DB-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";
		}
		else if(type.equals("MYSQL-DB-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
		}
		else if(type.equals("ORACLE-DB-server"))
		{
			deleteclass = "com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection";
		}
		else if(type.equals("DB2-server"))
		{
			deleteclass="com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";
		}
		else if(type.equals("SNMP") || type.equals("RMI") || type.equals("Custom-Application") || type.equals("JMX1.2-MX4J-RMI"))
		{
			deleteclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
		}
		else if(type.equals("Script Monitor"))
		{
			deleteclass="com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection";
		}
		else if(type.equals("UrlMonitor") || type.equals("UrlSeq"))
		{
			deleteclass="com.adventnet.appmanager.server.urlmonitor.UrlDataCollectionController";
		}
		else if(type.equals("Port-Test"))
		{
			deleteclass="com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
		}
		else
		{
			System.out.println("######################################################################");
			System.out.println("Ooops. deleteMonitor wont have worked");
			System.out.println("######################################################################");
		}
		try
		{
			if(deleteclass != null)
			{
				AMDCInf dcinf = (AMDCInf)Class.forName(deleteclass).newInstance();
				dcinf.deleteDataCollection(resourceid,new Properties());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void deleteServices(String nodeid)
	{
		String query = "select AM_ManagedObject.RESOURCENAME from AM_ManagedObject where AM_ManagedObject.RESOURCEID='"+nodeid+"'";
		ResultSet set = null;
		String name=null;
		try {

			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
				name = set.getString("RESOURCENAME");
		}catch(Exception e){e.printStackTrace();}
		finally {
			AMConnectionPool.closeStatement(set);
		}
		query = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID , AM_ManagedObject.TYPE from AM_ManagedObject , InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and InetService.TARGETNAME=?";

		ResultSet set1 = null;
		PreparedStatement ps = null;
		try {

			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, String.valueOf(name));
			set1 = ps.executeQuery();
			while(set1.next())
			{
				int resourceid = set1.getInt("RESOURCEID");
				String type = set1.getString("TYPE");
				deleteMo(resourceid,type);
			}
		}catch(Exception e){e.printStackTrace();}
		finally {
			AMConnectionPool.closeStatement(set1);
			try{
				if(ps != null)
					ps.close();
			}catch(Exception e){}
		}
	}

	public static String getValueForReport(String key1,String key2)
	{
		String val=null;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.AES_DECRYPT("VALUESTRING","'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
			if(rs.next())
			{
				val = rs.getString("VALUE");
				val = AMEncryption.decrypt(val);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return val;

	}
	
	private void scheduleApminsightInformer(Scheduler scheduler) {
		
		try {
			if(!Constants.isAdminEmailIDInitilized()) {
				Constants.initAdminEmailID();
			}
			if(!Constants.isAdminEmailIDInitilized()) {
				AMLog.debug("[AMServerFramework] Schedular - APMInsightInformer failed to initialize. Admin Email address not found.");
				return;
			}
			long startTime = System.currentTimeMillis() + (2 * 60 *1000);
			scheduler.scheduleTask(new APMInsightInformer(), startTime);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
