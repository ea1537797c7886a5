/*
 * Brings up the APMInsight module in one ordered pass from init. Properties are read first so the
 * log level is set before the logger starts. The query environment is then handed to SQLQueryAPI,
 * which the registered API implementations, the query files and the migrations all rely on. Query
 * XMLs are loaded before APMInsightServicePackFixes.update because the migrations use named
 * queries from them. Partition swapping and scheduled attribute updates start only when
 * applications exist; finally the data manager is registered with the raw retention and
 * availability and health attribute ids are passed to fault handling.
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.apm.ApmI18NHandler;
import com.calvodex.apminsight.apm.InsightCacheForAPM;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.apm.datamgmt.APMInsightDataManager;
import com.calvodex.apminsight.apm.db.APMQueryEnv;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.server.APMInsightDataProcessor;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.apm.util.ApmReferencedUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.logging.LoggingConfig;
import com.calvodex.apminsight.common.logging.LoggingConstants;
import com.calvodex.apminsight.common.util.Utils;
import com.calvodex.apminsight.framework.datamgmt.DataManagementHandler;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.db.TemplateAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.I18NHandlerApi;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.ScheduledAttributeUpdater;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dataprocessor.DataProcessorAPI;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Initializes the APMInsight module
 * 1)Loads the properties
 * 2)Loads the apminsight schema and query xmls
 * 3)Schedules the partition swapper tasks
 * 4)Registers the data manager
 * 
 */
public class Initializer{
	
	/**
	 * Assigned in init and kept in a static field for the rest of the process.
	 */
	private static QueryEnvironment queryEnv = null;
	private static boolean isInitialized = false;
	private static final String QUERYFILE_PREFIX = "APMInsight_";
	public static final String ATTRIBUTE_SCHEDULED_UPDATE_INTERVAL = "attribute.update.timeinterval";	//No I18N
	public static final String TRACES_DIR = "apminsight.tracesdir";	//No I18N

	public static void init(){
		AMLog.debug("APMInsight - Going to initialize APMInsight module");
		loadPropertiesFile();
		APMInsightLogger.initialize(LoggingConfig.COLLECTOR_LOGGER);
		queryEnv = new APMQueryEnv();
		SQLQueryAPI.initialize(queryEnv);
		I18NHandlerApi.init(new ApmI18NHandler());
		InsightUtilApi.init(new ApmReferencedUtil() , ApmInsightLicenseUtil.getInstance());
		AttributeAndThresholdAPI.init(new APMAttrAndThresholdManager());
		ApmInsightAgentManagerAPI.init(new ApmInsightMOManager());
		DataProcessorAPI.init(new APMInsightDataProcessor());
		APMInsightCacheAPI.init(new InsightCacheForAPM());
		loadQueryConfigFiles();
		APMInsightServicePackFixes.update();
		initializePartitions();
		initializeDataManagement();
		// Scheduled attribute updates start only when at least one application info record exists.
		if(!APMInsightDBUtil.getAllApplicationInfo().isEmpty()) {
			ScheduledAttributeUpdater.init();
		}
		addAvailHealthAttrIdsToFault();
	}


