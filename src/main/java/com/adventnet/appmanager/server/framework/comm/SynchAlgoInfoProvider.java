/*
 * Builds the string map that an admin server hands to one managed server so both sides can work
 * out what data still has to be synchronised. The constructor takes the managed server's info map,
 * derives its id range, index and wider server-id bounds from ALLOTED_GLOBAL_RANGE, and loads its
 * MAS_SYNCH_UPDATES flag. getSynchAlgInfo then merges common entries with either the quick-sync or
 * the normal-sync entries, plus any extras registered through the static add methods. Most entries
 * are the largest id, time or count found in one table for rows inside the server's range, with a
 * fallback value when no such row exists. The report-sync flag, the extra-entry maps and the
 * per-server daily monitor-check record are static, so every instance shares them.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.customfields.CustomFieldsSynchThread;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides the Synch Algorithm information from admin server to
 * Managed Admin Server
 */
public class SynchAlgoInfoProvider
{
    /**
     * Start of the managed server's id block, parsed from rangeStr in init. Most queries select
     * rows with ids from range up to, but not including, range + Constants.RANGE, and several send
     * range back as the fallback when a table has no rows in that block.
     */
    private int range = -1;
    /**
     * Raw text of ALLOTED_GLOBAL_RANGE; it is sent unchanged as alottedRangeForMas and used as the
     * string fallback when an id query finds nothing.
     */
    private String rangeStr = "-1";
    /**
     * True when the info map holds any non-null firstTime entry, whatever its text; it adds a
     * firstTime entry and starts the custom-fields thread in getCommonalgInfo.
     */
    private boolean firstTime = false;
    /**
     * Passed through as the alertsOnly entry of the common info; nothing else here reads it.
     */
    private String alertsOnly = "";
    /**
     * Info map of the managed server; the keys read from it are ALLOTED_GLOBAL_RANGE, ID,
     * SERVERTYPE, fetchNow, MSAPIkeys, ANOMALYCOUNT, RBMCOUNT, ugLe, HOST and firstTime.
     */
    private Map masInfo = null;
    /**
     * Sent as the SynchReportsTableNow entry; no other logic here reads it.
     */
    private boolean synchReportsTableNow = false;
    /**
     * Package-visible flag. In normal sync it sends the archiving table list while holding back
     * the archived-time maxima, and together with firstTime it starts the custom-fields thread.
     */
    boolean newlyAdded = false;
    /**
     * Lower bound of a second, wider id block derived from masId and used for relationship and
     * discovery-info ids; masId 2 gives 100000000.
     */
    private long minserverid = -1;
    /**
     * Exclusive upper bound of that block, always 50000000 above minserverid, so masId 2 gives
     * 150000000.
     */
    private long maxserverid = -1;
    /**
     * Chooses between the quick and normal entry sets in getSynchAlgInfo. It also forces
     * synchArchivedDataNow to false and makes reSynchReportsTablesAlgInfo fetch per-table
     * archived-time maxima.
     */
    private boolean quickSynch = true;
    /**
     * Index of the managed server, computed as range divided by 10000000 with integer division. It
     * keys the MAS_SYNCH_UPDATES and AM_RESYNCH_REPORTS_TABLES lookups, and a range below 10000000
     * gives 0, which skips the MAS_SYNCH_UPDATES load.
     */
    private int masId = -1;
    /**
     * Holds at most the SYNCHARCHIVEDATANOW column read in setMasSynchUpdates; it stays empty when
     * masId is not positive or no row matches.
     */
    private Map<String,String> masSynchUpdates=new HashMap<String,String>(1);             

    /**
     * Additional attributes to be added to normal synch algorithm
     */
    private static Map<String, String> additionalNormalSynchAlgInfo = new HashMap<String, String>( 1);
    /**
     * Additional attributes to be added to quick synch algorithm
     */
    private static Map<String, String> additionalQuickSynchAlgInfo = new HashMap<String, String>( 1);
	/**
	 * Static, so shared by every instance: it maps a server id to the dd-MM-yyyy date on which the
	 * scheduled monitor check last ran for that server. monitorCheck uses it to send the full
	 * resource-id list at most once per day per server, apart from fetchNow requests.
	 */
	private static HashMap<String,String> syncDeletedMonitorDone = new HashMap<String,String>(1);

    /**
     * changing based on the server configuration for normal sync algorithm
     * add reports table to sync algo only if this is enabled.
     */
    private static boolean isReportSyncEnabled = true;
    /**
     * Private no-argument constructor, so every instance goes through the public constructor and
     * has its range derived by init.
     */
    private SynchAlgoInfoProvider()
    {
    }

    /**
     * Creates the provider for a managed server
     *
     * @param masInfo  Map containing the information about the managed server
     *
     * @param newlyAdded  Boolean variable specifying whether on not the MAS is newly added or not
     *
     * @param synchReportsTableNow Boolean variable specifying whether on not the reports table needs to be sycned now or not
     *
     * @param quickSynch To decide if normal sync or quick sync is to be done
     *
     * @param alertsOnly To decide if the MAS is installed in alerts only mode
     */

    public SynchAlgoInfoProvider( Map masInfo,boolean newlyAdded,boolean synchReportsTableNow,boolean quickSynch,String alertsOnly)
    {
        // Fields are assigned before init runs. init parses the range and queries the database, so
        // a missing or non-numeric ALLOTED_GLOBAL_RANGE makes the constructor throw
        // NumberFormatException.
        this.newlyAdded=newlyAdded;
        this.synchReportsTableNow = synchReportsTableNow;
        this.quickSynch = quickSynch;
        this.masInfo = masInfo;
        this.alertsOnly = alertsOnly;
        init(masInfo);
    }

    @Override
    public String toString() {
        // Used in the timing log of getSynchAlgInfo; it shows masId and the stored flags but
        // leaves out rangeStr and the server-id bounds.
        StringBuilder builder = new StringBuilder();
        builder.append("SynchAlgoInfoProvider [range=").append(range)
                .append(", firstTime=").append(firstTime).append(", alertsOnly=")
                .append(alertsOnly).append(", masInfo=").append(masInfo)
                .append(", synchReportsTableNow=").append(synchReportsTableNow)
                .append(", newlyAdded=").append(newlyAdded).append(", quickSynch=")
                .append(quickSynch).append(", masId=").append(masId)
                .append(", masSynchUpdates=").append(masSynchUpdates).append("]");
        return builder.toString();
    }

    /**
     * To set the range,masId,minserverid,maxserverid
     *
     * @param masInfo  Map containing the information about the managed server
     */

    private void init(Map masInfo)
    {
        // The range must arrive as a decimal String; any other type fails this cast, and a null
        // value fails the parse below.
        this.rangeStr = (String) masInfo.get("ALLOTED_GLOBAL_RANGE");

        this.range = Integer.parseInt(rangeStr);
        // Presence, not value, decides here: an entry holding the text false still sets firstTime
        // to true.
        firstTime = masInfo.get("firstTime") != null ? true : false;
        // Worked example: ALLOTED_GLOBAL_RANGE "20000000" gives masId 20000000 / 10000000 = 2,
        // then minserverid 2 * 50000000 = 100000000 and maxserverid 150000000. The L suffix makes
        // the multiplication run in long, so large indexes do not overflow int.
        this.masId = (int)(Long.parseLong(rangeStr)/ 10000000L);
        minserverid = this.masId * 50000000L;
        maxserverid = minserverid + 50000000L;
        // Must run after masId is set, because masId keys the MAS_SYNCH_UPDATES query and a value
        // of 0 or less skips it.
        setMasSynchUpdates();
    }

