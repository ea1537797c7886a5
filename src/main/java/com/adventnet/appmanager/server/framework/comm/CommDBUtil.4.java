package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CommDBUtil {
    private static boolean firstTimeSync = true;
    private static String adminDbName = null;
    private static boolean checkbothMssql = false;
    private static boolean isDirectMssqlSyncEnabled = false;
    public static boolean syncArgsData = false;
    public static boolean isMODataSynched = false;
    private static String adminServerDbType = null;
    public static boolean isGroupRuleConfigured = false;
	    public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception
    {
	    
	    try {
	    		String adminDatabaseType = (String)algoInfo.get("dbtype");
	    		adminServerDbType = adminDatabaseType; 			// No I18n
	    		String managedDatabaseType=System.getProperty("am.dbserver.type"); // No I18n
	    		if("mssql".equalsIgnoreCase(managedDatabaseType)){ 				// No I18n
	    			if(adminDatabaseType.equalsIgnoreCase(managedDatabaseType)){ // direct synch	    				    			    				    			
	    					String adminDatabaseName = (String)algoInfo.get("adminDatabaseName");
						String adminDatabasePort = (String)algoInfo.get("adminDatabasePort");	
						String adminDatabaseHostName = (String)algoInfo.get("adminDatabaseHostName"); 
						String adminHostName = (String)algoInfo.get("admin_host"); // No I18n
						String managedServerHostName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
						String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
						String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
						String managedDatabaseHostName = AMAutomaticPortChanger.getHostName(); 
						
						AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : "+isDirectMssqlSyncEnabled+" managedDatabasePort : "+managedDatabasePort+"managedDatabaseHostName : "+managedDatabaseHostName+" adminDatabaseHostName :"+adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort+" adminHostName "+adminHostName+" managedServerHostName "+managedServerHostName);
						// Direct sync needs both servers on the same MSSQL host and port but in
						// different databases. When that host is "localhost", the admin and
						// managed application hosts must also match, since "localhost" alone does
						// not prove it is the same machine.
						if(((!"localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) // host name not localhost // host name and port same
							&&(!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && (checkbothMssql == false)) // db name different and global varible checkbothMssql should be false
							   || (("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) // host name is localhost // host name and port same
							&&(!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && adminHostName.equalsIgnoreCase(managedServerHostName) && (checkbothMssql == false))){ // db name different and global varialbe checkbothMssql should be false 
							// Once set, the condition above is never true again in this process,
							// so detection and registration run at most once per process.
							checkbothMssql = true;
							adminDbName = adminDatabaseName;
							//check direct mssql sync if enabled -- proceed direct synch	
							String value = null;
							value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");
							if((value != null) && (value.equalsIgnoreCase("true"))){						  							  
								isDirectMssqlSyncEnabled = true; // if am.enable.direct.mssql.sync value exists and value is true
								isGroupRuleConfigured = isMonitorGroupRulesConfigured();
								String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
								StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
								String[] directSyncArr = directSyncId.toString().split(",");
								// add this server's start resource id only once, if no entry holds it yet
								boolean alreadyListed = false;
								// Entries are matched with contains, not equals, so an entry that
								// holds this server's start resource id as a substring counts as
								// already listed.
								for(int i =0;i<directSyncArr.length;i++){
									if(directSyncArr[i].contains(masStartResId)){
										alreadyListed = true;
										break;
									}
								}
								if(!alreadyListed){
									// The comma goes in only when something is already stored, so
									// the value stays a plain comma-separated list.
									if(directSyncId.length() > 0)
										directSyncId.append(",");
									directSyncId.append(masStartResId);
									insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid",directSyncId.toString());	
								}
							}	
							AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : "+checkbothMssql+" isDirectMssqlSyncEnabled : "+isDirectMssqlSyncEnabled+" managedDatabasePort : "+managedDatabasePort+"managedDatabaseHostName : "+managedDatabaseHostName+" adminDatabaseHostName :"+adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort);
					  	}	    			
	    			}
	    		}

	    } catch(Exception e) {
	    	e.printStackTrace();
	    	AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : "+e.getMessage());
	    }
	    boolean quickSynch = Boolean.parseBoolean((String)algoInfo.get("quickSynch"));
	    // Quick sync replaces everything below. On that path firstTimeSync is not cleared.
	    if(quickSynch)
		{
		fetchDataForQuickSynch(sw, algoInfo);
			return;
		}
	
		AMLog.logSyncDebug("Normal Sync started");
		// These two flags depend only on whether the key is present, not on its value.
		boolean firstTime = (algoInfo.get("firstTime") != null); // No i18n
		boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe")!= null; // No i18n
		boolean newlyAdded = Boolean.parseBoolean((String)algoInfo.get("newlyAdded")); // No i18n
		boolean tempSynchReportsNow = Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow"));
		boolean doNormalSync = Boolean.parseBoolean((String)algoInfo.get("doNormalSync"));
		boolean isReportSyncEnabled = Boolean.parseBoolean((String)algoInfo.get("isReportSyncEnabled"));
		String alottedRangeForThisMAS = (String)algoInfo.get("alottedRangeForMas"); // No I18n
		AMLog.logSyncDebug("the alottedRangeForThisMAS:"+alottedRangeForThisMAS+" isReportSyncEnabled "+isReportSyncEnabled);
		String archivingtables = (String)algoInfo.get("archiving-tables");
		String acount = null;
		String rcount = null;
		if(algoInfo.get("ANOMALYCOUNT")!= null)
		{
				acount = (String)algoInfo.get("ANOMALYCOUNT");	
		}
		if(algoInfo.get("RBMCOUNT")!= null)
		{
				rcount = (String)algoInfo.get("RBMCOUNT");	
		}

		if(newlyAdded)
			{
				// A newly added server marks argument data for resync and managed-object data as
				// not yet synched.
				syncArgsData = true;
				isMODataSynched = false;
			}
		
	
		List admintableList = getTableList(archivingtables);
		String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
		List<String> reSynchReportTableNamesList = new ArrayList<String>();	
		if(isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")){
			// Both comma and space separate table names, and empty tokens are dropped.
			StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
			while(st.hasMoreElements()){
				reSynchReportTableNamesList.add((String)st.nextElement());
			}
		}
		String alertsOnly = (String)algoInfo.get("alertsOnly");
		if(upgradeLicenseFromAdmin || tempSynchReportsNow){
			// License upgrade runs on its own thread, so this sync is not held up by it. Failures
			// there are only logged.
			Thread th = new Thread(){
				public void run(){
					try{
						EnterpriseUtil.upgradeLicenseFromAdminServer();
						EnterpriseUtil.getMasterLicenseFromAdminServer();
						String updateQuery="update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE="+EnterpriseUtil.getDistributedStartResourceId()+" and SERVERSTATUS=1";
						EnterpriseUtil.addUpdateQueryToFile(updateQuery);
						EnterpriseUtil.setUriCollectorAccess(true);
						FreeEditionDetails.getFreeEditionDetails().update();
						AMServerFramework.toXtraMonitorsPage=true;
						if((com.adventnet.appmanager.util.Constants.isIt360) && EnterpriseUtil.isManagedServer()){
							try
							{
						             AMLog.logSyncDebug("[IT360-LICENSING]UPDATING ADDONS");// No I18N
									 Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
									 Method meth = c.getMethod("addonActions");//No I18N
									 meth.invoke(new Object[]{});
							}
							catch (Exception e){
								AMLog.logSyncDebug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);// No I18N
							}
						}
					}
					catch (Exception ee){
						AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection",ee); // No Logs
					}
				}
			};
			th.start();
		}
		
		try{
			// Counts are stored only when the admin sent at least one of them. A missing anomaly
			// count becomes -1, a missing RBM count becomes 0, and "unlimited" RBM becomes -1.
			if(acount != null || rcount != null)
			{
				if(acount == null)
					acount = "-1";
				if(rcount == null)
					rcount = "0";
				if("unlimited".equalsIgnoreCase(rcount))
					rcount = "-1";
				// A non-numeric count throws NumberFormatException, which is logged, and the sync
				// continues.
				insertAnomalyRBMCount(Integer.parseInt(acount),Integer.parseInt(rcount));
			}
		}catch(Exception ex)
		{
			AMLog.logSyncErr(ex.getMessage(),ex);
		}
		try
		{
			int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			// If "adC" is missing or not a number, parseInt throws, the error is logged, and the
			// stored total stays unchanged.
			int totalFromAdmin = Integer.parseInt((String)algoInfo.get("adC"));
			// URI collector access is re-enabled only when the admin's total has changed.
			if(currentTotal != totalFromAdmin)
			{
				EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
				EnterpriseUtil.setUriCollectorAccess(true);
			}
		}
		catch(Exception eee)
		{
			AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server",eee); // No Logs
		}
		if(newlyAdded && (!doNormalSync) && isReportSyncEnabled)
		{
			try{
			EnterpriseUtil.synchReportsTablesToAdminServer((String)algoInfo.get("timeToAppendWithTable"),admintableList);
			} catch(Exception e)
			{
					// When the bulk push fails, this falls back to a normal history sync. The
					// check below allows that only when reports are also requested now.
					doNormalSync = true;
					e.printStackTrace();
			}
		} 
		
		SynchHostInfo(sw,(String) algoInfo.get("AM_HOSTINFO"));
		syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
		synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
		syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
		
		// syncing CAM Reports Configuration
		AMLog.logSyncDebug("calling synch cam*****************");
		syncCAMReportsConfig(sw,(String) algoInfo.get("Cam_archiverID"));

		AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> "+EnterpriseUtil.getDataArchiveInProgress()+" EnterpriseUtil.getSynchReportsDataNow() ===>>> "+EnterpriseUtil.getSynchReportsDataNow()+" tempSynchReportsNow ==>>> "+tempSynchReportsNow+" NewlyAdded ===>>> "+newlyAdded);
		// History and report data are sent when one of two cases holds. Either an existing server
		// is due for report sync, has a last archived time, and no archive is in progress. Or
		// reports are requested now. Both cases need report sync enabled.
		if(((!EnterpriseUtil.getDataArchiveInProgress()) && ((EnterpriseUtil.getSynchReportsDataNow()) && (algoInfo.get("LastArchivedTime")!= null)) && !newlyAdded && (isReportSyncEnabled)) || (tempSynchReportsNow && isReportSyncEnabled))
		{
			// A newly added server gets this data here only if the bulk push was skipped or
			// failed.
			if(!newlyAdded || doNormalSync)
			{
				syncAMMinMaxAvgData(sw,(String) algoInfo.get("LastArchivedTime"));
				AMLog.logSyncDebug("history archivaltime:"+(String) algoInfo.get("HistoryData_ArchTime"));
				synchAMManagedObjectHistoryData(sw,(String) algoInfo.get("HistoryData_ArchTime"));
				syncEventHistoryData(sw,(String) algoInfo.get("EventHistoryData_ArchTime"));
				synchReportsTableData(sw,(String) algoInfo.get("ReportsLastArchivedTime"),admintableList,reSynchReportTableNamesList);
			}
		}
		
		if(isReportSyncEnabled)
		{
			syncConfigurationData(sw,(String) algoInfo.get("AM_CONFIGURATION_INFO"));
			syncMySQLConfigurationData(sw,(String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
		}
		try
		{
			// A new server sends its API key, and an existing server checks its key against the
			// admin's.
			if(newlyAdded)
			{
				syncManagedAPIKey(sw);
			}
			else
			{
				doManagedServerAPIKeyCheck(sw,algoInfo);
			}			
		}
		catch(Exception e){
			AMLog.logSyncErr(e.getMessage(),e); // No Logs
		}		
		syncHostConfigurationData(sw,(String)algoInfo.get("AM_HOST_CONFIG_INFO")); // Sync Host Configuration Data
			
			// Daily report tables are sent only for servers that are already added.
			if(EnterpriseUtil.getSynchDailyReport() && (algoInfo.get("ReportsLastArchivedTime")!= null) && !newlyAdded && isReportSyncEnabled)
			{
				sychDailyReportsTableData(sw,(String)(algoInfo.get("ReportsLastArchivedTime")),admintableList,reSynchReportTableNamesList);
			}
		
		synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));
		synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID")); 
		if(tempSynchReportsNow || newlyAdded)
		{
			syncAMScriptResourceAttributesMapper(sw);
		}
		syncAMArchiverConfigTable(sw,(String) algoInfo.get("ARCHIVERATTRID"));
		syncArchiverConfigExtnTable(sw,(String) algoInfo.get("ARCHIVERRESID"));
		syncRBMData(sw,(String) algoInfo.get("AMRBMDATA_RESID"));
		syncEUMAgentDowntimeData(sw,(String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));
		syncCustomFieldsResMapping(sw,(String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"),(String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"));
		syncVMGuestOsMapppingTable(sw,(String) algoInfo.get("GUESTOSMAP_RESID"));
		syncEC2InstanceOsMapppingTable(sw,(String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));
		synchExtProductTable(sw);
		// Probe service details are refreshed first, so the AM_PROBE_MODULES rows written below
		// carry them.
		if(System.getProperty("useConsoleFilter", "false").equals("true") || com.adventnet.appmanager.util.Constants.isIt360)
		{
			com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();
		}
		String sql =null;
		sql = "select * from AM_PROBE_MODULES";
		writeSQL(sql, sw, true, false, false, 0,"AM_PROBE_MODULES");

		AMLog.logSyncDebug("*************Synching updatequeries****************");
		AMLog.logSyncDebug("\t***************Completed synching**************");
		AMLog.logSyncInfo(sw.toString());
		// Only a completed full sync clears the first-time flag.
		firstTimeSync = false;
    }
}
