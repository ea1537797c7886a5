/*
 * Registers custom monitor types at startup from the XML descriptions under conf/CustomMonitors
 * and conf/PreCustomMonitors, writing their type rows, attribute rows, argument tables and data
 * tables to the database. callMain runs the stages in a fixed order: it waits for the framework
 * flag, loads custom monitors and then pre-conf monitors, repairs missing tables, runs migrations
 * and attribute cache loads, and finally sets Constants.confMonitorsSetupOver. For each file,
 * createMonitor parses it and takes one of three paths: upgrade when the stored version differs, a
 * cache refresh when it matches, or fresh creation. checkForAttributes then fills in scalar,
 * tabular and event attributes; on upgrade it diffs stored rows against parsed ones through
 * getExistingScalarAttributes, getNewScalarAttributes and doChangesforAttributes. The static flags
 * cmdone, loadpendingfiles and newMonitorCount and the lazily built create-MO cache are shared by
 * every call in the process.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorMigration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.confmonitor.ConfTablesArchival;
import com.adventnet.appmanager.server.confmonitor.ConfTablesCleanup;
import com.adventnet.appmanager.server.confmonitor.ConfTablesHandler;
import com.adventnet.appmanager.server.confmonitor.ConfTablesImpl;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.confparser.ConfSNMPXMLParser;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.utilities.file.FileUtils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Runs as a startup process through RunProcessInterface, so the framework calls callMain once and
 * can ask isInitialized whether the main loading block finished.
 */
public class MonitorsAdder implements RunProcessInterface 
{
  
   
    /**
     * Becomes true only when the first try block of callMain gets through loading, table repair
     * and the conf table setup without throwing; the migrations and cache loads after it do not
     * affect this flag.
     */
    private boolean initialized = false;
    /**
     * False while addAMCustomMonitors or loadPreConfMonitors is working through its files and true
     * once it finishes. loadPreConfMonitors also sets it true when it skips loading, so isCmdone
     * reports completion rather than success.
     */
    private static boolean cmdone = false;
    /**
     * Set true once the pending files are retried in addAMCustomMonitors and not reset afterwards.
     * From then on createMonitor no longer defers files that the configuration marks as
     * load-later.
     */
    private static boolean loadpendingfiles = false;
    /**
     * Counts the types that createMonitor creates from scratch during this run. Once it exceeds 10
     * after a batch, loadCustomMonitorFiles stores a conf table creation schedule one week ahead,
     * if none is stored yet.
     */
    private static int newMonitorCount = 0;
    /**
     * Lazy cache of SCRIPTID to Properties of TABLENAME to CREATEMO_FOR_ROWS.
     * checkTableCreateMoStatus builds it from AM_SCRIPT_TABLES on its first call and afterwards
     * only reads it; it is not updated when changeCreateMOStatus rewrites the table rows.
     */
    private static HashMap typeVstableVsCreatestatus = null;
    