    /**
     * To add the additional sync algorithm information
     *
     * @param key   String containing key
     *
     * @param value String containing value
     */

    public static void addAdditionalNormalSynchAlgInfo(String key, String value)
    {
        // Null keys or values are ignored. Entries go into a static map shared by all instances
        // and are merged after the normal-sync entries, so a key matching a built-in entry
        // replaces it in every later normal sync.
        if (key != null && value != null)
        {
            additionalNormalSynchAlgInfo.put(key, value);
        }
    }

    /**
     * To add the additional sync algorithm information for quick sync
     *
     * @param key   String containing key
     *
     * @param value String containing value
     */

    public static void addAdditionalQuickSynchAlgInfo(String key, String value)
    {
        // Same rule for quick sync: null pairs are dropped, and the entries are merged after the
        // quick-sync entries, so they override built-in keys of the same name.
        if (key != null && value != null)
        {
            additionalQuickSynchAlgInfo.put(key, value);
        }
    }
    /**
     * Method to provide the sync algorithm information from admin to managed server
     *
     * @return Map containing synch algorithm information
     *
     * @throws Exception
     */

    public Map<String, String> getSynchAlgInfo() throws Exception
    {
        // Start time of the whole map construction, logged at the end together with the instance's
        // toString.
        long startTime = System.currentTimeMillis();
        try
        {
            // Re-read on every call and stored in the static field, so the most recent call
            // decides the value that all instances see. Boolean.valueOf gives true only for the
            // text true in any case, so a missing setting turns report sync off; if the lookup
            // throws, the previous value is kept.
            isReportSyncEnabled = Boolean.valueOf(DBUtil.getGlobalConfigValue("masReportSyncWithadmin"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.logSyncDebug("SynchAlgoInfoProvider : getSynchAlgInfo : "
                    + "Exception while getting value for masReportSyncWithadmin : "
                    + "Exception "+e.getMessage()
                    +" isReportSyncEnabled : "+isReportSyncEnabled);
        }
        Map<String, String> synchAlgInfo = new HashMap<String, String>(50);
        // Common entries go in first, then the mode-specific entries, then the registered extras,
        // so later maps overwrite any matching keys.
        synchAlgInfo.putAll(getCommonalgInfo());
        if(quickSynch)
        {
            synchAlgInfo.putAll(getQuickSynchAlgInfo());
            synchAlgInfo.putAll(additionalQuickSynchAlgInfo);
			// Must run after getCommonalgInfo, because it reads the fetchNow and serverID entries
			// placed there.
			monitorCheck(synchAlgInfo);
        }
        else
        {
            synchAlgInfo.putAll(getNormalSynchAlgInfo());
            synchAlgInfo.putAll(additionalNormalSynchAlgInfo);
        }
        //Add reports table only if enabled.
        if(isReportSyncEnabled){
            // quickSynch is passed as setMaxArchivedTime, so only a quick sync also gets the
            // per-table archived-time maxima alongside the resync table list.
            reSynchReportsTablesAlgInfo(synchAlgInfo,quickSynch);
        }
        // Sent in both modes so the managed server knows whether report tables were considered.
        synchAlgInfo.put("isReportSyncEnabled", String.valueOf(isReportSyncEnabled));
        String dbtype = System.getProperty("am.dbserver.type");
        // Admin database name, port and host are added only when the system property
        // am.dbserver.type equals mssql, compared without regard to case.
        if(dbtype!= null && dbtype.equalsIgnoreCase("mssql"))
        {
            setBackendDetails(synchAlgInfo);
        }
        AMLog.logSyncDebug("Enterprise : SynchAlgoMap formed for passing "+synchAlgInfo);
        long endTime = System.currentTimeMillis();
        // Logs elapsed milliseconds and whole seconds; integer division turns 1999 ms into 1 sec.
        AMLog.logSyncDebug("[SynchAlgoInfoProvider] Total time taken for the algInfo construction for the probe "+this+" is "+(endTime-startTime)+" ms i.e "+(endTime-startTime)/1000+" sec");
        return synchAlgInfo;
    }

    /**
     * Method to include the ADM Database Details in the Synch Algorithm Info Map
     *
     * @param synchAlgoMap  Map containing synch algorithm information
     *
     * @throws Exception
     */
    private void setBackendDetails(Map<String, String> synchAlgoMap) throws Exception
    {
        // Failures are logged and swallowed, so the map may lack these three entries. A null from
        // any getter is stored as a null value, which HashMap accepts.
        try
        {
            String adminDatabaseName = AMAutomaticPortChanger.getDatabaseName();
            String adminDatabasePort = AMAutomaticPortChanger.getDBPort();
            String adminDatabaseHostName = AMAutomaticPortChanger.getHostName();
            synchAlgoMap.put("adminDatabaseName", adminDatabaseName);
            synchAlgoMap.put("adminDatabasePort", adminDatabasePort);
            synchAlgoMap.put("adminDatabaseHostName", adminDatabaseHostName);
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logSyncDebug("Enterprise : SynchAlgoInfoProvider ::  setBackendDetails :: Exception while adding admin database details :: Error msg :: "+e.getMessage());
        }
    }


	private void monitorCheck(Map<String, String> synchAlgInfo) 
	{
		try 
		{
			// The default is No; it becomes Yes only after the full resource-id list has been
			// gathered.
			synchAlgInfo.put("monitorCheck","No");
			// Hour of day, 0 to 23, at which the scheduled check runs. The global setting
			// am.time.to.check.monitor overrides the default of 23; a non-numeric setting throws
			// into the catch below and leaves monitorCheck at No.
			int timeToCheckMonitor = 23;
			String value = DBUtil.getGlobalConfigValue("am.time.to.check.monitor");
			// A missing or empty setting keeps the default hour.
			if(value==null || value.equalsIgnoreCase("")){ 
				timeToCheckMonitor = 23;
			} else {
				timeToCheckMonitor = Integer.parseInt(value);
			}
			// Both values come from the common info built earlier in getSynchAlgInfo; a missing
			// fetchNow parses as false.
			boolean fetchNow = Boolean.parseBoolean(synchAlgInfo.get("fetchNow"));
			String serverID = synchAlgInfo.get("serverID");
			SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");  
			String currentDate = dateFormatter.format(new Date());  
			Calendar date = Calendar.getInstance();
			int hour = date.get(Calendar.HOUR_OF_DAY);				
			// The stored date for this server, if any. An entry from an earlier day, such as
			// yesterday's date, is dropped so the check can run again today.
			String val = syncDeletedMonitorDone.get(serverID);	
            if(val!=null && !val.equalsIgnoreCase(currentDate)) {
                syncDeletedMonitorDone.remove(serverID);
                val = null;
            }		
			// Runs when the current hour equals the configured hour and the check has not yet run
			// today for this server, or whenever fetchNow is true. With the default 23, a quick
			// sync at 23:10 sends the list and records today's date, one at 23:40 the same day
			// finds that date and skips, and one at 22:00 qualifies only through fetchNow.
			if((hour == timeToCheckMonitor && val == null) || fetchNow) {
				AMLog.logSyncDebug("Enterprise : monitorCheck : hour " + hour + " val " + val + " fetchNow " + fetchNow + " timeToCheckMonitor " + timeToCheckMonitor + " syncDeletedMonitorDone " + syncDeletedMonitorDone.toString() + " serverID" + serverID);
				getAllResourceId(synchAlgInfo);
				synchAlgInfo.put("monitorCheck","Yes");
				// A fetchNow run is not recorded, so it does not use up the day's scheduled check.
				if(!fetchNow)
				{
					syncDeletedMonitorDone.remove(serverID);
					syncDeletedMonitorDone.put(serverID,currentDate);	
				}	
			}
		}
		catch(Exception e)
		{
			// Any failure, including one rethrown from the resource-id query, is only logged; the
			// map keeps whatever entries were added before it.
			AMLog.logSyncDebug("Enterprise : monitorCheck "+e.getMessage());
			e.printStackTrace();
		}
	}


	private void getAllResourceId(Map<String, String> synchAlgInfo) throws Exception
	{
		// The join with AM_ManagedResourceType keeps only monitors whose TYPE matches a known
		// resource type.
		String qry = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID >= " + this.range + "  AND m.RESOURCEID < " + (this.range + Constants.RANGE) + " and m.TYPE=t.RESOURCETYPE";
		ResultSet resultSet = null;
		ArrayList<String> idList = new ArrayList<String>();
		try {
			resultSet = AMConnectionPool.executeQueryStmt(qry);
			while (resultSet.next())
			{
				idList.add(resultSet.getString("RESOURCEID"));
			}
			// With no ids found, AMMO_ALL_RESID is left out rather than sent empty; otherwise the
			// list is turned into one string by EnterpriseUtil.convertListToBuffer.
			if(idList.size() > 0) {
				String resIDList = EnterpriseUtil.convertListToBuffer(idList);	
				synchAlgInfo.put("AMMO_ALL_RESID",resIDList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing; monitorCheck catches it.
			throw e;
		} finally {
			// Closed through the pool helper on both success and failure.
			AMConnectionPool.closeStatement(resultSet);
		}
	}

    /*
    * Method to get quick Synch algorithm info
    * @return Map containing the quick sync algoritm info
    */

    private  Map<String, String> getQuickSynchAlgInfo() throws Exception
    {

        // Each helper below adds entries under its own keys from one table, so the call order does
        // not change the result. A query failure in a helper without its own catch propagates and
        // aborts the whole getSynchAlgInfo call, while the parent-child, RBM agent, resource-agent
        // and EUM mapping helpers only print the error and leave their key out.
        Map<String, String> quickSynchAlgInfo = new HashMap<String, String>(25);
        amManagedObjectAlgInfo(quickSynchAlgInfo);
        externalDeviceInterfaceDetailsAlgInfo(quickSynchAlgInfo);
        externaldevicedetailsAlgInfo(quickSynchAlgInfo);
        amAssociatedExtDevicesAlgInfo(quickSynchAlgInfo);
        amManagedResourceTypeAlgInfo(quickSynchAlgInfo);
        amGmapCountryCoordAlgInfo(quickSynchAlgInfo);
        amGmapCountryResourceRelAlgInfo(quickSynchAlgInfo);
        amParentChildMapperAlgInfo(quickSynchAlgInfo);
        amRBMAgentDataAlgInfo(quickSynchAlgInfo);
        amResourceAgentMappingAlgInfo(quickSynchAlgInfo);
        amEumParentChildMappingAlgInfo(quickSynchAlgInfo);
        amAttributesAlgInfo(quickSynchAlgInfo);
        amCamDcAttributesAlgInfo(quickSynchAlgInfo);
        amCamDcGroupsAlgInfo(quickSynchAlgInfo);
        amCamScreenAlgInfo(quickSynchAlgInfo);
        amArchiverCamConfigAlgInfo(quickSynchAlgInfo);
        annotationAlgInfo(quickSynchAlgInfo);
        alertAlgInfo(quickSynchAlgInfo);
        eventAlgInfo(quickSynchAlgInfo);
        discoveryAlgInfo(quickSynchAlgInfo);
        discoveryScanDetailsAlgInfo(quickSynchAlgInfo);
        admDiscoveryInfoAlgInfo(quickSynchAlgInfo);
        credMappingAlgInfo(quickSynchAlgInfo);
        discoveredDevicesAlgInfo(quickSynchAlgInfo);
        discoveredServicesAlgInfo(quickSynchAlgInfo);
        diagnosticsAlertAlgInfo(quickSynchAlgInfo);
        diagnosticsEventAlgInfo(quickSynchAlgInfo);
        diagnosticsAnnotationAlgInfo(quickSynchAlgInfo);
        try
        {
            // syncKeytoMAS already catches its own exceptions; this outer catch is a second guard.
            syncKeytoMAS(quickSynchAlgInfo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Added last; these values come from the server properties rather than the database.
        adminServerDetailsAlgInfo(quickSynchAlgInfo);

        return quickSynchAlgInfo;
    }

    /**
     * Adds the sync key for the managed server if it has not been synced to it yet
     * @param synchAlgoMap
     */
    private  void syncKeytoMAS(Map<String, String> synchAlgoMap)
    {
        // The ID entry of the info map names the global config flag am.mas.keySync.<ID>; as long
        // as that flag is absent, every quick sync for this server carries the key.
        String serverId = (String)this.masInfo.get("ID");
        try
        {
            if(!DBUtil.hasGlobalConfigValue("am.mas.keySync."+serverId))
            {
                // With no sync key available nothing is added, so the managed server receives
                // neither syncKey nor serverId.
                if( com.adventnet.appmanager.util.Constants.getSyncKey() != null )
                {
                    // The key is sent under syncKey and the server id under serverId, which is a
                    // separate key from the common serverID entry.
                    synchAlgoMap.put("syncKey", com.adventnet.appmanager.util.Constants.getSyncKey());
                    synchAlgoMap.put("serverId", serverId);
                    AMLog.logSyncDebug("Syncing key to the server : "+serverId );
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Method to get normal Synch algorithm info
     * @return Map containing the normal sync algoritm info
     */
    private  Map<String, String> getNormalSynchAlgInfo() throws Exception
    {
         // The native monitor count is read from a per-server global config key and sent only when
         // that key exists.
         Map<String, String> normalSynchAlgInfo = new HashMap<String, String>(25);
        if(DBUtil.hasGlobalConfigValue("am.diagnostics.mas.nativemonitors."+this.masInfo.get("ID"))){
            normalSynchAlgInfo.put("DefaultMonitorCount", DBUtil.getGlobalConfigValue("am.diagnostics.mas.nativemonitors."+this.masInfo.get("ID")));
        }

        // Downtime, health-alert and host-info maxima are sent on every normal sync, whether or
        // not report sync is enabled.
        amMODownTimeDataAlgInfo(normalSynchAlgInfo);
        amHealthAlertdataAlgInfo(normalSynchAlgInfo);
        synchAMHostInfo(normalSynchAlgInfo); 

        // Reports tables are added only when report sync is enabled
        if( isReportSyncEnabled )
        {
            // isReportSyncEnabled was refreshed by getSynchAlgInfo just before this runs. Cases: a
            // newly added server gets only the archiving table list; an existing server flagged
            // with SYNCHARCHIVEDATANOW true gets the list plus the four archived-time maxima
            // below; otherwise neither is sent.
            if ( synchArchivedDataNow() || newlyAdded)
            {
                archivedTablesList( normalSynchAlgInfo );
            }

            if ( synchArchivedDataNow() && !newlyAdded)
            {
                amMinMaxAvgDataAlgInfo(normalSynchAlgInfo);
                amManagedObjectHistoryDataAlgInfo(normalSynchAlgInfo);
                amEventHistoryDataAlgInfo(normalSynchAlgInfo);
                reportsDataAlgInfo(normalSynchAlgInfo);
            }
            // Configuration-info collection times are sent on every normal sync while report sync
            // is enabled, independent of the archive flag.
            amConfigurationInfoAlgInfo(normalSynchAlgInfo);
            amMysqlConfigurationInfoAlgInfo(normalSynchAlgInfo);
        }
        // The remaining entries are sent on every normal sync regardless of the report setting.
        amMonitorDebugInfoAlgInfo(normalSynchAlgInfo);
        amUnManagedNodesAlgInfo( normalSynchAlgInfo);
        amMonitorTypesAlgInfo(normalSynchAlgInfo);
        amarchiverConfigAlgInfo(normalSynchAlgInfo);
        amArchiverConfigExtnAlgInfo(normalSynchAlgInfo);
        amRbmDataAlgInfo(normalSynchAlgInfo);
        amEumAgentDownTimedataAlgInfo(normalSynchAlgInfo);
        amMyfieldsLabelDataAlgInfo(normalSynchAlgInfo);
        amMyfieldsEntityDataAlgInfo(normalSynchAlgInfo);
        amVmGuestOsMappingAlgInfo(normalSynchAlgInfo);
        amAmazonInstanceOsMappingAlgInfo(normalSynchAlgInfo);
        return normalSynchAlgInfo;
    }

    /**
     *
     * Adds the admin server host name and SSL port
     *
     */
    private void adminServerDetailsAlgInfo(Map<String, String> quickSynchAlgInfo)
    {
        // Two separate property reads; a property missing from the file is stored as a null value.
        // A failure is logged with the managed host name and whatever values were already read.
        String adminServerName = null;
        String adminSSLPort = null;
        try
        {
            adminServerName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
            adminSSLPort = EnterpriseUtil.getAMServerProperties().getProperty("am.ssl.port");
            quickSynchAlgInfo.put("adminServerName", adminServerName);
            quickSynchAlgInfo.put("adminSSLPort", adminSSLPort);
        } catch (Exception e)
        {
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while setting the admin server details quickSynchAlgInfo in AAM (Quick Sync) || Hostname : " + masInfo.get("HOST") + " || adminServerNameFromAdmin" + adminServerName + "|| adminSSLPortFromAdmin : " + adminSSLPort + " || Error Message : " + e.getMessage());
        }
    }

    /**
    * archivedTablesList()
    * generate list of tables for Archiving
    */
    private void archivedTablesList(Map<String, String> synchAlgoMap)
    {
        // A blank or empty table list is not sent; the raw value is logged either way.
        String archiveTables = getArchivingTables();
        if(archiveTables!=null && !archiveTables.trim().equals(""))
        {
            synchAlgoMap.put("archiving-tables", archiveTables);
        }
        AMLog.logSyncDebug("[SynchAlgoInfoProvider] Admin ARHCIVING TABLES: " + archiveTables);
    }

    private  Map<String, String> getCommonalgInfo() throws Exception
    {
        // Entries here are sent in both quick and normal mode.
        Map<String, String> commonAlgInfo = new HashMap<String, String>(20);
        commonAlgInfo.put("SynchReportsTableNow", Boolean.toString(this.synchReportsTableNow));
        commonAlgInfo.put("newlyAdded", Boolean.toString(this.newlyAdded));
        // Copied as-is, so the entry holds null when the info map has no MSAPIkeys.
        commonAlgInfo.put("MSAPIkeys", (String)masInfo.get("MSAPIkeys"));
        // doNormalSync is always sent as true, even in quick mode.
        commonAlgInfo.put("doNormalSync", Boolean.toString(true));
        commonAlgInfo.put("alottedRangeForMas", this.rangeStr);
        // Build number of the running admin server.
        commonAlgInfo.put("bn", SWMgmtUtil.getRunningBuildNumber());
        commonAlgInfo.put("alertsOnly", this.alertsOnly);
        commonAlgInfo.put("quickSynch", Boolean.toString(this.quickSynch));
        String serverId = (String) masInfo.get("ID");
        commonAlgInfo.put("serverID", serverId);
        String serverType = (String) this.masInfo.get("SERVERTYPE");
        commonAlgInfo.put("serverType", serverType);
        boolean fetchNow = false;
        // Only a non-null fetchNow is parsed; any text other than true, in any case, gives false.
        String fetchNowStr = (String) this.masInfo.get("fetchNow");
        if(fetchNowStr!=null)
        {
        	fetchNow = Boolean.parseBoolean(fetchNowStr);
        }
        commonAlgInfo.put("fetchNow", Boolean.toString(fetchNow));
        String acount = null;
        String rcount = null;
        // ANOMALYCOUNT and RBMCOUNT are forwarded only when present; they must be Strings or the
        // cast fails.
        if(masInfo.get("ANOMALYCOUNT")!= null)
        {
          acount = (String)masInfo.get("ANOMALYCOUNT") ;
        }
        if(masInfo.get("RBMCOUNT")!= null)
        {
          rcount = (String)masInfo.get("RBMCOUNT") ;
        }
        if(acount!= null )
        {
          commonAlgInfo.put("ANOMALYCOUNT",acount);
        }
        if(rcount!= null )
        {
          commonAlgInfo.put("RBMCOUNT",rcount);
        }
        // The firstTime entry is only ever sent as true; when false the key is left out.
        if( this.firstTime)
        {
            commonAlgInfo.put("firstTime", "" + this.firstTime);
        }
        // Each call for a new or first-time server starts a fresh CustomFieldsSynchThread for this
        // server id, so building the map has a background side effect.
        if(this.newlyAdded || this.firstTime)
        {
			CustomFieldsSynchThread customFieldsSched = new CustomFieldsSynchThread( serverId,  true, true, true );
            customFieldsSched.start();
        }
        // As with firstTime, presence of ugLe decides, and it is forwarded only as true.
        boolean upgradeLicense = masInfo.get("ugLe")!=null;
        if(upgradeLicense)
        {
            commonAlgInfo.put("ugLe","true");
        }
        // adC carries the admin-side monitor count; an exception from that query propagates out of
        // getSynchAlgInfo.
        commonAlgInfo.put("adC",""+getTotalMonitorCountInAdminServer());
        return commonAlgInfo;
    }   
    
    /************ QUICK SYNCH ALGORITHMS ****************************/


    /**
     * Method to add algorithm information  for AM_ManagedObject table which stores all the monitors created
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amManagedObjectAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        // max() yields one row even when no monitor falls in the block; its SQL NULL then becomes
        // range itself, so with range 20000000 an empty block sends AMMO_RESID 20000000.
        String qry = "select max(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                int max = rs.getInt("RESOURCEID");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 301 It was null ");
                    max = this.range;
                }
                synchAlgoMap.put("AMMO_RESID", String.valueOf(max));
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }



    private  void amParentChildMapperAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Relationship ids are bounded by the wider server-id block rather than range. With
            // masId 2 the query covers 100000000 up to 149999999, yet a NULL maximum still falls
            // back to range.
            String maxrelationshipQry = "select max(RELATIONSHIPID) from AM_PARENTCHILDMAPPER where RELATIONSHIPID >=" + minserverid + " AND RELATIONSHIPID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxrelationshipQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 301 It was null ");
                    max = this.range;
                }
                synchAlgoMap.put("AMPARENTCHILD_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            // Errors are printed and swallowed, so AMPARENTCHILD_RELID is simply left out when the
            // query fails.
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }



    private  void amWsmInstanceAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // When no row is in range the fallback is Constants.LOWEST_TIME rather than the range.
            String qry = "select max(ID) from AM_WSM_Instance where ID >= " + this.range + " and ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String maxID = rs.getString(1);
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 302 It was null ");
                    maxID = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("WSM_ID", maxID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Method to add algorithm information for AM_RBMAGENTDATA(RBM data) table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private void amRBMAgentDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // There is no wasNull check: getLong returns 0 for SQL NULL, so a range with no agents
            // sends 0.
            String maxrbmAgentQry = "select max(AGENTID) from AM_RBMAGENTDATA where AGENTID >= "+this.range+" and AGENTID < "+(this.range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrbmAgentQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMAGENTDATA_AGENTID", String.valueOf(max));
            }
        }   catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Method to add algorithm information for AM_RBMDATA table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private void amRbmDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Same pattern for AM_RBMDATA, normal sync only: 0 when the block is empty, key left
            // out on error.
            String maxrbmQry = "select max(RESOURCEID) from AM_RBMDATA where RESOURCEID >= "+this.range+" and RESOURCEID < "+(this.range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrbmQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AMRBMDATA_RESID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private  void amResourceAgentMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Bounded by the server-id block like the parent-child helper; an empty result sends 0
            // because getLong maps NULL to 0, and any error only leaves the key out.
            String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_RESOURCE_AGENT_MAPPING_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private  void amEumParentChildMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Same pattern for EUM parent-child relationships: bounded by minserverid and
            // maxserverid, 0 when none exist, key omitted on error.
            String maxRAMappingQry = "select max(RELATIONSHIPID) from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRAMappingQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_EUM_PARENTCHILD_MAPPING_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private  void amEumAgentDownTimedataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Downtime relationships for EUM agents, sent in normal sync; same bounds and the same
            // 0 default.
            String maxRADOWNQry = "select max(RELATIONSHIPID) from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >= " + minserverid + " and RELATIONSHIPID < " + maxserverid;
            rs = AMConnectionPool.executeQueryStmt(maxRADOWNQry);
            if (rs.next()) {
                long max = rs.getLong(1);
                synchAlgoMap.put("AM_EUMAGENT_DOWNTIMEDATA_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private  void amMyfieldsEntityDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // RELATIONID here is bounded by range, not by the server-id block; 0 is sent when none
            // exist.
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_ENTITYDATA where RELATIONID >= " +this.range + " and RELATIONID < " + (this.range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if (rs.next()) {
                long max = rs.getLong(1);
               
                synchAlgoMap.put("AM_MYFIELDS_ENTITYDATA_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }  

    private  void amMyfieldsLabelDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Same range bound and 0 default for the label table.
            String maxrelationQry = "select max(RELATIONID) from AM_MYFIELDS_LABELDATA where RELATIONID >= " +this.range + " and RELATIONID < " + (this.range+Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(maxrelationQry);
            if (rs.next()) {
                long max = rs.getLong(1);               
                synchAlgoMap.put("AM_MYFIELDS_LABELDATA_RELID", String.valueOf(max));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }    
    /**
     * Method to add algorithm information for AM_MinMaxAvgData table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amMinMaxAvgDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Latest archive time in AM_MinMaxAvgData for the server's resources, or LOWEST_TIME
            // when there is none. Only called in normal sync for an existing server flagged to
            // sync archived data now.
            String qry = "select MAX(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData where RESID >=" + this.range + " AND RESID <" + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String maxTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    maxTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("LastArchivedTime", maxTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    
    /**
     * UNION of the results of the below two related tables are taken and compared
     * Table 1: AM_RESPONSETIME_MinMaxAvgData  Table 2: AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData
     * Both these produces the reports and therefore have been added to the sync algorithm
     * */
    private void reportsDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // UNION of two single-row maxima. UNION drops duplicate rows, so equal maxima come
            // back as one row and different ones as two rows.
            String qry = "select MAX(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where RESID >=" + this.range + " AND RESID <" + (this.range + Constants.RANGE)
                            + " union select MAX(AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData where RESID >=" + this.range + " AND RESID <" + (this.range + Constants.RANGE);
            long archivedTime = 0;
            long archivedTime1 = 0;
            rs = AMConnectionPool.executeQueryStmt(qry);
            // tempVal marks the first row: it goes to archivedTime and any later row to
            // archivedTime1; getLong turns a NULL maximum into 0.
            int tempVal = 0;
            while (rs.next())
            {
                if(tempVal == 0)
                {
                    archivedTime = rs.getLong("ARCHIVEDTIME");
                    tempVal ++;
                }
                else
                {
                    archivedTime1 = rs.getLong("ARCHIVEDTIME");
                }                
            }
            // Sends the larger value: 1500 and 1200 send 1500 whichever row came first. When both
            // are 0 LOWEST_TIME is sent, and equal non-zero values send that shared value.
            if(archivedTime>archivedTime1)
            {
                synchAlgoMap.put("ReportsLastArchivedTime", archivedTime+"");
            }
            else if(archivedTime1>archivedTime)
            {
                synchAlgoMap.put("ReportsLastArchivedTime", archivedTime1+"");
            }
            else if(archivedTime==0)
            {
                synchAlgoMap.put("ReportsLastArchivedTime", Constants.LOWEST_TIME);
            }
            else
            {
                synchAlgoMap.put("ReportsLastArchivedTime", archivedTime+"");
            }
            // Only the first row's value is logged, which can differ from the value sent.
            AMLog.logSyncDebug("ReportsLastArchivedTime ========>>>>> "+archivedTime);
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Method to add algorithm information for AM_MO_DowntimeData table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amMODownTimeDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Latest downtime of the server's resources, or LOWEST_TIME when none is recorded.
            String qry = "select max(DOWNTIME) AS DOWNTIME from AM_MO_DowntimeData where RESID >= " + this.range + "  AND RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String dnTime = rs.getString("DOWNTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    dnTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DowntimeData_DownTime", dnTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for AM_ManagedResourceType table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amManagedResourceTypeAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // When no resource type id exists in the block, range is sent, converted to text.
            String qry = "select max(RESOURCETYPEID) AS RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPEID >= " + this.range + "  AND RESOURCETYPEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String resTypeID = rs.getString("RESOURCETYPEID");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Setting resourcetypeid  part : 301 It was null ");
                    resTypeID = String.valueOf(this.range);
                }
                synchAlgoMap.put("AMMO_RESTYPEID", resTypeID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Method to add algorithm information for AM_HEALTH_ALERTDATA table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amHealthAlertdataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same max-downtime pattern on AM_HEALTH_ALERTDATA, sent on every normal sync.
            String qry = "select max(DOWNTIME) AS DOWNTIME from AM_HEALTH_ALERTDATA where RESID >= " + this.range + "  AND RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String dnTime = rs.getString("DOWNTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 303 It was null ");
                    dnTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DowntimeData_HealthAlertData", dnTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for AM_ManagedObjectHistoryData table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amManagedObjectHistoryDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Only sent when archived data is due; LOWEST_TIME when no history row is in range.
            String qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID >= " + this.range + "  AND RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String archTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 304 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("HistoryData_ArchTime", archTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for AM_EventHistoryData table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amEventHistoryDataAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same archived-time pattern for event history; LOWEST_TIME when empty.
            String qry = "select max(ARCHIVEDTIME) AS ARCHIVEDTIME from AM_EventHistoryData where RESID >= " + this.range + "  AND RESID < " +( this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String archTime = rs.getString("ARCHIVEDTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 305 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("EventHistoryData_ArchTime", archTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for AM_HOST_CONFIG_INFO table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amHostConfigInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Rows with ATTRIBUTEID 10008 are left out of the maximum; LOWEST_TIME when nothing
            // remains.
            String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_HOST_CONFIG_INFO where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE) + " AND ATTRIBUTEID!=10008";
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String archTime = rs.getString("COLLECTIONTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 305 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AM_HOST_CONFIG_INFO", archTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private void synchAMHostInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            // getInt with no wasNull check sends 0 when no host info is in range; there is no
            // catch, so a failure aborts the normal-sync map.
            String hostInfoQry = "select max(RESOURCEID) from AM_HOSTINFO where RESOURCEID >= " + this.range + " and RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(hostInfoQry);
            if (rs.next()) {
                int max = rs.getInt(1);
                synchAlgoMap.put("AM_HOSTINFO", String.valueOf(max));
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Method to add algorithm information for AM_CONFIGURATION_INFO(Windows Configuration data) table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amConfigurationInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Latest collection time of the configuration rows in range, or LOWEST_TIME when
            // empty.
            String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_CONFIGURATION_INFO where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String archTime = rs.getString("COLLECTIONTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 305 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AM_CONFIGURATION_INFO", archTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for MYSQL Configuration data table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void amMysqlConfigurationInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same collection-time pattern for the MySQL configuration table.
            String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MYSQL_CONFIGURATION_INFO where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String archTime = rs.getString("COLLECTIONTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : AM_MYSQL_CONFIGURATION_INFO It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AM_MYSQL_CONFIGURATION_INFO", archTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void amMonitorDebugInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Latest collection time of monitor debug info, sent on every normal sync, with
            // LOWEST_TIME when empty.
            String qry = "select max(COLLECTIONTIME) AS COLLECTIONTIME from AM_MONITOR_DEBUG_INFO where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String archTime = rs.getString("COLLECTIONTIME");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 335 It was null");
                    archTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AM_MONITOR_DEBUG_INFO", archTime);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

    }
    private  void discoveryAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // The lower bound is strict here, so an id equal to range is not counted; with no
            // match the range text is sent.
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYINFO where DISCOVERYID >" + this.range + " AND DISCOVERYID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = this.rangeStr;
                }
                synchAlgoMap.put("DISCOVERYID", discID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

     private  void discoveryScanDetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same strict lower bound and range-text fallback for scan details.
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYSCANDETAILS where DISCOVERYID >" + this.range + " AND DISCOVERYID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = this.rangeStr;
                }
                synchAlgoMap.put("SCANDISCOVERYID", discID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void admDiscoveryInfoAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // INFOID must lie strictly between minserverid and maxserverid, yet an empty result
            // still falls back to rangeStr rather than the block start.
            String qry = "select max(INFOID) AS ID from ADMDISCOVERYINFO where INFOID >" + this.minserverid + " AND INFOID < " + this.maxserverid;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String infoID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    infoID = this.rangeStr;
                }
                synchAlgoMap.put("INFOID", infoID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void credMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same strict-bound query on the credential mapping table, with the range text as
            // fallback.
            String qry = "select max(DISCOVERYID) AS ID from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >" + this.range + " AND DISCOVERYID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = this.rangeStr;
                }
                synchAlgoMap.put("DISCOVERYTOCREDID", discID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void discoveredDevicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Selects the latest modification time, filtered by DISCOVERYID and aliased ID; the
            // fallback is 0, not a range value.
            String qry = "select max(MODTIME) AS ID from DISCOVEREDDEVICESINFO where DISCOVERYID >" + this.range + " AND DISCOVERYID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String discID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    discID = "0";
                }
                synchAlgoMap.put("DISCOVEREDDEVICESINFO_MODTIME", discID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void discoveredServicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Strict lower bound on SERVICE_RESID; the range text is sent when no service is
            // found.
            String qry = "select max(SERVICE_RESID) AS ID from DISCOVEREDSERVICESINFO where SERVICE_RESID >" + this.range + " AND SERVICE_RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String servID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    servID = this.rangeStr;
                }
                synchAlgoMap.put("SERVICE_RESID", servID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    private  void eventAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Highest event id in the block, or the range text when there is none.
            String qry = "select max(ID) AS ID from Event where ID >= " + this.range + " AND ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String eventID = rs.getString("ID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 306 It was null");
                    eventID = this.rangeStr;
                }
                synchAlgoMap.put("EventID", eventID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }
  

    /*
    * Method responsible for checking whether reports table is to be synced
    * for the current MAS. If yes we will pass the list of tables else will pass a null value
    */
    private void reSynchReportsTablesAlgInfo( Map<String, String> synchAlgoMap, boolean setMaxArchivedTime ) throws Exception
    {
        ResultSet rs = null; 
        try
        {
            List<String> reSyncTables = new ArrayList<String>( 5 );
            Map<String, String> reSynchTablesMaxArchTimeMap = new HashMap<String, String>( 5 );
            // The two response-time tables are excluded here, since reportsDataAlgInfo queries
            // those two directly. The filter is by masId, not by the range.
            String qry = new StringBuilder("select TABLENAME from AM_RESYNCH_REPORTS_TABLES where MAS_ID = ")
            .append(this.masId)
            .append(" and TABLENAME not in('AM_RESPONSETIME_MinMaxAvgData','AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData')").toString();
            rs =  AMConnectionPool.executeQueryStmt( qry );
            while( rs.next() )
            {
                String tableName = rs.getString( "TABLENAME" );
                reSyncTables.add( tableName );
                // Quick mode only: the latest ARCHIVEDTIME of each listed table within the
                // server's resource range is read, with LOWEST_TIME when the table has no such
                // rows. A second result set is opened while the outer one is still being read.
                if ( setMaxArchivedTime )
                {
                    ResultSet rs1 = null;
                    // Any failure here, such as a listed table name that is not in the database,
                    // is ignored, so that table gets no entry in the time map.
                    try{
                        qry = new StringBuilder( "select MAX(ARCHIVEDTIME) MAXARCHIVEDTIME from " )
                        .append( tableName )
                        .append( " where RESID >= " )
                        .append( this.range )
                        .append( " AND RESID < " )
                        .append( this.range + Constants.RANGE ).toString();
                        rs1 = AMConnectionPool.executeQueryStmt( qry );
                        while( rs1.next() )
                        {
                            String maxArchivedTime = rs1.getString("MAXARCHIVEDTIME");
                            if( rs1.wasNull() )
                            {
                                AMLog.logSyncDebug("Enterprise : 308 It was null ");
                                maxArchivedTime = Constants.LOWEST_TIME;
                            }
                            reSynchTablesMaxArchTimeMap.put(tableName, maxArchivedTime);
                        }
                    }catch(Exception e){}
                    finally  // In case there is no table in the first place
                    {
                        AMConnectionPool.closeStatement( rs1 );
                    }
                }
            }
            /**
             * Removing incorrect entries from AM_RESYNCH_REPORTS_TABLES
             * */
            if( setMaxArchivedTime && (reSyncTables.size()!=reSynchTablesMaxArchTimeMap.size()))
            {
                // Reached only when some listed table got no time entry. Example: tables A, B and
                // C listed and only A and C queried successfully, so B alone is quoted into the
                // list.
                List<String> invalidTablesList = new ArrayList<String>(reSyncTables.size()-reSynchTablesMaxArchTimeMap.size());
                String invalidTableNames = null;
                for(String tableName:reSyncTables)
                {
                    if(!reSynchTablesMaxArchTimeMap.containsKey(tableName))
                    {
                        invalidTablesList.add(new StringBuilder("'").append(tableName).append("'").toString());
                    }
                }
                // The brackets of List.toString are stripped and replaced with parentheses, so
                // ['X', 'Y'] becomes ('X', 'Y').
                invalidTableNames = new StringBuilder("(")
                        .append(invalidTablesList.toString().substring(1,invalidTablesList.toString().length()-1))
                        .append(")").toString();
                try
                {
                    // The list is trimmed to tables that returned a time before the delete runs,
                    // so the trim holds even when the delete fails; that failure is ignored.
                    reSyncTables.retainAll(reSynchTablesMaxArchTimeMap.keySet());
                    String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME in ")
                            .append(invalidTableNames)
                            .toString();
                    AMConnectionPool.executeQueryStmt(delQuery);
                }catch(Exception e){}
            }
            if( reSyncTables.size() > 0 )
            {
                // Sent as one string of names separated by a comma and a space, so [T1, T2]
                // becomes T1, T2; the key is left out when no table is listed.
                synchAlgoMap.put("resynch-tables", reSyncTables.toString().substring(1,reSyncTables.toString().length()-1));
            }
            if( reSynchTablesMaxArchTimeMap.size() > 0 )
            {
                // Each table name becomes its own key holding that table's latest archived time,
                // merged straight into the sync map.
                synchAlgoMap.putAll(reSynchTablesMaxArchTimeMap);
            }
        }catch( Exception e ){
            // Any other failure is printed and swallowed, so report resync data is simply missing
            // from the map.
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement( rs );
        }
    }

    /**
     * Method to add algorithm information for Alert table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void alertAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Alerts are matched by SOURCE falling in the range; sends the latest MODTIME or
            // LOWEST_TIME.
            String qry = "select max(MODTIME) AS MODTIME from Alert where SOURCE >= " + this.range + " AND SOURCE < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 307 It was null ");
                    modTime = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("AlertModTime", modTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for DiagnosticsAlert table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void diagnosticsAlertAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Latest TIME of diagnostic alerts whose ID is in the block, or LOWEST_TIME.
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSALERT where ID >= " + this.range + "  AND ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String time = rs.getString("TIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSALERT_TIME", time);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for DiagnosticsEvent table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */    private  void diagnosticsEventAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same pattern for diagnostic events.
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSEVENT where ID >= " + this.range + "  AND ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String time = rs.getString("TIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSEVENT_TIME", time);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add algorithm information for DiagnosticsAnnotation table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */    private  void diagnosticsAnnotationAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same pattern for diagnostic annotations.
            String qry = "select max(TIME) AS TIME from DIAGNOSTICSANNOTATION where ID >= " + this.range + "  AND ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String time = rs.getString("TIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    time = Constants.LOWEST_TIME;
                }
                synchAlgoMap.put("DIAGNOSTICSANNOTATION_TIME", time);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

    /**
     * Method to add  algorithm information for ANNOTATION table
     *
     * @param synchAlgoMap  Map to which quick synch algorithm has be added
     *
     * @throws Exception
     */
    private  void annotationAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Annotations count only through a join to alerts whose SOURCE lies in the range.
            String qry = "select max(ANNOTATION.MODTIME) AS MODTIME from ANNOTATION join Alert on Alert.ENTITY=ANNOTATION .ENTITY where Alert.SOURCE>=" + this.range + " and Alert.SOURCE< " + (this.range + Constants.RANGE);
           rs = AMConnectionPool.executeQueryStmt(qry);
           while (rs.next())
            {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 307 It was null ");
                    modTime = Constants.LOWEST_TIME;
                }
                // The first value ever computed, possibly LOWEST_TIME, is stored under
                // annotation.first.synch. The key carries no server id, so once any server writes
                // it, later calls for every server leave it unchanged.
                if(!DBUtil.hasGlobalConfigValue("annotation.first.synch"))
                {
                    DBUtil.insertIntoGlobalConfig("annotation.first.synch", modTime);
                }
                synchAlgoMap.put("AnnotationModTime", modTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

   /**
    * Method to add algorithm information for AM_GMapCountryResourceRel table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amGmapCountryResourceRelAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Highest country-resource relation id in the block, or the range text.
            String qry = "select max(ID) as mgID from AM_GMapCountryResourceRel where ID >= " + this.range + "  AND ID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String mgID = rs.getString("mgID");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    mgID = this.rangeStr;
                }
                synchAlgoMap.put("LOCATION_ID", mgID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }

     /**
    * Method to add algorithm information for AM_GMapCountryCoord table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amGmapCountryCoordAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        // Highest coordinate id in the block, or the range text when none exists.
        String qry = "select max(ID) as locID from AM_GMapCountryCoord where ID >= " + this.range + "  AND ID < " + (this.range + Constants.RANGE);
        try
        {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String locID = rs.getString("locID");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 308 It was null ");
                    locID = this.rangeStr;
                }
                synchAlgoMap.put("NEWLOCATION_ID", locID);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_CAM_DC_ATTRIBUTES table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amCamDcAttributesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest CAM attribute id in the block, or the range text.
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >= " + this.range + "  AND ATTRIBUTEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 309 It was null ");
                    attributeid = this.rangeStr;
                }
                synchAlgoMap.put("Cam_AttrID", attributeid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_ATTRIBUTES table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amAttributesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest attribute id in the block, or the range text when none exists.
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID >= " + this.range + "  AND ATTRIBUTEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 309 It was null ");
                    attributeid = this.rangeStr;
                }
                synchAlgoMap.put("AM_AttrID", attributeid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_CAM_DC_GROUPS table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amCamDcGroupsAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest CAM group id in the block, or the range text.
            String qry = "select max(GROUPID) as GROUPID from AM_CAM_DC_GROUPS where GROUPID >= " + this.range + "  AND GROUPID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String groupid = rs.getString("GROUPID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 310 It was null ");
                    groupid = this.rangeStr;
                }
                synchAlgoMap.put("Cam_GroupID", groupid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_CAM_SCREEN table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amCamScreenAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest CAM screen id in the block, or the range text.
            String qry = "select max(SCREENID) as SCREENID from AM_CAM_SCREEN where SCREENID >= " + this.range + "  AND SCREENID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String screenid = rs.getString("SCREENID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 311 It was null ");
                    screenid = this.rangeStr;
                }
                synchAlgoMap.put("Cam_ScreenID", screenid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

      /**
    * Method to add algorithm information for AM_UnManagedNodes table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amUnManagedNodesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            String unManagedNodeCount = "0";
            // count(*) returns exactly one row even when no node matches, so unManagedNodeCount is
            // always sent, as 0 in that case.
            String qry = "select count(*) as COUNT from AM_UnManagedNodes where resid >=" + range + "  AND resid <" + (range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                unManagedNodeCount = rs.getString("COUNT");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 313 It was null ");
                    unManagedNodeCount = "0";
                }
                synchAlgoMap.put("unManagedNodeCount", unManagedNodeCount);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }

    }    /**
    * Method to add algorithm information for AM_MONITOR_TYPES table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
   private  void amMonitorTypesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // This local masId comes from EnterpriseUtil.getManagedServerIndex and hides the field
            // of the same name inside this method.
            int masId = EnterpriseUtil.getManagedServerIndex(this.range);
            // default value is set to 0.
            String resTypeId = "0";
            // Filtered by MASID rather than by an id range; 0 is sent when no type exists.
            String qry = "select MAX(TYPEID) as TYPEID from AM_MONITOR_TYPES where MASID="+masId ;
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                resTypeId = rs.getString("TYPEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 313 It was null ");
                    resTypeId = "0";
                }
                synchAlgoMap.put("RESTYPEID", resTypeId);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    /**
    * Method to add algorithm information for AM_AssociatedExtDevices table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amAssociatedExtDevicesAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // The fallback here is -1, not LOWEST_TIME.
            String qry = "select max(MODTIME) AS MODTIME from AM_AssociatedExtDevices where RESID >= " + this.range + " AND RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next())
            {
                String modTime = rs.getString("MODTIME");
                if (rs.wasNull())
                {
                    AMLog.logSyncDebug("Enterprise : 314 It was null ");
                    modTime = "-1";
                }
                synchAlgoMap.put("AssociatedModTime", modTime);
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for ExternalDeviceDetails table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void externaldevicedetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Highest external device id in the block, or the range text.
            String qry = "select max(RID) AS RID from ExternalDeviceDetails where RID >= "+this.range+" AND RID < "+(this.range+Constants.RANGE);
             rs = AMConnectionPool.executeQueryStmt(qry);
             while(rs.next())
             {
                 String resID = rs.getString("RID");
                 if(rs.wasNull())
                 {
                    AMLog.logSyncDebug("Enterprise : 315 It was null ");
                    resID = this.rangeStr;
                 }
                 synchAlgoMap.put("ExtDeviceRID",resID);
             }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for ExternalDeviceInterfaceDetails table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void externalDeviceInterfaceDetailsAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try
        {
            // Same pattern for external device interfaces.
            String qry = "select max(RID) AS RID from ExternalDeviceInterfaceDetails where RID >= "+this.range+" AND RID < "+(this.range+Constants.RANGE);
             rs = AMConnectionPool.executeQueryStmt(qry);
             while(rs.next())
             {
                 String resID = rs.getString("RID");
                 if(rs.wasNull())
                 {
                    AMLog.logSyncDebug("Enterprise : 316 It was null ");
                    resID = this.rangeStr;
                 }
                 synchAlgoMap.put("ExtInterfaceRID",resID);
             }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_ArchiverConfig table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amarchiverConfigAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // An empty result sends the range text; this path writes no log line.
            String qry = "select MAX(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverConfig where ATTRIBUTEID >= " + this.range + "  AND ATTRIBUTEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    attributeid = this.rangeStr;
                }
                synchAlgoMap.put("ARCHIVERATTRID", attributeid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

   /**
    * Method to add algorithm information for AM_ArchiverConfig_Extn table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amArchiverConfigExtnAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest archiver extension resource id, or the range text without a log line.
            String qry = "select MAX(RESOURCEID) as RESOURCEID from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resid = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resid = this.rangeStr;
                }
                synchAlgoMap.put("ARCHIVERRESID", resid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
    * Method to add algorithm information for AM_Amazon_EC2InstanceOSMAPPING table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amAmazonInstanceOsMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception {
        ResultSet rs = null;
        try {
            // Highest EC2 instance mapping resource id, or the range text.
            String qry = "select max(RESOURCEID) AS RESOURCEID from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID >= " + this.range + "  AND RESOURCEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId = this.rangeStr;
                }
                synchAlgoMap.put("EC2INSTANCEOSMAP_RESID", resId);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

   /**
    * Method to add algorithm information for AM_VM_GUESTOSMAPPING table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amVmGuestOsMappingAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // The RESID maximum is aliased RESOURCEID; the initial empty string is never sent
            // because the key is only written inside the loop.
            String qry = "select max(RESID) AS RESOURCEID from AM_VM_GUESTOSMAPPING where RESID >= " + this.range + "  AND RESID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            String resId = "";
            while (rs.next()) {
                resId = rs.getString("RESOURCEID");
                if (rs.wasNull()) {
                    resId = this.rangeStr;
                }
                synchAlgoMap.put("GUESTOSMAP_RESID", resId);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

   /**
    * Method to add algorithm information for AM_ArchiverCAMConfig table
    *
    * @param synchAlgoMap  Map to which quick synch algorithm has be added
    *
    * @throws Exception
    */
    private  void amArchiverCamConfigAlgInfo(Map<String, String> synchAlgoMap) throws Exception
    {
        ResultSet rs = null;
        try {
            // Highest CAM archiver attribute id, or the range text.
            String qry = "select max(ATTRIBUTEID) as ATTRIBUTEID from AM_ArchiverCAMConfig where ATTRIBUTEID >= " + this.range + "  AND ATTRIBUTEID < " + (this.range + Constants.RANGE);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                String attributeid = rs.getString("ATTRIBUTEID");
                if (rs.wasNull()) {
                    AMLog.logSyncDebug("Enterprise : 312 It was null ");
                    attributeid = this.rangeStr;
                }
                synchAlgoMap.put("Cam_archiverID", attributeid);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     *
     * Loads the MAS_SYNCH_UPDATES flags of this managed server
     */
    private void setMasSynchUpdates()
    {
    	// Runs from init only; a masId of 0 or less skips the query and leaves the map empty.
    	if( masId > 0 )
        {
            ResultSet rs = null;
            String query = "select SYNCHARCHIVEDATANOW from MAS_SYNCH_UPDATES where MAS_ID="+masId;
            try
            {
                rs = AMConnectionPool.executeQueryStmt( query );
                // Only the first matching row is read.
                if ( rs.next() )
                {
                	String synchArchiveddataNow = rs.getString( "SYNCHARCHIVEDATANOW" );
                    masSynchUpdates.put("SYNCHARCHIVEDATANOW",synchArchiveddataNow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     *
     * @return boolean value to indicate if to synch Archived Data NOW or Not.
     */
    private boolean synchArchivedDataNow() {
    	boolean toReturn = false ;
        // Always false in quick mode. In normal mode it is true only when the stored
        // SYNCHARCHIVEDATANOW text, once trimmed, equals true in any case, so " TRUE " counts but
        // "1" does not.
        if( ( ! quickSynch )  && masSynchUpdates != null && ! masSynchUpdates.isEmpty() && masSynchUpdates.containsKey("SYNCHARCHIVEDATANOW"))
        {
            toReturn = "true".equalsIgnoreCase( masSynchUpdates.get("SYNCHARCHIVEDATANOW").trim());
        }        
        return toReturn;
    }

    private String getArchivingTables() 
    {
        ResultSet tableRes = null;
        String tablelist = "";
        try
        {
            // Lists every table in information_schema whose name ends in minmaxavgdata, not just
            // tables holding this server's rows.
            String sql = "SELECT table_name FROM information_schema.tables WHERE table_name LIKE '%minmaxavgdata'";
            tableRes = AMConnectionPool.executeQueryStmt(sql);

            while(tableRes.next())
            {
                // Each new name is put in front, so rows a, b, c come out as c,b,a, all
                // lowercased. No rows or a failure gives an empty string, which archivedTablesList
                // then leaves out.
                if (tablelist.length() == 0)
                    tablelist = tableRes.getString(1).toLowerCase();
                else
                    tablelist = tableRes.getString(1).toLowerCase()+","+tablelist;
            }
        }
        catch (Exception exc) 
        {
            exc.printStackTrace();
        } 
        finally
        {
            try
            {
                // The result set is closed directly here instead of through
                // AMConnectionPool.closeStatement.
                if (tableRes != null)
                    tableRes.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return tablelist;
    }

	/**
	* getTotalMonitorCountInAdminServer().
	* To get the monitor count of admin server
	*/

	public static int getTotalMonitorCountInAdminServer() throws Exception
	{
		// -1 is what any user type other than R gets back.
		int total = -1;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = free.getUserType();
		ResultSet rs = null;
		try {
		// The user type comes from FreeEditionDetails; only type R runs the query.
		if (usrtype.equals("R")) {
			// Sums MONITORSCOUNT over servers with SERVERSTATUS 1; COALESCE makes the result -1
			// when no such server exists.
			String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				total = rs.getInt("TOTALMONITORS");
			}
		}
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return total;
	}
}