	// 1)Loads the properties file
	private static void loadPropertiesFile() {
		// This is a relative path, resolved against the process working directory.
		File propFile = new File("apminsight/conf/apminsight.properties");	//No I18N

		Properties props = null;
		try {
			props = Utils.getContentAsProps(propFile);
		} catch (IOException e) {
			// If reading fails, props stays null and none of the settings below are applied,
			// including their defaults.
			AMLog.debug("Unable to read the file :: " + propFile.getAbsolutePath());
		}
		if (props != null) {
			System.setProperty(TRACES_DIR, props.getProperty(TRACES_DIR, "apminsight"));	//No I18N
            // The interval is given in minutes and stored in milliseconds, so the default 5
            // becomes 5 * 60 * 1000 = 300,000. A non-numeric value throws a NumberFormatException
            // out of init.
            ScheduledAttributeUpdater.attributeScheduledUpdateInterval = Long.parseLong(props.getProperty(Initializer.ATTRIBUTE_SCHEDULED_UPDATE_INTERVAL, "5")) * 60 * 1000;     //No I18N
            // Level.parse accepts level names or integer values; an unknown value throws an
            // IllegalArgumentException out of init.
            LoggingConfig.setLevel(Level.parse(props.getProperty("apminsight.log.level", LoggingConstants.LOG_LEVEL_DV.getName())));	//No I18N
		}
	}
	/**
	 * Names the per-database conf subdirectory that holds the schema file. The check order matches
	 * APMQueryEnv.getDBType, with MySQL as the fallback.
	 */
	public static String getDBDirName() {
		if(DBQueryUtil.isPgsql()) {
			return "PGSQL";
		} else if(DBQueryUtil.isMssql()) {
			return "MSSQL";
		}
		return "MySQL";
	}
	/**
	 * Loads the schema file and all the sql queries configuration files present under the conf folder
 	 */
	private static void loadQueryConfigFiles() {
		File schemaFile = new File(NmsUtil.AIM_ROOT + "conf/" + getDBDirName() + "/APMInsight-DatabaseSchema.xml");		//No I18N
		// Without the schema, nothing else is loaded and init fails.
		if (!schemaFile.exists()) {
			throw new RuntimeException("APMInsight schema file is not present in the location " + schemaFile.getAbsolutePath());	//No I18N
		}
		List<String> sqlFiles = new ArrayList<String>();
		// The schema is first in the list, so it is loaded ahead of the query files.
		sqlFiles.add(schemaFile.getAbsolutePath());
		File confDir = new File(NmsUtil.AIM_ROOT + "/conf"); 	//No I18N
		File[] queryConfFiles = confDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only names that start with APMInsight_ and end in xml are loaded.
				return name.startsWith(QUERYFILE_PREFIX) && name.endsWith("xml");
			}
		});
		for (File queryConfFile : queryConfFiles) {
			sqlFiles.add(queryConfFile.getAbsolutePath());
		}
		try {
			AMLog.debug("APMInsight - SQLFiles to be loaded are " + sqlFiles);	//No I18N
			SQLQueryAPI.loadSQLFiles(sqlFiles.toArray(new String[sqlFiles.size()]));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Load failures are printed and rethrown, which stops init before the migrations run.
			throw new RuntimeException("Failed to load the sql files", ex);	//No I18N
		}
		AMLog.debug("Successfully loaded the query configuration files");	//No I18N
		AMLog.debug("Queries that are loaded are " + TemplateAPI.configMap);	//No I18N
	}
	//3)Schedules the partition swap task
	private static void initializePartitions() {
		List<Long> applicationIdsList = InsightUtilApi.getAllApplicationIds();
		// With no applications, neither swapper task is scheduled.
		if(applicationIdsList != null && applicationIdsList.size()>0) {
			InsightUtilApi.schedulePartitionTablesSwapperTask();
			InsightUtilApi.scheduleUserPartitionTablesSwapperTask();
		}
	}

	private static void initializeDataManagement() {
		DataManagementPolicy dmPolicy = new DataManagementPolicy();
		// Retention is given in days and converted to milliseconds: 30 days gives 30 * 86,400,000
		// = 2,592,000,000 ms, which APMInsightDataManager subtracts from the current time.
		long retention=InsightUtilApi.getRawDataRetentionPeriod() * 24 * 60 * 60 * 1000L;
		dmPolicy.setRetentionFor(DataType.RAW,retention );
	
		APMInsightDataManager dataManager=new APMInsightDataManager(dmPolicy);
		// Registration hands the manager to DataManagementHandler, which decides when its drop
		// methods run.
		DataManagementHandler.getInstance().register(dataManager);
	}
	
	public static void addAvailHealthAttrIdsToFault()
	{
		try{
			for(ResourceType resourceType : EnumSet.allOf(ResourceType.class))
			{
                Long availAttrId;
                // Both ids start at -1, the value the check below treats as not found.
                Long healthAttrId = availAttrId = -1l;
				if(resourceType.hasBaseAttributes())
				{
					availAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, resourceType);
					healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, resourceType);
					// A resource type is registered only when both its availability id and its
					// health id were found.
					if( availAttrId != -1 && healthAttrId != -1 )
					{
						FaultUtil.singleHealthandAvailId(availAttrId.toString(),healthAttrId.toString());
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception ends the loop, so the remaining resource types are not registered, and
			// init carries on.
			e.printStackTrace();
		}
	}
}