    public static boolean isCmdone(){
        return cmdone;
    }
    /**
     * Each stage below is wrapped in its own try, so a failure in one stage is printed and the
     * next stage still runs. The only hard ordering gates are the wait for dynamic queries at the
     * start and the wait for CONFTABLEMIGRATION before the prefix cache is built.
     */
    public void callMain(String[] args)
    {
        System.out.println("The CallMain of the MonitorsAdder invoked");
        try{
        	// Polls every 500 ms until the framework reports that the dynamic queries are
        	// inserted, so no monitor type is written before then. An exception from sleep is
        	// printed and the loop keeps waiting.
        	while(!AMServerFramework.dynamicQueriesInserted) { 
            	try{
            		Thread.sleep(500);
            	}catch(Exception exc) {
            		exc.printStackTrace();
            	}
        	
            }
            // Custom monitors load first and pre-conf monitors second, so createMissingTables then
            // checks every Script Monitor type, including the ones just created.
            addAMCustomMonitors(); 
            loadPreConfMonitors();
            createMissingTables();//Checks the missing table and creates them.
            
            // Outside sqlManager mode the conf table creation schedule, the migration, the
            // archival table update and the cleanup task are started here. In sqlManager mode only
            // the CONFTABLEMIGRATION key is written, which the wait loop in the report block's
            // finally polls for.
            if(!Constants.sqlManager) {
            new ConfTablesHandler().scheduleConfTablesCreation();
	            ConfMonitorMigration confMigration = new ConfMonitorMigration();
	            confMigration.initConfMonitorMigration();
	            new ConfTablesArchival().updateArchivalTables();
	            new ConfTablesCleanup().start();
            }
            else {
            	ResultSet rs = null;
            	try {
					rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_GLOBALCONFIG WHERE NAME = 'CONFTABLEMIGRATION'");
					// The key is inserted only when no row exists, so a restart does not add a
					// duplicate row; an existing row is left with whatever value it holds.
					if(!rs.next()) {
						AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG (NAME,VALUE) VALUES ('CONFTABLEMIGRATION','true') ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            
            
            // Reached only when the calls above returned normally; exceptions inside the
            // sqlManager branch are caught there and still let this line run.
            initialized = true;
        }catch(Exception exc){
            exc.printStackTrace();
        }
        try {
        	// The WAS and ORACLE migrations sit in separate try blocks, so an exception in one
        	// still lets the other run.
        	AMServicePackFixes11 servicePackFixes11= new AMServicePackFixes11();
	        try {
	        // populateWebSphereArgs runs only when AM_WAS_ConnectionProp exists and the
	        // WEBSPHEREMIGRATION flag is not true. updateWASNDChildResourceNames is called on
	        // every start, outside that condition.
	        if(DBUtil.isTableExists("AM_WAS_ConnectionProp") && !DBUtil.getGlobalConfigValueasBoolean("WEBSPHEREMIGRATION")){ 
			    	AMLog.debug("WAS Migration Started ");
			    	servicePackFixes11.populateWebSphereArgs();
			    	AMLog.debug("WAS Migration populateWebSphereArgs done ");
	        	} 
	        servicePackFixes11.updateWASNDChildResourceNames();
	        }
	        catch(Exception e) {
	    		AMLog.debug("WEBSPHERE Migration : Exception during WEBSPHERE migration at populate args");
	        	e.printStackTrace();
	        }
        
	        try {
	    	// ORACLEMIGRATION is written only after all three steps return. An exception in any of
	    	// them skips the insert, so the whole sequence is attempted again on the next start.
	    	if (!DBUtil.getGlobalConfigValueasBoolean("ORACLEMIGRATION")) {
		    		AMLog.debug("Oracle Migration Started ");
	    			servicePackFixes11.migrateOracleDiscoverArguments();
	    			servicePackFixes11.updateOracleAttributes();
	    			servicePackFixes11.migrateDCComponents();
	    			DBUtil.insertIntoGlobalConfig("ORACLEMIGRATION", "true");
	        	}
	        }
			catch (Exception e) {
		    	AMLog.debug("ORACLE Migration : Exception during ORACLE migration");
				e.printStackTrace();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
        try{	
           	// These four loads share one try, so an exception in an earlier call skips the ones
           	// after it; loadUncachedAttributes fills the uncached attribute maps before ReportUtil
           	// loads attribute details.
           	loadUncachedAttributes();
            ReportUtil.loadAllAttributeDetails();
         	ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes(true);
            ConfMonitorUtil.deleteAttListConvertedFromConfToPerf();
       }catch(Exception ee){
            ee.printStackTrace();
       }
         
       try{
           AMLog.debug("loadAllReportAttIds called from MonitorAdder");
           // The report attribute ids may already have been loaded from the report form, in which
           // case the load is skipped so it is not run twice.
           boolean isinvokedAlready = ReportUtil.getisInvokedAlready();
           if(!isinvokedAlready){
                ReportUtil.loadAllReportAttIds();
           }else{
                AMLog.debug("loadAllReportAttIds already invoked from ReportForm");
           }
           AMLog.debug("SuccessFully loaded all Attributes");
       }catch(Exception e){
           AMLog.debug("StartUp --> MonitorAdder--> Failed loading Report Attributes for all servers");
           e.printStackTrace();
       }finally {
           try{
                // Sleeps one second at a time until CONFTABLEMIGRATION reads true. If reading the
                // flag throws, the loop ends through the catch and the prefix cache below is built
                // anyway.
                while(!DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION")) {
                    Thread.sleep(1000);
                }
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
            // Built in finally, so the prefix-to-attribute-id cache is rebuilt even when loading
            // report attribute ids failed.
            ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
       }
       try {
    	   HashMap snmpFileMap = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
    	   // The SNMP XML is parsed only when the configuration holds a non-empty SNMP file map; a
    	   // null or empty map skips it.
    	   if(snmpFileMap != null && !snmpFileMap.isEmpty()) {
	    	   ConfSNMPXMLParser snmpParser = new ConfSNMPXMLParser();
	    	   snmpParser.parseSNMPXML();
    	   }
       }catch(Exception e) {
    	   e.printStackTrace();
       }
       // Set at the very end, after every stage, whether or not earlier stages printed exceptions.
       Constants.confMonitorsSetupOver = true;
    }	

    public boolean isInitialized(){
        return initialized;
    }

    /**
     * Reads each Script Monitor type as a [TYPEID, TYPENAME] row and checks its tables.
     * checkAndCreate catches only SQLException, so any other exception, such as a non-numeric
     * TYPEID, reaches this catch and stops the remaining rows.
     */
    public static void createMissingTables(){
        try{
            String confMonTypeQry = "select TYPEID,TYPENAME from AM_MONITOR_TYPES where BASETYPE='Script Monitor'";
            AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
            ArrayList<ArrayList<String>> rows = handler.getRows(confMonTypeQry);
          
           
            System.out.println("the rows:"+rows);
            for(int i=0;i<rows.size();i++){
                ArrayList<String> row = rows.get(i);
                
                checkAndCreate(row);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Builds the expected table names from the type id and counts how many exist in
     * INFORMATION_SCHEMA: two for QueryMonitor and four for other types. For typeid 10003 the
     * names include AM_SCRIPT_TABULAR_NUMERIC_DATA_10003 and AM_Script_Numeric_Data_10003.
     */
    public static void checkAndCreate(ArrayList<String> row){
        int typeid = Integer.parseInt(row.get(0));
        String typename = row.get(1);
        String tab_num_name = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid;
        String tab_str_name = "AM_CAM_COLUMNAR_DATA_"+typeid;
        String scal_num_name =  "AM_Script_Numeric_Data_"+typeid;        
        String scal_str_name = "AM_Script_String_Data_"+typeid;
        String arch_table_name = "AM_"+typeid+"_MinMaxAvgData";
        // Under isPgsql the names are lowercased, matching how that server stores unquoted
        // identifiers, so the TABLE_NAME comparison can find them.
        if(DBQueryUtil.isPgsql()){
            tab_num_name = tab_num_name.toLowerCase();
            tab_str_name = tab_str_name.toLowerCase();
            scal_num_name = scal_num_name.toLowerCase();
            scal_str_name = scal_str_name.toLowerCase();
            arch_table_name = arch_table_name.toLowerCase();
        }
        ResultSet rs = null;
        boolean success = false;
        try{
            if(typename.equals("QueryMonitor")){
                // Matching the database name against either TABLE_CATALOG or TABLE_SCHEMA lets the
                // same query work whether the server reports the database under the catalog or the
                // schema column.
                rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"')");
                // A count other than 2, such as 1 when only one table exists, triggers
                // createArchiverTableforQM, which tries to create all of the QueryMonitor tables
                // again.
                if(rs.next() && rs.getInt("count") != 2){
                    System.out.println("###### Tables ("+tab_num_name+", "+tab_str_name+") not created for QueryMonitor. So going to create them now");
                    createArchiverTableforQM(typeid);
                }
            }else{
                rs = AMConnectionPool.executeQueryStmt("select count(*) as count from INFORMATION_SCHEMA.TABLES where (TABLE_CATALOG='"+AMAutomaticPortChanger.getDatabaseName()+"' or TABLE_SCHEMA='"+AMAutomaticPortChanger.getDatabaseName()+"') and TABLE_NAME in ('"+tab_num_name+"','"+tab_str_name+"','"+scal_num_name+"','"+scal_str_name+"')");
                // Same as the QueryMonitor check but against four names; for example, with three
                // of the four present, createDataTables is asked to create the set for this type.
                if(rs.next() && rs.getInt("count") != 4){
                    System.out.println("###### Some tables ("+tab_num_name+","+tab_str_name+","+scal_num_name+","+scal_str_name+") not created for ConfMonitor. So going to create them now");                
                    System.out.println("Creating the missing conf based tables : "+NewMonitorUtil.createDataTables(typeid, typename, null));
                }
            }
        	AMConnectionPool.closeStatement(rs);
        }catch(SQLException s){
            System.out.println("###### Error Message===>"+s.getMessage());
            // Error-message fallback: when the query fails with a message containing both "Table"
            // and "doesn't exist", the tables are created the same way as when the count is short.
            if((s.getMessage().indexOf("Table") != -1) && (s.getMessage().indexOf("doesn't exist") != -1)){
                if(typename.equals("QueryMonitor")){
                    createArchiverTableforQM(typeid);
                }else{
                      success = NewMonitorUtil.createDataTables(typeid, typename,null);
                    if(success){
                        StartUtil.printStr("Successfully created the missing conf based tables");
                    }
                }
            }
        }   
    }
    
    
    /**
     * Runs only when AMServicePackFixes.isAltered() is true. It hands each XML file to
     * loadMonitor, which parses it with the pre-conf parser and writes no type rows here. The
     * method returns true in every case, because all exceptions are caught inside.
     */
    public static boolean loadPreConfMonitors(){
    	try {
    		// The directory is resolved from the working directory ".", so the server must be
    		// started from the home directory for conf/PreCustomMonitors to be found.
    		String nmshome = new File(".").getAbsolutePath();
    		File f = new File(nmshome+File.separator+"conf"+File.separator+"PreCustomMonitors");
    		Vector files = FileUtils.listFiles(f);
    		if(AMServicePackFixes.isAltered()) {
	    		cmdone = false;
	    		try{
	    			for(int i=0;i<files.size();i++){
	                    File conffile = (File)files.get(i);
	                    String filename = conffile.getName();
	                    // endsWith("xml") checks the suffix without a dot, so a name such as
	                    // "monitorsxml" is also loaded.
	                    if(filename.endsWith("xml")){
	                    	 loadMonitor(conffile);
	                    }
					}
	            }catch(Exception exc){
	                exc.printStackTrace();
	            }
    		}
    		cmdone = true;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return true;
    }

    /**
     * Makes two passes: first over every file in conf/CustomMonitors, then over the files the
     * configuration lists as pending, with loadpendingfiles set so createMonitor stops deferring
     * them. isConfMonitorsAddedInResourceType is set even if a pass threw.
     */
    public static boolean addAMCustomMonitors(){
       boolean result = false;
       long l = System.currentTimeMillis();
       try{
            String nmshome = new File(".").getAbsolutePath();
            File f = new File(nmshome+File.separator+"conf"+File.separator+"CustomMonitors");
            Vector<File> files = FileUtils.listFiles(f);
            cmdone = false;
            loadCustomMonitorFiles(files);
            // The pending list is read after the first pass, so it reflects whatever the
            // configuration recorded while those files were parsed.
            Vector<File> pendingFiles = ConfMonitorConfiguration.getInstance().getPendingConfFiles();
            if(!pendingFiles.isEmpty()) {
            	loadpendingfiles = true;
            	loadCustomMonitorFiles(pendingFiles);
            }
            cmdone = true;
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
       Constants.isConfMonitorsAddedInResourceType = true;
       StartUtil.printStr("MonitorsAdder :: addAMCustomMonitors completed after "+ (System.currentTimeMillis() - l) +" ms");
        return result;
    }

    /**
     * Times and logs each file, including non-XML files, which are skipped but still logged. The
     * finally block rebuilds the prefix attribute cache after every batch, so with pending files
     * it is built twice.
     */
    public static void loadCustomMonitorFiles(Vector<File> files) {
        try{
                for (int i = 0; i < files.size(); i++) {
                	 long l = System.currentTimeMillis();
                    File conffile = files.get(i);
                    String filename = conffile.getName();
                    if(filename.endsWith("xml")){
                        createMonitor(conffile);
                    }
                    StartUtil.printStr("MonitorsAdder :: loadCustomMonitorFiles completed for "+filename+ " after "+ (System.currentTimeMillis() - l) +" ms");
                }
                // newMonitorCount is static and cumulative, so the threshold counts the types
                // created by both passes together.
                if(!Constants.sqlManager && newMonitorCount > 10){
                    ConfTablesImpl confImpl = new ConfTablesImpl();
                    long schedule = confImpl.getNextConfTableCreationSchedule();
                    // The schedule is written only when getNextConfTableCreationSchedule returns
                    // -1, so an existing schedule is not moved.
                    if(schedule == -1){
                        // 7*24*60*60*1000 is 604,800,000 ms, below the int limit of 2,147,483,647,
                        // so the int product does not overflow before it is added to the long
                        // time.
                        long nextSchedule = System.currentTimeMillis() + 7*24*60*60*1000; // one week from now
                        confImpl.updateNextConfTableCreationSchedule(nextSchedule);
                    }
                }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }finally {
            ConfMonitorConfiguration.getInstance().createaPrefixAttidCache(false);
        }
    }


    public void shutDown(){ }

    /**
     * Maps a category code to a group label, for example "DBS" to "Database Servers". A null or
     * unrecognised code returns the code "APP" itself, not the label "Application servers".
     */
    public static String getFullName(String resourcegroup){
        String res_group="APP";
        if(resourcegroup != null){
        if(resourcegroup.equals("APP")){res_group="Application servers";}
        else if(resourcegroup.equals("TM")){res_group="Transaction Monitors";}
        else if(resourcegroup.equals("MS")){res_group="Mail Servers";}
        else if(resourcegroup.equals("DBS")){res_group="Database Servers";}
        else if(resourcegroup.equals("WEB")){res_group="Web Services";}
        else if(resourcegroup.equals("SER")){res_group="Services";}
        else if(resourcegroup.equals("SYS")){res_group="Servers";}
        else if(resourcegroup.equals("CAM")){res_group="Custom Monitors";}
        else if(resourcegroup.equals("MOM")){res_group="Middleware Servers";}
        else if(resourcegroup.equals("ERP")){res_group="ERP Monitors";}
        else if(resourcegroup.equals("VIR")){res_group="Virtual Servers";}
        else if(resourcegroup.equals("CLD")){res_group="Cloud Apps";}
        }
        return res_group;
    }
    
    /*
        Compares the version of the xml being loaded with the version of the type in the database.
        Returns {"true"/"false", typeid}; "false" when the versions differ.
    */
    public static String[] checkVersionCompatibility(String monitorname, String version){
        // Starts as {"true","-1"}, so a type with no row reads as compatible with typeid -1. The
        // versions are compared as exact strings, so "2" and "2.0" count as different, and any
        // difference, including a lower file version, sends createMonitor down the upgrade path.
        String[] toreturn = {"true","-1"};
        ResultSet rs = null;
        try{
            String db_version="1";// Set default to 1
            String qry = "select typeid,version from AM_MONITOR_TYPES WHERE TYPENAME='"+monitorname+"'";
            System.out.println("The version check qry=>"+qry);
            rs = AMConnectionPool.executeQueryStmt(qry);
            // If the stored version is null, equals throws after typeid has been set. The catch
            // then leaves {"true", typeid}, so the type is treated as unchanged.
            if(rs.next()){
                db_version = rs.getString("version");
                toreturn[1]  = rs.getString("typeid");
                if(!db_version.equals(version)){
                    toreturn[0]="false";
                }
            }

        }catch(Exception exc){
            exc.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        }
        return toreturn;
    }

    /**
     * Writes the new version and DCCLASS to AM_MONITOR_TYPES, adds PARENTTYPE when the
     * configuration names one, then updates the display fields in AM_ManagedResourceType.
     * updateDataType runs even when those updates threw.
     */
    private static void updateVersion(String monitorname, Properties typedescription){
    	String displayname = typedescription.getProperty("DisplayName");
        String version = typedescription.getProperty("Version");
        String category = typedescription.getProperty("Category");
        String dcclass = typedescription.getProperty("DCClass");
        // The Image property is prefixed with "/images/"; a missing property gives "/images/null".
        String image = "/images/"+typedescription.getProperty("Image");
        String shortName = typedescription.getProperty("ShortName");
        // VERSION is written without quotes, so the statement only works when the Version text is
        // a numeric literal.
        String qry = "update AM_MONITOR_TYPES set VERSION="+version+", DCCLASS='"+dcclass+"' WHERE TYPENAME LIKE '"+monitorname+"'";
        String parenttype = ConfMonitorConfiguration.getInstance().getParentType(monitorname);
        if(parenttype!=null){
        	qry = "update AM_MONITOR_TYPES set VERSION="+version+", DCCLASS='"+dcclass+"',PARENTTYPE='"+parenttype+"' WHERE TYPENAME LIKE '"+monitorname+"'";	
        }
        try{
        	AMConnectionPool.executeUpdateStmt(qry);
        	String updatedisplay = "update AM_ManagedResourceType set DISPLAYNAME='"+displayname+"', IMAGEPATH='"+image+"', RESOURCEGROUP='"+category+"', SHORTNAME='"+shortName+"' where RESOURCETYPE='"+monitorname+"'";
        	AMConnectionPool.executeUpdateStmt(updatedisplay);
        }catch(Exception exc){
            exc.printStackTrace();
        }
        NewMonitorUtil.updateDataType(monitorname);
    }
    /**
     * A new parser is created for each call, so parsed state is not shared between files.
     */
    private static ConfMonitorParserAPI getParser(){
        ConfMonitorParserAPI newParser = new ConfMonitorXMLParser();
        return newParser;
    }
    private static ConfMonitorParserAPI getPreConfParser() {
    	ConfMonitorParserAPI newParser = new PreConfMonitorXMLParser();
        return newParser;
    }
    /**
     * Only parses the file with the pre-conf parser; any registration happens inside
     * loadConfiguration, and this method creates no type rows itself.
     */
    public static void loadMonitor(File confFile){
    	try{
    		ConfMonitorParserAPI newParser = getPreConfParser();
    		newParser.loadConfiguration(confFile);
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * Parses one XML file and decides between upgrade, cache refresh and fresh creation by
     * comparing the file with AM_MONITOR_TYPES. Each path ends in its own return, so at most one
     * of them runs. Any exception is logged as a failure to create a monitor from this file.
     */
    public static void createMonitor(File conffile){
        try{
            boolean upgrade = false;
            ConfMonitorParserAPI parser = getParser();
            parser.loadConfiguration(conffile);
          
            Properties typedescription = parser.getTypeDescription();
           	// The parse happens before the deferral check, so a deferred file is parsed again in
           	// the pending pass. Deferral applies only during the first pass, while
           	// loadpendingfiles is false.
           	if(ConfMonitorConfiguration.getInstance().isLoadlater(conffile) && !loadpendingfiles) {
        		AMLog.debug("Could be Waiting for the child xmls to load. Harmless..");
        		return;
        	}
            String monitorname = typedescription.getProperty("MonitorName");
            String version = typedescription.getProperty("Version");
            String resourcegroup = typedescription.getProperty("Category");
            String displayname = typedescription.getProperty("DisplayName");
            String shortname = typedescription.getProperty("ShortName");
            String description = typedescription.getProperty("Description");
            String image = "/images/ScriptMonitoring.gif";
            image = "/images/"+typedescription.getProperty("Image");
            String baseType = "Script Monitor";            
            // DCType defaults to JAVACLASS and is uppercased and trimmed. Every value other than
            // URL becomes JAVACLASS and needs a DCClass; URL types keep an empty dcclass.
            String dctype = typedescription.getProperty("DCType", "JAVACLASS").toUpperCase().trim();
            String dcclass="";
            String subgroup = typedescription.getProperty("Type");
            ConfMonitorMigration confMonMigration = new ConfMonitorMigration();
            // Checked before the version test. The migration branch only runs when the type is not
            // already present, because both present paths return earlier.
            boolean isMigrationNeeded = ConfMonitorMigration.isMigrationNeededForType(monitorname);

            if(!dctype.equals("URL")) {//URL type does not require DCClass
                dctype = "JAVACLASS";
                dcclass = typedescription.getProperty("DCClass");
                if(dcclass == null){
                    StartUtil.printStr("MonitorsAdder :: The DCClass OR UrlName is empty.. Check out the configuration file");
                    return;
                }
            }
            
            String[] versioncheck = checkVersionCompatibility(monitorname, version);
            boolean present = DBUtil.isConfMonitorPresent(monitorname); // checks whether the montype exists already
            // True only when versioncheck[0] is "false", meaning a stored row exists and its
            // version text differs from the file.
            boolean isVersionChanged = String.valueOf(Boolean.FALSE).equalsIgnoreCase(versioncheck[0]);
            
            String res_group = getFullName(resourcegroup);
            String archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");
            int typeid = -2;
            
            ArrayList idList = parser.getBaseAttributes();
            // Mapping --> AvailabilityId,HealthId,ResponseTimeId
            
            if(present && isVersionChanged)  // UPGRADATION of Monitor type
            {
                // upgrade=true makes checkForAttributes diff against stored attributes instead of
                // creating them from scratch.
                upgrade = true;
                try{
                    typeid = Integer.parseInt(versioncheck[1]); // set it to the typeid extracted from the db
                }catch(Exception e){
                    e.printStackTrace();
                }
                // typeid stays -2 when the stored id cannot be parsed, and any negative id,
                // including the -1 default, ends the upgrade without changes.
                if(typeid < 0){
                    return;
                }
                checkForAttributes(parser, typeid, resourcegroup, upgrade);
                // In sqlManager mode the argument table is altered only for QueryMonitor.
                // checkForAttributes runs first because it stores the discovery arguments that
                // updateConfigTable reads back.
                if(!Constants.sqlManager || (Constants.sqlManager && monitorname.equals("QueryMonitor"))) {
                	updateConfigTable(parser, String.valueOf(typeid));
                }
                updateVersion(monitorname, typedescription);
                DifferentialPollingUtil.handlePerformanceDataCollection(monitorname,typeid, true, null, true);
                NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
                return;
            }
            // Same version: nothing is written. The name-to-id map and the discovery arguments are
            // cached again because checkForAttributes, which sets them on the other paths, is not
            // called here.
            if(present)// Nothing to do  - Monitor is present and is same
            {
            	//To add in conf mapping
            	ArrayList<String> monitor=new ArrayList<String>();
            	monitor.add(monitorname);
            	ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
            	ConfMonitorConfiguration.getInstance().setNewMonitorArguments(Integer.parseInt(versioncheck[1]), parser.getDiscoveryArguments()); // as checkForAttributes keeps them at the first load
            	return;
            }
            
            // The stored type is deleted first so that it can be recreated from this file. upgrade
            // is set so that checkForAttributes takes its diff branch for the rebuilt type.
            if(isMigrationNeeded) {
            	upgrade = true;
            	confMonMigration.deleteExistingMonitorType(monitorname);
            }
            // createNewType returns -2 on failure, and the method stops before any mapping,
            // attribute or table is written.
            typeid = NewMonitorUtil.createNewType(monitorname, resourcegroup, baseType, displayname, null, shortname, description, image, idList, subgroup);  
            if(typeid == -2){
                return;// Something went wrong during the type creation
            }
            Map scalarattributemap = parser.getScalarAttributes();
            String s_delimiter = "=";
            // The scalar delimiter defaults to "=" and is replaced only by a SCALARDELIMITER that
            // is not blank.
            String tempdelimiter = (String)scalarattributemap.get("SCALARDELIMITER");
            if((tempdelimiter != null)&&(! tempdelimiter.trim().equals(""))){
                s_delimiter = tempdelimiter;
            }
            NewMonitorUtil.typeMapping(typeid, monitorname, baseType, res_group, s_delimiter, version);
            // Marks the type as created by this loader and records DCTYPE and DCCLASS. The
            // archival mapping links the monitor name to the ArchivalTable from the file, which is
            // written as the text "null" when absent.
            String qry = "update AM_MONITOR_TYPES set AMCREATED='YES',DCTYPE='"+dctype+"', DCCLASS='"+dcclass+"' where TYPENAME='"+monitorname+"'";
            String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+monitorname+"','"+archivalTable+"')";
            try{
            	AMConnectionPool.executeUpdateStmt(qry);
            	AMConnectionPool.executeUpdateStmt(archivalMappingQry);
            }catch(Exception exc){
                exc.printStackTrace();
            }
            checkForAttributes(parser,typeid,resourcegroup,upgrade,isMigrationNeeded);
            // present is false on every path that gets here, so each freshly created type gets its
            // tables and adds one to newMonitorCount.
            if(!present){
            	ConfTablesImpl.createTables(monitorname, true);	
            	newMonitorCount++;
            }
            if(isMigrationNeeded) {
            	try {
            		confMonMigration.migrateResourceConfiguration(parser, subgroup);
            		confMonMigration.updateChildMOs(parser, monitorname);
            	// The migration key is written only after migrateResourceConfiguration and
            	// updateChildMOs return, so a failure leaves it unset and the type is migrated
            	// again on the next start.
            	DBUtil.insertIntoGlobalConfig(ConfMonitorMigration.getMigrationGlobalConfigKey(monitorname), Boolean.toString(Boolean.TRUE));
            	NewMonitorUtil.doArgAttrbMappingActionsWhenUpgrade(monitorname);
            	}catch(Exception e) {
            		AMLog.debug("MonitorsAdder :: Error in Migrating the Existing ResourceType:"+monitorname);
            		e.printStackTrace();
            	}
            }
            // On this path isVersionChanged can only be true when no row existed but
            // checkVersionCompatibility failed; normally it is false here.
            DifferentialPollingUtil.handlePerformanceDataCollection(monitorname,typeid, true, null, isVersionChanged);
        }catch(Exception exc){
            AMLog.fatal("Unable to parse and create new custom monitor from file "+conffile);
            exc.printStackTrace();
        }
    }
   
   
  /**
   * Fills each uncached attribute's map with ATYPE, DISPLAY, UNIT and NAME from
   * DBUtil.getAttributeDetails, indexes 0 to 3 in that order. The values are written into the
   * HashMap objects held as map values, so whoever holds those maps sees them; ids with no details
   * keep their maps unchanged.
   */
  private static void loadUncachedAttributes(){
        
    Map uncachedattributes = ConfMonitorConfiguration.getInstance().getUncachedAttributes();
    Iterator uncachedattributesItr = uncachedattributes.entrySet().iterator();      
    while(uncachedattributesItr.hasNext()) {
        
        Map.Entry pairs = (Map.Entry)uncachedattributesItr.next();
        String attributeid = (String)pairs.getKey();
        HashMap<String,String> attributemap = (HashMap<String,String>)pairs.getValue();
    
        String[] attributedetails = DBUtil.getAttributeDetails(attributeid);
        if(attributedetails!=null){
            attributemap.put("ATYPE",attributedetails[0]);
            attributemap.put("DISPLAY",attributedetails[1]);            
            attributemap.put("UNIT",attributedetails[2]);
            attributemap.put("NAME",attributedetails[3]);        
            
        }
        
        
        System.out.println("CONFEXT ATTRIBUTEMAP "+attributemap);
        
    }    
      
  }

 

    /**
     * Returns attribute name to attribute id for one resource type, leaving out TYPE 2, which this
     * class reads elsewhere as the health attribute, and TYPE 1. changeCreateMOStatus uses it to
     * collect the row-level attribute ids of a table.
     */
    public static Properties getIDsforType(String monitorname){
        Properties props = new Properties();
        ResultSet rs = null;
        try{
            String q1 = "select ATTRIBUTE,ATTRIBUTEID from AM_ATTRIBUTES WHERE RESOURCETYPE='"+monitorname+"' and type <> 2 and type <> 1";
            rs = AMConnectionPool.executeQueryStmt(q1);
           
            while(rs.next()){
                props.setProperty(rs.getString(1),rs.getString(2));
            }            
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(rs);
        }
        return props;
    }
    
    
  public static Hashtable getExistingScalarAttributes(String monitorname){
      return getExistingScalarAttributes(monitorname, false);
  }
 
  /**
   * Returns attribute name to Properties for the stored scalar attributes of a type, plus one
   * extra key, "old_attributeIds", holding an ArrayList of their ids. Callers must remove that key
   * before treating every value as Properties, as checkForAttributes does. Ids between the
   * distributed start id and 200000000 are left out.
   */
  public static Hashtable getExistingScalarAttributes(String monitorname, boolean isMigrationNeeded){
        Hashtable oldAttributes = new Hashtable();
        ArrayList<String> oldAttributeIds= new ArrayList<String>();
        ResultSet rs = null;
        try{
            String qry = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,AM_ATTRIBUTES.TYPE,AM_ATTRIBUTES_EXT.ISARCHIVEING,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME,ENABLE_THRESHOLD from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where resourcetype like '"+monitorname+"' and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID NOT BETWEEN "+EnterpriseUtil.getDistributedStartResourceId()+" and  200000000";
            AMLog.debug("qry"+qry);
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next()){
            	// The response time archive table is looked up on each row; a null or blank result
            	// falls back to AM_RESPONSETIME_MinMaxAvgData.
            	String archiveTable = ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(monitorname);
            	if(archiveTable == null || (archiveTable != null && archiveTable.trim().equals("")) ) {
            		archiveTable = "AM_RESPONSETIME_MinMaxAvgData";
            	}
               // Health and Availability are skipped, as is ResponseTime stored in that archive
               // table. A ResponseTime attribute archived into any other table is kept like an
               // ordinary scalar.
               if(!rs.getString(2).equals("Health") && !rs.getString(2).equals("Availability") && !( rs.getString(2).equals("ResponseTime") && ( rs.getString(8).equals(archiveTable)))) {
                Properties att_props = new Properties(); 
                att_props.setProperty("ATTRIBUTEID",rs.getString(1));
                att_props.setProperty("ISARCHIVEING",rs.getString(4));
                att_props.setProperty("TYPE",rs.getString(3));
                att_props.setProperty("DISPLAYNAME",rs.getString(5));
                String units = rs.getString(7);
                if(units != null){
                    att_props.setProperty("UNITS",units);
                }
                // REPORTS copies ISARCHIVEING (column 4), not REPORTS_ENABLED, so
                // doChangesforAttributes compares the stored archiving flag against the file's
                // archival list.
                att_props.setProperty("REPORTS",rs.getString(4));
                att_props.setProperty("REPORTS_ENABLED",rs.getString(6));
                att_props.setProperty("ENABLE_THRESHOLD",rs.getString("ENABLE_THRESHOLD"));
                // Keyed by attribute name, so a second row with the same name replaces the first
                // in the table while both ids stay in the id list.
                oldAttributes.put(rs.getString(2),att_props);
                oldAttributeIds.add(rs.getString(1));
               }
            }
                 
          }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeStatement(rs);
        }
        // Added outside the try, so the key is present even when the query failed and the table is
        // otherwise empty.
        oldAttributes.put("old_attributeIds", oldAttributeIds);
        return oldAttributes;
    }

  private static void closeStatemnent(Statement st){
          try{
              if(st != null){st.close();}
          }catch(Exception exc){
            exc.printStackTrace();
        }
    }

  public static void invokeTabularChanges(ConfMonitorParserAPI parser){
      invokeTabularChanges(parser, false);
}

  /**
   * Finds the type id, reads the tables already registered in AM_SCRIPT_TABLES, and then handles
   * each parsed table: an unregistered table is created and its attributes inserted; a registered
   * one is passed to NewMonitorUtil.updateTable. Registered tables missing from the file are
   * deleted at the end.
   */
  public static void invokeTabularChanges(ConfMonitorParserAPI parser, boolean isMigrationNeeded){
    
        String monitorname = parser.getTypeDescription().getProperty("MonitorName"); 
        int typeid = -1;
        ResultSet rs = null;
        try{
            String q1 = "select TYPEID from AM_MONITOR_TYPES WHERE TYPENAME like '"+monitorname+"'";
            rs = AMConnectionPool.executeQueryStmt(q1);
            if(rs.next()){
                typeid = rs.getInt(1);
            }
            // When no type row exists the method returns here; the finally block still closes the
            // result set before returning.
            if(typeid == -1){
            	return;
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(rs);
        }
    
        ArrayList oldTableIds = new ArrayList();
        ArrayList oldTableNames = new ArrayList();
        rs = null;
        try{
            String q2 = "select TABLEID,TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
            rs = AMConnectionPool.executeQueryStmt(q2);
            while(rs.next()){
                oldTableIds.add(rs.getString(1));
                oldTableNames.add(rs.getString(2));
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(rs);
        }

        // Now create all the new tables
        ArrayList<String> newTables = new ArrayList<String>();
        ArrayList tableslist = parser.getTableAttributes();
       // The number of tables in the file, passed to deleteTable for every stale table below.
       int tcount = tableslist.size();
        for(int i=0;i<tableslist.size();i++){
            HashMap tabledesc = (HashMap)tableslist.get(i);
            String tname = (String)tabledesc.get("NAME");
            boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
            newTables.add(tname);
            List tnum_list = (List)tabledesc.get("NUMERICNAMES"); 
            List tstr_list = (List)tabledesc.get("STRINGNAMES");
            List tnum_Dis_list = (List)tabledesc.get("NUMERICDISNAMES"); 
            List tstr_Dis_list = (List)tabledesc.get("STRINGDISNAMES");
            String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
            String tdelim = (String) tabledesc.get("DELIMITER");
            ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
    		String  t_availId = (String)tabledesc.get("AVAILABILITYID");
    		String t_hthId = (String)tabledesc.get("HEALTHID");
            List tstr_id_list = (List) tabledesc.get("STRINGIDS");
            List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
            
            List tnum_Unit_list = (List)tabledesc.get("NUMERICUNITS"); 
            List tstr_Unit_list = (List)tabledesc.get("STRINGUNITS");      
            List tnum_ShortName_list = (List)tabledesc.get("NUMERICSHORTNAMES"); 
            List tstr_ShortName_list = (List)tabledesc.get("STRINGSHORTNAMES");
            String t_archivalTable = (String)tabledesc.get("ARCHIVALTABLE");
            
                       
            ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);
            ConfMonitorConfiguration.getInstance().getReportDetails(monitorname);
            // A delimiter written in the file as backslash followed by t is stored as the single
            // letter "t".
            if((tdelim != null) && (tdelim.equals("\\t"))){
                tdelim = "t";
            }
            Set set_str = new HashSet(tstr_id_list);
            Set set_num = new HashSet(tnum_id_list);
            String tableid = "-1";
            String moStatus = "";
            String q2 = "select TABLEID,CREATEMO_FOR_ROWS from AM_SCRIPT_TABLES WHERE TABLENAME='"+tname+"' AND SCRIPTID="+typeid;
            try{
              rs = null;
              try{
            	  rs = AMConnectionPool.executeQueryStmt(q2);
                  if(rs.next()){
                      tableid = rs.getString(1);
                      moStatus = rs.getString("CREATEMO_FOR_ROWS");
                  }
              }catch (Exception e){
                  e.printStackTrace();
              }
              finally{
            	  AMConnectionPool.closeResultSet(rs);
              }
              // "-1" is left when AM_SCRIPT_TABLES has no row for this table name and type id.
              if(tableid.equals("-1")){  // Table not yet registered in AM_SCRIPT_TABLES
                  ArrayList tableAttributes = new ArrayList();
                  tableAttributes.add(tstr_list);
                  tableAttributes.add(tnum_list);
                  ArrayList primlist = new ArrayList();
                  primlist.add(tprim);
                  tableAttributes.add(primlist);
                  tableAttributes.add(tstr_id_list);
                  tableAttributes.add(tnum_id_list);
                  tableAttributes.add(tnum_Dis_list);
                  tableAttributes.add(tstr_Dis_list);
                  tableAttributes.add(tnum_Unit_list);
                  tableAttributes.add(tstr_Unit_list);
                  tableAttributes.add(tnum_ShortName_list);
                  tableAttributes.add(tstr_ShortName_list);
                  /*
                   *  [0] --> string name list
                   *  [1] --> numeric name list
                   *  [2] --> primary column list
                   *  [3] --> string id list
                   *  [4] --> numeric id list
                   *  [5] --> numeric display name list
                   *  [6] --> string display name list
                   *  [7] --> numeric unit list
                   *  [8] --> string unit list
                   *  [9] --> numeric short name list
                   *  [10]--> string short name list
                 */

                  String toappend = "_"+typeid;
                  int healthid = -1;
                 
                  Properties att_name_id_mapper1 = new Properties(); 
                  ResultSet rs1 =null;
                  try{
	                  // Looks up the monitor's health attribute (TYPE 2). When the table does not
	                  // create one MO per row, t_hthId is replaced by that monitor-level id;
	                  // per-row tables keep the table's own HEALTHID.
	                  String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='"+monitorname+"' AND TYPE=2";
	                  rs1 = AMConnectionPool.executeQueryStmt(q3);
	                  if(rs1.next()){
	                      healthid = rs1.getInt(1);
	                      t_hthId=createMOsForEachRow?t_hthId:String.valueOf(healthid);
	                  }
                  }catch(Exception exc){
	                  exc.printStackTrace();
                  }
                  finally{
                  	  AMConnectionPool.closeResultSet(rs1);
                  }
                  
                  // During migration the data tables are not created here; only the attribute rows
                  // are inserted.
                  if(! isMigrationNeeded)	{
                		StringBuffer createTableQuery = ConfMonitorUtil.getTabularCreateQuery(monitorname, tabledesc, config_id_list);
                		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
                		int dcTablePeriod = 1;
                		int periodicity = 1;
                		// Daily types get periodicity 2 and eight tables (time units 0 to 7 with
                		// firstTime true); other types get periodicity 1 and two tables (units 0
                		// and 1), plus the split-week extras that createDataTables adds.
                		if(monTypesDaily !=null && monTypesDaily.contains(monitorname)) {
                			dcTablePeriod = 7;
                			periodicity = 2;
                		}
                		createDataTables(monitorname, tname, createTableQuery, dcTablePeriod, periodicity, true, tabledesc);                    
	              	}
                  NewMonitorUtil.insertTableAttributes(tableAttributes,tname,typeid,tdelim,healthid,toappend,att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable,isMigrationNeeded);
              }else{ // Table already registered
                  HashMap props = new HashMap();
                  props.put("tname",tname);
                  props.put("stratts",tstr_list);
                  props.put("numatts",tnum_list);
                  props.put("coldelimiter",tdelim);
                  ArrayList primlist = new ArrayList();
                  primlist.add(tprim);
                  props.put("uncol",primlist);
                  props.put("tarch",t_num_arc_list);
                  props.put("tstr_id",tstr_id_list);
                  props.put("tnum_id",tnum_id_list);
                  props.put("config_id",config_id_list);
                  props.put("tableid",tableid);
                  props.put("archivalTable",t_archivalTable);
                  props.put("monitorname",monitorname);
                  props.put("confmonitor", "true");
                  props.put("strattsDisplay",tstr_Dis_list);
                  props.put("numattsDisplay",tnum_Dis_list);
                  props.put("strUnits", tstr_Unit_list);
                  props.put("numUnits", tnum_Unit_list);
                  props.put("strShortName", tstr_ShortName_list);
                  props.put("numShortName", tnum_ShortName_list);
                  
                  boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
                  boolean existingCreateMoStatus = "YES".equalsIgnoreCase(moStatus)?true:false;
                  // Condidtion to check if createMO status equal previous state
                  if((!newCreateMoStatus && !existingCreateMoStatus) || (!newCreateMoStatus && existingCreateMoStatus)) {
                      int healthid = -1;
                      ResultSet rs1 =null;
                      props.put("changeinNoMO",false);
                      try{
                          String q3 = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='"+monitorname+"' AND TYPE=2";
                          rs1 = AMConnectionPool.executeQueryStmt(q3);
                          if(rs1.next()){
                              healthid = rs1.getInt(1);
                              props.put("healthID",healthid+"");
                          }
                      }catch(Exception exc){
                          exc.printStackTrace();
                      }
                      finally{
                      	  AMConnectionPool.closeResultSet(rs1);
                      }
                  } else {
                	  props.put("changeinNoMO", true);
                }
                NewMonitorUtil.updateTable(props);
              }
            }catch(Exception exc){
                exc.printStackTrace();
            }

        }
        // Tables still named in the file are kept. Each stale one is deleted with the id read
        // before the loop, so a table registered earlier in this same loop is not seen here.
        for(int i = 0;i<oldTableNames.size();i++){
            String tab_name = (String) oldTableNames.get(i);
            if((newTables.size()>0) && (newTables.contains(tab_name))){
                continue;
            }
            System.out.println("Invoking the deleteTable");
            ScheduleScriptDataCollection.deleteTable(tcount,(String) oldTableIds.get(i),monitorname,String.valueOf(typeid));
        }   
    }
   
   //Updates REPORTS_ENABLED for the given attribute ids.
   public static void updateReports(List numidList,HashMap reportDetails)
  {
	   // Reads the current REPORTS_ENABLED for the listed ids and batches an update only where the
	   // new value differs.
	   ResultSet rs = null;
	   try
	   {	
		   StringBuffer query= new StringBuffer("SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID,AM_ATTRIBUTES_EXT.REPORTS_ENABLED FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (");
		   Iterator it = numidList.iterator();
		   while(it.hasNext()) 
		   {
			   query.append(it.next());
			   query.append(",");
		   }
		   query.delete(query.length()-1, query.length());
		   query.append(")");
		   rs = AMConnectionPool.executeQueryStmt(query.toString());
		   PreparedStatement report_entry = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED  = ? WHERE ATTRIBUTEID = ? ");
		   while(rs.next()) 
		   {
			   int oldReport = rs.getInt(2);
			   // A missing key becomes the text "null" through the concatenation, so newReportStr
			   // is not null at this point.
			   String newReportStr = reportDetails.get(rs.getInt(1)+"")+"";
			   int newReport = 0;
			   if(newReportStr!=null && newReportStr.trim().equals("YES")) {
				   // "YES" gives 1, " YES " (trimmed match but not exact) gives 2, and anything
				   // else, including a missing key, gives 0.
				   newReport = newReportStr.equals("YES")?1:2;
			   }
			   if(newReport != oldReport) {
				   report_entry.setInt(1, newReport);
				   report_entry.setInt(2, rs.getInt(1));
				   report_entry.addBatch();
			   }
		   }
		   report_entry.executeBatch();
	   }
	   catch(Exception e) 
	   {
		   e.printStackTrace();
	   }
	   finally
	   {
	    	AMConnectionPool.closeStatement(rs);
	   }
  }

 public static void createDataTables(String monitorType, String tName, StringBuffer tabularQuery, int dcTablePeriod, int periodicity, boolean firstTime){
	 createDataTables(monitorType, tName, tabularQuery, dcTablePeriod, periodicity, firstTime, null);
 }
 
 /**
  * With firstTime true the time units start at 0, otherwise at 1, and run up to dcTablePeriod
  * inclusive. Each unit gets the "$table" placeholder replaced by getTabularTableName and the
  * query executed, with indexes from INDEX-LIST when tabledesc is given.
  */
 public static void createDataTables(String monitorType, String tName, StringBuffer tabularQuery, int dcTablePeriod, int periodicity, boolean firstTime, HashMap tabledesc){
		int timeunit = firstTime?0:1;
		for(;timeunit <= dcTablePeriod; timeunit++){
			// A fresh copy of the template is made for each unit, because replace changes the
			// buffer and only the first "$table" is replaced.
			StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
			String dbTableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity);
			tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table")+"$table".length(), dbTableName);
			ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
			if(tabledesc!=null) {
				DBQueryUtil.createIndex(dbTableName,(ArrayList)tabledesc.get("INDEX-LIST"));
			}
			// For periodicity 1, units that isSplitWeek reports also get a second table under the
			// three-argument table name, built from the same template.
			if(periodicity == 1 && ConfMonitorUtil.getInstance().isSplitWeek(timeunit)) {
				dbTableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName);
				tabularQueryToExec = new StringBuffer(tabularQuery);
				tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table")+"$table".length(), dbTableName);
				ConfMonitorUtil.getInstance().executeTableQueries(tabularQueryToExec);
				if(tabledesc!=null) {
					DBQueryUtil.createIndex(dbTableName,(ArrayList)tabledesc.get("INDEX-LIST"));
				}
			}
		}
	}
 /**
  * Builds name to Properties for the parsed scalars; the name, id, display, unit and short-name
  * lists are read by the same index, so they must be parallel. Numeric TYPE is 6 when the id is in
  * config_id_list, otherwise 0; string TYPE is 5 or 3. A null config list gives 0 and 3.
  */
 public static Hashtable getNewScalarAttributes(ArrayList num_list, ArrayList num_id_list, ArrayList snum_disp_list, ArrayList snum_disp_units, ArrayList snum_short_names,ArrayList sstr_disp_list,ArrayList sstr_short_names, ArrayList str_list,ArrayList str_id_list,ArrayList s_num_arc_list, ArrayList config_id_list){
     Hashtable newAtts = new Hashtable();
     for(int i=0;i<num_list.size();i++){
         Properties att_props = new Properties(); 
        if((config_id_list != null) && ((config_id_list == null)||(config_id_list.contains(num_id_list.get(i))))){
                att_props.setProperty("TYPE","6");
            }else{
            att_props.setProperty("TYPE","0");
         }
            att_props.setProperty("DISPLAYNAME",(String)snum_disp_list.get(i));
            String unit = (String)snum_disp_units.get(i);
            // A null unit or "-" is stored as an empty string; for example, a unit of "-" for CPU
            // gives UNITS "".
            if(unit == null || unit.trim().equals("-")){
                unit ="";
            }
            String shortName	= (String)snum_short_names.get(i);
            if(shortName == null){
            	shortName	= "";
            }
            att_props.setProperty("UNITS",unit);
            att_props.setProperty("ATTRIBUTEID",(String)num_id_list.get(i));
            att_props.setProperty("SHORTNAME",shortName);
            
            String reports = "0";
            // REPORTS is "1" only when the numeric name appears in the archival list. String
            // attributes get "0" in every case.
            if(s_num_arc_list.contains(num_list.get(i))){
                reports = "1";
            }
            att_props.setProperty("REPORTS",reports);
         newAtts.put((String)num_list.get(i),att_props);
     }

     for(int i=0;i<str_list.size();i++){
         Properties att_props = new Properties(); 
         if((config_id_list != null) && ((config_id_list == null)|| (config_id_list.contains(str_id_list.get(i))))){
                att_props.setProperty("TYPE","5");
                
            }else{
            att_props.setProperty("TYPE","3");
            }
            att_props.setProperty("DISPLAYNAME",(String)sstr_disp_list.get(i));
            String shortName	= (String)sstr_short_names.get(i);
            if(shortName == null){
            	shortName	= "";
            }
            
            att_props.setProperty("SHORTNAME",shortName);
            att_props.setProperty("UNITS","");
            att_props.setProperty("ATTRIBUTEID",(String)str_id_list.get(i));
            att_props.setProperty("REPORTS","0");
            // Both loops write into the same table, so a string attribute with the same name as a
            // numeric one replaces it.
            newAtts.put((String)str_list.get(i),att_props);
     }
     return newAtts;
    
 }
	/**
	 * Queues eleven delete statements per attribute id, covering attribute, dependency, mapping,
	 * archiver, script data and archival rows, and runs them as one batch. A null or empty list
	 * still reaches executeBatch with no statements.
	 */
	public static void deleteAttributes(String type,int typeId,ArrayList<String> attributeIds) {
		try {
        	ArrayList<String> deleteQueries = new ArrayList<String>();
        	if(attributeIds !=null && attributeIds.size() > 0) {
        		for(String attributeId: attributeIds) {
        			try {
        				// Ids that do not parse as int are logged and skipped, so each queued
        				// statement carries a numeric id.
        				Integer.parseInt(attributeId);
        			} catch(Exception e) {
        				AMLog.debug("Monitors Adder: deleteAttributes: attributeId not an Integer:"+attributeId);
        				continue; 
        			}
        			deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+attributeId);
                    deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+attributeId);
                    deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_Script_String_Data_"+typeId+" WHERE ATTRIBUTEID="+attributeId);
                    deleteQueries.add("delete from AM_Script_Numeric_Data_"+typeId+" WHERE ATTRIBUTEID="+attributeId);
                    
                    // The archival table is taken from the type description for every id, so every
                    // id of the type is deleted from the same table.
                    String archivalTable = ConfMonitorConfiguration.getInstance().getTypeDescription(type).getProperty("ArchivalTable");
                    deleteQueries.add("delete from "+archivalTable+" WHERE ATTRIBUTEID="+attributeId);
        		}
        	}
        	AMBatchStmtExecutor.executeBatch(deleteQueries);
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	
 /**
  * Applies four independent batches, each in its own try: archival removal, archival enabling,
  * unit changes and display-name changes. It then hands the type changes to
  * NewMonitorUtil.changeAttributeType; a failing batch does not stop the later ones.
  */
 public static void deleteOrModifyAttributes(int typeid,ArrayList todelete, ArrayList deleteArchival, ArrayList addArchival_old, Properties dispChanges, Properties unitProps, String type,Properties typeChanges, HashMap<String, Properties> attrVsTypeChangeProps){
      String toappend = "_"+typeid;
      AMLog.info("ConfMonitors : MonitorsAdder.deleteOrModifyAttributes called : \n typeid : "+typeid+"\n todelete : "+todelete+"\n deleteArchival : "+deleteArchival+"\n addArchival_old : "+addArchival_old+" \n dispChanges : "+dispChanges+"\n unitProps : "+unitProps+" \n type : "+type+" \n typeChanges : "+typeChanges);
      try {
    	  ArrayList<String> deleteArchivalQueries = new ArrayList<String>();
	      // Archival removal is three statements per id. For typeid 10003 the stored samples are
	      // deleted from AM_10003_MinMaxAvgData.
	      for(int i=0;i<deleteArchival.size();i++){
	          deleteArchivalQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+deleteArchival.get(i));
	          deleteArchivalQueries.add("update AM_ATTRIBUTES_EXT SET ISARCHIVEING=0 WHERE ATTRIBUTEID="+deleteArchival.get(i));
	          deleteArchivalQueries.add("delete from AM"+toappend+"_MinMaxAvgData WHERE ATTRIBUTEID="+deleteArchival.get(i));
	      }
	      AMBatchStmtExecutor.executeBatch(deleteArchivalQueries);
      }catch(Exception exc){
          exc.printStackTrace();
      }
      
      try {
    	  ArrayList<String> addArchivalQueries = new ArrayList<String>();
	      for(int i=0;i<addArchival_old.size();i++){
	          // Sets ISARCHIVEING and REPORTS_ENABLED to 1 together, so re-enabled archival also
	          // turns reports back on.
	          String enable_report = "update AM_ATTRIBUTES_EXT SET ISARCHIVEING=1, REPORTS_ENABLED=1 WHERE ATTRIBUTEID="+addArchival_old.get(i);
	          addArchivalQueries.add(enable_report);
	      }
	      AMBatchStmtExecutor.executeBatch(addArchivalQueries);
      }catch(Exception exc){
          exc.printStackTrace();
      }
		
		try {
			Enumeration en = unitProps.keys();
        	AMLog.debug("unitProps==="+unitProps);
        	ArrayList<String> unitChangeQueries = new ArrayList<String>();
			while(en.hasMoreElements()){
				String ele = (String)en.nextElement();
				unitChangeQueries.add("update AM_ATTRIBUTES SET UNITS='"+unitProps.getProperty(ele)+"' WHERE ATTRIBUTEID="+ele);
			}
			AMBatchStmtExecutor.executeBatch(unitChangeQueries);
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
      try {
    	  ArrayList<String> nameChangeQueries = new ArrayList<String>();
	      Enumeration en = dispChanges.propertyNames();
	      while(en.hasMoreElements()){
	          String ele = (String)en.nextElement();
	          nameChangeQueries.add("update AM_ATTRIBUTES SET DISPLAYNAME='"+dispChanges.getProperty(ele)+"' WHERE ATTRIBUTEID="+ele);
	      }
	      AMBatchStmtExecutor.executeBatch(nameChangeQueries);
      }catch(Exception exc){
          exc.printStackTrace();
      }
      
      NewMonitorUtil.changeAttributeType(attrVsTypeChangeProps, typeChanges, type);
      
  }
	
	
  // Oldattributes --> Will be from chk, Newattributes --> from config file 
  public static void doChangesforAttributes(ConfMonitorParserAPI parser, int typeid,Hashtable oldAtts, Hashtable newAtts){
	  doChangesforAttributes(parser, typeid,oldAtts, newAtts, false );
  } 
    /**
     * First pass: each stored attribute is classified against the file as removed, archival
     * change, display, unit, threshold or type change. The changes are applied, then a second pass
     * over the file's attributes collects names not stored yet and inserts them. With
     * isMigrationNeeded, stored names are also re-collected for migrateAttributes.
     */
    public static void doChangesforAttributes(ConfMonitorParserAPI parser, int typeid,Hashtable oldAtts, Hashtable newAtts, boolean isMigrationNeeded){
      ArrayList todelete = new ArrayList(); // List of AttributeIds to be deleted
      ArrayList deleteArchival = new ArrayList(); // AttributeIDS for which archival needs 2 be deleted
      ArrayList addArchival_old = new ArrayList(); // AttributeIDS for which archival needs to be added
      ArrayList addArchival = new ArrayList(); // list for adding archival 
      ArrayList idList = new ArrayList();
      ArrayList todelete_list = new ArrayList();
      
      ArrayList enableThresholdList = new ArrayList();
      ArrayList disableThresholdList = new ArrayList();
      
      ArrayList oldAtts_list = new ArrayList ();
      Properties dispChanges = new Properties();
      Properties typeChanges = new Properties();
      HashMap<String, Properties> attrVsTypeChangeProps = new HashMap<String, Properties>();
      String type = parser.getTypeDescription().getProperty("MonitorName");
      String resourcegroup = parser.getTypeDescription().getProperty("Category");
      Properties unitProps = new Properties();
      Enumeration en = oldAtts.keys();
      while(en.hasMoreElements()){
          try{
              String element = (String)en.nextElement();
              oldAtts_list.add(element);
              Properties props = (Properties)oldAtts.get(element);
              Properties newprops = (Properties)newAtts.get(element);
              
              // A stored attribute missing from the file only goes to todelete; the threshold,
              // unit and type checks below are skipped for it.
              if(!newAtts.containsKey(element)){ // New file doesnt contain the attribute list
                  todelete.add(props.getProperty("ATTRIBUTEID"));
                  continue;
              }else if(props != null && props.getProperty("REPORTS").equals("1") && newprops.getProperty("REPORTS").equals("0")){ // if oldattribute is archived and new attribute not archived
                  if(newprops.getProperty("TYPE").equals("3") || newprops.getProperty("TYPE").equals("5")){
                      deleteArchival.add(props.getProperty("ATTRIBUTEID"));
                  }
                  if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){ // Display name changes
                      dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                  }
              }
              else if(newprops != null && newprops.getProperty("REPORTS").equals("1")){ // New File Contains the Report Archival enabled for attributes
                  addArchival_old.add(props.getProperty("ATTRIBUTEID"));
                  if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){ // Display name changes
                      dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                  }
              }
                  else{  // No Difference in attributes - just check Displayname
                  if(!newprops.getProperty("DISPLAYNAME").equals(props.getProperty("DISPLAYNAME"))){
                      dispChanges.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("DISPLAYNAME"));
                  }
              }
              
              // Compares the configuration's threshold setting with the stored ENABLE_THRESHOLD;
              // for example, stored "0" with the setting enabled puts the id on the enable list.
              String newThresholdStatus = 
            	  ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(props.getProperty("ATTRIBUTEID"))?"1":"0";
              String oldThresholdStatus = props.getProperty("ENABLE_THRESHOLD");
              
              if(newThresholdStatus != null && oldThresholdStatus != null && !newThresholdStatus.equals(oldThresholdStatus)){
                  if(newThresholdStatus.equals("1")){
                      enableThresholdList.add(props.getProperty("ATTRIBUTEID"));
                  }else{
                      disableThresholdList.add(props.getProperty("ATTRIBUTEID"));
                  }
              }
              
              if(newprops != null && newprops.getProperty("UNITS") != null && ! newprops.getProperty("UNITS").equals(props.getProperty("UNITS"))){ // unit changed in the latest xml file
                  unitProps.setProperty(props.getProperty("ATTRIBUTEID"),newprops.getProperty("UNITS"));
              }
              // The ?: binds looser than &&, so when both Properties exist and the stored TYPE is
              // non-null the test is equals on the TYPE values. For example, stored "0" and file
              // "6" record id to "6", with TYPECHANGE_FROM 0 and TYPECHANGE_TO 6.
              if(!(props != null && newprops != null && props.getProperty("TYPE") == null ? newprops.getProperty("TYPE") == null : props.getProperty("TYPE").equals(newprops.getProperty("TYPE")))){ // type changed in the latest xml file
            	  String attributeId = props.getProperty("ATTRIBUTEID");
            	  String typeChangeFrom = props.getProperty("TYPE");
            	  String typeChangeTo = newprops.getProperty("TYPE");
            	  typeChanges.setProperty(attributeId, typeChangeTo);
            	  Properties typeChangeProps = new Properties();
            	  typeChangeProps.setProperty("TYPECHANGE_FROM", typeChangeFrom);
            	  typeChangeProps.setProperty("TYPECHANGE_TO", typeChangeTo);
            	  attrVsTypeChangeProps.put(attributeId, typeChangeProps);
              }
          }catch(Exception exc){
              exc.printStackTrace();
          }
      }
      if((todelete_list!= null) && (!todelete_list.isEmpty())){
    	  try{
    		  ConfMonitorUtil.dropColumns(type,todelete_list);
    	  }catch(Exception ex){
    		  AMLog.debug("[ConfMonitors] : Something went wrong while dropping columns : "+ex.getMessage());
    	  }
      }
      // Deletions and modifications are applied before the threshold changes and before any new
      // attribute is inserted.
      deleteOrModifyAttributes(typeid,todelete,deleteArchival,addArchival_old,dispChanges,unitProps,type,typeChanges, attrVsTypeChangeProps);
      NewMonitorUtil.changeThresholdStatus(enableThresholdList,disableThresholdList);
      Enumeration en_new = newAtts.keys();
      // Lists for migrating the existing scalar attributes
      ArrayList old_str_list=new ArrayList();
      ArrayList old_num_list=new ArrayList();
      ArrayList old_str_id_list=new ArrayList();
      ArrayList old_num_id_list=new ArrayList();
      ArrayList old_str_list_disp=new ArrayList();
      ArrayList old_num_list_disp=new ArrayList();
      ArrayList old_config_id_list=new ArrayList();
      ArrayList old_num_units=new ArrayList();
      ArrayList old_num_str=new ArrayList();
      ArrayList old_str_list_shortname=new ArrayList();
      ArrayList old_num_list_shortname=new ArrayList();
      ArrayList str_list=new ArrayList();
      ArrayList num_list=new ArrayList();
      ArrayList str_id_list=new ArrayList();
      ArrayList num_id_list=new ArrayList();
      ArrayList str_list_disp=new ArrayList();
      ArrayList num_list_disp=new ArrayList();
      ArrayList config_id_list=new ArrayList();
      ArrayList num_units=new ArrayList();
      ArrayList num_str=new ArrayList();
      ArrayList str_list_shortname=new ArrayList();
      ArrayList num_list_shortname=new ArrayList();
      try{
    	  // If the base attributes cannot be read the method returns here, after the changes above
    	  // have already been applied but before new attributes are added.
    	  idList = parser.getBaseAttributes(); // healthid and availabilityid
        }
        catch(Exception exc){
            exc.printStackTrace();
            System.out.println("Check whether AvailabilityId,HealtId and ResponseTimeId are specified properly in the configuration file for type "+type);
            return;
        }
      AMLog.debug("MOnitorsAdder:: doChangesforAttributes :The oldAtts_list==========>"+oldAtts_list);
     // Columns to be added to the data tables
      ArrayList alterAndAddStringAttributes= new ArrayList();
      ArrayList alterAndAddNumericAttributes= new ArrayList();
      while(en_new.hasMoreElements()){
          try{
              String element = (String)en_new.nextElement();
              Properties props = (Properties)newAtts.get(element);
              // New numeric names (TYPE 0 or 6) and string names go to separate parallel lists.
              // Only TYPE 0 and 3 need new data table columns; TYPE 5 and 6 ids are also added to
              // the config id list.
              if(!oldAtts_list.contains(element)){
              	if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6") ){
            	 num_list.add(element);                 
                 num_list_disp.add(props.getProperty("DISPLAYNAME"));
                 num_units.add(props.getProperty("UNITS"));
                 num_id_list.add(props.getProperty("ATTRIBUTEID"));
                 num_list_shortname.add(props.getProperty("SHORTNAME"));
                 if(props.getProperty("TYPE").equals("0")){
                	 alterAndAddNumericAttributes.add(element);
                 }
             }
             else{
            	 str_list.add(element);                 
                 str_list_disp.add(props.getProperty("DISPLAYNAME"));
                 str_id_list.add(props.getProperty("ATTRIBUTEID"));
                 str_list_shortname.add(props.getProperty("SHORTNAME"));
                 if(props.getProperty("TYPE").equals("3")){
                	 alterAndAddStringAttributes.add(element);
                 }
             }
                  if((props.getProperty("TYPE").equals("5")) || (props.getProperty("TYPE").equals("6"))){
                config_id_list.add(props.getProperty("ATTRIBUTEID"));}
              if(props.getProperty("REPORTS").equals("1")){
                  addArchival.add(element);
              }
              }
              // Migration of existing scalar attributes
             else if(isMigrationNeeded && oldAtts_list.contains(element)) { 
            	 if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6") ){
            	 old_num_list.add(element);      	            	 
            	 old_num_list_disp.add(props.getProperty("DISPLAYNAME"));
            	 old_num_units.add(props.getProperty("UNITS"));
            	 old_num_id_list.add(props.getProperty("ATTRIBUTEID"));
            	 old_num_list_shortname.add(props.getProperty("SHORTNAME"));
            	 
             }
             else{
            	 old_str_list.add(element);                 
            	 old_str_list_disp.add(props.getProperty("DISPLAYNAME"));
            	 old_str_id_list.add(props.getProperty("ATTRIBUTEID"));
            	 old_str_list_shortname.add(props.getProperty("SHORTNAME"));
                 
             }
            	 if((props.getProperty("TYPE").equals("5")) || (props.getProperty("TYPE").equals("6"))){
            		 old_config_id_list.add(props.getProperty("ATTRIBUTEID"));}
             }
              else if(props.getProperty("REPORTS").equals("1")){
                  addArchival.add(element);
              }
          }catch(Exception exc){
              exc.printStackTrace();
          }
      } 
     String toappend = "_"+typeid;
     Properties props = new Properties();
     String archivalTable =null;
     if(isMigrationNeeded) {
    	// Same eight-slot layout as num_str below: string names, numeric names, string and numeric
    	// display names, numeric units, config ids, and string and numeric short names.
    	old_num_str.add(old_str_list);
     	old_num_str.add(old_num_list);
     	old_num_str.add(old_str_list_disp);
        old_num_str.add(old_num_list_disp);
        old_num_str.add(old_num_units);
        old_num_str.add(old_config_id_list);
        old_num_str.add(old_str_list_shortname);
        old_num_str.add(old_num_list_shortname);
        NewMonitorUtil.migrateAttributes(typeid,old_num_str,type,toappend,props,"YES",idList,old_num_id_list,old_str_id_list,archivalTable);
     }
     num_str.add(str_list);
     num_str.add(num_list);
     num_str.add(str_list_disp);
     num_str.add(num_list_disp);
     num_str.add(num_units);
     num_str.add(config_id_list);
     num_str.add(str_list_shortname);
     num_str.add(num_list_shortname);
     archivalTable = parser.getTypeDescription().getProperty("ArchivalTable");  
     // Columns are added only outside migration and only when some new TYPE 0 or 3 attribute
     // exists; the list holds the string names first, then the numeric names.
     if((!alterAndAddStringAttributes.isEmpty() || !alterAndAddNumericAttributes.isEmpty()) && !isMigrationNeeded){
    	 try{
    	 ArrayList alterColumsnList= new ArrayList();
    	 alterColumsnList.add(alterAndAddStringAttributes);
    	 alterColumsnList.add(alterAndAddNumericAttributes);
    	 ConfMonitorUtil.alterDataTables(type,alterColumsnList); //Alter the DataTables
    	 }catch(Exception e){
    		 AMLog.debug(" [ConfMonitors] : Something went wrong while adding columns to data tables "+e.getMessage());
    	 }
     }
      // Called even when no attribute is new, with empty lists.
      NewMonitorUtil.insertAttributes(typeid,num_str,type,toappend,props,"YES",idList,num_id_list,str_id_list,archivalTable);
	}

    public static void checkForAttributes(ConfMonitorParserAPI parser,int typeid,String resourcegroup,boolean upgrade){
		checkForAttributes( parser,typeid,resourcegroup,upgrade, false);
	}
  /**
   * Reads the parsed scalars. On upgrade it adjusts periodicity, diffs attributes and tabular
   * tables and returns once the argument table exists. Otherwise it creates the argument table,
   * the data tables and the attributes, registers the tabular and event attributes, and refreshes
   * the caches.
   */
  public static void checkForAttributes(ConfMonitorParserAPI parser,int typeid,String resourcegroup,boolean upgrade, boolean isMigrationNeeded){
         
        String monitorname = parser.getTypeDescription().getProperty("MonitorName");
        String largeDataType = parser.getTypeDescription().getProperty("SetLargeDataType");
        Hashtable oldAtts=null;
        Hashtable newAtts=null;
        Map scalarattributemap = parser.getScalarAttributes();
        // The large-data-type setting is stored in the configuration before anything is compared
        // or created.
        ConfMonitorConfiguration.getInstance().setLargeDataType(monitorname,largeDataType);
         ArrayList num_list = (ArrayList)scalarattributemap.get("SCALARNUMERICNAMES"); 
        ArrayList snum_disp_list = (ArrayList)scalarattributemap.get("SCALARNUMERICDISPLAY");
        ArrayList snum_disp_units = (ArrayList)scalarattributemap.get("SCALARNUMERICUNITS");
        ArrayList snum_short_names = (ArrayList)scalarattributemap.get("SCALARNUMERICSHORTNAMES");
        ArrayList s_num_arc_list = (ArrayList) scalarattributemap.get("SCALARNUMERICARCHIVAL");
        ArrayList num_id_list = (ArrayList)scalarattributemap.get("SCALARNUMERICIDS");
        
        ArrayList config_id_list = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorname);
        // With no numeric scalars, every numeric list and also the config id list are replaced by
        // empty lists, so config ids for string attributes are dropped in that case.
        if(num_list==null){
            num_list = new ArrayList();
            snum_disp_list = new ArrayList();
            snum_disp_units = new ArrayList();
            snum_short_names = new ArrayList();
            s_num_arc_list = new ArrayList();
            num_id_list = new ArrayList();
            config_id_list = new ArrayList();
        }
        Set set_num = new HashSet(num_id_list);
       
        ArrayList str_list = (ArrayList)scalarattributemap.get("SCALARSTRINGNAMES");
        ArrayList sstr_disp_list = (ArrayList)scalarattributemap.get("SCALARSTRINGDISPLAY");
        ArrayList str_id_list = (ArrayList)scalarattributemap.get("SCALARSTRINGIDS");
        ArrayList sstr_short_name = (ArrayList)scalarattributemap.get("SCALARSTRINGSHORTNAMES");
        
        if(str_list == null){
            str_list = new ArrayList();
            sstr_disp_list = new ArrayList();
            str_id_list = new ArrayList();
            sstr_short_name = new ArrayList();
        }
        Set set_str = new HashSet(str_id_list);
       
       ArrayList idList = parser.getBaseAttributes();  
        String archivalTable = parser.getTypeDescription().getProperty("ArchivalTable"); 
       
         ArrayList<String> monitor=new ArrayList<String>();
         monitor.add(monitorname);
        // In sqlManager mode only QueryMonitor takes the upgrade branch; other types skip it and
        // go on to the argument table handling.
        if(upgrade && (!Constants.sqlManager || (Constants.sqlManager && monitorname.equalsIgnoreCase("QueryMonitor")))) {// Upgrade
        	ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        	AMLog.info("Monitors Adder :: Daily Monitor Types :"+monTypesDaily);
        	int currentPeriodicity = 1;
        	int previousPeriodicity = 1;
        	//Setting the correct period for the monitor
        	if(monTypesDaily !=null && monTypesDaily.contains(monitorname)) {
        		currentPeriodicity = 2;
        	}
        	ResultSet rs = null;
        	String tablePrefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname);
        	try {
				String query = "select PERIODICITY from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX='"+tablePrefix+"'";
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					previousPeriodicity = rs.getInt("PERIODICITY");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			// When the periodicity changed, the scalar prefix and every tabular prefix of the type
			// get the new value in one batch, and the tables are recreated unless a migration is
			// running.
			if(currentPeriodicity != previousPeriodicity) { //Checking Periodicity change
				AMLog.info("MonitorsAdder :: Change in Periodicity for Conf Mnoitor Type ::"+monitorname);
				ArrayList<String> prefix = new ArrayList<String>();
				try { //Getting the List of Prefixes
		        	String qry = "select TABLENAME from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
		        	rs = AMConnectionPool.executeQueryStmt(qry);
		        	String pfix = null; 
		        	prefix.add(ConfMonitorUtil.getInstance().getScalarTablePrefix(monitorname));
				    while(rs.next()){
				    	pfix = rs.getString("TABLENAME");
				    	prefix.add(ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorname, pfix));
				    }
		        }catch(Exception e) {
		        	e.printStackTrace();
		        }  
				finally{
					AMConnectionPool.closeStatement(rs);
				}
				AMLog.info("MonitorsAdder :: List of prefixes ::"+prefix);
				PreparedStatement prepStmt = null;
				String periodicityUpdateQry = "update AM_ATTRIBUTES_ARCHIVAL set PERIODICITY=? WHERE ARCHIVETABLE_PREFIX = ?";
				try {
					prepStmt =AMConnectionPool.getConnection().prepareStatement(periodicityUpdateQry);
					for(String pref: prefix) { // Updating the Periodicity in AM_ATTRIBUTES_ARCHIVAL
						prepStmt.setInt(1, currentPeriodicity);
						prepStmt.setString(2,pref); 
						prepStmt.addBatch();
					}
					prepStmt.executeBatch();
                }
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally{
					try {
						if(prepStmt!=null) {
							prepStmt.close();
						}
					}
					catch(Exception ee) {
						ee.printStackTrace();
					}
				}
		    	if(!isMigrationNeeded) {
		    		ConfTablesImpl.createTables(monitorname,true);
		    	}
				
			} //Resetting the Periodicity Ends
        	oldAtts=getExistingScalarAttributes(monitorname,isMigrationNeeded);
        	// The id list is removed first so that oldAtts holds only Properties when it is diffed
        	// below.
        	ArrayList<String> oldAttIds_toDelete= (ArrayList<String>)oldAtts.remove("old_attributeIds");
        	StartUtil.printStr("ExistingScalarAttributes :: "+ oldAtts);
        	newAtts = getNewScalarAttributes(num_list,num_id_list,snum_disp_list,snum_disp_units,snum_short_names,sstr_disp_list,sstr_short_name,str_list,str_id_list,s_num_arc_list,config_id_list);
        	StartUtil.printStr("NewScalarAttributes :: "+newAtts);
        	try {
        		// Delete candidates are the stored ids minus the file's ids, minus the ids of
        		// names the file still uses. For example, with stored 101, 102 and 103, file ids
        		// 101 and 109, and 102's name kept under 109, only 103 is deleted.
        		oldAttIds_toDelete.removeAll(num_id_list);
        		oldAttIds_toDelete.removeAll(str_id_list);
        		for(Object name : newAtts.keySet()) { // a name the file keeps without an Id keeps its stored attribute
        			if(oldAtts.get(name) != null) { oldAttIds_toDelete.remove(((Properties)oldAtts.get(name)).getProperty("ATTRIBUTEID")); }
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        	AMLog.debug("MonitorsAdder :: Attributes to delete:"+oldAttIds_toDelete);
        	deleteAttributes(monitorname,typeid,oldAttIds_toDelete);
            doChangesforAttributes(parser,typeid,oldAtts,newAtts,isMigrationNeeded);
            // Only "YES", trimmed and in any case, widens the string data table's VALUE column to
            // TEXT.
            if(largeDataType!=null && largeDataType.trim().equalsIgnoreCase("YES")) {
            	alterStringDataTable(Integer.toString(typeid));
            }
            invokeTabularChanges(parser, isMigrationNeeded);
            ConfMonitorUtil.getInstance().hideReports(monitorname, true);
            ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
            checkTableCreateMoStatus(monitorname, typeid, parser);
            
        }
        String qry = "";
        int count=0;
        try{ 
            AMConnectionPool.getInstance(); // Retrieves connection object
            ArrayList argumentlist = parser.getDiscoveryArguments();
            // The arguments are cached for this type id before any return below;
            // updateConfigTable, called next by createMonitor on upgrade, reads them back by
            // index.
            ConfMonitorConfiguration.getInstance().setNewMonitorArguments(typeid,argumentlist);
            
            if(upgrade && (!Constants.sqlManager || (Constants.sqlManager && monitorname.equalsIgnoreCase("QueryMonitor")))){// New Column insert into argument table - no need to create a new table again..
                // On upgrade an existing argument table ends the method here. A missing one falls
                // through and is created, and the method then returns at the second upgrade check.
                if(DBUtil.isTableExists("AM_ARGS_"+typeid)){
                    return;
                }else{ // Create a table in case it had not been created previously
                    AMLog.info("MonitorAdder : ARGS TABLE MISSING FOR TYPE="+typeid);
                }
            }
            if(!Constants.sqlManager || (Constants.sqlManager && monitorname.equalsIgnoreCase("QueryMonitor"))) {
	            // Argument names are escaped for the database in use
	            String table_form_qry = "create table AM_ARGS_"+typeid+" (RESOURCEID INTEGER NOT NULL,";
	            // One column per argument after RESOURCEID, quoted for the detected database and
	            // typed by DBQueryUtil.getColumnTypeForArgsTable. A server matching none of the
	            // three checks adds no columns.
	            for(int i=0;i<argumentlist.size();i++){
	                try{
	                    Properties argumentprop = (Properties)argumentlist.get(i);
	                	if(DBQueryUtil.isPgsql())
	                    {
	                        String argname = (String)argumentprop.get("Name");
	                    	if(argname.equalsIgnoreCase("Password") || argumentprop.get("Type").equals("7"))
	                        	table_form_qry += "\""+argname+"\" "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"))+",";
	                        else
	            	        	table_form_qry += "\""+argname+"\" "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"))+",";
	                    }
	                    else if(DBQueryUtil.isMssql())
	                    {
	                        table_form_qry += "["+argumentprop.get("Name")+"] "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"))+",";
	                    }
	                    else if(DBQueryUtil.isMysql())
	                    {          
	                        String argname = (String)argumentprop.get("Name");
	                    	if(argname.equalsIgnoreCase("Password") || argumentprop.get("Type").equals("7"))
	                        	table_form_qry += "`"+argname+"` "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"))+",";
	                        else
	                        	table_form_qry += "`"+argname+"` "+DBQueryUtil.getColumnTypeForArgsTable((String)argumentprop.get("Type"))+",";
	                   	}
	                }catch(Exception exc){
	                    exc.printStackTrace();
	                }

	            }
	            // The trailing comma is cut and the list closed. For one argument Host under
	            // isMysql this gives "create table AM_ARGS_10003 (RESOURCEID INTEGER NOT
	            // NULL,`Host` <type>)"; with no arguments no table is created.
	            if(argumentlist!=null && argumentlist.size()>0){
	                    table_form_qry = table_form_qry.substring(0,table_form_qry.length()-1);
	                table_form_qry += ")";
	                System.out.println("The table_form_qry=="+table_form_qry);
	                AMConnectionPool.executeUpdateStmt(table_form_qry);
	            }
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }
      
        
        if(upgrade && (!Constants.sqlManager || (Constants.sqlManager && monitorname.equalsIgnoreCase("QueryMonitor")))){ // Finish the processing here if the monitortype has been upgraded..
            return;
        }

         // Outside sqlManager mode non-QueryMonitor types get the standard data tables;
         // QueryMonitor gets its own set in every mode.
         if(!monitorname.equals("QueryMonitor") && !Constants.sqlManager){
                NewMonitorUtil.createDataTables(typeid,monitorname,archivalTable);
        }else if(monitorname.equals("QueryMonitor")){
                createArchiverTableforQM(typeid);
        }

        ArrayList num_str = new ArrayList();  // Column mapping for every column (null: No mapping needed)
        num_str.add(str_list);num_str.add(num_list);num_str.add(sstr_disp_list); num_str.add(snum_disp_list);num_str.add(snum_disp_units);
       num_str.add(config_id_list);num_str.add(sstr_short_name);num_str.add(snum_short_names);
        String toappend = "_"+typeid;
        Properties att_name_id_mapper = new Properties(); 
        // insertAttributes returns the health id that the tabular attributes below depend on.
        // ResponseTime is mapped from base attribute index 2 so its reports can be enabled
        // together with the scalar archival list.
        int healthid = NewMonitorUtil.insertAttributes(typeid,num_str,monitorname,toappend,att_name_id_mapper,"YES",idList,num_id_list,str_id_list,archivalTable);
        att_name_id_mapper.setProperty("ResponseTime", (String)parser.getBaseAttributes().get(2));
        NewMonitorUtil.enableReports(s_num_arc_list,false,att_name_id_mapper);
        
       
        // invoking the Conf Parser to handle the Tables...
       try{
      
        ArrayList tableslist = parser.getTableAttributes();
        for(int i=0;i<tableslist.size();i++){
            HashMap tabledesc = (HashMap)tableslist.get(i);
            String tname = (String)tabledesc.get("NAME");
            boolean createMOsForEachRow = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorname, tname);
            List tnum_list = (List)tabledesc.get("NUMERICNAMES"); 
            List tstr_list = (List)tabledesc.get("STRINGNAMES");
            List tnum_Dis_list = (List)tabledesc.get("NUMERICDISNAMES"); 
            List tstr_Dis_list = (List)tabledesc.get("STRINGDISNAMES");
            List tnum_Unit_list = (List)tabledesc.get("NUMERICUNITS"); 
            List tstr_Unit_list = (List)tabledesc.get("STRINGUNITS");      
            List tnum_ShortName_list = (List)tabledesc.get("NUMERICSHORTNAMES"); 
            List tstr_ShortName_list = (List)tabledesc.get("STRINGSHORTNAMES");
            String tprim = (String) tabledesc.get("PRIMARYCOLUMN");
            System.out.println("PRIMARY COLUMN "+tprim);
            String tdelim = (String) tabledesc.get("DELIMITER");
            ArrayList t_num_arc_list = (ArrayList) tabledesc.get("NUMERICARCHIVAL");
    		String t_availId = (String)tabledesc.get("AVAILABILITYID");
    		// Tables that create one MO per row use their own HEALTHID; other tables hang under
    		// the monitor's health id.
    		String t_hthId = createMOsForEachRow?(String)tabledesc.get("HEALTHID"):String.valueOf(healthid);
            List tstr_id_list = (List) tabledesc.get("STRINGIDS");
            List tnum_id_list = (List) tabledesc.get("NUMERICIDS");
            String t_archivalTable = (String)tabledesc.get("ARCHIVALTABLE");
            if((tdelim != null) && (tdelim.equals("\\t"))){
                tdelim = "t";
            }
            ArrayList tableAttributes = new ArrayList();
            new HashSet(tstr_id_list);
            new HashSet(tnum_id_list);
            tableAttributes.add(tstr_list);
            tableAttributes.add(tnum_list);
            ArrayList primlist = new ArrayList();
            primlist.add(tprim);
            tableAttributes.add(primlist);
            tableAttributes.add(tstr_id_list);
            tableAttributes.add(tnum_id_list);
            tableAttributes.add(tnum_Dis_list);
            tableAttributes.add(tstr_Dis_list);
            tableAttributes.add(tnum_Unit_list);
            tableAttributes.add(tstr_Unit_list);
            tableAttributes.add(tnum_ShortName_list);
            tableAttributes.add(tstr_ShortName_list);
            Properties att_name_id_mapper1 = new Properties(); 
            boolean isTablesInserted = NewMonitorUtil.insertTableAttributes(tableAttributes,tname,typeid,tdelim,healthid,toappend,att_name_id_mapper1,t_availId,t_hthId,monitorname,t_archivalTable,isMigrationNeeded);
            // Reports for a table's archived numerics are enabled only when its attributes were
            // inserted.
            if(isTablesInserted) {
            	NewMonitorUtil.enableReports(t_num_arc_list,true,att_name_id_mapper1);
            }
           
        }
        ConfMonitorUtil.getInstance().hideReports(monitorname);
       } catch(NumberFormatException nfe){
            System.out.println("Table size should be an integer");
        }catch(Exception exc){
            exc.printStackTrace();
        }
        
        // Event attributes come last, followed by the name-to-id cache and the resource type
        // registration.
        invokeEventsAttributeChanges(parser,typeid);
        ConfMonitorConfiguration.getInstance().setNamevsidMap(monitorname, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
        Constants.setResourceTypes(monitorname);

    }
       /**
        * Reads the column names of AM_ARGS_<typeid>, skipping column 1, which is RESOURCEID, and
        * adds a column for each argument name not present, compared without regard to case. It
        * then drops columns no longer listed and fills default values into the new columns.
        */
       public static void updateConfigTable(ConfMonitorParserAPI parser,String typeid){
        String alterQry = "alter table AM_ARGS_"+typeid;
        if(DBQueryUtil.isMssql()){
            alterQry = "alter table AM_ARGS_"+typeid+" add";
        }
        
        ArrayList<String> fieldlist = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
        ArrayList<Properties> argProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(Integer.parseInt(typeid));
        Properties argumentValues = new Properties();
        String col_name = "";
        String new_col = "";
        String qry = "";
        String delqry = "";
        int z=0;
        String colToAdd = "";
        String defaultToInsert = "";
        boolean alterTable = false;
        boolean updateNewCol = false;
        TreeSet<String> col_names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        String argsQuery = "select * from AM_ARGS_"+typeid;
        // Only one row is requested; the metadata alone supplies the column names, and it is
        // available even when the table is empty.
        argsQuery = DBQueryUtil.getTopNValues(argsQuery, 1);
        ResultSet rsArgs = null;
        try{
            rsArgs = AMConnectionPool.executeQueryStmt(argsQuery);
            ResultSetMetaData metaData = rsArgs.getMetaData();
            for(int i = 2; i <= metaData.getColumnCount(); i++){
                col_names.add(metaData.getColumnName(i));
            }
            for(int i=0; i < fieldlist.size(); i++){
                new_col = fieldlist.get(i);
//                check whether it exists in the col_names
                if(!col_names.contains(new_col.trim())){
                    // argProps is read with the index of the argument name, so getArgumentNames
                    // and getNewMonitorArguments must list the arguments in the same order.
                    argumentValues = argProps.get(i);
                    String argtype = (String)argumentValues.get("Type");
                    if((argumentValues.get("DefaultValue") != null)&&(! ((String)argumentValues.get("DefaultValue")).trim().equals("") )) {// default values specified..
//                         need to update the newly added argument with default values.
                        if("4".equals(argtype)){
                            String defaults_value = String.valueOf(argumentValues.get("DefaultValue"));
                            defaultToInsert += DBQueryUtil.getSpecialCharToAppend()+new_col+DBQueryUtil.getSpecialCharToAppend()+"='"+defaults_value+"'"+",";
                        }else{
                            
                            String defaultVal = (String)argumentValues.get("DefaultValue");
                            if((argtype.equals("1") || argtype.equals("6")) && argumentValues.get("isQuery") != null && ((String)argumentValues.get("isQuery")).equals("YES")){
                                defaultVal = NewMonitorUtil.getQueryValue(defaultVal);
                            }
                            defaultToInsert += DBQueryUtil.getSpecialCharToAppend()+new_col+DBQueryUtil.getSpecialCharToAppend()+"='"+defaultVal+"'"+",";
                        }
                        updateNewCol = true;
                    }
                    // Under mssql the clause reads "add [c1] t, [c2] t"; elsewhere each column
                    // gets its own "add", as in "alter table AM_ARGS_5 add `c1` t, add `c2` t"
                    // with the DB-specific quote character.
                    if((System.getProperty("am.dbserver.type") != null) && (System.getProperty("am.dbserver.type").equals("mssql"))){
                        colToAdd += " ["+new_col+"] "+DBQueryUtil.getColumnTypeForArgsTable(argtype)+",";
                    }else{
                        colToAdd += " add "+DBQueryUtil.getSpecialCharToAppend()+new_col+DBQueryUtil.getSpecialCharToAppend()+" "+DBQueryUtil.getColumnTypeForArgsTable(argtype)+",";
                    }
                    alterTable = true;
                }
            }
            if(alterTable){ // Add the missing columns
                colToAdd = colToAdd.substring(0, colToAdd.length()-1);
                alterQry += colToAdd;
                AMConnectionPool.executeUpdateStmt(alterQry);
            }
        }catch(Exception ex){
            System.out.println("Alter query of Conf monitors Args Table:"+alterQry);
            ex.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(rsArgs);
        }
        // Columns are dropped after the new ones are added and before the defaults are written.
        if((typeid != null)&&(! "".equals(typeid.trim()))){
            dropColumninArgs(fieldlist,Integer.parseInt(typeid.trim()));
        }
        String argsUpdate = "";
        try{
            if(updateNewCol){
                defaultToInsert = defaultToInsert.substring(0,defaultToInsert.length()-1);
                // The update has no WHERE clause, so every existing resource row gets the
                // defaults, for example "Update AM_ARGS_10003 set `Port`='8080'".
                argsUpdate = "Update AM_ARGS_"+typeid+" set "+defaultToInsert;
                AMConnectionPool.executeUpdateStmt(argsUpdate);
                
            }
        }catch(Exception ex){
            AMLog.debug("Update default value for altered column of Conf monitors Args Table failed:"+argsUpdate);
            ex.printStackTrace();
        }finally{
            AMLog.debug("Update default value for altered column of Conf monitors Args Table:"+argsUpdate);
        }
    }

	/**
	 * Lists the columns of am_args_<typeid> from information_schema, excluding resourceid, and
	 * drops every column not in newColumns with one statement. Under mssql this gives "alter table
	 * AM_ARGS_5 DROP COLUMN a,b;"; elsewhere "alter table AM_ARGS_5 DROP COLUMN a,DROP COLUMN b;",
	 * with each name escaped.
	 */
	public static void dropColumninArgs(ArrayList<String> newColumns,int typeid){
		StringBuffer argsToDrop = new StringBuffer();
		String dbType =System.getProperty("am.dbserver.type");
		ResultSet rs = null;
		ArrayList<String> columnsToDrop = new ArrayList<String>();
		String query = "select column_name from information_schema.columns where lower(table_name)='am_args_"+typeid+"' and column_name!='resourceid'";
		if("mssql".equalsIgnoreCase(dbType)){
			argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" DROP COLUMN ");
		}else{
			argsToDrop = argsToDrop.append("alter table AM_ARGS_").append(typeid).append(" ");
		}
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String columnName = rs.getString("column_name").trim();
                if((columnName != null)&&(!newColumns.contains(columnName))){
                    columnsToDrop.add(columnName);
                }
			}
			if(columnsToDrop.size()>0){
				for(int i =0; i < columnsToDrop.size(); i++){
					if("mssql".equalsIgnoreCase(dbType)){
						argsToDrop = argsToDrop.append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
					}else{
						argsToDrop = argsToDrop.append("DROP COLUMN ").append(DBQueryUtil.escapeDBColumn(columnsToDrop.get(i)));
					}
					if(i != columnsToDrop.size() -1){
						argsToDrop = argsToDrop.append(",");
					}else{
						argsToDrop = argsToDrop.append(";");
					}
				}
				AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Query to drop the older coluns from AM_ARGS table is : "+argsToDrop+ " for typeid : "+typeid);
				AMConnectionPool.executeUpdateStmt(argsToDrop.toString());
			}
		}catch(Exception e){
			AMLog.debug("MonitorsAdder ::: dropColumninArgs ::: Excepion occur in dropping column from AM_ARGS table for monitor with typeid : "+typeid);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
        
  /**
   * Creates the shared AM_QM_MinMaxAvgData table, the per-type tabular numeric and columnar
   * tables, and four AM_DataCleanupInfo rows. The rows cover the archive table with DURATION 1 and
   * 2 and the two data tables.
   */
  public static void createArchiverTableforQM(int typeid){
      int tableid = NewMonitorUtil.getNextTableId("AM_DataCleanupInfo","ID");
      try{
            String arch_table = "AM_QM_MinMaxAvgData";
            String tab_num="";
            String tab_str="";
            String archival_table="";
            String archival_table_cl_dur1="";
            String archival_table_cl_dur2="";
            String tab_num_cl="";
            String tab_str_cl="";

            tab_num = "create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID int not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
            // Only the mssql setting switches the columnar VALUE column to VARCHAR(MAX); every
            // other server gets TEXT.
            if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")){
                    tab_str = "create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE VARCHAR(MAX),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
            }else{
                    tab_str = "create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID INTEGER,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
            }
            archival_table = "create table "+arch_table+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE numeric(38,2),MAXVALUE numeric(38,2),TOTAL numeric(38,2),TOTALCOUNT numeric(38,2),FIFTHMINUTE numeric(38,2) DEFAULT -1,TENTHMINUTE numeric(38,2) DEFAULT -1,FIFTEENTHMINUTE numeric(38,2) DEFAULT -1,TWENTYTHMINUTE numeric(38,2) DEFAULT -1,TWENTYFIFTHMINUTE numeric(38,2) DEFAULT -1,THIRTYTHMINUTE numeric(38,2) DEFAULT -1,THIRTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FORTYTHMINUTE numeric(38,2) DEFAULT -1,FORTYFIFTHMINUTE numeric(38,2) DEFAULT -1,FIFTYTHMINUTE numeric(38,2) DEFAULT -1,FIFTYFIFTHMINUTE numeric(38,2) DEFAULT -1,SIXTYTHMINUTE numeric(38,2) DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
            // The post-increments hand out four consecutive ids from getNextTableId, for example
            // 40, 41, 42 and 43.
            archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(tableid++)+",'"+arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','2160','DURATION=1')"; 
            archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(tableid++)+",'"+arch_table+"','ARCHIVEDTIME','0','NotExecuted','3','1','8760','DURATION=2')"; 
            tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(tableid++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
            tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(tableid++)+",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','5')";
           
            // All statements run in order inside one try, so the first one that throws, such as
            // the create for an archive table that already exists, stops every statement after it.
            AMConnectionPool.executeUpdateStmt(archival_table);
            AMConnectionPool.executeUpdateStmt(tab_num);
            AMConnectionPool.executeUpdateStmt(tab_str);
            AMConnectionPool.executeUpdateStmt(archival_table_cl_dur1);
            AMConnectionPool.executeUpdateStmt(archival_table_cl_dur2);
            AMConnectionPool.executeUpdateStmt(tab_num_cl);
            AMConnectionPool.executeUpdateStmt(tab_str_cl);
           
        }catch(Exception exc){
            exc.printStackTrace();
        }
   }
  
   /**
    * Widens VALUE in AM_Script_String_Data_<typeId> to TEXT using "modify", or "Alter Column"
    * under mssql. An SQLException is logged as the table not being found.
    */
   public static void alterStringDataTable(String typeId) {
	   String query = "Alter table AM_Script_String_Data_"+typeId+" modify VALUE TEXT";
       String dbservertype = System.getProperty("am.dbserver.type");
       AMConnectionPool.getInstance();
       try {
       if((dbservertype != null) && dbservertype.equalsIgnoreCase("mssql")){
            query = "Alter table AM_Script_String_Data_"+typeId+" Alter Column VALUE TEXT";
       }
       try {
    	   AMConnectionPool.executeUpdateStmt(query);
       } catch(SQLException s) {
	  		   AMLog.debug("Table AM_Script_String_Data_"+typeId+" not found to alter");
	  		   s.printStackTrace();
       } catch(Exception e) {
    	   e.printStackTrace();
       }
       }catch(Exception e) {
    	   e.printStackTrace();
       }
   }
   
   /**
    * Compares each stored table's CREATEMO_FOR_ROWS with what the configuration now asks for, and
    * calls changeCreateMOStatus for each table that differs. Types with no stored tables return at
    * once.
    */
   private static void checkTableCreateMoStatus(String monitorType,int typeid,ConfMonitorParserAPI parser) {
	   if(typeVstableVsCreatestatus == null) {
		   typeVstableVsCreatestatus = new HashMap<String,Properties>();
		   ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("select SCRIPTID,TABLENAME,CREATEMO_FOR_ROWS from AM_SCRIPT_TABLES");
				while(rs.next()) {
					if( !typeVstableVsCreatestatus.containsKey(rs.getString("SCRIPTID"))) {
						typeVstableVsCreatestatus.put(rs.getString("SCRIPTID"), new Properties());
					}
					Properties tableVsCreatestatus = (Properties)typeVstableVsCreatestatus.get(rs.getString("SCRIPTID"));
					tableVsCreatestatus.setProperty(rs.getString("TABLENAME"), rs.getString("CREATEMO_FOR_ROWS"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{//NO I18N
				AMConnectionPool.closeResultSet(rs);
			}
	   }
	   Properties tableVsCreatestatus = (Properties)typeVstableVsCreatestatus.get(String.valueOf(typeid));
	   if(tableVsCreatestatus==null || tableVsCreatestatus.isEmpty()) {
		   return;
	   }
	   // Base attribute index 1 is the monitor health id, used as the parent when row attributes
	   // move back to the monitor level.
	   String monHealthId = (String) parser.getBaseAttributes().get(1);
	   for (Object tableName : tableVsCreatestatus.keySet()) {
		try {
			boolean newCreateMoStatus = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String)tableName);
			boolean existingCreateMoStatus = tableVsCreatestatus.getProperty((String)tableName).equals("YES");
			if(existingCreateMoStatus != newCreateMoStatus){
				changeCreateMOStatus(monitorType, typeid,(String)tableName, newCreateMoStatus,monHealthId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	   }
   }
   
   /**
    * Switches one table between per-row MOs and monitor-level attributes. It truncates the current
    * tabular data table, rebuilds keys, mappings or row health and availability attributes for the
    * new mode, and then moves the attributes and records the new CREATEMO_FOR_ROWS value in one
    * batch.
    */
   public static void changeCreateMOStatus(String monitorType,int typeid,String tableName, boolean createNewMoForRows,String monHealthId){
		Statement changeQuery = null;
		try {
		Vector<String> attIdList = null;
		// For monitor "X" and table "Disks", per-row mode uses resource type "X_Disks_ROW" with
		// attribute level "2"; monitor-level mode uses "X" with level "1".
		String tempMonitorType = createNewMoForRows?monitorType+"_"+tableName+"_ROW":monitorType; //No I18N
		String attributeLevel = createNewMoForRows?"2":"1";//No I18N
		String createNewMoValue = createNewMoForRows?"YES":"NO"; // NO I18N
		ConfMonitorUtil.getInstance();
		ArrayList<String> tablesList = ConfMonitorUtil.getListOfTablesToAlter(monitorType,tableName);
		try {
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE "+ ConfMonitorUtil.getInstance().getCurrentTabularTableName(monitorType, tableName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Back to monitor level: the row type's attribute ids are collected before its MOs are
		// deleted. Those attributes are then mapped to each parent MO under the monitor health id,
		// and the tables lose their primary key and get the XML indexes.
		if(!createNewMoForRows) {
			Properties attVsIds = getIDsforType(monitorType+"_"+tableName+"_ROW");
			attIdList = new Vector(attVsIds.values());
			ArrayList<HashMap> tables = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
			HashMap tabledetails = null;
			for (HashMap tabledesc : tables) {
				String  tableNameinXML =(String)tabledesc.get("NAME");
				if(tableName.equals(tableNameinXML)) {
					tabledetails=tabledesc;
					break;
				}
			}
			ArrayList indexingList=null;
			if(tabledetails !=null && tabledetails.get("INDEX-LIST")!=null) {
				indexingList=(ArrayList)tabledetails.get("INDEX-LIST");
			}
			DataCollectionControllerUtil.deleteMonitorsForType(monitorType+"_"+tableName+"_ROW",true);
			Vector parentMoList = DBUtil.getResIdsOfGivenResTypes(monitorType);
			if(!parentMoList.isEmpty()) {
				ArrayList attList = new ArrayList();
				for(String attIdInString: attIdList) {
					attList.add(Integer.parseInt(attIdInString));
				}
				DBUtil.addEntriesInRCAMapper(parentMoList, attList,Integer.parseInt(monHealthId));
			}
			if(tablesList!=null) {
				for(String dbTableName:tablesList) {
					DBQueryUtil.dropPrimayKeyConstraint(dbTableName);
					DBQueryUtil.createIndex(dbTableName, indexingList);
				}
			}
			
		}
		else {
			String tablePrefix = ConfMonitorUtil.getInstance().getTabularTablePrefix(monitorType, tableName);
			attIdList = ConfMonitorUtil.getInstance().getAttIdsInPrefixTable(tablePrefix);
			if(tablesList!=null) {
				for(String dbTableName:tablesList) {
					// Per-row mode: each data table gets a primary key on RESOURCEID and
					// COLLECTIONTIME.
					DBQueryUtil.addPrimaryKeyConstraint(dbTableName,"RESOURCEID,COLLECTIONTIME");
				}
			}
			HashMap tabledesc = ConfMonitorConfiguration.getInstance().getUITableDetails(monitorType+"-"+tableName);
            String  t_availId = (String)tabledesc.get("AVAILABILITYATTRIBUTEID");
    		String t_hthId = (String)tabledesc.get("HEALTHATTRIBUTEID");
    		// Without configured ids, availability takes the next attribute id and health the one
    		// after it; for example, 5000 and 5001.
    		int temp_attid = NewMonitorUtil.getAttributeId();
    		int availabilityid = temp_attid;
    		if(t_availId!=null) {
    			availabilityid=Integer.parseInt(t_availId);
    		}
    		temp_attid++; // Next Attribute id
    		int healthid = temp_attid;
    		if(t_hthId!=null) {
    			healthid=Integer.parseInt(t_hthId);
    		}
    		// monHealthId now points at the row-level health, so the dependency update below makes
    		// the row health the parent of the moved attributes.
    		monHealthId =String.valueOf(healthid);
    		int tableid = NewMonitorUtil.getScriptTableID(typeid,tableName);
    		ArrayList qList = NewMonitorUtil.getInsertQueriesForHealthAndAvailability(availabilityid,healthid,tempMonitorType,typeid,tableid,Integer.parseInt(monHealthId));
    		try{
    			AMBatchStmtExecutor.executeBatch(qList);
    		}catch (Exception e) {
    			e.printStackTrace();
			}
		}
		if(!attIdList.isEmpty()) {
			AMConnectionPool.getInstance();
			changeQuery = AMConnectionPool.getConnection().createStatement();
			changeQuery.addBatch("update AM_ATTRIBUTES set RESOURCETYPE='"+tempMonitorType+"' where "+DBUtil.getCondition("ATTRIBUTEID",attIdList));
			changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL='"+attributeLevel+"' where "+DBUtil.getCondition("ATTRIBUTEID",attIdList));
			changeQuery.addBatch("update AM_ATTRIBUTESDEPENDENCY set PARENTID="+monHealthId+" where "+DBUtil.getCondition("CHILDID",attIdList));
			changeQuery.addBatch("update AM_SCRIPT_TABLES set CREATEMO_FOR_ROWS ='"+createNewMoValue+"' where SCRIPTID="+typeid+" and TABLENAME='"+tableName+"'");
			changeQuery.executeBatch();
			changeQuery.clearBatch();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(changeQuery!=null){
				try {
					changeQuery.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
   
   /**
    * Diffs TYPE 19 event attributes: when none are stored, all parsed events are added; otherwise
    * they are compared, updated, deleted or added.
    */
   public static void invokeEventsAttributeChanges(ConfMonitorParserAPI parser,int baseTypeID){
       String type = parser.getTypeDescription().getProperty("MonitorName");
       String resourcegroup = parser.getTypeDescription().getProperty("Category");
       Hashtable existingEventAttributes = null;
       Map newEventAttributes = null;
       existingEventAttributes = getExistingEventsAttributes(type);
       newEventAttributes = parser.getEventAttributes();
       if(existingEventAttributes == null || existingEventAttributes.isEmpty()){
           addNewEventAttributes(type,baseTypeID,newEventAttributes);
       
       }else{
           checkAndChangeEventAttributes(type,baseTypeID,existingEventAttributes,newEventAttributes);
       }
   }
   
/**
 * Returns attribute name to ATTRIBUTEID and DISPLAYNAME for the type's TYPE 19 rows; a failed
 * query gives an empty table.
 */
private static Hashtable getExistingEventsAttributes(String monitorname){
	 Hashtable retHash = new Hashtable();
	 AMConnectionPool.getInstance(); // Retrieves connection object
         ResultSet rs = null;
	 String attributesTableQuery = "select ATTRIBUTEID,ATTRIBUTE,DISPLAYNAME from AM_ATTRIBUTES where TYPE=19 and RESOURCETYPE='"+monitorname+"'";
	 try{
		  rs = AMConnectionPool.executeQueryStmt(attributesTableQuery);
		  while(rs.next()){
		      Properties att_props = new Properties();
		      att_props.setProperty("ATTRIBUTEID",rs.getString("ATTRIBUTEID"));
		      att_props.setProperty("DISPLAYNAME",rs.getString("DISPLAYNAME"));
		      retHash.put(rs.getString("ATTRIBUTE"),att_props);
		  }
	 }catch (Exception ee){
		 ee.printStackTrace();
	 }
         finally{
         	AMConnectionPool.closeResultSet(rs);
         }
	 return retHash;
}

/**
 * Matched events are removed from the map passed in, so after the loop it holds only events that
 * are not stored yet; stored events absent from the file are collected for deletion.
 */
private static void checkAndChangeEventAttributes(String monitorname,int baseTypeID,Hashtable existingEventAttributes,Map newEventAttributes){
	 Enumeration en = existingEventAttributes.keys();
	 ArrayList<String> deletedEventAttributesList = new ArrayList<String>();
	 while(en.hasMoreElements()){
	     try{
	          String element = (String)en.nextElement();
	          Properties existingProps = (Properties)existingEventAttributes.get(element);
	          Properties newprops = new Properties();
	          if(newEventAttributes != null && newEventAttributes.containsKey(element)){ // New listener file contains the attribute(event)
	              newprops = (Properties) newEventAttributes.remove(element); // Have removed the event from newEventAttributes since it doesnot need to be added
	              // An event is rewritten when the file's NAME differs from the key or the display
	              // names differ, using the file's ID as the row to update.
	              if(element.equals(newprops.getProperty("NAME")) && existingProps.getProperty("DISPLAYNAME").equals(newprops.getProperty("DISPLAY"))){ // Both attributenames and attribute displaynames are same
	                
	              }else{
	                  updateEventAttributes(newprops.getProperty("NAME"),newprops.getProperty("ID"),newprops.getProperty("DISPLAY"),monitorname);
	              }
	          }else{
	              deletedEventAttributesList.add(existingProps.getProperty("ATTRIBUTEID"));
	          }
	     }catch(Exception ee){
	         ee.printStackTrace();
	     }
	 }
	 if(!deletedEventAttributesList.isEmpty()){
	     deleteEventAttributes(monitorname,deletedEventAttributesList);
	 }
	 if(newEventAttributes != null && ! newEventAttributes.isEmpty()){ // Add only new attributes to the list.
	     addNewEventAttributes(monitorname,baseTypeID,newEventAttributes);
	 }
	 
}

/**
 * Inserts each event attribute, makes it a dependency of the health attribute (-1 when the type
 * has none) and adds an AM_RCAMAPPER row per existing MO with that MO as both parent and child.
 * Two events and three MOs give 2 x (2 + 3) = 10 statements.
 */
private static void addNewEventAttributes(String typeName, int baseTypeID, Map newEventAttributes){
         ArrayList<String> insertQueryList = new ArrayList<String>();
         ArrayList<String> existingMOList = new ArrayList<String>();
         AMConnectionPool.getInstance();
         ResultSet rs = null;
         ResultSet rs2 = null;
	 Set keySet = newEventAttributes.keySet();
	 Iterator it = keySet.iterator();
	 String healthid = "-1";
          try{
	      String healthQuery = "select ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='"+typeName+"' AND TYPE=2";
              rs = AMConnectionPool.executeQueryStmt(healthQuery);
	      if(rs.next()){
	          healthid = rs.getString(1);
	      }
          }catch(Exception exc){
              exc.printStackTrace();
          }
          finally{
          	AMConnectionPool.closeResultSet(rs);
          }
          
          try{
              String moQuery = "select RESOURCEID FROM AM_ManagedObject WHERE TYPE='"+typeName+"'";
              rs2 = AMConnectionPool.executeQueryStmt(moQuery);
              while(rs2.next()){
                  existingMOList.add(rs2.getString(1));
              }
          }catch(Exception exc){
              exc.printStackTrace();
          }
          finally{
          	AMConnectionPool.closeResultSet(rs2);
          }
	 
	 while(it.hasNext()){
	      
	     try{
	          String element = (String)it.next();
	          Properties attributeProps = (Properties) newEventAttributes.get(element);
	          String attributeID = attributeProps.getProperty("ID");
	          String displayName = attributeProps.getProperty("DISPLAY");
	          String attributeType = attributeProps.getProperty("ATYPE");
	          
	          
	          String am_attribtues_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values("+attributeID+",'"+typeName+"','"+element+"',"+attributeType+",'"+displayName+"')";
	          String attributesDependencyQuery = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+attributeID+")";
	          
	          insertQueryList.add(am_attribtues_entry);
	          insertQueryList.add(attributesDependencyQuery);
                  
                  for(String existingResourceID:existingMOList){
                      String rcaMapperQuery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+existingResourceID+","+healthid+","+existingResourceID+","+attributeID+")";
                      insertQueryList.add(rcaMapperQuery);
                  }
	     }catch(Exception ee){
	         ee.printStackTrace();
	     }
	 }
	 try{
	     AMBatchStmtExecutor.executeBatch(insertQueryList);
	 }catch(Exception e){
	     AMLog.debug("Problem in executing the queries in the Batch statement");
	     e.printStackTrace();
	 }
	 
}
/**
 * Alerts are deleted first because deleteAlertsForAttributes finds them through the AM_RCAMAPPER
 * rows that this batch then deletes.
 */
private static void deleteEventAttributes(String typeName, ArrayList<String> deletedEventAttributes){
	 Statement deleteStmt = null;
	 Vector<String> attribIDs = new Vector<String>(deletedEventAttributes);
	 deleteAlertsForAttributes(attribIDs);
         try{
	      AMConnectionPool.getInstance();
              deleteStmt = AMConnectionPool.getConnection().createStatement();
	      for(int i=0; i < deletedEventAttributes.size(); i++){
	          deleteStmt.addBatch("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+deletedEventAttributes.get(i));
	          deleteStmt.addBatch("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+deletedEventAttributes.get(i));
                  deleteStmt.addBatch("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+deletedEventAttributes.get(i));
	      }
	      deleteStmt.executeBatch();
	      deleteStmt.clearBatch();
	 }catch(Exception ee){
	     ee.printStackTrace();
	 }
         finally{
         	closeStatemnent(deleteStmt);
         }
	 
}
/**
 * Updates the name and display name of one event attribute by id; a non-numeric id fails in
 * parseInt and is printed.
 */
private static void updateEventAttributes(String attributeName, String attributeID, String attributeDisplayName, String typeName){
	  PreparedStatement prepStmt = null;
	  try{
	      prepStmt = AMConnectionPool.getConnection().prepareStatement("update AM_ATTRIBUTES set ATTRIBUTE=?, DISPLAYNAME=?  WHERE ATTRIBUTEID=?");
	      prepStmt.setString(1,attributeName);
	      prepStmt.setString(2,attributeDisplayName);
	      prepStmt.setInt(3,Integer.parseInt(attributeID));
	      prepStmt.executeUpdate();
	  }catch(Exception ee){
	      ee.printStackTrace();
	  }finally {
              try{
                  if(prepStmt!=null)
                  	prepStmt.close();
              }catch(Exception ex) {
                  ex.printStackTrace();
              }
          }

}

/**
 * Deletes alerts for every resource and attribute pair mapped to the given ids; the entity key is
 * "<resourceid>_<attributeid>", for example "10000001_5001".
 */
private static void deleteAlertsForAttributes(Vector attribIDs){
    ResultSet rs = null;  
    String eventQuery = "select CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where "+DBUtil.getCondition("CHILD_RESOURCEATTRIBUTEMAPPERID", attribIDs);
    try{
        AMConnectionPool.getInstance();
        rs=AMConnectionPool.executeQueryStmt(eventQuery);
        ArrayList<String> entityResIDList = new ArrayList<String>();
        ArrayList<String> entityAttribIDList = new ArrayList<String>();
        while(rs.next()){
            entityResIDList.add(rs.getString(1));
            entityAttribIDList.add(rs.getString(2));
        }
        
        for(int n =0; n < entityAttribIDList.size();n++){
            FaultUtil.deleteAlertsForEntity(entityResIDList.get(n)+"_"+entityAttribIDList.get(n));
        }
    }catch(Exception ee){
        ee.printStackTrace();
    }
    finally{
    	AMConnectionPool.closeResultSet(rs);
    }
}
}
