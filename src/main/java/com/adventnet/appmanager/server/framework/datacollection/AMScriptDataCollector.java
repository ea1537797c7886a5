/*
 * Collects data for script, command, file, directory, URL and custom-class monitors, then turns
 * the collected text into database rows, threshold results and child resources. getData picks one
 * of three paths from the settings map: a custom class or an agent schedule for types with a base
 * id and amcreated YES, a remote shell session when serversite is "2", or a local process
 * otherwise. Every path that does not return early ends in updateResponse. The collected text goes
 * through outputParser, which splits plain lines into key-value pairs and hands table, child
 * resource and monitor group sections to their own parsers; insertAttributes, parseTable and
 * getRowResid then store the values. Per-run state such as exit codes, availability, messages and
 * collection time lives in instance fields that these methods share, while static maps hold
 * running processes, the collector per resource id, display names and cached attribute ids.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.dom4j.Document;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.calvodex.eum.windowsazure.exception.AMAzureStorageXMLParserException;
import com.calvodex.eum.windowsazure.utils.XmlUtil;
import java.util.List;
import org.dom4j.Element;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import java.sql.PreparedStatement;
import java.util.Map;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.LinkedHashMap;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.io.UnsupportedEncodingException;

public class AMScriptDataCollector implements AMMonitorInf {

    /**
     * Pool IDs of prepared statements that the static block below registers once. The datastore
     * and disk methods near the end of the class fetch the statements by these IDs and return them
     * to the pool in finally blocks.
     */
    private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
    private static int psIdSelectVMDisks;

    private static int psIdInsertDSvsDisk;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;

    protected String error_message = "";

    static {
        // Registration runs once, when the class loads. If it throws, the trace is printed and
        // every ID not assigned yet keeps its default of 0.
        try {
            // Finds the datastore row resource under one parent by display name. The parameters
            // are the parent id, then the datastore name; persistDataStoreDiskRelationship uses
            // it.
            psIdSelectVMDataStore = AMConnectionPool
                    .getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? " +
                            "and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");

            // Returns one result row for each disk row resource mapped under a datastore row
            // resource of the given parent, with the disk and datastore ids and display names. The
            // single parameter is the parent id used inside the derived table, and
            // fetchExistingDataStoreVsDiskRelation groups the rows per datastore.
            psIdSelectVMDataStores = AMConnectionPool
                    .getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID" +
                            " inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')" +
                            "datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");

            // Finds disk row resources by display name, so disk names from the script output can
            // be turned into resource ids.
            psIdSelectVMDisks = AMConnectionPool
                    .getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");

            psIdInsertDSvsDisk = AMConnectionPool
                    .getPreparedStatementID("insert into AM_PARENTCHILDMAPPER(PARENTID,CHILDID) values (?,?)");

            // Removes every child mapping of one datastore; used when a datastore no longer
            // appears in the output.
            psIdDeleteDataStoreDiskMapping = AMConnectionPool
                    .getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=?");

            // Removes the mapping between one datastore and one disk, with the disk given by
            // display name through the subquery. The parameters are the datastore id, then the
            // disk name.
            psIdDeleteDSVsDiskMapping = AMConnectionPool
                    .getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=(select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Log log = LogFactory.getLog("DataCollection.script");
    /**
     * Running Process per resource id. runCommand puts the entry when it starts a process and
     * removes it after the process has finished or been destroyed.
     */
    public static HashMap process_mem = new HashMap();
    /**
     * Collector instance per resource id as text; getData puts this instance here at the start of
     * each run.
     */
    public static HashMap resid_instance = new HashMap();
    /**
     * Display names per child resource id. getChildMonitorResourceId reads them to spot renames;
     * loadDisplayName and parseAndAddChildResource write them.
     */
    public static HashMap displayNameMap = new HashMap();
    /**
     * Attribute ids for the monitor's own availability, health and response time. getData replaces
     * them with the QENGINE values, or with the ids from attids_prop when the type has a base id,
     * and alertGeneration writes against them.
     */
    protected int availabilityid = 2200;
    protected int healthid = 2201;
    protected int responsetimeid = 2202;
    /**
     * Timestamp written with every row and threshold of one run. Each collection path in getData
     * sets it before the output is parsed, so all rows of a run share one time.
     */
    protected long collectiontime = -1;
    /**
     * Exit status of the script. alertGeneration treats 0 as available and anything else as down.
     * exit_code1 is the second status read for remote scripts, after the output step; both start
     * at 1.
     */
    protected long exit_code = 1;
    protected AMThresholdApplier thresholdobj = null;
    protected long exit_code1 = 1;
    /**
     * "2" selects remote execution in getData and makes alertGeneration also require exit_code1 to
     * be 0.
     */
    protected String serversite = "1";
    /**
     * Message built from script_message in the output. alertGeneration uses it instead of
     * error_message once updateErrorMessage has set scriptmessage.
     */
    protected String message = "";
    protected String healthmessage = "";
    protected String availaiblityRCAmessage = "";
    protected boolean scriptmessage = false;
    protected boolean scripthealth = false;
    protected double responseTime = 0.0;
    protected int availability = 1;
    protected int health = 5; // by default clear
    /**
     * Command whose output key holds the exit status. Remote runs swap in the shell-specific
     * command from Constants; exit_command1 is the same text with "1" added, the key under which
     * getData looks for the second status.
     */
    private String exit_command = "echo $?";
    private String exit_command1 = "echo $?1";
    private String exit_command2 = "echo $?2";
    /**
     * Run start time and next poll time, both handed to Constants.updateErrors; remoteexecute
     * moves startTime to just before the commands are sent.
     */
    protected long startTime = -1;
    /**
     * Set when no remote session could be opened; alertGeneration then marks the monitor down with
     * the host connection message.
     */
    protected boolean connectException = false;
    /**
     * Five minutes (300000 ms) ahead until getData recomputes it from the poll interval.
     */
    protected long nextpoll = System.currentTimeMillis() + 300000L;
    protected int pollintervalinmin = 5;

    /**
     * Static, and refreshed from AMAutomaticPortChanger on every getData call. "true" loads the
     * existing row resources so rows missing from the output can be deleted.
     */
    protected static String del = "false";

    /**
     * Target tables for scalar and tabular values. getData adds the base id as a suffix, or the
     * resource id for QueryMonitor; e.g. base id 7 gives AM_Script_Numeric_Data_7.
     */
    protected String scalar_numeric = "AM_Script_Numeric_Data";
    protected String scalar_string = "AM_Script_String_Data";
    protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

    /**
     * "YES" sends getData down the custom class path and makes -1 values count as missing when
     * numbers are stored.
     */
    protected String amcreated = "NO";
    /**
     * Fully qualified class name loaded by reflection; the class must implement CustomDCInf.
     */
    protected String dcclass = "Nothing.specified";
    protected String dctype = "";
    protected int dcstarted = 0;

    /**
     * Message key and severity that updateResponse hands to Constants.updateErrors. getData resets
     * them to the success values at the start of a run.
     */
    protected String custom_error_message = "am.datacollection.success";
    protected String custom_error_code = "information";
    /**
     * Filled by updateErrorMessage from custom_dc_error_message and then custom_dc_error_code. For
     * amcreated monitors, updateResponse reads index 0 as the message and index 1 as the code.
     */
    protected ArrayList custom_errors = new ArrayList();

    /**
     * Availability waiting to be applied to the next child resource; "-1" means none. The
     * Availability column of a child row sets it: a cell of "0" gives "1" and any other cell gives
     * "0". updatechildAvailability applies it and resets it together with rcaMessage.
     */
    private String availStatus = "-1";
    private String rcaMessage = "";

    /**
     * Cleared by a "monitor vms" cell of False. The next child created after that is unmanaged,
     * and the flag returns to true.
     */
    private boolean monitorVMs = true;
    /**
     * Stays null until a "Manage Child" column is read. After that, true manages and false
     * unmanages the child resources that follow.
     */
    private Boolean manageChild = null;

    /**
     * Caches filled by getAvailabilityId, holding the TYPE 1 and TYPE 2 attribute ids per resource
     * type and shared by all instances.
     */
    public static HashMap availabilityKeys = new HashMap();
    public static HashMap healthKeys = new HashMap();
    public Properties attriValueProp = new Properties();
    /**
     * Context saved when a run is handed to the agent: base id, delimiter, resource id, old row
     * maps, type, output map and buffer.
     */
    public HashMap argumentsMap = new HashMap();
    /**
     * Shared expression parser; getProcessedValue sets its variable table before each evaluation.
     */
    public ExpressionParser eParser = new ExpressionParser();
    /**
     * Per-type settings from ConfMonitorConfiguration, keyed by attribute id for derived
     * attributes, plus the three raw attribute lists. It is null for types without such settings.
     */
    public HashMap dataMap = null;
    /**
     * Per row type settings with avail and rcamsg keys; updateResponse keeps the row types listed
     * here instead of deleting them.
     */
    public HashMap rowMap = null;
    public Set retainRowtables = null;
    public ArrayList configidList = null; // AttributeIds of configuration attributes
    /**
     * Last stored raw value and its collection time, keyed by attribute id for scalars or by
     * attribute id_row id for table cells. getData starts it empty, getScalarRawValues and
     * getTabularRawValues fill it, and computeDynamicValue reads it.
     */
    public HashMap<String, Properties> previousRawValues = null;
    /**
     * Used to store the Raw Values...
     */
    public ArrayList scalarrawattlist = null;
    /**
     * Attribute ids whose table cell values parseTable keeps in its raw value table, so that
     * derived columns of the same table can use them.
     */
    public ArrayList tabularrawattlist = null;
    public ArrayList eventrawattlist = null;

    /**
     *  This holds the output read from the Process stdout in case the file output is not mentioned
     */
    public String commandOutput = "";

    /**
     * Output file path from the settings; "-1" means the script writes to standard output instead.
     */
    private String opfile = null;
    /**
     * True when the settings give mode "-1": the stored path is then run as a complete command
     * line instead of interpreter plus file.
     */
    private boolean isCommand = false;
    /**
     * True when opfile is not "-1". It decides between reading the file (or the cat output) and
     * using captured standard output.
     */
    private boolean isFile = false;

    /**
     * Encoding that maps each char to one byte, which lets superTrim spot the three
     * byte-order-mark bytes.
     */
    private static final String ISO_ENCODING = "ISO-8859-1";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final int UTF8_BOM_LENGTH = 3;// length of the UTF-8 byte-order mark in bytes

    /**
     * Runs one poll for the resource described by data and writes the results as side effects; the
     * returned map stays empty on every path. baseid, amcreated and serversite choose between
     * custom class or agent, remote shell, and local process.
     */
    @Override
    public HashMap getData(HashMap data) {
        ResultSet rs = null;
        Properties oldmos = new Properties();
        Properties oldmos_resid = null;
        oldmos_resid = new Properties();
        Properties oldmos_type = new Properties();
        // Registers this instance as the resource's collector before any step that can fail.
        resid_instance.put(String.valueOf(data.get("resourceid")), this);
        AMLog.debug(
                "Data Collection started for Resource =>" + String.valueOf(data.get("resourceid")) + " at "
                        + new Date(System.currentTimeMillis())
        );
        // clearing the previous error message
        error_message = "";
        // The other per-run flags and texts are reset too, so values from an earlier call on this
        // instance do not leak into this run.
        connectException = false;
        custom_error_message = "am.datacollection.success";
        custom_error_code = "information";
        commandOutput = "";
        HashMap hm = new HashMap();
        String resourcetype = (String) data.get("type");
        AMLog.debug("Executing for resourcetype : " + resourcetype);
        log.debug("Executing for resourcetype : " + resourcetype);
        long pollinterval = 5L;

        // pollinterval is in seconds. "300" gives 300 for nextpoll and 5 for pollintervalinmin,
        // which runCommand passes to $zorro scripts; values below 60 give 0 minutes through
        // integer division.
        if ((String) data.get("pollinterval") != null &&
                !"".equals((String) data.get("pollinterval"))) {

            pollinterval = Long.parseLong((String) data.get("pollinterval"));
            pollintervalinmin = Integer.parseInt((String) data.get("pollinterval")) / 60;
        }

        // Mode "-1" marks a command line rather than a script file.
        if (("-1").equals((String) data.get("mode"))) {
            isCommand = true;
        }

        int baseid = -1;
        // baseid must be present and numeric, or parseInt throws; -1 keeps the default attribute
        // ids and table names.
        baseid = Integer.parseInt((String) data.get("baseid"));
        amcreated = (String) data.get("amcreated");

        dcclass = (String) data.get("dcclass");
        dctype = (String) data.get("dctype");
        String instanceName = null;
        // Under sqlManager the instance name is passed on to the custom class.
        if (Constants.sqlManager) {
            instanceName = (String) data.get("instance");
        }

        // One fresh threshold applier per run; parseTable, tablesEntry and alertGeneration all use
        // it.
        thresholdobj = new AMThresholdApplier();
        int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
        boolean isScriptexecutionfailed = false;

        // Per-type settings; each may be null, so every use below checks for null first.
        this.dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
        this.rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
        this.configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
        // Row types that updateResponse must keep rather than delete.
        if (rowMap != null && rowMap.size() > 0) {
            this.retainRowtables = rowMap.keySet();
        }
        if (dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
            this.scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
        }
        if (dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")) {
            this.tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
        }
        if (dataMap != null && dataMap.containsKey("EVENTRAWATTRIBUTELIST")) {
            this.eventrawattlist = (ArrayList) dataMap.get("EVENTRAWATTRIBUTELIST");
        }
        // Starts empty each run. Only getScalarRawValues and getTabularRawValues fill it, so delta
        // and rate values come out as -1 unless one of them has been called.
        this.previousRawValues = new HashMap<String, Properties>();
        if (resourcetype.equals("QENGINE")) {

            // Fixed ids for QENGINE. alertGeneration and tablesEntry key on healthid 4301 to
            // switch the response time id and write the extra response time data.
            availabilityid = 4300;
            healthid = 4301;
            responsetimeid = 4302;
        }
        if (baseid != -1) {
            // attids_prop must hold Availability, Health and ResponseTime. Otherwise parseInt
            // throws, and getData ends with that exception.
            Properties p = (Properties) data.get("attids_prop");
            availabilityid = Integer.parseInt(p.getProperty("Availability"));
            healthid = Integer.parseInt(p.getProperty("Health"));
            responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));

            if (resourcetype.equals("QueryMonitor")) {

                // QueryMonitor data lives in tables suffixed with the resource id; other base
                // types share tables suffixed with the base id.
                scalar_numeric = "AM_Script_Numeric_Data_" + resourceid;
                scalar_string = "AM_Script_String_Data_" + resourceid;
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + resourceid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_" + resourceid;
            } else {

                scalar_numeric = "AM_Script_Numeric_Data_" + baseid;
                scalar_string = "AM_Script_String_Data_" + baseid;
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_" + baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_" + baseid;
            }
        }

        AMConnectionPool.getInstance();

        int health = 5;

        // Timeout in seconds, passed to runCommand and to the remote session calls.
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String[] file_checkname = null;

        char delimiter = '\0';
        boolean unknown = false;

        del = AMAutomaticPortChanger.getScriptDel();

        if (del.equals("true")) {
            // Loads the row resources already under this monitor, each marked ABSENT. Parsing sets
            // the rows it sees to PRESENT, and updateResponse deletes the rest.
            oldmos = getExistingResources(String.valueOf(resourceid), oldmos_resid, oldmos_type);
        }

        opfile = (String) data.get("opfile");
        // Any value but "-1" names an output file.
        if (!("-1").equals(opfile)) {
            isFile = true;
        }
        startTime = System.currentTimeMillis();
        // e.g. a start of 1,000,000 ms and an interval of 300 s give a next poll at 1,300,000 ms.
        nextpoll = startTime + (pollinterval * 1000L);
        long[] collection_exit = new long[2];

        serversite = (String) data.get("serversite");
        Hashtable output = new Hashtable();
        // The first character of opdelimiter is used unless the value is empty or "s"; those cases
        // fall back to a space, the first character of the literal below.
        if (String.valueOf(data.get("opdelimiter")) != null &&
                !String.valueOf(data.get("opdelimiter")).equals("") &&
                !String.valueOf(data.get("opdelimiter")).equals("s")) {
            delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
        } else {
            delimiter = " just".charAt(0);

        }

        // Monitor types with a base type and amcreated YES run a custom class, either here or on
        // an agent.
        if ((baseid != -1) && amcreated.equals("YES")) {
            try {
                HashMap toreturn = new HashMap();
                StringBuffer sbf = new StringBuffer();

                String outputforcommand = "";
                // The settings key is spelled "arguements". The same Properties object goes to the
                // custom class or to the agent.
                Properties arguments = (Properties) data.get("arguements");

                // The custom class receives the resource id in its arguments, plus the config id
                // list when the type defines config attributes.
                arguments.setProperty("resourceid", String.valueOf(resourceid));
                if (this.configidList != null && !configidList.isEmpty()) {
                    arguments.put("configidList", configidList);
                }
                // URL types fetch the page first; failures come back as script_availability and
                // script_message lines.
                if (dctype != null && dctype.equals("URL")) {
                    outputforcommand = getDatafromURL(arguments);
                }
                /**
                 * These condition checks to check the AM EUM Parent Monitor.
                 */
                if ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) != null && ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent) {
                    AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                    // An EUM parent collector registered for this resource switches the class to
                    // the EUM parent class.
                    dcclass = AM_KeyValueDataCollector.eumParentDc;
                }

                /**
                 * Below Part of Code to schedule the Data Collection to EUM AGENT .
                 */
                AMLog.debug("DC Class for " + resourceid + " : " + dcclass);
                // Under sqlManager the agent path is skipped. Otherwise it is taken when no
                // key-value collector is registered for the resource, or when the registered one
                // reports isAgentMonitor.
                AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                if (!Constants.sqlManager && (amkv == null || amkv.isAgentMonitor())) {

                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] [ DC Class : " + dcclass + " ] Going to schedule for Agent ");
                    // When the settings lack an agent id, it comes from AM_RESOURCE_AGENT_MAPPING;
                    // with no mapping row the key stays absent.
                    if (!arguments.containsKey("agentid")) {
                        String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid;
                        rs = AMConnectionPool.executeQueryStmt(qry);
                        try {
                            if (rs.next()) {
                                arguments.put("agentid", "" + rs.getInt(1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closeStatement(rs);
                        }
                    }
                    // The agent request carries the resource id, type and poll interval in the
                    // same Properties.
                    arguments.put("resourceid", resourceid);
                    arguments.put("type", resourcetype);
                    arguments.put("pollinterval", pollinterval);


                    // The parsing context is stored on the instance rather than used here, since
                    // this branch returns before any parsing.
                    argumentsMap.put("baseid", baseid);
                    argumentsMap.put("delimiter", delimiter);
                    argumentsMap.put("resourceid", resourceid);
                    argumentsMap.put("oldmos", oldmos);
                    argumentsMap.put("resourcetype", resourcetype);
                    argumentsMap.put("toreturn", toreturn);
                    argumentsMap.put("sbf", sbf);
                    argumentsMap.put("opfile", opfile);
                    argumentsMap.put("amcreated", amcreated);
                    argumentsMap.put("oldmos_resid", oldmos_resid);
                    argumentsMap.put("oldmos_type", oldmos_type);
                    collectiontime = System.currentTimeMillis();

                    // Hands the run to the agent.
                    AgentUtil.getInstance().scheduleAgentMonitor(arguments);

                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] schedule done for Agent ");
                    // Returns before updateResponse, so this call writes no availability, rows or
                    // errors.
                    return hm;
                }
                AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : " + resourceid + " ]" + " [ DC Class : " + dcclass + " ]");

                try {

                    String pollInterval = (String) data.get("pollinterval");
                    if (pollInterval != null && !pollInterval.equals("")) {
                        arguments.setProperty("pollInterval", pollInterval);
                    }

                    // dcclass must name a public class with a no-argument constructor that
                    // implements CustomDCInf. A failure here is printed, and the run still reaches
                    // updateResponse, which reports with whatever exit code the instance holds.
                    Class classObj = Class.forName(dcclass);
                    CustomDCInf obj = (CustomDCInf) classObj.newInstance();
                    if (instanceName != null) {
                        arguments.setProperty("instance", instanceName);
                    }
                    // callMain returns the text to parse, in the same line format as script
                    // output.
                    outputforcommand = obj.callMain(arguments);
                    long endTime = System.currentTimeMillis();
                    // Response time in milliseconds counts from startTime, so it includes loading
                    // the class.
                    this.responseTime = endTime - startTime;
                    collectiontime = System.currentTimeMillis();
                    /**
                     * below part is to get the KVP Collector instance, so that can
                     * check whether it is enabled or disabled, if disabled return..
                     */
                    if (amkv != null && !amkv.isEnabled()) {
                        AMLog.debug("[ AMSCriptDatacollector ]  Datacolection for Resourceid " + resourceid + " is suspended");
                        return hm;
                    }
                    // indexOf > 0 matches package-qualified names containing
                    // EUMParentDataCollector. Their output is not parsed, and this call writes no
                    // results.
                    if (dcclass.indexOf("EUMParentDataCollector") > 0) {
                        AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : " + resourceid + " ] [ So Skipping the Parsing of OutPut ]");
                        return hm;
                    }
                    // Parses the class output and writes the scalar values; updateResponse then
                    // handles the output file and availability.
                    parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AMLog.debug("outputforcommand for resid -->" + resourceid + "====>" + outputforcommand + " exit_code "
                        + this.exit_code);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        } else if (serversite.equals("2")) {
            String shell = "sh";

            // For remote runs the mode names the shell, and the shell picks the exit status
            // command.
            shell = (String) data.get("mode");
            exit_command = Constants.getExitCommand_Script(shell);
            exit_command1 = exit_command + "1";

            // Runs the commands over the CLI session; the table it returns is keyed by command
            // text.
            output = remoteexecute(data, resourceid, timeout);

            // Maps the failure text to a message key. Other failure text, such as an ErrorMsg from
            // the session handler, leaves the message empty but still marks the run as failed.
            if (output != null && output.get("failure") != null) {
                String fail_msg = (String) output.get("failure");
                String fail_msg_table = "";
                if (fail_msg.equals("Login Exception")) {
                    fail_msg_table = "am.hostdetails.wrong";
                } else if (fail_msg.equals("Invalid Passphrase")) {
                    fail_msg_table = "am.webclient.discovery.host.invalid.passphrase.text";
                } else if (fail_msg.equals("ConnectException")) {
                    fail_msg_table = "am.scripthost.connectexception";
                    // alertGeneration reads this flag and reports the host as unreachable.
                    connectException = true;
                } else if (fail_msg.equals("Unable to get Session")) {
                    fail_msg_table = "Unable to get Session";
                }

                custom_error_message = fail_msg_table;

                custom_error_code = "error";
                // Tells updateResponse the error is already set, so error_message must not replace
                // it.
                isScriptexecutionfailed = true;
            }


            collectiontime = System.currentTimeMillis();
            try {
                try {
                    AMLog.debug("the exit_code:" + this.exit_code);
                    // csh-style shells report under "echo $status", others under exit_command;
                    // e.g. a value of "0" sets exit_code to 0.
                    if (output.get("echo $status") != null) {
                        exit_code = Long.parseLong(((String) output
                                .get("echo $status")));
                    } else if (output.get(exit_command) != null) {
                        exit_code = Long.parseLong(((String) output
                                .get(exit_command)));
                    }

                } catch (Exception e1) {
                    // When the value is not a bare number, a leading 0 still counts as success:
                    // "0" followed by a carriage return fails parseLong but gives exit_code 0, and
                    // any other text gives 1.
                    try {

                        if (((output.get(exit_command) != null) && (((String) output
                                .get(exit_command)).startsWith("0")))
                                || ((output.get("echo $status") != null) && (((String) output
                                .get("echo $status")).startsWith("0")))) {

                            this.exit_code = 0;

                        } else {
                            this.exit_code = 1;
                        }

                        e1.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            } finally {
                try {
                    rs.close();

                } catch (Exception e) {
                }
            }

            // exit_code1 is the second status, read after the output step. Without an output file
            // it is set to 0, so alertGeneration does not fail the run on it.
            if (!opfile.equals("") && isFile) {
                try {
                    if (output.get("echo $status1") != null) {
                        this.exit_code1 = Long
                                .parseLong(((String) output.get("echo $status1")));
                    } else {
                        this.exit_code1 = Long
                                .parseLong(String.valueOf(
                                        output.get(exit_command1))
                                        .trim());
                    }

                } catch (NumberFormatException exc) {
                    exc.printStackTrace();
                    // Same leading-0 rule as above: exit_code1 becomes 0 only when the first
                    // status and the second both start with 0, and 1 when the first does not.
                    try {

                        if (((output.get(exit_command) != null) && (((String) output
                                .get(exit_command)).trim().startsWith("0")))
                                || ((output.get("echo $status") != null) && (((String) output
                                .get("echo $status")).trim().startsWith("0")))) {

                            if (((String) output.get(exit_command1)).trim().startsWith("0")) {
                                this.exit_code1 = 0;

                            }
                        } else {
                            this.exit_code1 = 1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                this.exit_code1 = 0;
            }

        } else {
            // Local run: the process is started on this server and waited for.
            collection_exit = executeScript(data, opfile, file_checkname, resourceid, unknown, resourcetype);
            AMLog.debug("The collection_exit:" + collection_exit[0] + " "
                    + collection_exit[1]);
            AMLog.info("Command output : " + commandOutput);
            // collection_exit holds the finish time and then the exit status.
            collectiontime = collection_exit[0];
            this.exit_code = collection_exit[1];

            long endTime = System.currentTimeMillis();
            this.responseTime = endTime - startTime;

        }
        // Every path that did not return earlier ends here, for output file parsing, availability,
        // error reporting and row deletion.
        updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid, isScriptexecutionfailed, oldmos_type);

        AMLog.debug(
                "Data Collection ended for Resource =>" + String.valueOf(data.get("resourceid")) + " at "
                        + new Date(System.currentTimeMillis())
        );
        return hm;
    }

    /**
     * Parses output from a custom class and stores its key-value results. Base types other than
     * QueryMonitor use the base type's attribute definitions; the rest use their own.
     */
    public void parseInsertOutput(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String resourcetype)
    {
        try{
            AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]");
            outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);

            if(toreturn != null){
                if((baseid != -1) && !resourcetype.equals("QueryMonitor") ){  //condition for checking the type of attribute

                    this.insertAttributes(resourceid,delimiter,toreturn,baseid);

                }
                else{
                    this.insertAttributes(resourceid,delimiter,toreturn);
                }

            }
            AMLog.debug("outputforcommand for resid -->" + resourceid + " exit_code "+this.exit_code);
        }catch (Exception e){e.printStackTrace();}

    }

	/*
	 *it fetches the data from the script's output file and does the necessary processing like parsing, updating errors and deleting absent rows.
	 @param the outputfilename name,resource id,resource content,the delimiter used in the existing string....
	 */
	public void updateResponse(String opfile,char delimiter,int resourceid,Hashtable output,String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid,boolean isScriptexecutionfailed,Properties oldmos_type)
	{
		// Last step of getData: parses the collected output, applies availability, reports errors
		// and deletes rows that disappeared.
		try
		{
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]");
			File opfilename=new File(opfile);
			String filecontent=null;
			HashMap ht=new HashMap();
			// opfile "-1" also takes this branch. properties_fileparser then reads the remote
			// output table or the captured standard output instead of a file.
			if(!opfile.equals(""))
			{
				AMLog.debug("Output file Exists for resource "+resourceid);
				ht=properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
				if(ht != null)
				{
					// Base types look up attribute definitions under the base id but store the
					// values under the resource id.
					if(baseid != -1)
						insertAttributes(resourceid,delimiter,ht,baseid);
					else
					{
						insertAttributes(resourceid,delimiter,ht);
					}
				}
				else
				{
					AMLog.debug("Parsing the output file returns null for resource "+resourceid);
				}                               
			}
			// alertGeneration can set error_message (a non-zero exit code or a host that is down),
			// and the next step copies that message into the reported error, so it has to run
			// first.
			alertGeneration(resourceid);
			if(error_message != null && !error_message.trim().equals(""))
			{
				// A remote session failure has already set its own message, which takes
				// precedence.
				if(!isScriptexecutionfailed)
				{
					custom_error_message = error_message;
					custom_error_code = "error";
				}
			}
			if(isScriptexecutionfailed )
			{
				
				isScriptexecutionfailed=false;
	
			}
			try
			{
				// For amcreated monitors, the error message and code reported by the custom output
				// override the ones set above.
				if(amcreated.equals("YES"))
				{
					//If there are any errors associated with the MO (because is the mo to be deleted continuously reporting the error)
					if(custom_errors.size()>0)
					{
						custom_error_message = (String)custom_errors.get(0);
					}
					if(custom_errors.size()>1)
					{
						custom_error_code = (String)custom_errors.get(1);
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			// Reports the outcome of the run once, with startTime and nextpoll.
			Constants.updateErrors(resourceid,custom_error_code,custom_error_message,startTime,nextpoll,-1,startTime); 
			
			try
			{
				// Counts the rows known before the run (prevCount), those missing now (delCount)
				// and those seen (presCount), and joins the missing ids into todel; e.g. ids 11
				// and 12 give 11','12.
				int i=0;
				int prevCount =0;
				int delCount = 0;
				int presCount = 0;
				String todel = "";
				if(oldmos!=null && oldmos.size()>0)
				{
					Enumeration en = oldmos.propertyNames();
					while(en.hasMoreElements())
					{
						try
						{
							String ele= (String)en.nextElement();
							String resid = oldmos_resid.getProperty(ele);
							boolean retainMos = false;
							Properties retainRowProps = null;
							// Row types in rowMap are kept in every case. On every run, whether
							// the row was seen or not, their availability is set from the
							// configured avail value with rcamsg as the message.
							if(retainRowtables != null) {
								String resType = oldmos_type.getProperty(ele);
								retainMos  = retainRowtables.contains(resType);
								retainRowProps = (Properties) rowMap.get(resType);
							}
							if(retainMos){
								thresholdobj = new AMThresholdApplier();
								int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
								String rcaMessage = retainRowProps.getProperty("rcamsg");
								thresholdobj.applyThreshold(Integer.parseInt(resid),Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))),avail,System.currentTimeMillis(),FormatUtil.getString(rcaMessage));
							}
							// Only rows that were not seen and are not kept are collected for
							// deletion.
							if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos)
							{
								if(i==0) 
								{
									todel =  resid;
									i=i+1;
								}
								else 
								{
									todel = todel+"','"+resid;
								}
								delCount = delCount+1;
							}
							else if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("PRESENT")) presCount=presCount + 1;
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						prevCount = prevCount +1;
					}
				}
				if(todel != null && !todel.trim().equals("")) 
				{
					boolean delete = true;
					// For the two MQ types compared here, a Constants.mqdelrow value of "false"
					// keeps missing rows.
					if(resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ"))
					{
						if(Constants.mqdelrow.equals("false")) delete = false;
					}
					// Nothing is deleted when every known row is missing, none was seen, the exit
					// code is 1 and the monitor is down: a failed run reports no rows, and
					// deleting then would drop the whole set.
					if(prevCount == delCount && presCount==0 && exit_code==1 && availability == 0) delete = false;
					if(delete) ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"");
					//Applying RCA
					int health = new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

					// When rows went missing, health is recomputed and written onto this run's row
					// in AM_ManagedObjectData.
					String qry ="update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+collectiontime;
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}        
			}
			catch(Exception exc)
			{
				AMLog.fatal("##Exception##"+exc);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the URL with HTTPClient and returns the body plus a newline. An unknown host, no
	 * route, a timeout or a refused connection returns script_availability=1 and a script_message
	 * line instead, which the parser reads like script output; other failures return an empty
	 * string.
	 */
	protected String getDatafromURL(Properties props)
	{
		
		String text ="";
		String url = props.getProperty("Url");
		try
		{			
			HttpURLConnection connection = null;    
			URI uri=null;
			try
			{
				// The path and query are sent as a GET over a connection built from the full URL
				// string.
				uri = new URI(url);		
				HTTPResponse rsp= null;
				HTTPConnection con = new HTTPConnection(url);
				rsp = con.Get(uri.getPathAndQuery() );
				text = rsp.getText();
				text = text +"\n";
			}
			catch(UnknownHostException ee) 
			{
				text=text + "script_availability=1\n";
				text = text + "script_message=Host Unavailable\n";
			}
		    catch(NoRouteToHostException nre) 
		    {
		    	text=text + "script_availability=1\n";
		    	text=text + "script_message=Host cannot be reached\n";
		    } 
		    catch(InterruptedIOException soc) 
			{  // Timeout 
		    	text = text + "script_availability=1\n";
		    	text = text + "script_message=Connection Timed Out. Increase the time out level\n";
		    }
			 catch (ConnectException e) 
			 {
		    	text=text + "script_availability=1\n";
		    	text=text + "script_message=Url cannot be reached\n";
		    }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return text;
	}

	/**
	 * This method returns the map of the rowtype resources already existing in database..
	 *@param resourceid.
	 */
	protected static Properties getExistingResources(String resourceid,Properties oldmos_resid,Properties oldmos_type)
	{                      
		// Maps each row-type child (type ending in _ROW) to ABSENT by resource name and fills
		// oldmos_resid and oldmos_type with its id and type. On an error the maps keep what was
		// read so far.
		Properties p=new Properties();
		ResultSet rs=null;	
       		try
		{
			String qry=" select resourceid,resourcename,type from AM_ManagedObject,AM_PARENTCHILDMAPPER where resourceid=childid and parentid="+resourceid+" and type like '%_ROW'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				p.setProperty(rs.getString("resourcename"),"ABSENT");
				oldmos_resid.setProperty(rs.getString("resourcename"),rs.getString("resourceid"));
				oldmos_type.setProperty(rs.getString("resourcename"),rs.getString("type"));
			}
		}
		catch(Exception exc)
		{
			AMLog.fatal("##Exception##"+exc);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return p;
	}

	public static boolean checkWindows()
	{
		// True when os.name starts with Windows, with the first letter in either case.
		if(System.getProperty("os.name").startsWith("windows") || System.getProperty("os.name").startsWith("Windows"))
			return true;
		else
			return false;

	}

	// to get the path of the file
	public static String parseexec_serverpath(String serverpath,String exec_dir,String serversite)
	{
		// Returns serverpath relative to exec_dir, or null when serverpath does not start with
		// exec_dir. e.g. exec_dir /opt/s with serverpath /opt/s/run.sh gives run.sh, and exec_dir
		// /opt/s/ also gives run.sh, because a trailing separator is not skipped twice.
		String toreturn=null;
		// checking whether the serverpath starts from the execution directory
		if(serverpath.startsWith(exec_dir))
		{
			int len=exec_dir.length();
			boolean bo=false;
			// Local paths follow this server's OS. Remote paths starting with / count as Unix
			// style and the rest as Windows style; both branches cut the path the same way and
			// differ only in the separator they test.
			if(serversite != null && serversite.equals("local"))
			{
				bo= checkWindows();
			}
			else
				if(serverpath.startsWith("/"))
			{
				bo=false;
			}
			else                        
				bo=true;      
			// testing whether it is windows.
			if(bo)
			{
				if(exec_dir.charAt(len-1)=='\\') //returning the serverpath by eliminating the execution directory from server path
					toreturn= serverpath.substring(len);
				else
					toreturn= serverpath.substring(len+1);
			}
			else
			{
				if(exec_dir.charAt(len-1)=='/')
					toreturn= serverpath.substring(len);
				else
					toreturn= serverpath.substring(len+1);
			}

		}
		else
		{
			AMLog.debug("The execution directory is not proper");
		}
		return toreturn;
	}

	public Hashtable remoteexecute(HashMap serv, int resourceid, int timeout) {

		// Opens a CLI session to the host and runs the commands for a file, a directory or a
		// script. Returns a table keyed by command text, each value that command's output, plus
		// failure on any error, serversite, command and rawCommand for scripts, and incrLines for
		// files.
		String type = (String) serv.get("type");

		boolean checkcontentstr = false;
		String lineno = "0";
		String content = null; 
		int fCheckType = 0;
		int RegexCheck = 0;
		int failure_alert_condn = 0;
		String failure_alert_ruletype = "";
		String failure_alert_content = "";
		int failure_alert_regex = 0;

		// content is the text to search for in the file. fileCheckType 0 searches only the lines
		// added since the last poll, any other value the whole file; RegexCheck 0 lets a comma
		// list mean several separate searches.
		if(serv.get("content") != null){
			content = (String) serv.get("content");
			fCheckType = Integer.parseInt(String.valueOf(serv.get("fileCheckType")));
			RegexCheck = (Integer)serv.get("RegexCheck");
			// A missing or non-Integer failure alert setting lands in the catch and leaves the
			// failure alert off.
			try{
				failure_alert_condn = (Integer)serv.get("conchk_failure_alert_condn");
				if(failure_alert_condn == 1){
					failure_alert_ruletype = (String)serv.get("conchk_failure_alert_ruletype");
					failure_alert_content = (String)serv.get("conchk_failure_alert_content");
					failure_alert_regex = (Integer)serv.get("conchk_failure_alert_regex");
				}
			}catch(Exception ex){
				AMLog.debug("ERROR: invalid value for content check failure alert condition "+serv.get("conchk_failure_alert_condn"));
			}
		}
		String mtype = (String) serv.get("mtype");
		String commandprompt = null;
		String exec_dir = null;
		String mode = null;
		String args = null;
		ArrayList parsed_args = new ArrayList();
		String arguments = null;
		String lastModFileCmd = "";        
		Vector lastModFileCmdOp = new Vector();  
		boolean isPatternedFile = false;
		Hashtable output = new Hashtable();
		String ls_opt = "l";
		String serverpath = null;

		// Files and directories come with filename_path; scripts come with serverpath and
		// exec_dir.
		if (type.equals("file") || type.equals("directory")) {
			serverpath = (String) serv.get("filename_path");
		} else {
			serverpath = (String) serv.get("serverpath");
			exec_dir = (String) serv.get("exec_dir");
		}

		// A backslash in the path means a Windows host, so the Windows exit status command is
		// used.
		if (serverpath != null && serverpath.indexOf("\\") != -1) {
			exit_command = Constants.getExitCommand_Script("windows");
			exit_command1 = exit_command + "1";
		}

		String filename = null;
		String finalScript = null;

		if (!type.equals("file") && !type.equals("directory")) {
			filename = serverpath;
			// In command mode, mode stays null and the script line is the path plus the arguments.
			if(!isCommand){ 
				mode = (String) serv.get("mode");
			}

			args = (String) serv.get("arguements");
			// parseArg keeps quoted parts together, and each argument is joined with a leading
			// space; e.g. [a, "b c"] gives the text ' a "b c"'.
			parsed_args = parseArg(args);
			arguments = "";
			if (parsed_args != null) {
				for (int i = 0; i < parsed_args.size(); i++) {
					arguments += " " + (String) parsed_args.get(i);
				}
			}
		}

		CLIPerformDataCollectionIfcImpl cli = new CLIPerformDataCollectionIfcImpl();
		Properties hostProps = new Properties();
		hostProps.setProperty("targetAddress", (String) serv.get("hostname"));
		hostProps.setProperty("userName", (String) serv.get("username"));
		hostProps.setProperty("password", (String) serv.get("password"));
		// Translate.decode turns HTML entities in the stored prompt back into characters.
		commandprompt = Translate.decode((String) serv.get("commandprompt"));
		hostProps.setProperty("prompt", commandprompt);
        hostProps.setProperty("port", (String) serv.get("port"));
		String monitoringmode = (String)serv.get("monitoringmode");
		hostProps.setProperty("MODE", monitoringmode);
		// Login and password prompts are matched on a colon.
		hostProps.setProperty("loginPrompt", ":");
		hostProps.setProperty("passwordPrompt", ":");
		// Key-based SSH is signalled to the session layer by the keyBasedAuth value in
		// SNMPCOMMUNITY together with mode SSH.
		if(monitoringmode != null && monitoringmode.equals("SSH_KEY"))
		{
			String sshPKAuthChecked = "checked";
			monitoringmode = "SSH";
			hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
			hostProps.setProperty("MODE", "SSH");
		}
		CLISession sess = null;

		try {
			try {
				ArrayList ht = new ArrayList();
				try {
					// For remote runs, responseTime measures only the opening of the session.
					long startingTime = System.currentTimeMillis();
					sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
                    AMLog.debug("[AMScrptDC-"+(String) serv.get("hostname")+"]sess:"+sess);
					long endTime = System.currentTimeMillis();
					responseTime = endTime - startingTime;
					String locale = System.getProperty("locale");
					// With locale en_US the session ignores special characters in the output.
					if (locale != null && locale.equalsIgnoreCase("en_US")) {
						sess.setIgnoreSpecialCharacters(true);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					// Login failures are split by message text into Invalid Passphrase and Login
					// Exception. Any other failure to open the session becomes ConnectException,
					// which getData turns into a host-down result.
					if (exc instanceof LoginException) {
						String message = exc.getMessage();
						if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
							output.put("failure", "Invalid Passphrase");
						} else {
							output.put("failure", "Login Exception");
						}
						return output;
					}
					output.put("failure", "ConnectException");
					return output;
				}
				
                    /* When the file path holds a name pattern, the most recently modified
                    * matching file is found first with 'ls -t serverPath | head -1'
                    * and used as the server path for the other commands
                    */
			    if(type.equals("file") && mtype.equals("file") && serverpath.indexOf("*") != -1) {  //check the FileName Pattern case 
                        // e.g. for /var/log/app*.log, ls -t lists the matches newest first and
                        // head -1 keeps one name.
                        lastModFileCmd = "ls -t "+serverpath+" | head -1";
                       	ht.add("echo LS_CMD_OP_ST;"+lastModFileCmd+";echo LS_CMD_OP_END");
					if (sess != null) {
						output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht, timeout);
					}
					// No output or an ErrorMsg closes the session and removes it from the
					// handler's cache under host-user. The method then returns, with failure set
					// to the error text when a session existed.
					if (output.size() == 0 || output == null || output.containsKey("ErrorMsg")) {
						if (sess != null) {
							try {
								sess.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								String host = hostProps.getProperty("targetAddress");
								String user = hostProps.getProperty("userName");
								CLITelnetHandler.getInstance().removeCLISession(host + "-" + user);
							}
							String errMsg = (String) output.get("ErrorMsg");
							output.put("failure", errMsg);
						}
						return output;
					}
                    // The last output line is taken as the newest file name and is used as
                    // serverpath for all later commands.
                    if(output.get(lastModFileCmd) != null) {
                        isPatternedFile =  true; 
			  				lastModFileCmdOp = (Vector)output.get(lastModFileCmd);
                        String lastModFile = (String)((Vector)output.get(lastModFileCmd)).lastElement();
                        lastModFile = lastModFile.trim();
                        AMLog.debug("Last Modiefied File for pattern:Resource Id:"+resourceid+" is :"+lastModFile);
                        serverpath = lastModFile; // serverpath is replaced with the last modified file name
                    }   
                }  //check the FileName Pattern 
				
			  // Long listing of the path itself; -d keeps ls from listing a directory's contents.
			  String fsize = "ls -"+ls_opt+" -d "+serverpath ;
				  String contentcount = null;
				  String contentline = null;
				  String ccontent = null;
				  // Defaults used when the probe commands below are not sent or return nothing.
				  String shell = "/sh";
				  String uname = "Linux";
				  String statCmdOp = "";
				String lang = "en_US";
                // Probe commands find the remote shell, the system name and whether stat works;
                // file checks also count lines and read the remote LANG.
                if (type.equals("file") && mtype.equals("file") || type.equals("directory") && mtype.equals("directory") || type.equals("Script Monitor")) {
					ht.add("echo SHL_CMD_OP_ST;echo $SHELL;echo SHL_CMD_OP_END");
					ht.add("echo UN_CMD_OP_ST;uname;echo UN_CMD_OP_END");
					ht.add("echo ST_CMD_OP_ST;stat "+serverpath+";echo ST_CMD_OP_END");   //To get the file modified Time in all Linux flavour
				   	
                    if (type.equals("file") && mtype.equals("file")) {
						ht.add("echo WC_CMD_OP_ST;wc -l " + serverpath + ";echo WC_CMD_OP_END");
						// LANG of the remote shell, used for grep on non-English content
						ht.add("echo LA_CMD_OP_ST;echo $LANG| awk -F '.' '{print $1}';echo LA_CMD_OP_END");						
					}                   
                    if(sess !=null) {
                        output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess,ht,timeout);
                    }
                    if(output.size()==0 || output ==null || output.containsKey("ErrorMsg")) {		
                        if(sess != null)
                        {
                            try {
                                sess.close();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally{
                                String host = hostProps.getProperty("targetAddress");
                                String user = hostProps.getProperty("userName");
                                CLITelnetHandler.getInstance().removeCLISession(host+"-"+user);
                            }
                            String errMsg = (String)output.get("ErrorMsg");
                            output.put("failure", errMsg);
                        }
                        return output;
                    }
					// Probe outputs are vectors turned into text, e.g. [/bin/csh]; the indexOf
					// checks that follow work on that text.
					if (output != null) {
						AMLog.debug("Initial Command output in Remote Execute:Id:"+resourceid+" type:"+type+"-->output:"+output);
						shell = String.valueOf(output.get("echo $SHELL"));
						uname = String.valueOf(output.get("uname"));
                        statCmdOp = String.valueOf(output.get("stat "+serverpath));    // a 'stat:' error here selects the ls based commands below
                        if (type.equals("file") && mtype.equals("file")) { 
							// "-NA-" or an empty value means no content check.
							if (content != null && !content.equals("") && !content.equals("-NA-")) {
								Vector langVec = (Vector) output.get("echo $LANG| awk -F '.' '{print $1}'");
				    			AMLog.info("ResId:"+resourceid+" type"+type+"-->langVec::"+langVec+" langVec.size():::"+langVec.size());
				    			if(langVec!=null && langVec.size()>=1)
				    				lang = ((String)langVec.get(0)).trim();
								
								AMLog.info("ResId:"+resourceid+" type"+type+"-->output.get(lang cmd):"+lang+" using vector output(lang cmd)::"+String.valueOf(langVec));
								// An error, an empty value or the C locale falls back to en_US,
								// which later sends grep without exporting LANG.
								if (lang.indexOf("LANG:") != -1 || lang.trim().equals("C") || lang.trim().equals("") || lang.indexOf("error") != -1) {
									lang = "en_US";
								}
								Vector lines = (Vector) output.get("wc -l " + serverpath);
								String totallines = "0";
								AMConnectionPool connpool = AMConnectionPool.getInstance();
								String linecountq = "";
								ResultSet rslinecount = null;
								int prevlinecnt = 0;
								int incrlines = 0;
								int kj = 0;
								// wc -l prints the count, then the path, e.g. 120
								// /var/log/app.log. The line holding the path is picked, and the
								// text before its first space is taken.
								for (kj = 0; kj < lines.size(); kj++) {
									if (((String) lines.get(kj)).indexOf(serverpath) != -1) {
										totallines = (String) lines.get(kj);
										totallines = totallines.trim();
										break;
									}
								}
								// A wc error or no matching line counts as 0 lines.
								if(totallines == null || totallines.equals("") || totallines.indexOf("wc:") != -1){
									totallines = "0";
								}else{
									totallines = totallines.substring(0, totallines.indexOf(" "));
									totallines = totallines.trim();
								}
								// Incremental mode searches only the lines added since the last
								// stored LINECOUNT; e.g. 120 now and 100 before give tail -20. If
								// the file shrank, incrlines stays 0.
								if (fCheckType == 0){
									try{
										// Reads the newest stored line count for this resource.
										linecountq = DBQueryUtil.getTopNValues("Select LINECOUNT from AM_FILE where RESOURCEID=" + resourceid + " order by COLLECTIONTIME desc", "1");
								        rslinecount = AMConnectionPool.executeQueryStmt(linecountq);
										if(rslinecount.next())
										{
											prevlinecnt = (Integer.parseInt(rslinecount.getString("LINECOUNT")));
										}
										if (Integer.parseInt(totallines) >= prevlinecnt) {
											incrlines = Integer.parseInt(totallines) - prevlinecnt;
										}
										AMLog.debug("FILE-->>totalline::"+totallines+"incrlines:"+incrlines);
										lineno = String.valueOf(incrlines);
										AMLog.debug("FILE-->>lineno:"+lineno);
									}catch(Exception ex){
										ex.printStackTrace();
									}finally{
										if(rslinecount !=null)
										{
											connpool.closeStatement(rslinecount);
										}
									}
								}
								else{
									// Whole-file mode: tail with the total count covers every
									// line.
									lineno = totallines;
								}
							}
						}
                        // The probe commands are removed so they are not sent again with the
                        // script commands below.
                        if (type.equals("Script Monitor")) {
							ht.remove("echo SHL_CMD_OP_ST;echo $SHELL;echo SHL_CMD_OP_END");
							ht.remove("echo UN_CMD_OP_ST;uname;echo UN_CMD_OP_END");
                            ht.remove("echo ST_CMD_OP_ST;stat "+serverpath+";echo ST_CMD_OP_END");  
						}
					}				
				}

				// Commands for the last modified time, chosen by the remote OS (istat on AIX, ls on OS400 and SunOS or when stat fails)
				/* '<--print $6 " " $7 " " $8--> ' --> last modified time info formating */
				String fileDirModCmd = "stat "+serverpath+" --printf='%y';echo";
				String unixModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+serverpath;  // -l for long format; -t sets the modification time format 
				// The default reads the modification time with stat --printf. Systems recognised
				// from uname, or a stat that printed an error, switch to commands from their own
				// tools.
				if(uname.indexOf("AIX") != -1){
					fileDirModCmd = "export LANG=en_US;istat "+serverpath+" | awk -F '\t' '/Last modified/ { print $2}'";
					unixModCmd = "export LANG=en_US;istat "+serverpath+" | grep -i 'Last modified'";
				}else if(uname.indexOf("OS400") != -1){
					fileDirModCmd = "ls -e "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
					unixModCmd = "ls -lct "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
				}
				else if(uname.indexOf("SunOS") != -1 || statCmdOp.indexOf("stat:") != -1){
					fileDirModCmd = "ls -E -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
					unixModCmd = "ls -"+ls_opt+" -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
				}
				AMLog.debug("ResourceId:"+resourceid+" uname==>>"+uname+" fileDirModCmd::"+fileDirModCmd+" unixModCmd::"+unixModCmd);
				// File checks: size listing, exit status, modification time in two formats, the
				// remote current time, and the optional content searches.
				if (type.equals("file") && mtype.equals("file")) {
					ht.add("echo LS_CMD_OP_ST;"+fsize+";echo LS_CMD_OP_END");
					//check for the csh or /bin/csh command switch
					if (shell != null && shell.indexOf("/csh") != -1) {
						// csh keeps the last status in $status and other shells keep it in $?, so
						// the matching echo is queued.
						ht.add("echo STS_CMD_OP_ST;echo $status;echo STS_CMD_OP_END");
					} else {
						ht.add("echo Ext_CMD_OP_ST;"+exit_command+";echo Ext_CMD_OP_END");
					}
					ht.add("echo STAT_CMD_OP_ST;"+fileDirModCmd+";echo STAT_CMD_OP_END");
					ht.add("echo STAT1_CMD_OP_ST;"+unixModCmd+";echo STAT1_CMD_OP_END");
					ht.add("echo DATE_CMD_OP_ST;date '+%Y/%m/%d %T';echo DATE_CMD_OP_END");           // to get current time from remote box in the format specified
					if (shell != null && shell.indexOf("/csh") == -1) {
						ht.add("echo 2_CMD_OP_ST;echo $?2;echo 2_CMD_OP_END");
					}

                    // Content check done with tail and grep on the new lines of the server path
					if (content != null && !content.equals("") && !content.equals("-NA-")) {
						// A comma list without regex searches each term on its own; e.g.
						// error,fail queues a line search and a count for error, then for fail.
						// grep -i ignores case and -n adds line numbers.
						if(content.indexOf(",")!=-1 && (RegexCheck == 0)){ 
							StringTokenizer st = new StringTokenizer(content,",");							
                            while(st.hasMoreTokens()) {
                                ccontent = st.nextToken();                                                                                                    
								// Other locales export LANG before tail, so grep runs with the
								// remote language setting.
								if (lang.indexOf("en_US") != -1)
								{
									contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								else
								{
									contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
								ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");														
                            }
						}
						else{
							// A single term, or a regex, is searched as one pattern, with the
							// count command queued first.
							if (lang.indexOf("en_US") != -1)
							{
								contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\"";
								contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
							}
							else
							{
								contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\"";
								contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
							}
							ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");
							ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
						}
					}
					// Failure alert text is searched with the same rules, after the content terms.
					if (failure_alert_content != null && !failure_alert_content.equals("") && !failure_alert_content.equals("-NA-")) {
						if(failure_alert_content.indexOf(",")!=-1 && (failure_alert_regex == 0)){
							StringTokenizer st = new StringTokenizer(failure_alert_content,",");
							while(st.hasMoreTokens()) {
								ccontent = st.nextToken();
								if (lang.indexOf("en_US") != -1)
								{
									contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								else
								{
									contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
								ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");														
							}
						}
						else{
							if (lang.indexOf("en_US") != -1)
							{
								contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\"";
								contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\" | wc -l|awk '{print $1}'";
							}
							else
							{
								contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\"";
								contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\" | wc -l|awk '{print $1}'";
							}
							ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");
							ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
						}
					}
				} else if (type.equals("directory") && mtype.equals("directory")) {
					// subDirCntChk must be present and numeric; a value of 1 adds a subdirectory
					// count.
					int subDirCntChk = Integer.parseInt(String.valueOf(serv.get("subDirCntChk")));
					/* "du -sk <directory name>" gives the size of all the content, including sub-directories */
					ht.add("echo DU_CMD_OP_ST;du -sk "+serverpath+";echo DU_CMD_OP_END");                   
                    if (shell != null && shell.indexOf("/csh") != -1) {
                        ht.add("echo STS_CMD_OP_ST;echo $status;echo STS_CMD_OP_END");
                    } else {
                        ht.add("echo Ext_CMD_OP_ST;"+exit_command+";echo Ext_CMD_OP_END");
                    } 
					// Counts the regular files below the directory, subdirectories included.
					ht.add("echo FC_CMD_OP_ST;find "+serverpath+" -type f | wc -l;echo FC_CMD_OP_END");
					ht.add("echo STAT_CMD_OP_ST;"+fileDirModCmd+";echo STAT_CMD_OP_END"); 
					ht.add("echo STAT1_CMD_OP_ST;"+unixModCmd+";echo STAT1_CMD_OP_END"); 
					ht.add("echo DATE_CMD_OP_ST;date '+%Y/%m/%d %T';echo DATE_CMD_OP_END");
					if(subDirCntChk == 1){
					  	ht.add("echo DC_CMD_OP_ST;find "+serverpath+" -type d | wc -l;echo DC_CMD_OP_END");
				  	}
				  	
				} else {
					// Script run: the prompt, cd into exec_dir, the script line, its status, then
					// the output step (cat of the file or echo test) and a second status, which
					// getData reads under the "1"-suffixed key.
					ht.add(Translate.decode((String) serv.get("commandprompt")));
                    ht.add("cd " + exec_dir);
					if (mode != null) {
						// e.g. mode sh, file run.sh and arguments ' a' give sh run.sh  a.
						finalScript = mode + " " + filename + " " + arguments;
					} else {
						finalScript = filename + " " + arguments;
					}
					finalScript = finalScript.trim();
					ht.add(finalScript);
					if (shell != null && shell.indexOf("/csh") != -1) {
						ht.add("echo $status");
					} else {
						ht.add(exit_command);
					}
					String opFile = (String) serv.get("opfile");
					if(!isFile) {
						// Without an output file the output step is echo test, so a second status
						// still follows; properties_fileparser then takes the script line's own
						// output under rawCommand.
						ht.add("echo test");
					} else {
						ht.add("cat " + opFile);
					}
					if (shell != null && shell.indexOf("/csh") != -1) {
						ht.add("echo $status");
					} else {
						ht.add(exit_command);
					}
				}

				AMLog.debug("Commands to be executed for Remote type:"+type+" Resid:"+resourceid+" is :"+ht); 
			
				// startTime is reset so it marks the moment the commands were sent.
				startTime = System.currentTimeMillis();
				if (sess != null) {
					// Scripts and file or directory checks go through different handler calls.
					if (!type.equals("directory") && !type.equals("file")) {
						output = CLITelnetHandler.getInstance().getCommandOutputforScript(sess, ht, timeout, "script");
						AMLog.debug("Remote CLI Script output Resource id"+resourceid+" :"+output);
					} else {
						output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht, timeout);
						AMLog.debug("Remote CLI File/Directory output Resource id"+resourceid+" :"+output);
					}
					if (output.size() == 0 || output == null || output.containsKey("ErrorMsg")) {
						if (sess != null) {
							try {
								sess.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								String host = hostProps.getProperty("targetAddress");
								String user = hostProps.getProperty("userName");
								CLITelnetHandler.getInstance().removeCLISession(host + "-" + user);
							}
							String errMsg = (String) output.get("ErrorMsg");
							output.put("failure", errMsg);
						}
						return output;
					}
					// File checks return the searched line count under incrLines.
					if(type.equalsIgnoreCase("file")) {
						Vector v = new Vector();
						v.add(lineno);
						output.put("incrLines", v);
					}				
				} else {
					// Without a session, the failure entry makes getData mark the run as failed.
					output.put("failure", "Unable to get Session");
				}

				// Marker entries for properties_fileparser: command is the key of the output step,
				// and rawCommand the key of the script line.
				output.put("serversite", "remote");
				if (!type.equals("file") && !type.equals("directory")) {
					if (!isFile) {
						output.put("command", "echo test");
					} else {
						output.put("command", "cat " + (String)serv.get("opfile"));
					}
				output.put("rawCommand", finalScript);
				}
				// The pattern lookup result is put back under its command key, because the second
				// command run replaced the whole table.
				if(isPatternedFile) {
			 		output.remove(lastModFileCmd);
			 		output.put(lastModFileCmd, lastModFileCmdOp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (sess != null) {
					// The session is handed back to the handler whether or not the commands
					// succeeded.
					CLITelnetHandler.getInstance().close(sess);
				}
			} catch (Exception e) {
			}
		}
		return output;
	}

    /**
     * For running Scripts
     *
     */ 
    private long[] executeScript(HashMap data, String opfile, String[] file_checkname, int resourceid, boolean unknown,
            String resourcetype) {
    	// Builds the local run from the settings and hands it to runCommand, with exec_dir as the
    	// working directory.
    	AMConnectionPool.getInstance();
        String args = (String) data.get("arguements");
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String mode = (String) data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1");
        String serverpath = (String) data.get("serverpath");
        String exec_dir = (String) data.get("exec_dir");
        String command = null;
        String com1 = null;
        String filename = null;
        long toreturn = -1L;
        filename = serverpath;
        if (checkWindows())
            command = filename;
        else
            command = mode + " " + filename;
        AMLog.debug("Invoking run method " + filename);
        return runCommand(mode,filename,parsed_args,exec_dir,timeout, serversite,resourceid, unknown, resourcetype);
    }
    
    public static String[] getfile(String filename){        
        // Splits name.ext at dots into a name and an extension; e.g. run.sh gives run and sh, and
        // a.b.c gives a and b. Without a dot, the extension keeps the OS default set above.
        String[] ret = new String[2];
        ret[0] = filename;
        ret[1] = "bat";        
        if (System.getProperty("os.name").equalsIgnoreCase("windows"))
            ret[1] = "bat";
        else ret[1] = "sh";        
        try{
            StringTokenizer st = new StringTokenizer(filename,".");
            ret[0] = st.nextToken();
            ret[1] = st.nextToken();
        }catch(Exception e){
        	AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }        
        return ret;      
    }
    
    /**
     * Runs the script (or command) in the given directory and waits for it up to the timeout.
     *
     */ 
    public long[] runCommand(String mode,String filename,ArrayList parsed_args,String file_checkname,int timeout,boolean serversite, int resourceid, boolean unknown, String resourcetype){
        // Starts the process, captures its standard output in a ScriptOutputReader thread and
        // polls exitValue until it returns or the timeout passes, then destroys the process.
        // Returns the finish time and the exit status; the status stays 1 when the process times
        // out or cannot start.
        Process p = null;
        String line = null;
        long[] collection_exit =  new long[2];
        int size = 0;
        String command = null;
        if(parsed_args != null){
            size = parsed_args.size();
        }        
        String[] arguements = null;
        int start_param = 0;        
        collection_exit[1] = 1l;
        
        // A trailing $zorro or $zorrogrid argument is replaced by three values (resource id, poll
        // minutes, working directory), so two extra slots are reserved.
        if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorro")) {
            size = size + 2;
        } else if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
            size = size + 2;
        }
        
        // Command mode runs the whole text, through cmd /C on Windows; otherwise mode is the
        // interpreter placed before the file.
        if(mode != null &&  !mode.trim().equals("")){
            if(isCommand){
                command = filename; 
                if(checkWindows()){
                    command = "cmd /C "+ command;
                }
            }else{
                size = size + 2;
                arguements = new String[size];
                arguements[start_param++] = mode;
                arguements[start_param++] = filename;
                AMLog.debug("Arguments to runcommand : " + arguements[0] + " " + arguements[1]);
            }
        }else{
            // Without a mode, the file runs through cmd /C, the Windows command interpreter.
            size = size + 3;
            arguements = new String[size];
            arguements[start_param++] = "cmd";
            arguements[start_param++] = "/C";
            arguements[start_param++] = filename;
            AMLog.debug("Arguments to runcommand" + arguements[0] + " ");
        }
        if (parsed_args != null){
            for (Iterator i = parsed_args.iterator(); i.hasNext(); ){
                // In command mode the arguments are appended to the command text; otherwise they
                // fill the array after mode and file.
                if(isCommand){
                    command = command + " "+(String)i.next();
                }else{
                    arguements[start_param++] = (String)i.next();
                }
            }
        }
        // Steps back over the $zorro slot and overwrites it; e.g. mode sh, file run.sh and
        // arguments x $zorro give sh run.sh x 42 5 /app for resource 42, 5-minute polls and
        // working directory /app.
        if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorro")) {
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            arguements[start_param++] = pollintervalinmin+"";
            arguements[start_param++] = System.getProperty("user.dir");
        } else if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorrogrid")){
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            AMLog.debug("The resourcetype for the zorrogrid check is ===>" + resourcetype);
            arguements[start_param++] = pollintervalinmin+"";
            arguements[start_param++] = System.getProperty("user.dir");
        }
        
        // The arguments are copied only for the debug log below.
        int arrraysize = parsed_args.size();
        String[] parsed_argsarr = new String[arrraysize];
        for(int i=0;i<arrraysize;i++){
            parsed_argsarr[i]=(String)parsed_args.get(i);
        }
        File dir =null;
        // The working directory arrives as file_checkname, which holds exec_dir.
        dir = new File(file_checkname);
        
        try{
        	AMLog.debug("Runtime.getRuntime()");
            for(int i = 0;i < parsed_argsarr.length ;i++){
                AMLog.debug("parsed_argsarr--->" + i + "  " + parsed_argsarr[i]);
            }
            AMLog.debug("dir" + dir);
            parsed_argsarr=null;
            AMLog.debug("timeout" + timeout);
            if(isCommand){
            	AMLog.debug("Runtime.getRuntime() : command : " + command);
                // Runtime.exec with a single string splits it on whitespace, so quotes in a
                // command line do not group words.
                p = Runtime.getRuntime().exec(command,null,dir);
            }else{
                p = Runtime.getRuntime().exec(arguements,null,dir);
            }
            // Reading standard output on its own thread keeps the pipe drained, so the child
            // cannot block on a full output buffer while this thread polls.
            ScriptOutputReader outputReader = new ScriptOutputReader("ScriptOutputReader", p);
            outputReader.start();
            process_mem.put(String.valueOf(resourceid),p);
            // poll the process at most 13 times over the timeout, never longer than 100 ms apart
            int n1 = (timeout*1000)/13;
            // e.g. a 60 s timeout gives n1 of 4615 and a 100 ms step; a 1 s timeout gives n1 of 76
            // and a 76 ms step.
            int n = (n1 < 100)?n1:100;
            Thread.sleep(n);
            int total_time = 0;
            boolean allowtimedout = true;
            // exitValue throws IllegalThreadStateException while the process runs; the catch then
            // sleeps one step and polls again.
            while(total_time <= (timeout*1000)){
                try{
                    collection_exit[1] =  p.exitValue();
                }catch(IllegalThreadStateException ite){
                    Thread.sleep(n);
                    total_time=total_time+n;
                    // On timeout the message is set, the reader is interrupted and the join is
                    // skipped; the exit status stays 1.
                    if(total_time > (timeout*1000) ){
                        allowtimedout = false;
                        unknown = true;
                        error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text", new String[]{String.valueOf(timeout)});
                        custom_error_message = error_message;
                        custom_error_code = "error";
                        if(outputReader.isAlive()) {    
                            outputReader.interrupt();
                        }
                    }
                    continue;
                }catch(Exception exc2){
                    exc2.printStackTrace();
                    continue;
                }
                break;
            }
            try{
                // Waits for the reader, so commandOutput holds the full output before it is
                // parsed.
                if(allowtimedout){
                    outputReader.join(timeout*1000L);
                }
                if(p!= null){
                    // Destroys the process whether or not it finished, so a timed-out script does
                    // not keep running.
                    p.destroy();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            process_mem.remove(String.valueOf(resourceid));
            collection_exit[0] = System.currentTimeMillis() ;
            return collection_exit;
        }catch(Exception e){
            // If the process cannot start, the finish time is still stamped and the status stays
            // 1.
            collection_exit[0] = System.currentTimeMillis() ;
            AMLog.fatal("For some reason the script " +filename + " cannot be executed...Check the timeout value.");
            e.printStackTrace();
            
        }
        return collection_exit;    
    }
    
    /**
     *  This code will read the output from the Process stdout incase the file output is not mentioned
     *  new Thread class has been written for this purpose only
     */
    class ScriptOutputReader extends Thread{
        
        /**
         * Appends each output line to commandOutput when there is no output file. Lines are logged
         * either way, and a read error ends the thread quietly.
         */
        Process p = null;
        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }
        
        @Override
        public void run(){
            try {
                BufferedReader bfr = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while((s = bfr.readLine()) != null){
                    if(!isFile) {
                        commandOutput = commandOutput+s+"\n";
                    }
                    AMLog.info("Command output : " + s);
                }
                bfr.close();
            } catch(Exception ioe){
            // ignore it
            }
        }
    }
    
    /**
     * Closes the result set when one is given, printing any error instead of throwing.
     */
    public static void closeResultSet(ResultSet rs){
        try{
            if(rs!= null){
                rs.close();
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }        
    }
    
    /*
     For Parsing and Reading the data from the following method.
     **/
    protected HashMap properties_fileparser(File opfile , char delimiter, String filecontent, int resourceid,
        Hashtable output,String resourcetype, int baseid, Properties oldmos) {
        // Picks the text to parse and runs outputParser on it. The remote output table comes
        // first: the script line's output when there is no file, the cat output otherwise. Without
        // it, local standard output or the output file is used. Returns the key-value map that
        // outputParser fills.
        AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " + resourceid);
        AMConnectionPool.getInstance();
        HashMap toreturn = new HashMap();
        StringBuffer sbf = new StringBuffer();
        String outputforcommand = "";
        if(opfile == null && String.valueOf(opfile).equals("")){
            AMLog.debug("ouput filename is not specified for resourceId::" + resourceid);
        }else{
            if(output!=null && output.size()>0){
                try{
                    String command = (String)output.get("command");
                    String rawCommand = (String)output.get("rawCommand");
                    AMLog.info("Script DC : command::" + command + " for resourceid: " + resourceid);
                    // With no output for the output step, which includes remote file and directory
                    // checks that carry no command key, an empty result is returned and nothing is
                    // parsed or stored.
                    if(command == null || output == null || output.get(command) == null){
                        AMLog.debug("Script DC : ouput file is Empty for resourceId::" + resourceid);
                        return toreturn ;
                    }
                    // Without a file the script line's output is used; with one, the output of
                    // cat.
                    if(!isFile) {
                        outputforcommand = String.valueOf( output.get(rawCommand) );
                    } else {
                        outputforcommand = String.valueOf( output.get(command) );
                    }
                    
                }catch(Exception ex){
                    ex.printStackTrace();
                    AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::" + resourceid + " :: " + ex);
                }
            }else{
                AMLog.info("Script DC : output hashtable is empty for resourceId::" + resourceid);
                BufferedReader buf_reader = null;
                try{
                    // Reads with the WMI encoding when Constants enables it, otherwise with UTF-8.
                    String code = "UTF-8";
                    if(Constants.isWMIEncoding){
                        code = Constants.getWmiEncoding();
                    }else{
                        code = "UTF-8";
                    }
                    if(!isFile) {
                        // Standard output captured by ScriptOutputReader during runCommand.
                        outputforcommand = commandOutput;
                    } else {
                        InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile),code);
                        buf_reader  = new BufferedReader(isr);
                        
                        String line = null;
                        while ((line = buf_reader.readLine()) != null){
                            // Removes a byte-order mark from the start of any line.
                            if(line.startsWith("\ufeff")) {
                                line = line.substring(1);
                            }
                            outputforcommand = outputforcommand+line+"\n" ;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // A missing or unreadable file sets the error message and key, and forces both
                    // exit codes to 1 and availability to 0. The empty text is still parsed, which
                    // still writes the table states.
                    if(e instanceof FileNotFoundException) {
                        error_message = FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
                        custom_error_message = "am.scriptmonitor.outputfilenotpresent.text";
                        custom_error_code = "error";
                    } else if(e instanceof IOException) { 
                        error_message = FormatUtil.getString("am.scriptmonitor.opfilereaderror.text"); 
                        custom_error_message = "am.scriptmonitor.opfilereaderror.text";
                        custom_error_code = "error";
                    }
                    exit_code = 1;
                    exit_code1 = 1;
                    availability = 0;
                }finally {
                    if (buf_reader != null){
                        try {
                            buf_reader.close();
                        } catch (IOException e) {
                            AMLog.fatal("##IOException##" + e);
                        }
                    }
                }
            }
            // Parses whichever text was chosen, including an empty one.
            outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
        }
        filecontent = sbf.toString();
        return toreturn;
    }

 
    /**
     * Overload for callers with no monitor type; a single space matches none of the type names the
     * main parser compares.
     */
    private void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char parser_delimiter, int baseid, int resID, Properties newMOs) {
        //in cases where monType is not applicable
        outputParser(outputforcommand, toreturn, sbf, parser_delimiter, baseid, resID, newMOs, " ");
    }
 
    protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char parser_delimiter, int baseid, int resID, Properties newMOs, String monType){
     
        // Splits the text into lines and dispatches them. Table sections go to parseTable, child
        // resource sections to parseAndAddChildResource and monitor group XML to
        // parseAndGetMonitorGrpAndSubgroupInfo; any other line with text is split at its first
        // delimiter into a key and value in toreturn. Datastore relations, groups and table states
        // are saved after the loop.
        AMConnectionPool.getInstance();
     
        StringTokenizer newliner = new StringTokenizer(outputforcommand,"\n");
        String line = null;
        String tabletofind = "ll";
        int count = 0;
        ArrayList tablenames = null;
        // Configured base types take their table list from the configuration; other types take it
        // from AM_SCRIPT_TABLES.
        if(baseid != -1 && amcreated.equals("YES") && !monType.equals("QueryMonitor")){
            tablenames = getTablesForConfMonitors(monType);
        }else {
            tablenames = getTables(resID, baseid);
        }
        Properties tableerror = new Properties();
        // Each table starts as TOVALIDATE, becomes STARTED when its section opens and COMPLETED at
        // its end marker; updateTableErrors saves the final states.
        for(int i=0;i<tablenames.size();i++){
            tableerror.setProperty((String)tablenames.get(i),"TOVALIDATE");
        }
        boolean hackForDataStoreDisk = false;
        Hashtable<String,ArrayList<String>> newDSvsDiskMap = new Hashtable<String,ArrayList<String>>();
        Document monitorGrpDoc = null;
        while(newliner.hasMoreTokens()){
            line = newliner.nextToken();
            boolean table_present = false;
            // e.g. <--table HR starts--> opens the section of table HR.
            if(line.indexOf("<--table") != -1 && line.indexOf("starts-->") != -1){
                //table starts also String tablename-------------Table....<--table HR starts-->
                // parsing the table
             
                count++;
                String tname = getTablename(line);
                //Checking whether the table is one of the monitored tables.
                for(int i =0;i< tablenames.size() ;i++){
                    // A listed table name is parsed normally; a name containing DataStoreVsDisk:
                    // is parsed as datastore-to-disk pairs.
                    if(tname.trim().equals(((String)tablenames.get(i)).trim())){
                        tabletofind = ((String)tablenames.get(i)).trim();
                        table_present = true;
                        tableerror.setProperty(tname,"STARTED");
                        break;
                    } else if(tname.indexOf("DataStoreVsDisk:") != -1)
                    {
                        hackForDataStoreDisk = true;
                        table_present = true;
                        tabletofind = tname;
                        tableerror.setProperty(tname,"STARTED");
                        break;
                    }else if(i == tablenames.size() - 1){
                        AMLog.debug("No such table described to be monitored by the user");
                        table_present = false;
                    }
                }
                if(table_present){
                    int tableid = -1;
                    ResultSet atname_rs = null;
                    ResultSet table_rs = null;
                    try{
                        // Doubling single quotes keeps the name a single SQL string literal.
                        String safeTableName = tabletofind.replace("'", "''");
                        // Tables may be defined under the resource or its base id; base types
                        // other than QueryMonitor use only the base id.
                        String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resID +","+ baseid +") AND TABLENAME='"+safeTableName+"'";
                        if(baseid != -1 && !monType.equals("QueryMonitor")){
                            qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME='"+safeTableName+"'";
                        }
                        table_rs = AMConnectionPool.executeQueryStmt(qry);
                        String primary_column = "";
                        String coldelimiter = " ";
                        // With no table row, tableid stays -1 and the primary column stays empty.
                        if(table_rs.next()){
                            tableid = table_rs.getInt("TABLEID");
                            primary_column = table_rs.getString("PRIMARY_COLUMN");
                            coldelimiter = table_rs.getString("COL_DELIMITER");
                        }
                        atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
                     
                        ArrayList string_headers = new ArrayList();
                        ArrayList numeric_headers = new ArrayList();
                        ArrayList monitoredattributes = new ArrayList();
                        monitoredattributes.add(primary_column);
                        int healthid = -1;
                        String availid = "-1";
                        HashMap atnameidmap = new HashMap();
                        while(atname_rs.next()){
                            // TYPE 0 and 8 become numeric columns and TYPE 3 string columns; the
                            // TYPE 2 and TYPE 1 ids are taken as the table's health and
                            // availability ids.
                            if(atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")  ){
                                numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }else if(atname_rs.getString("TYPE").equals("3")){
                                string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }else if(atname_rs.getString("TYPE").equals("2")){
                                healthid = atname_rs.getInt("ATTRIBUTEID");
                            }else if(atname_rs.getString("TYPE").equals("1")){
                                availid = atname_rs.getString("ATTRIBUTEID");
                            }
                         
                            atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"),atname_rs.getString("ATTRIBUTEID"));
                        }
                        // parseTable reads this list by position: primary column, then string
                        // names, then numeric names.
                        monitoredattributes.add(string_headers);
                        monitoredattributes.add(numeric_headers);
                        parseTable(newliner,monitoredattributes,tabletofind,resID,atnameidmap,healthid,tableid,
                        availid,coldelimiter,tableerror, newMOs, monType, baseid, hackForDataStoreDisk, newDSvsDiskMap);
                        // parseTable has read up to the end marker, so the loop resumes after the
                        // table.
                        continue;
                    }catch(Exception exc){
                        // on failure the table start line is handled like an ordinary output line below
                        exc.printStackTrace();
                    }finally{                   
                        AMConnectionPool.closeStatement(atname_rs);
                        AMConnectionPool.closeStatement(table_rs);
                    }
                } else{
                    // This is when the table is not found in the list sent by the user input or checked via the wizard during creation of the monitor.
                    while(newliner.hasMoreTokens()){
                        // Skips the lines of an unlisted table up to its end marker.
                        line = newliner.nextToken();
                        if(line.indexOf("<--table") != -1 && line.indexOf("ends-->") != -1){
                            break;
                        }
                    }
                    continue;
                }
         
            }else if (line.indexOf("<--childresource") != -1 && line.indexOf("starts-->") !=-1 ){
                HashMap mondescmap = new HashMap();
                mondescmap.put("parentbaseid", baseid);
                mondescmap.put("parenttype", monType);
                mondescmap.put("parentid", resID);
                // Reads the section up to its end marker; mondescmap tells it the parent.
                parseAndAddChildResource(newliner, line, mondescmap);
                continue;
            }else if(line.indexOf("<--Monitor Group Info starts-->") != -1) {
                monitorGrpDoc = parseAndGetMonitorGrpAndSubgroupInfo(newliner);
                continue;
            }
             
            // Every line that reaches here is copied to sbf; only lines with text also get a
            // newline.
            sbf.append(line);
            if(line.trim().equals("")) {
                continue;
            }
         
            String org_line = line;
            // Strips a byte-order mark that came through as three characters at the start of the
            // line.
            line = superTrim(line);
            // The key is the first token; the value is the original line after the key and one
            // delimiter. e.g. cpu=42 with = gives cpu and 42, and msg=a=b keeps a=b as the value.
            StringTokenizer st1  = new StringTokenizer(line, String.valueOf(parser_delimiter));
            try{
                if (st1.hasMoreTokens()) {
             
                    String att = st1.nextToken();
             
                    att = att.trim();
                    // A line that holds only a key adds nothing.
                    if(org_line.length() > att.length()){
                        String val = org_line.substring((att.length())+1);
                        toreturn.put(att, val);
                    }
                }
            }catch(NoSuchElementException nse){
                AMLog.fatal(" 1. NoSuchElementException Error while parsing " + line + " for montype " + monType + " for resource " + resID);
            }catch(NullPointerException exc){
                AMLog.fatal(" 2. NullPointerException Error while parsing " + line + " for montype " + monType + " for resource " + resID);
                exc.printStackTrace();
            }catch(Exception exc){
                AMLog.fatal(" 3. Error while parsing " + line + " for montype " + monType + " for resource " + resID);
                exc.printStackTrace();
            }
            sbf.append('\n');
        }
        // Datastore-to-disk relations are applied once every table has been read.
        if(hackForDataStoreDisk) {
            handleDataStoreVsDiskRelation(resID,newDSvsDiskMap);
        }
        if(monitorGrpDoc != null) {
            addMonitorGroupAndSubGroupsInDB(monitorGrpDoc, resID);
        }
        // Saves each table's state for this resource.
        updateTableErrors(tableerror,resID,tablenames);
     
    }
        protected void addMonitorGroupAndSubGroupsInDB(Document doc,int resourceid){

                    // For each MonitorGroup element, collects the group and every nested element
                    // whose name contains SubGroup, together with the monitors each one
                    // associates. It then compares them with what the database holds under the
                    // group's resource name and applies the difference.
                    Hashtable<String, Properties> entriesFromXMLMap = new Hashtable<String, Properties>();
                    Element grpElement = doc.getRootElement();
                    List<Element> monitorGrpElementList = grpElement.elements("MonitorGroup");
                    //there could be multiple monitor group in the discovery script
                    for(Element monitorGrpElement : monitorGrpElementList){
                                Hashtable<String, ArrayList<HashMap<String, String>>> parentChildMapper = new Hashtable<String, ArrayList<HashMap<String,String>>>();
                                ArrayList<String> groupInfoFromCollectedData = new ArrayList<String>();
                                // A group element missing a required attribute throws
                                // IllegalArgumentException out of this method, so no later group
                                // is processed.
                                Properties monitorProp = validateGroupEntriesAndGetProperties(monitorGrpElement);
                                String mgResourceName = monitorProp.getProperty("ResourceName");
                                getResourceListFromNodes(monitorGrpElement, mgResourceName, parentChildMapper);
                                entriesFromXMLMap.put(mgResourceName, monitorProp);
                                groupInfoFromCollectedData.add(mgResourceName);
                                //processing sub group monitor
                                List<Element> nodeList = null;
                                // The element is reparsed as its own document so the SubGroup
                                // search stays within this group.
                                String subGroupPattern = "//*[contains(name(), 'SubGroup')]";
                                try{
                                    Document doc1 = XmlUtil.parseXml(monitorGrpElement.asXML());
                                    nodeList = doc1.selectNodes(subGroupPattern);
                                }catch(AMAzureStorageXMLParserException e){
                                    e.printStackTrace();
                                }
                                if(nodeList!=null){
                                    for(Element node : nodeList){
                                    Properties prop = validateGroupEntriesAndGetProperties(node);
                                    String resourceName = prop.getProperty("ResourceName");
                                    getResourceListFromNodes(node, resourceName, parentChildMapper);
                                    entriesFromXMLMap.put(resourceName, prop);
                                    groupInfoFromCollectedData.add(resourceName);
                                    }

                                }

                        //now we got the monitor group and subgroup information in monitor group vs subgroup entries
                        AMLog.debug("PARENT CHILD MAPPING FROM XML :" + parentChildMapper);
           		        Hashtable<String, ArrayList<HashMap<String, String>>> parentChildMapperInDB  = new Hashtable<String,
                        ArrayList<HashMap<String,String>>>();
                        ArrayList<String> groupInfoFromDB = new ArrayList<String>();
                        Properties nameVsResourceIDMapper = null;
                        // A group not found by name leaves the database side empty, so all of its
                        // entries become additions.
                        String mgResourceId = DBUtil.getResourceIdForResourceName(mgResourceName);
                        if(mgResourceId != null){
                            Hashtable<String,ArrayList<String>> parentChildResourceEntry =
                                    ParentChildRelationalUtil.getAllChildForParentMGAndChildMG(mgResourceId);
                            AMLog.debug("parentChildResourceEntry : "+ parentChildResourceEntry );
                            Hashtable dbEntries = DBUtil.getResourceNamesAndType(parentChildResourceEntry);
                            // Once the two named entries are removed, dbEntries holds only parent
                            // name to child list pairs.
                            nameVsResourceIDMapper = (Properties)dbEntries.remove("NameVsResourceID");
                            groupInfoFromDB = (ArrayList)dbEntries.remove("MonitorGrpAndSubGroupList");
                            // The group itself is added so both lists name it and compare alike.
                            if(groupInfoFromDB!=null){
                                groupInfoFromDB.add(mgResourceName);
                            }
                            parentChildMapperInDB = dbEntries;
                        }
                        AMLog.debug("groupInfoFromCollectedData :"+groupInfoFromCollectedData+"\ngroupInfoFromDB="+groupInfoFromDB);
                        //now before inserting see if anything has to be added or deleted
                        Hashtable<String, ArrayList<Properties>> groupUpdatedInfo =
                        compareAndGetUpdatedGroupEntries(groupInfoFromCollectedData, groupInfoFromDB, entriesFromXMLMap, nameVsResourceIDMapper);
                        Hashtable<String, Hashtable<String, ArrayList<HashMap<String, String>>>> parentChildMapperInfo =
                        compareAndGetUpdateParentChildMapperEntries(parentChildMapper, parentChildMapperInDB);
                        AMLog.debug("groupUpdatedInfo ="+groupUpdatedInfo);
                        AMLog.debug("parentChildMapperInfo="+parentChildMapperInfo);

                        insertGroupAndItsAssoiciatedMonitorsInDB(groupUpdatedInfo, parentChildMapperInfo, nameVsResourceIDMapper);
                    }
                }

        /**
         * Insert monitor group and its associated monitors in DB.Group entries and parent-child mapper entries are
         * passed as arguments.
         * @param groupUpdatedInfo
         * @param parentChildMapperInfo
         */
        private void insertGroupAndItsAssoiciatedMonitorsInDB(Hashtable<String, ArrayList<Properties>> groupUpdatedInfo,
        Hashtable<String, Hashtable<String, ArrayList<HashMap<String, String>>>> parentChildMapperInfo,
        Properties nameVsResourceIDMapper){
            // Order: resolve the ids of known names, create new groups (which record their ids),
            // delete stale monitor links, delete stale groups, then insert the new links.
            ArrayList<Properties> addGrpList = groupUpdatedInfo.get("ADD");
            ArrayList<Properties> deleteGrpList = groupUpdatedInfo.get("DELETE");
            Hashtable<String, ArrayList<HashMap<String, String>>> addAssociatedMonitorList =
            parentChildMapperInfo.get("ADD");
            Hashtable<String, ArrayList<HashMap<String, String>>> deleteAssociatedMonitorList =
            parentChildMapperInfo.get("DELETE");
            if(nameVsResourceIDMapper==null){
                nameVsResourceIDMapper = new Properties();
            }
            //if list is not null then we have this entry already, else have to add the information
            if(addAssociatedMonitorList != null){
                Enumeration<String> enu = addAssociatedMonitorList.keys();
                while(enu.hasMoreElements()){
                   String parentResName = enu.nextElement();
                   String parentID = nameVsResourceIDMapper.getProperty(parentResName);
                   if(parentID == null && (parentID = Constants.getResourceID(parentResName)) != null){
                        // Names already in the mapper keep their ID. A parent that is not made
                        // yet gets its mapper entry from createNewGroup before the parent-child
                        // rows are inserted.
                        nameVsResourceIDMapper.setProperty(parentResName,parentID);
                   }
                   // Child names unknown to both the mapper and Constants.getResourceID stay
                   // unmapped.
                   ArrayList<HashMap<String, String>> list = addAssociatedMonitorList.get(parentResName);
                   for(HashMap<String, String> map : list){
                       String childResName = map.get("Name");
                       //check in the hashtable if it contains, if not check in DB
                       String childID = nameVsResourceIDMapper.getProperty(childResName);
                       if(childID == null && (childID = Constants.getResourceID(childResName)) != null){
                            nameVsResourceIDMapper.setProperty(childResName, childID);
                       }
                   }
                }
            }

            //now add/delete group and ins/del entry to parentChildMapper table
            try{
            if((addGrpList!= null)&&(!addGrpList.isEmpty())){
                //here we have to add group instance to configuration table
                for(Properties prop : addGrpList){
                    createNewGroup(prop, nameVsResourceIDMapper);
                }
            }
            // A subgroup's link to its group is found by the subgroup's name, so it goes
            // before the subgroup itself.
            if((deleteAssociatedMonitorList!=null)&&(!deleteAssociatedMonitorList.isEmpty())){
               NewMonitorUtil.deleteAssociatedMonitorList(deleteAssociatedMonitorList);
            }
            if((deleteGrpList!=null)&&(!deleteGrpList.isEmpty())){
                // Group ids come from the mapper by resource name.
                String[] haids = new String[deleteGrpList.size()];
                int i=0;
                for(Properties prop : deleteGrpList){
                    String resourceName = prop.getProperty("ResourceName");
                    String resourceId = nameVsResourceIDMapper.getProperty(resourceName);
                    haids[i] = new String(resourceId);
                    i++;
                }
                NewMonitorUtil.deleteApplications(haids);
            }
            AMLog.debug("nameVsResourceIDMapper============="+nameVsResourceIDMapper);
            // Links go in last, so newly created groups already have their ids in the mapper.
            if((addAssociatedMonitorList!=null)&&(!addAssociatedMonitorList.isEmpty())){
                NewMonitorUtil.insertParentChildMapper(addAssociatedMonitorList, nameVsResourceIDMapper);
            }
            }catch(Exception e){
            e.printStackTrace();
            }
    }

        /**
         * This method compares the group entries passed as arguments.One argument given list of group or subgroup info
         * got from agent and other is the list of group name obtained from DB.If these two sets are same no need to
         * perform any addition or deletion, else appropriate group info (Properties instances) are added to one list
         * and another list has to be deleted from DB. These lists are returned as a Hashtable with "ADD" as key
         * for the list containing group properties which has to be added and "DELETE" as key for the list containing
         * group properties which has to be deleted from DB. This Hashtable is returned after proper update.
         * @param newInfo - group info got from collected data
         * @param oldInfo - group info got from DB
         * @return
         */
        private Hashtable<String, ArrayList<Properties>> compareAndGetUpdatedGroupEntries(ArrayList<String> newInfo,
        ArrayList<String> oldInfo, Hashtable<String, Properties> entriesFromXMLMap, Properties nameVsResourceIDMapper){
            // e.g. new [G, S1, S2] against old [G, S1, S3] gives ADD [S2] and DELETE [S3]. Lists
            // with the same names in another order count as changed but yield empty ADD and DELETE
            // lists; two empty lists give an empty table.
            AMLog.debug("inside compareAndGetUpdatedGroupEntries...........");
            AMLog.debug("newInfo="+newInfo+"\toldInfo="+oldInfo);
            Hashtable<String, ArrayList<Properties>> toRet = new Hashtable<String, ArrayList<Properties>>();
            if((!oldInfo.isEmpty())&&(newInfo.isEmpty())){
                //here we have to delete all old information, thats why adding to toDel list
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : oldInfo){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    prop.setProperty("ResourceID", nameVsResourceIDMapper.getProperty(resourceName));
                    map.add(prop);
                }
                toRet.put("DELETE",map);
            }else if((!newInfo.isEmpty())&&(oldInfo.isEmpty())){
                //here we have add all newly collected data that is in newInfo list
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : newInfo){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    map.add(prop);
                }
                toRet.put("ADD",map);
            }else if((!newInfo.isEmpty()) && (!oldInfo.isEmpty()) && (!newInfo.equals(oldInfo))){
                //here we will iterate and get the old info and compare with  the newInfo that is updated information
                ArrayList<Properties> map = new ArrayList<Properties>();
                for(String resourceName : newInfo){
                    //so if oldInfo does not have this value, then we have to add in the to add list
                  if(!oldInfo.contains(resourceName)){
                    Properties prop = entriesFromXMLMap.get(resourceName);
                    map.add(prop);
                  }
                }
                toRet.put("ADD",map);
                //now getting the oldInfo to check to find out which value has to be deleted
                ArrayList<Properties> map1 = new ArrayList<Properties>();
                for(String resourceName : oldInfo){
                    //so if newInfo does not have this value, then we have to add in the to delete list
                  if(!newInfo.contains(resourceName)){
                    // a group that left the output has no entries from it
                    Properties prop = new Properties();
                    prop.setProperty("ResourceName", resourceName);
                    prop.setProperty("ResourceID", nameVsResourceIDMapper.getProperty(resourceName));
                    map1.add(prop);
                  }
                }
                toRet.put("DELETE",map1);
            }
            return toRet;
    }

        /**
         * Compares the ParentChildMapper entries passed as the first argument and with what is available in DB
         * and returns the difference between two as entries to be inserted and to be delete to DB.It expects
         * parent resource name as a key in the hashtable and a list of child resource entries as value, and returns
         * a hashtable with the entries to be inserted to DB under the key "ADD" and the entries to be deleted
         * from DB under the key "DELETE".
         * @param newInfo - newly collected data of Parent vs child resource entries
         * @param oldInfo - old data i.e., from DB
         * @return hashtable containing the difference between passed data and old information got from DB
         */
        private Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>> compareAndGetUpdateParentChildMapperEntries(Hashtable<String,ArrayList<HashMap<String,String>>> newInfo,
        Hashtable<String,ArrayList<HashMap<String,String>>> oldInfo){
            // Each child is a map of Name and Type, compared by value. e.g. new {G: [A, B]}
            // against old {G: [A, C]} gives ADD {G: [B]} and DELETE {G: [C]}. A parent found only
            // in the old data has all its children deleted, and one found only in the new data has
            // all of them added.
            AMLog.debug("inside compareAndGetUpdateParentChildMapperEntries .................");
            AMLog.debug("newInfo="+newInfo + "\noldInfo="+oldInfo);
            Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>> toRet =
            new Hashtable<String,Hashtable<String,ArrayList<HashMap<String,String>>>>();
            if((!oldInfo.isEmpty())&&(newInfo.isEmpty())){
                //here we have to delete all old information, thats why adding to toDel list
                toRet.put("DELETE",oldInfo);
            }else if((!newInfo.isEmpty())&&(oldInfo.isEmpty())){
                //here we have add all newly collected data that is in newInfo list
                toRet.put("ADD",newInfo);
            }else if((!newInfo.isEmpty()) && (!oldInfo.isEmpty()) && (!newInfo.equals(oldInfo))){
                //here we will iterate and get the old info and compare with  the newInfo that is updated information
                Hashtable<String, ArrayList<HashMap<String, String>>> deleteMap = new Hashtable<String, ArrayList<HashMap<String,String>>>();
                Hashtable<String, ArrayList<HashMap<String, String>>> addMap = new Hashtable<String, ArrayList<HashMap<String,String>>>();

                Enumeration<String> enu = oldInfo.keys();
                while(enu.hasMoreElements()){
                    String parentID = enu.nextElement();
                    ArrayList<HashMap<String,String>> oldChildIDs = oldInfo.get(parentID);
                    ArrayList<HashMap<String,String>> newChildIDs = newInfo.get(parentID);
                    //if newChild entry is not there in this case we have to delete all old entries
                    if((newChildIDs == null)&&(oldChildIDs != null)){
                        deleteMap.put(parentID,oldChildIDs);
                    }else if((oldChildIDs!= null)&&(newChildIDs!=null) && (!oldChildIDs.equals(newChildIDs))){
                        //here we have to remove the extra entries which we got from DB and not in newly collected hashtable
                        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String,String>>();
                        for(HashMap<String,String> oldMap : oldChildIDs){
                            if(!newChildIDs.contains(oldMap)){
                                //this entry is in DB but not in the newly collected data
                                tmpList.add(oldMap);
                            }
                        }
                        deleteMap.put(parentID,tmpList);
                    }
                }
                enu = newInfo.keys();//getting the newly collected entries
                while(enu.hasMoreElements()){
                    String parentID = enu.nextElement();
                    ArrayList<HashMap<String,String>> oldChildIDs = oldInfo.get(parentID);
                    ArrayList<HashMap<String,String>> newChildIDs = newInfo.get(parentID);
                    //if old child entry is not there in this case we have to add all new entries
                    if((newChildIDs != null)&&(oldChildIDs==null)){
                        addMap.put(parentID,newChildIDs);
                    }else if((oldChildIDs!= null)&&(newChildIDs!=null) && (!oldChildIDs.equals(newChildIDs))){
                        //here we have to add newly collected entries which not exists in DB
                        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String,String>>();
                        //now we just iterating for newChildIDs and see if oldChildEntry is there or not
                        for(HashMap<String,String> newMap : newChildIDs){
                            if(!oldChildIDs.contains(newMap)){
                                //this entry is newly collected and not yet in DB
                                tmpList.add(newMap);
                            }
                        }
                        addMap.put(parentID,tmpList);
                    }
                }
                toRet.put("ADD",addMap);
                toRet.put("DELETE",deleteMap);
            }
    return toRet;
    }


        /**
         * Get the child resource list and record it in parentChildMapper against the parent resource name.
         * @param node
         * @param resourceName parent resource name.
         * @param parentChildMapper
         */
        private void getResourceListFromNodes(Element node, String resourceName,
        Hashtable<String,ArrayList<HashMap<String, String>>> parentChildMapper){

        // An empty list is registered even for a group without monitors, so every group appears as
        // a parent key.
        ArrayList<HashMap<String, String>> list = parentChildMapper.get(resourceName);
        if(list == null){
            list = new ArrayList<HashMap<String,String>>();
            parentChildMapper.put(resourceName,list);
        }
        if(node != null){
            getResourceListFromNode(node,list);
        }
    }

        /**
         * Get Child resource info and contruct monitors.
         * @param node
         * @param list
         */
        private void getResourceListFromNode(Element node,ArrayList<HashMap<String,String>> list){
        // Reads the AssociateMonitor/Monitor elements; each becomes a map with Name and Type.
        Element associateMonitorElement = node.element("AssociateMonitor");
        if(associateMonitorElement != null){
            List<Element> monitorElements = associateMonitorElement.elements("Monitor");
            //Parsed the monitor now we have to prepare the monitor with information
            for(Element monitorElement : monitorElements){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name",monitorElement.attributeValue("Name"));
                map.put("Type",monitorElement.attributeValue("Type"));
                list.add(map);
            }
        }
    }

        /**
         * Validate a MonitorGroup node and SubGroup node. If it is valid returns the properties containing Name vs values in it
         * otherwise throws an IllegalArgumenetException .
         * @param node
         * @return
         */
        private Properties validateGroupEntriesAndGetProperties(Element node){
        // Requires the ResourceName, DisplayName, Type, Description, UserName and isSubGroup
        // attributes. Description is checked but not copied, so createNewGroup falls back to an
        // empty description.
        Properties toRet = new Properties();
        String resourceName = node.attributeValue("ResourceName");
        String displayName = node.attributeValue("DisplayName");
        String groupType = node.attributeValue("Type");
        String description = node.attributeValue("Description");
        String userName = node.attributeValue("UserName");
        String isSubGroup = node.attributeValue("isSubGroup");
        if((resourceName == null)||(displayName == null)||(groupType==null)||((description==null) | (userName==null)) || (isSubGroup==null)){
            throw new IllegalArgumentException("Invalid monitor group entries.");
        }
        toRet.setProperty("ResourceName",resourceName);
        //set the display name as resource in case displayName is empty
        if(displayName.equals("")){
            toRet.setProperty("DisplayName",resourceName);
        }else{
            toRet.setProperty("DisplayName",displayName);
        }
        toRet.setProperty("Type",groupType);
        toRet.setProperty("UserName",userName);
        toRet.setProperty("isSubGroup",isSubGroup);
        return toRet;
    }

        /**
         * Create new group from the property instance passed and populate the resourceId vs name in nameVsResourceIDMapper.
         * @param prop
         * @param nameVsResourceIDMapper
         * @throws java.lang.Exception
         */
        private void createNewGroup(Properties prop,Properties nameVsResourceIDMapper) throws Exception{
        // A missing Type defaults to 1 and isSubGroup to true; the new resource id is recorded
        // under the resource name.
        String resourceName = prop.getProperty("ResourceName");
        String displayName = prop.getProperty("DisplayName");
        int groupType = Integer.parseInt(prop.getProperty("Type","1"));
        String description = prop.getProperty("Description","");
        String userName = prop.getProperty("UserName","");
        boolean isSubGroup = Boolean.parseBoolean(prop.getProperty("isSubGroup","true"));
        AMLog.debug("CREATING GROUP INFO FOR "+displayName+": "+isSubGroup+"\tprop="+prop);
        try{
            // Creates the group as a managed application.
            AMManagedObject ammo = NewMonitorUtil.createManagedApplication(resourceName, displayName, description, userName, null, null, isSubGroup, groupType);
            nameVsResourceIDMapper.setProperty(resourceName, ammo.getRESOURCEID()+"");
        }catch(Exception e){
          throw e;
        }
    }

        /**
         * Parses and returns the document containing the monitor group and subgroup information.
         * @param confOutput
         * @return
         */
        protected Document parseAndGetMonitorGrpAndSubgroupInfo(StringTokenizer confOutput){
    // Joins the trimmed lines up to the end marker without separators; e.g. <A> and </A> give
    // <A></A>. No lines give null, which outputParser ignores.
    Document doc = null;
    StringBuilder sb = new StringBuilder();
        while (confOutput.hasMoreTokens()) {
            String newLine = confOutput.nextToken().trim();
            if (newLine.indexOf("<--Monitor Group Info ends-->") != -1) {
                break;//break out of the loop
            }
            sb.append(newLine);
        }
        String xmlString = sb.toString();
        if(!xmlString.equals("")){
            // An empty section yields no document.
            doc = AgentUtil.getInstance().getDocument(xmlString);
            AMLog.debug("xmlString==="+xmlString);
        }
        return doc;
    }

        public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap){
        parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
    }

    protected void parseAndAddChildResource(StringTokenizer confoutput,String currentline,HashMap parentdescmap,Properties discProps)
    {
        // Reads one child resource section. The child type's settings come from AM_MONITOR_TYPES
        // and the poll interval from the parent's script arguments. Each following line up to the
        // end marker becomes a child resource: found or created, set managed or unmanaged, given
        // availability, arguments and attributes, linked to the parent and, when new, scheduled
        // for collection.
        String childmonitortype=null;
        String parentmonitortype=null;
        String monitorname=null;
        String displayname = null;
        int poll_interval = -1;
        int baseid = -1;
        ResultSet basetypedescset = null;
        String delimiter = null;
        String amcreated = null;
        String dctype = null;
        String dcclass = null;
        String basetype = null;
        int parentid = -1;
        ResultSet parentdescset = null;
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

        try
        {
            AMManagedObjectDao.getAMManagedObjectDao();

            childmonitortype=getChildMonitorType(currentline);
            parentid=((Integer)parentdescmap.get("parentid")).intValue();
            parentmonitortype=((String)parentdescmap.get("parenttype"));

            AMLog.debug(" [amscript] childmonitortype:"+childmonitortype+", parentid: "+parentid);

            String parentdescqry="select * from AM_ScriptArgs where resourceid="+parentid;
            parentdescset=AMConnectionPool.executeQueryStmt(parentdescqry);
            // Without a parent row the poll interval stays -1.
            if(parentdescset.next()){
                poll_interval=parentdescset.getInt("pollinterval");
	    }

           // The listed child types get fixed intervals of 3600 s or 900 s.
           if ( childmonitortype.equals("AzureStorageAccount") ) {
               poll_interval = 3600;
	   } else if( childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
               poll_interval = 15 * 60;
           }


            String basetypeqry="select * from AM_MONITOR_TYPES where TYPENAME=?";
            PreparedStatement basetypeps=AMConnectionPool.getConnection().prepareStatement(basetypeqry);
            basetypeps.setString(1,childmonitortype);
            basetypedescset=basetypeps.executeQuery();

            if(basetypedescset.next()){
                baseid=basetypedescset.getInt("TYPEID");
                delimiter=basetypedescset.getString("OPDELIMITER");
                amcreated=basetypedescset.getString("AMCREATED");
                dctype=basetypedescset.getString("DCTYPE");
                dcclass=basetypedescset.getString("DCCLASS");
                basetype=basetypedescset.getString("BASETYPE");
            }

            // Records the parent type on the child type each time a section is read.
            String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
            PreparedStatement updateps = AMConnectionPool.getConnection().prepareStatement(updateParentType);
            try{
                updateps.setString(1,parentmonitortype);
                updateps.setString(2,childmonitortype);
                updateps.executeUpdate();
            }finally{
                updateps.close();
            }

        }
        catch(Exception exc){
            // On a setup failure the section is not read, so its lines go back to outputParser and
            // are parsed as plain key-value lines.
            exc.printStackTrace();
            AMLog.fatal("Unable to add child resources for type " +childmonitortype);
            return;
        }
        finally{
            AMConnectionPool.closeStatement(parentdescset);
            AMConnectionPool.closeStatement(basetypedescset);
        }



        HashMap<String, String> argvalues = new HashMap<String, String>();
        ArrayList tokenList = new ArrayList();
        HashMap columnHeader = new HashMap();

        // Line forms: a single field gives a resource name, a header starting with Resource Name|
        // names the columns, and any other line holds values in header column order.
        while(confoutput.hasMoreTokens()){

            try{
                monitorname = null;
                String newLine = confoutput.nextToken().trim();
                StringTokenizer monitorDetails = new StringTokenizer(newLine, "|");
                if(monitorDetails.countTokens() == 1) {
                    monitorname = newLine;
                    displayname = monitorname;
                }
                else if(newLine.toLowerCase().startsWith("resource name|")) {
                    // @Argument-port names argument port (the 10-character prefix is cut) and
                    // starts it empty; @Attribute- columns carry an attribute id after an
                    // 11-character prefix.
                    while(monitorDetails.hasMoreTokens()) {
                        String currentToken = monitorDetails.nextToken().trim();
                        tokenList.add(currentToken);
                        if(currentToken.startsWith("@Argument-")) {
                            argvalues.put(currentToken.substring(10, currentToken.length()), "");
                        }
                    }
                    columnHeader.put(childmonitortype, tokenList);
                    continue;
                }
                else  {
                    // Cells map to header columns by position, so a row with more cells than the
                    // header throws and the catch below skips it.
                    int ct = 0;
                    while(monitorDetails.hasMoreTokens()) {
                        String columnHeading = (String)tokenList.get(ct);
                        String currentToken = monitorDetails.nextToken().trim();
                        if(columnHeading.startsWith("@Argument-")){
                            argvalues.put(columnHeading.substring(10, columnHeading.length()), currentToken);
                        }
                        else if(columnHeading.startsWith("@Attribute-")) {
                            String attributeId = columnHeading.substring(11, columnHeading.length());
                            // Values are keyed by the attribute id that follows the prefix.
                            attriValueProp.setProperty(attributeId, currentToken);
                        }
                        else if(columnHeading.equalsIgnoreCase("resource name")) {
                            monitorname = currentToken;
                            displayname = monitorname;
                        }
                        else if(columnHeading.equalsIgnoreCase("display name")) {
                            displayname = currentToken;
                        }
                        else if(columnHeading.equalsIgnoreCase("monitor vms")){
                            if(currentToken.equalsIgnoreCase("False")){
                                monitorVMs = false;
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("Manage Child")){
                            if(currentToken.equalsIgnoreCase("False")){
                                manageChild = false;
                            }else{
                                manageChild = true;
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("Availability")){
                            // A cell of 0 becomes availability 1, and any other cell 0.
                            if(currentToken.equals("0")){
                                availStatus="1";
                            }else{
                                availStatus="0";
                            }
                        }
                        else if(columnHeading.equalsIgnoreCase("RCA Message")){
                            rcaMessage=currentToken;
                        }
	                ct++;
				}
            }

                // end marker of the child resource section
                if(monitorname.indexOf("<--childresource")!=-1 && monitorname.indexOf("ends-->")!=-1){
                    // The end marker has no |, so it arrives as a one-field line in monitorname.
                    break;
                }

                int childresourceid=-1;
                // Configured monitor types match existing children by their argument values; other
                // types match by name.
                boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
                if(isConf){
                    Properties argsprops = new Properties();
                    argsprops.putAll(argvalues);
                    // The argument values are copied into Properties for the unique-parameter
                    // check.
                    childresourceid=getChildMonitorResourceId(monitorname,childmonitortype,parentid, displayname,argsprops,isConf);
                }
                else{
                    childresourceid=getChildMonitorResourceId(monitorname,childmonitortype,parentid, displayname);
                }

                if(childresourceid!=-1){
                    // An existing child is managed when manageChild is true and the child is
                    // unmanaged, or unmanaged when manageChild is false; the second case resets
                    // manageChild to true.
                    if(manageChild!=null && manageChild &&DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                    }
                    if((manageChild!=null && !manageChild)&& !DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        manageChild = true;
                    }
                    if(discProps!=null)
                    {
                        // Discovery callers get the existing child's details with isNew false.
                        AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName",displayname);
                        vmMap.put("esxHostName", esxHostName); // NO I18N
                        vmMap.put("isNew", "false");
                        // The discovery details for this child are looked up by its display name.
                        vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        vmDisc.setVMDetMap(vmMap);
                    }
                }
                else{
                    // Creates the child managed object under the parent.
                    childresourceid=NewMonitorUtil.mocreate(displayname, monitorname,childmonitortype,parentid,2);

                    if(discProps != null) {
                        AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance"); 
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName",displayname);
                        vmMap.put("esxHostName", esxHostName);
                        vmMap.put("isNew", "true");
                        vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        vmDisc.setVMDetMap(vmMap);
                }
                else {
                    AMLog.debug("[amscript] displayname:"+displayname+", monitorname: "+monitorname+", childresourceid: "+childresourceid );
                }

                    // In the edition flagged by EnterpriseUtil, a new VirtualMachine child is also
                    // mapped under the parent's site.
                    if ((EnterpriseUtil.isIt360MSPEdition && (childmonitortype.equals("VirtualMachine")))) {
                        ResultSet hasChildrenRes=null;
                        try {
                                String siteId= "-1";
                                siteId = CustomerManagementAPI.getSiteID(Integer.toString(parentid));
                                AMLog.debug("[amscript] siteId: "+siteId);
                                DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
                        } catch (Exception ex) {
                            AMLog.debug("Error in amscriptdatacollector: "+ex.getMessage());
                        } finally {
                            if (hasChildrenRes != null){
                                hasChildrenRes.close();
                            }
                        }

                    }

                    // A non-positive id means creation failed, and the line is skipped.
                    if(childresourceid<=0){
                        AMLog.debug("Unable to add child resource "+monitorname+" for type " +childmonitortype );
                        continue;
                    }

                    // An earlier False in the monitor vms column unmanages this new child, then
                    // resets the flag.
                    if(!monitorVMs){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));
                        monitorVMs = true;
                    }
                    if((manageChild!=null && !manageChild) && !DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null, ""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        manageChild = true;
                    }

                    // Availability is applied only to managed children whose dcstarted is not 5.
                    if((DBUtil.getDCStarted(childresourceid)!=5)&&(!DBUtil.isUnManaged(String.valueOf(childresourceid)))){
                    updatechildAvailability(childmonitortype, Integer.toString(childresourceid));
                    }

                    displayNameMap.put(childresourceid,displayname);
                    if(!(argvalues==null||argvalues.isEmpty())){
                        NewMonitorUtil.insertChildArgument(baseid, childmonitortype, childresourceid, argvalues);
                    }

                    // Attributes are cleared once stored, so the next row starts clean.
                    if(!attriValueProp.isEmpty()) {
                        NewMonitorUtil.insertChildAttributes(attriValueProp, Integer.toString(childresourceid));
                        attriValueProp.clear();
                    }

                    // A child of another type inherits dependent attributes from the parent. A
                    // child of the same type is tied to the parent by an RCA mapping that uses the
                    // type's health id on both sides.
                    if(!parentmonitortype.equals(childmonitortype)){
                        adder.addDependentAttributes(parentid, childresourceid);
                    }

		    if(parentmonitortype.equals(childmonitortype)) {
                        int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
                        String queryToInsertRCMapper = "insert into AM_RCAMAPPER values("+parentid+","+healthId+","+childresourceid+","+healthId+");";
                        AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
                        AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
		     }

		    try
            {
                        DBUtil.insertParentChildMapper(parentid,childresourceid);
                    }catch(Exception ee)
                    {
                    	ee.printStackTrace();
                    }

                    // Stores the child's script arguments: name, the section's delimiter, display
                    // name and the parent's poll interval; the other text columns are empty.
                    PreparedStatement ps= AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
                    ps.setInt(1,childresourceid);
                    ps.setString(2,monitorname);
                    ps.setString(3,"");
                    ps.setString(4,"");
                    ps.setString(5,delimiter);
                    ps.setInt(6,120);
                    ps.setString(7,"");
                    ps.setString(8, displayname);
                    ps.setInt(9,poll_interval);
                    ps.setString(10,"");
                    ps.setString(11,"");
                    ps.setString(12,"");
                    try{
                        ps.executeUpdate();
                    }finally{
                        ps.close();
                    }

                    adder.addInterDependentAttributes(childresourceid);

	    			// If the child type has a resource group, the first resource of that group
	    			// type gets the child as a dependency.
	    			String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                    ResultSet rs = null;
                    ResultSet rs1 = null;
	    			try{
                        PreparedStatement groupps = AMConnectionPool.getConnection().prepareStatement(qry);
                        groupps.setString(1,childmonitortype);
                        rs = groupps.executeQuery();
                        if(rs.next()){
                            String group = rs.getString(1);
                            if(group!=null){
                                qry = "select resourceid from AM_ManagedObject where type=?";
                                PreparedStatement resps = AMConnectionPool.getConnection().prepareStatement(qry);
                                resps.setString(1,group);
                                rs1 = resps.executeQuery();
                                if(rs1.next()){
                                    int resid = rs1.getInt(1);
                                    adder.addDependentAttributes(resid,childresourceid);
                                }
                            }
                        }
					}finally{
                        AMConnectionPool.closeStatement(rs);
                        AMConnectionPool.closeStatement(rs1);
					}
                    
                    if("VirtualMachine".equals(childmonitortype)) {
                            associateVMforVC(parentid,childresourceid);
                    }
                    AM_KeyValueDataCollector amkv = null;
                    Properties p=DataCollectionControllerUtil.getAttributeProps(childmonitortype);
                    // Creates a key-value collector for the new child and schedules it to run now,
                    // with the MQ type name compared here on its own scheduler. It is then
                    // registered in AMScriptProcess.resid_instance by child id.
                    amkv= new AM_KeyValueDataCollector(String.valueOf(childresourceid),displayname,childmonitortype,basetype,baseid,p,amcreated,dcclass,dctype,2);
                    if(childmonitortype != null && childmonitortype.equals("WebsphereMQ"))
                    {
                        Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
                    }
                    else
                    {
                        Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
                    }

                    AMScriptProcess.resid_instance.put(String.valueOf(childresourceid),amkv);
                    AMLog.debug("Datacollection Triggering completed");

                    AMLog.debug("[IT360-MSP CHILD SITE MAPPING]"+
                        "childresourceid " + childresourceid + " monitor name " + monitorname + " monitor type " + childmonitortype + " parentId " + parentid);

                    // In that edition the new child is also mapped under its parent's site, with
                    // the next RELATIONSHIPID.
                    if (EnterpriseUtil.isIt360MSPEdition && (parentid > 0) && (childresourceid > 0)) {
                        ResultSet resultSet = null;
                        try {
                            String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = "+parentid;
                            resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                            int siteId = -1;

                            if (resultSet!=null && resultSet.next()) {
                                siteId = resultSet.getInt("SITEID");
                            }

                            if (siteId > 0) {
                                int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
                                String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextId+","+siteId+","+childresourceid+")";
                                AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                            }

                        }catch(Exception e) {
                            e.printStackTrace();
                        }finally{
                            AMConnectionPool.closeStatement(resultSet);
                        }

                    }

                }}

                catch(Exception exc){
                    // A failing line is logged, and the loop goes on with the next one.
                    exc.printStackTrace();
                    AMLog.fatal("Unable to parse and add the resource "+monitorname+" for type " +childmonitortype);
                }

        }
    }

 private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname)
 {
     return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null, false);
 }

 /**
  * Finds an existing child: by unique parameters when the configured type defines them, otherwise
  * by case-insensitive resource name and type. A found child also gets its display name,
  * availability, attributes and VirtualMachine association updated. Returns the id, or -1 when
  * none exists or on error.
  */
 private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname, Properties argsprops,boolean isConfMonitor)
 {
    ResultSet checkmonitorset=null;
    String childId = "-1";
    boolean checkIfExist = false;
    boolean uniqueExist = false;
    try
    {
        if(isConfMonitor && null != argsprops){
            // Unique parameters come from the type's configuration; without them a name match is
            // used.
            ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
            if(!(null == uniqueParams) && !uniqueParams.isEmpty()){
                uniqueExist = true;
            }
        }
        if(uniqueExist){
            checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops,childresourcetype, false, true, parentid);
            if(checkIfExist){
                // The existing id is read from EXISTING-RESID in argsprops.
                childId = argsprops.getProperty("EXISTING-RESID");
            }
        }
        else{
            String checkquery="select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
            PreparedStatement pss=AMConnectionPool.getConnection().prepareStatement(checkquery);
            // Names are compared upper-cased on both sides.
            pss.setString(1,childresourcename.toUpperCase());
            pss.setString(2,childresourcetype);
            checkmonitorset=pss.executeQuery();

            if(checkmonitorset.next()){
                childId = checkmonitorset.getString(1);
            }
        }
    if(null != childId && Integer.parseInt(childId) != -1){
        // A missing cached name is loaded from the database. A different new name is written and
        // then reloaded into the cache.
        if(displayNameMap==null || displayNameMap.get(childId) == null)
            loadDisplayName(childId,newDisplayname);
        if(displayNameMap != null && displayNameMap.get(childId)!=null){
            String oldDisplayName=(String)displayNameMap.get(childId);
            if(!oldDisplayName.equals(newDisplayname)){
                changeDisplayName(childId,newDisplayname);
                loadDisplayName(childId,newDisplayname);
            }
        }

        // Availability is skipped for children with dcstarted 5 and for unmanaged ones.
        if(DBUtil.getDCStarted(Integer.parseInt(childId))!=5 && !DBUtil.isUnManaged(childId)){
            updatechildAvailability(childresourcetype, childId);
        }
        if(!attriValueProp.isEmpty()) {
            NewMonitorUtil.insertChildAttributes(attriValueProp, childId);
            attriValueProp.clear();
        }
        if("VirtualMachine".equals(childresourcetype)) {
            associateVMforVC(parentid,Integer.parseInt(childId));
        }
    }
    }catch(Exception exc){
        exc.printStackTrace();
    }finally{
        AMConnectionPool.closeStatement(checkmonitorset);
    }

    return Integer.parseInt(childId);
 }

private void loadDisplayName(String childId,String displayName)
{
    // Caches the database display name under the id as text.
    ResultSet rs = null;
    try{
        String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
        rs = AMConnectionPool.executeQueryStmt(query);
        if(rs.next()){
            displayNameMap.put(childId, rs.getString(1));
        }
    }catch(Exception exc){
        exc.printStackTrace();
    }finally{
        AMConnectionPool.closeStatement(rs);
    }
}


public String getAvailabilityId(String resourcetype)
{
    // Served from the cache when present. Otherwise one query fills both caches, the TYPE 1 id as
    // availability and the TYPE 2 id as health. A type with no TYPE 1 attribute returns null and
    // is queried again on the next call.
    String availabilityId = (String)availabilityKeys.get(resourcetype);
    if(availabilityId == null){
        String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
        ResultSet rs = null;
        try{
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
            ps.setString(1,resourcetype);
            rs = ps.executeQuery();
            while(rs.next()){
                String type = rs.getString(2);
                if(type.equals("1")){
                    availabilityId = rs.getString(1);
                    availabilityKeys.put(resourcetype,availabilityId);
                }
                else{
                   healthKeys.put(resourcetype,rs.getString(1));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                AMConnectionPool.closeStatement(rs);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    return availabilityId;
}

	private void updatechildAvailability(String childresourcetype,String childId)
	{
		try
		{
			// Applies the pending child availability with the RCA message, recomputes health, then
			// clears both pending values.
			if(!availStatus.equals("-1")){
				thresholdobj = new AMThresholdApplier();
				String availabilityId = getAvailabilityId(childresourcetype);
				String healthId = (String)healthKeys.get(childresourcetype);
				long collectiontime = System.currentTimeMillis();
				// The pending status and RCA message are applied with the current time as the
				// collection time.
				thresholdobj.applyThreshold(Integer.parseInt(childId),Integer.parseInt(availabilityId),Integer.parseInt(availStatus), collectiontime,rcaMessage);
				new AMRCAnalyser().applyRCA(Integer.parseInt(childId),Integer.parseInt(healthId),collectiontime);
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
			// Updates through a one-statement batch. On a managed server the same change is also
			// recorded as escaped SQL text through addUpdateQueryToFile.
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
		// Strips the marker text in steps; e.g. <--childresource "AppType" starts--> becomes
		// childresource "AppType" starts, then "AppType", then AppType.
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
	protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
	{
		// Writes each listed table's state for the resource. A table without an entry reuses the
		// previous table's value, starting from COMPLETED. Returns true in every case.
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
		// Base id 0, so only this resource's tables are listed.
		return getTables(resourceid, 0);
	}

	private static ArrayList getTablesForConfMonitors(String monType) {
		// The table names are the keys of the configured table map.
		HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
		ArrayList tablesList = new ArrayList(tableidMap.keySet());
		return tablesList;
	}

	private static ArrayList getTables(int resourceid, int baseid){
		ArrayList toreturn = new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			// Lists the tables defined under the resource or its base id, trimmed.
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
		// Parses one table after its start marker: the first line is the header and each further
		// line a row, up to the matching end marker. The primary column values name a row resource
		// from getRowResid; string and numeric cells are batched into the tabular tables with
		// thresholds applied; row availability and, for one monitor type, a Status event are
		// raised.
		String line=null;
		try
		{
			// A blank delimiter means a space, "t" means a tab, and null means a space.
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
			line=newliner.nextToken();

			// A table with no rows is complete at once.
			if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
			{
				tableerror.setProperty(tablename,"COMPLETED");
				return;
			} else {
				try {
					// Datastore-to-disk sections of the monitor type compared here are read as
					// name pairs instead of data.
					if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")) {
						findNewDataStoreVsDiskRelation(line, tablename, newliner, tableerror, newDSvsDiskMap);
						return;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			// Primary columns are joined by #, e.g. Name#Port.
			StringTokenizer primary_parser = new StringTokenizer(primary,"#");
			while(primary_parser.hasMoreTokens())
			{
				String token = primary_parser.nextToken();
				primary_container.add(token);
			}
			// Column positions count from 1. custom_row_availability and custom_row_message are
			// tracked by position and are not stored as attributes.
			StringTokenizer st_header = new StringTokenizer(line,coldelimiter);
			while(st_header.hasMoreTokens())
			{
				counter++;
				String column_name = st_header.nextToken().trim();
				// Columns are matched by their trimmed header name.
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
				// For this monitor type the Status column drives a health event per row.
				if("VMWare ESX/ESXi".equals(monType) && column_name.equals("Status")) // No I18N
				{
					isHealthStatus = true;
					healthStatus_counter = counter;
				}

			}
			// Cells are stored only for rows whose cell count equals the header's.
			colCount = counter;
			//decide string table and numeric table for query monitors
			if(monType!=null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time"))
			{
				// QueryMonitor's Execution Time table goes to the base id tables, its other tables
				// to the resource id tables.
				tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
				tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
			}
			else if(monType!=null && monType.equals("QueryMonitor"))
			{
				tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
				tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;
			}
			// ps batches string cells and ps1 numeric cells; ps2 is prepared only when an
			// availability column appears.
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_string + " values (?,?,?,?)");
			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_numeric + " values (?,?,?,?,?)");
			PreparedStatement ps2 = null;
			String row_up="1";
			String row_msg = "";
			while(newliner.hasMoreTokens())
			{
				try{

					line=newliner.nextToken();
					if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
					{
						tableerror.setProperty(tablename,"COMPLETED");
						break;
					}

					//check for query monitor if delimiter symbol  is "||" , then replace it with temp symbol "174174" , later reverse the replacemnet
					if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
					{
						line = StrUtil.findReplace(line,"||","174174");
					}

					// The first pass builds the row key from the primary columns; e.g. db1 and
					// 5432 give db1_5432 once the trailing underscore is cut.
					StringTokenizer st_values = new StringTokenizer(line,coldelimiter);
					int primary_counter = 0;
					counter  = 0;
					StringBuffer mocontainer = new StringBuffer();

					while(st_values.hasMoreTokens())
					{
						counter++;
						String column_value = st_values.nextToken().trim();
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

					// Rows without primary values are skipped.
					if(mocontainer.length()==0)
					{
						continue; //skip rows without a primary key value
					}

					counter=0;
					int row_resid=-1;
					String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);
					Collection attributeValues = atnameid.values();
					// The row resource is named tablename_key_scriptid, e.g. DB_db1_5432_42.
					row_resid = getRowResid(mocontainer.toString(),tablename,scriptid,attributeValues,healthid,tableid,oldmos,monType);
					// -2 marks a row resource with dcstarted 5, which is skipped.
					if(row_resid==-2){
						continue;
					}
					mocontainer_string = tablename + "_" + mocontainer_string + "_" + scriptid;


					// The second pass stores the cells.
					st_values = new StringTokenizer(line,coldelimiter);
					row_up = "1";
					row_msg = "";

					while(st_values.hasMoreTokens())
					{
						String column_value = st_values.nextToken().trim();

						//reverse the replacement
						if(monType.equals("QueryMonitor") && tablename.equals("Execution Time"))
						{
							column_value = StrUtil.findReplace(column_value,"174174","||");
						}
						boolean isPresent = false;
						boolean isString = false;
						double value = 0.0d;
						// counter is the 1-based column position, matching the header map.
						counter++;
						String column_name = (String)column_count_mapper.get(new Integer(counter));
						if(counter==avail_counter)
						{
							try{
								// The availability cell is stored only for 1 or 0 in full rows,
								// and it also becomes the row's availability below.
								if( !availabilityid.equals("-1")  && column_value!=null && (column_value.equals("1") || column_value.equals("0")) && colCount==rowValCount)
								{
									if(ps2 == null) {
										ps2 = AMConnectionPool.getConnection().prepareStatement("insert into " + tabular_string + " values(?,?,?,?)");
									}
									// Availability cells go into the tabular string table under
									// the availability id.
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
							// The message cell becomes the RCA message of the row's availability.
							row_msg = column_value;
						}
						boolean noData = false;
						// N.D, empty or - means no data, and such cells are not stored.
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
									// NumberFormat parses with the default locale and reads only a
									// leading number; e.g. 1,234.5 gives 1234.5 under an English
									// locale and 12ms gives 12. Cells it cannot parse are dropped.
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

							if(isPresent && isString && colCount==rowValCount)
							{
								int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								ps.setInt(1,attributeid);
								ps.setInt(2,row_resid);
								ps.setLong(3,collectiontime);
								ps.setString(4,column_value);
								ps.addBatch();
								String message = "";
								// Attribute 6050 gets severity 5 when the text contains the
								// localized Success string and 1 otherwise; other string
								// attributes go through the pattern matcher when a threshold
								// exists.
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
								// Derived attributes store the raw cell under id_row and compute
								// their value from it; the others parse the normalized text.
								if(dataMap != null && dataMap.containsKey((String)atnameid.get(column_name))) {
									HashMap attrdatamap = (HashMap)dataMap.get((String)atnameid.get(column_name));

									if(column_value!=null){
										currentRawValues.put((String)atnameid.get(column_name)+"_"+row_resid,column_value);
									}
									val = getProcessedValue(attrdatamap,currentRawValues,baseid,row_resid,false);

								}else{
									val = Double.parseDouble(column_value);
								}

								// Raw attributes keep their value under id_row for later derived
								// columns of the same table.
								if(tabularrawattlist != null && tabularrawattlist.contains((String)atnameid.get(column_name)))
								{
									StringBuffer key = new StringBuffer();
									key.append( (String)atnameid.get(column_name));
									key.append("_");
									key.append(row_resid);
									currentRawValues.put(key.toString(),val);
								}
								boolean proceed = true;
								// For non-NO monitors, -1 means no value and is not stored, except
								// for attribute 5004 and for QueryMonitor tables other than
								// Execution Time.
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
										// int_value truncates the parsed cell, e.g. 42.9 gives 42.
										// When a threshold is set, attribute type 0 uses numeric
										// thresholds and other types the pattern matcher on val.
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
							// Row availability is applied for every stored row when the table has
							// an availability id; row_up stays 1 when no availability cell was
							// stored.
							thresholdobj.applyThreshold(row_resid,Integer.parseInt(availabilityid),Integer.parseInt(row_up), collectiontime,row_msg);
						}
						if(isHealthStatus)
						{
							// The severity comes from the row's Status cell and the event text
							// from its message cell.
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
							
							// An event is raised only when the severity differs from the latest
							// event for this row and attribute.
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
			try
			{
				// The batches run after all rows. A BatchUpdateException, such as a duplicate row,
				// sets the duplicate message for the table.
				ps.executeBatch();
			}
			catch (SQLException ex)
			{
				if(ex instanceof BatchUpdateException){
					// An error here only sets the message; the numeric batch still runs.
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

		public double getProcessedValue(HashMap attrdatamap,Hashtable currentRawValues,int baseid,int row_resid,boolean scalar) {
		double val=-1.0;
		// DATATYPE 0 evaluates EXPRESSION over other attribute values. Other types take a delta
		// against previousRawValues, or a rate when DATATYPE is 1. The result is clamped by
		// MINVALUE and MAXVALUE, and -1 means no value.
		String dataType=(attrdatamap.get("DATATYPE"))+"";
		boolean isJBossReqFailedExpr = false;
		if(dataType.trim().equals("0")) {
			String expr=(attrdatamap.get("EXPRESSION"))+"";
			// For this exact expression, an infinite or NaN result, as when both operands of the
			// sum are 0, gives 0 instead of -1.
			if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr)) {
				isJBossReqFailedExpr = true;
			}
			String postfix_expr=eParser.convertToPostFix(expr);
			Hashtable h=eParser.getVariablesHash();
			String [] exprAtts= (String [])attrdatamap.get("EXPRATTRIBUTES");
			// Each variable name minus its $ is the lookup key, with _row appended for table
			// cells; e.g. $7 in row 15 reads 7_15.
			for(String att:exprAtts) {
				String attID=att.substring(1);
				if(!scalar){
					StringBuffer key = new StringBuffer();
					key.append(attID);
					key.append("_");
					key.append(row_resid);
					attID = key.toString();
				}
				// A missing, -1.0 or blank input returns -1 at once, without clamping.
				if(currentRawValues.get(attID)==null || (currentRawValues.get(attID)+"").equals("-1.0") || ((currentRawValues.get(attID)+"").trim()).equals(""))
				{
					return val;
				}
				// The expression variable keeps its $ form; only the lookup key drops it.
				h.put(att, currentRawValues.get(attID) + "");
			}
			eParser.setVariablesHash(h);
			try {
				val=eParser.evaluateExpr(postfix_expr);
				 if(Double.isInfinite(val) || Double.isNaN(val)){
					    if(isJBossReqFailedExpr){
					      val = 0;
					    }else{
					      val = -1.0;
					    }
				    }else{  
				      // Finite results are rounded to two decimal places.
				      val=getRoundedValue(val);
				    }
			}catch (Exception exc) {
				val=-1.0;
				exc.printStackTrace();
			}
		}
		else {
			boolean rate=false;
			int rateInterval=1000;

			if(dataType.trim().equals("1")) { //1-rate
				rate=true;
				// Rate values are per the RATEUNIT interval, given in milliseconds.
				rateInterval = ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
			}

			String attID=(attrdatamap.get("RAWATTRIBUTID"))+"";
			if(!scalar)
			{
				StringBuffer key = new StringBuffer();
				key.append(attID);
				key.append("_");
				key.append(row_resid);
				attID = key.toString();
			}

			String rawVal = currentRawValues.get(attID) != null ? currentRawValues.get(attID)+"" : "-1";
			// No current raw value gives -1.
			if(rawVal.equals("") || rawVal.equals("-1")){
				val = -1.0;
				return val;
			}
			val = computeDynamicValue(attID,rawVal,rate,rateInterval);
		}

		val = adjustMinMaxValue(val, attrdatamap);
		return val;
	}

	/**
	 * To set the minimum and maximum value
	 * @param val Calculated Value
	 * @param attrdatamap Attribute data Map
	 * @return double
	 */
	private double adjustMinMaxValue(double val, HashMap attrdatamap)
	{
		// Clamps val into [MINVALUE, MAXVALUE], where -1 or a blank setting means no bound; e.g.
		// bounds 0 and 100 turn 130 into 100 and -5 into 0.
		if (attrdatamap.get("MINVALUE") == null && attrdatamap.get("MAXVALUE") == null)
		{
			return val;
		}
		String minVal = null;
		String maxVal = null;
		if (attrdatamap.get("MINVALUE") != null)
		{
			minVal = attrdatamap.get("MINVALUE") +"";
		}
		if (attrdatamap.get("MAXVALUE") != null)
		{
			maxVal = attrdatamap.get("MAXVALUE") +"";
		}
		double minValue = -1.0;
		double maxValue = -1.0;

		if (minVal != null && !minVal.trim().equals(""))
		{
			minValue = Double.parseDouble(minVal);
		}
		if (maxVal != null && !maxVal.trim().equals(""))
		{
			maxValue = Double.parseDouble(maxVal);
		}

		if (minValue != -1.0 && val < minValue )
		{
			val = minValue;
		}
		if (maxValue != -1.0 && val > maxValue )
		{
			val = maxValue;
		}
		return val;
	}

	public double getRoundedValue(double val)
	{
	    // Rounds half up to two decimals from the exact binary value, e.g. 0.125 gives 0.13.
	    BigDecimal roundedValue = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
	    return roundedValue.doubleValue();
	}

	public double computeDynamicValue(String attributeID,String currValue,boolean rate,int rateInterval)
        {
		// Compares with the previous raw value. e.g. 100 stored 30 s ago and 160 now give a delta
		// of 60, or a rate of 2 per second with rateInterval 1000. No previous value, or a parse
		// error, gives -1.
		double perfValue=-1.0;

		try{
			double currentValue = Double.parseDouble(currValue);
			double previousValue = 0.0;
			double previousCollectionTime = 0.0;


			// previousRawValues must hold an entry for this key; otherwise the result is -1.
			Properties prevProps = previousRawValues.get(attributeID);
			if(prevProps == null){
				return perfValue;
			}

			previousValue = Double.parseDouble(prevProps.getProperty("value"));
			previousCollectionTime = Double.parseDouble(prevProps.getProperty("collectiontime"));

			// The interval is measured up to now, not up to this run's collection time.
			double timeinterval = (System.currentTimeMillis()-previousCollectionTime)/rateInterval;

			double deltaValue = Delta(currentValue,previousValue);

			if(!rate)
			{
			 return deltaValue;
			}
			else
			{
			 if(deltaValue < 0.0){
				perfValue = -1.0;
			 }else{
				perfValue = Math.round(deltaValue / timeinterval);
			 }
			}
		}catch(Exception e){e.printStackTrace();}

		if(perfValue < 0.0 ){
			perfValue= -1.0;
		}
		return perfValue;
        }

         public double Delta(double current,double pre)
         {
	  // A drop, such as a counter reset from 100 to 50, counts as 0.
	  current = current -pre;
	  if(current < 0.0)
	  {
	   current =0.0;
	  }
	  return current;
         }

	protected int getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType)
	{
		// Overload without a display name; new rows are then named after the key.
		return getRowResid(mocontainer, null, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType);
	}
	protected int getRowResid(String mocontainer, String displayname, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType) {

		// Looks up the row resource by the name tablename_key_scriptid. Existing rows are marked
		// PRESENT when deletion tracking applies and, for configured types, renamed to
		// displayname. New rows are created with type, parent mapping, RCA mappings and
		// thresholds. Returns the id, -2 for dcstarted 5, or -1 on failure.
		int rowresid=-1;
	   AMConnectionPool.getInstance();
		ResultSet rs=null;
		 PreparedStatement ps = null;
		try {
			String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
			boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
			// Row names are matched exactly on RESOURCENAME.
			ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID,DCSTARTED,DISPLAYNAME FROM AM_ManagedObject Where RESOURCENAME=?");
			ps.setString(1, mo_name);
			rs = ps.executeQuery();
			if(rs.next()) {
				rowresid = rs.getInt(1);
				int dcstarted = rs.getInt(2);						 
				// dcstarted 5 keeps the row from deletion but skips its data.
				if(dcstarted==5)
				{
					oldmos.setProperty(mo_name,"PRESENT");
					return -2;
				}											 
				// PRESENT is recorded only when deletion tracking is on, for QueryMonitor, or for
				// configured types.
				if(del.equals("true")||monType.equals("QueryMonitor")|| isConfMonitor ){							 				 
					oldmos.setProperty(mo_name,"PRESENT");									 				   
				}
				// Configured types keep the row's display name in step with the output.
				if(isConfMonitor)
				{
					if(displayname != null)
					{
						String moDisplayName = rs.getString("DISPLAYNAME");
						try
						{
							if(!moDisplayName.equals(displayname))
							{
								PreparedStatement updatePs = null;
								try
								{
									updatePs = AMConnectionPool.getConnection().prepareStatement("update AM_ManagedObject set DisplayName=? where RESOURCEID=?");
									updatePs.setString(1, displayname);
									updatePs.setInt(2, rowresid);
									updatePs.executeUpdate();
								}
								finally
								{
									if(updatePs != null)
									{
										updatePs.close();
									}
								}
								AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : " + rowresid+" Monitor Type : "+monType);
							}
						}
						catch(Exception ex)
						{
							AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : " + rowresid+" of Monitor Type : "+monType );
							ex.printStackTrace();
						}
					}
				}
			}
			else
			{
				AMManagedObjectDao dao=AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo=new AMManagedObject();
				// Row type name: e.g. table Disks gives SCRIPT_Disks_ROW for Script Monitor,
				// QueryMonitor_Disks_ROW for QueryMonitor and <type>_Disks_ROW otherwise.
				String rowresourcetype="SCRIPT_"+tablename+"_ROW";
				monType = monType.trim();
				tablename = tablename.trim();
				if(monType!=null && monType.equals("QueryMonitor"))
					rowresourcetype="QueryMonitor_"+tablename+"_ROW";
				else if(monType!=null && monType.equals("Script Monitor"))
					 rowresourcetype="SCRIPT_"+tablename+"_ROW";
				else
					 rowresourcetype=monType+"_"+tablename+"_ROW";
				ammo.setType(rowresourcetype);
				// The display name is cut to 100 characters, while the resource name keeps the
				// full key.
				if (mocontainer.length() > 100)
				{
					mocontainer = mocontainer.substring(0,100);
				}
				ammo.setDISPLAYNAME(displayname != null ? displayname : mocontainer);
				mocontainer	  = tablename+"_"+mocontainer+"_"+scriptid;
				ammo.setRESOURCENAME(mo_name);
				ammo.setDESCRIPTION("Script Table  Monitoring: for "+mocontainer);
				dao.create(ammo);
				rowresid=ammo.getRESOURCEID();
				// Only QueryMonitor and Script Monitor rows are recorded in AM_TABLE_ROWS.
				if((monType!=null && monType.equals("QueryMonitor"))||monType.equals("Script Monitor"))
				rowEntry(scriptid, tableid, rowresid );
				Statement toinsert = null;
				try {
					toinsert = AMConnectionPool.getConnection().createStatement();
					String rcamapperentry = "";
					String rcarulesmapper = "";
					ArrayList<String> scriptmoAttrList = new ArrayList<String>();
					DBUtil.insertParentChildMapper(scriptid, rowresid);
					AMAttributesDependencyAdder depUtil = new AMAttributesDependencyAdder();
					// With RCA on, each attribute except the table health maps to the table
					// health, and every attribute gets a rules entry.
					if(FaultUtil.isRCAEnabled()){
						java.util.Iterator attributeItr = attributeValues.iterator();
						while(attributeItr.hasNext()){
							String attributeStr = (String) attributeItr.next();
							// no RCA mapper entry for the table's own health attribute
							if(!(String.valueOf(tablehealthid).equals(attributeStr))){
								// Each entry ties a row attribute to the row's table health on the
								// same row.
								rcamapperentry = "insert into AM_RCAMAPPER values ("+rowresid+","+tablehealthid+","+rowresid+","+attributeStr+")";
								toinsert.addBatch(rcamapperentry);
							}
							rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowresid+","+attributeStr+",1)";
							toinsert.addBatch(rcarulesmapper);
						}

					}

					try
					   {
						// Links the row's table health to the monitor health id held in the
						// healthid field.
						String rca2="insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowresid+","+tablehealthid+")";;
						toinsert.addBatch(rca2);
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}



					toinsert.executeBatch();

				}
				catch (Exception exc) {
					exc.printStackTrace();
				}finally {
					if(toinsert!=null){
					    toinsert.close();
					    toinsert = null;
					     }
				}
				if(rowresid!=-1)
				{
			
					// Copies predefined thresholds from the parent to the new row.
					int parentIDforChildMO = DBUtil.getParentIdForChildMo(rowresid);
					if(parentIDforChildMO != -1)
					{
						AMPredefinedThresholdConfiguration.updateThreshold(rowresid,parentIDforChildMO);
					}
				}

			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		finally {
			try{
				closeResultSet(rs);
				    ps.close();
			}catch(Exception exp){exp.printStackTrace();}
		}

		return rowresid;

	}

	private void rowEntry(int resourceid, int tableid, int rowid) {
		try{
			// Records the row under its script and table.
			String qry  = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
			AMConnectionPool.executeUpdateStmt(qry);
		}catch(Exception exc){
			exc.printStackTrace();
		}

	}

	protected static String getTablename(String line)
	{
		// e.g. <--table "HR" starts--> gives HR once the markers, the words starts and table, and
		// the quotes are removed.
		String toreturn = line.replaceFirst("<--","");
		toreturn		= toreturn.replaceFirst("-->","");
		toreturn		= toreturn.trim();
		toreturn		= toreturn.replaceFirst("starts","");
		toreturn		= toreturn.replaceFirst("table","");
		toreturn		= toreturn.trim();
		toreturn		= toreturn.replaceFirst("\"","");
		toreturn		= toreturn.replaceFirst("\"","");
		toreturn		= toreturn.trim();
		return toreturn;
	}

	public static int getAttributeId() {
		ResultSet rs=null;
		// Next free id above 20000: a max of 20045 gives 20046, and no rows or a null max give
		// 20001.
		String query="select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
		int temp_attid=20000;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				if(rs.getString(1)!=null) {
					if(!(rs.getString(1).equalsIgnoreCase("null")))
					temp_attid=rs.getInt(1) +1;
					else
					temp_attid++;
				}
				else
				temp_attid++;
			}
			else
			temp_attid++;
		}
		catch(SQLException sqlexc) {
			temp_attid++;
			sqlexc.printStackTrace();
		}
		finally {
			closeResultSet(rs);
		}
		return temp_attid;
	}

	public void alertGeneration(int resourceid) {
		AMConnectionPool amcp=AMConnectionPool.getInstance();
		// Availability rules: a host that is down gives 0. Exit code 0 gives 1, except on remote
		// runs where a non-zero second status gives 0. Any other exit code gives 0, with the exit
		// code message when no message is set yet.
		if(this.connectException){//if script host is down then connectException is set as true
			availability=0;
			error_message = FormatUtil.getString("am.scripthost.connectexception.error");
		}else if(exit_code==0) {
			availability=1;
			if(serversite!=null && serversite.equals("2")) {
				if(exit_code1!=0) {
					availability=0;
					error_message="Problem in reading the output file";
				}
				else if(exit_code1==0) {
					availability=1;
					error_message="";
				}
			}
		}
		else {
			availability=0;
			if(error_message.trim().equals(""))
			error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)});
		}
		// The QENGINE health id switches to its own response time id.
		if(healthid==4301)
		{
			responsetimeid=4303;
		}
		// A script_availability line makes message, built from script_message, the reported text.
		if(this.scriptmessage)
		error_message=message;


		try {

			// Available monitors report no message.
			if(availability == 1){
				error_message = "";
			}
			// Availability with its message, then response time, are thresholded at this run's
			// collection time.
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);

		} catch(Exception ex){
			ex.printStackTrace();
		}

	 	// Health comes from RCA, and -1 is stored as 5.
	 	int health= new AMRCAnalyser().applyRCA(resourceid,healthid,collectiontime);

		 if(health == -1)
			  health = 5;

		// Writes the monitor's summary row and, into scalar_numeric, the response time for this
		// run.
		String query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+health+","+responseTime+","+collectiontime+")";
		String query2="insert into "+ scalar_numeric +" values("+resourceid+","+responsetimeid+","+responseTime+","+responseTime+","+collectiontime+")";
		if(healthid==4301)
		{
			// The QENGINE health id also writes the response time to its own table.
			String query1="insert into AM_QEngineScript_Responsetime values ("+resourceid+","+responseTime+","+collectiontime+")";
			try
			{
				amcp.executeUpdateStmt(query1);
			}catch(SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
		}

			try {
				amcp.executeUpdateStmt(query);
				amcp.executeUpdateStmt(query2);
			}
			catch(Exception exc) {
				exc.printStackTrace();
			}

		}

	public void insertAttributes(int resourceid, char delimiter, HashMap ht) {

		// Uses the attribute definitions stored under the resource itself.
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(resourceid, attributes, p);

		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}

	public void insertAttributes(int resourceid, char delimiter, HashMap ht,int baseid) {

		// Uses the base type's attribute definitions but stores the values under resourceid.
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(baseid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}
   
    
    
    public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes,
			int resourceid,Properties att_mapper) {
		// For each defined attribute, reads the value from ht by attribute name and stores it:
		// string types in scalar_string, numeric and float types in scalar_numeric, and config
		// attributes together through insertConfigurationDetails, with thresholds applied. N.D,
		// empty or - values are skipped.
		double scriptresponsetime = 0;
	// Runs first, because it sets exit codes, messages and response time from the reserved keys.
	updateErrorMessage(op_exp, ht, resourceid);
        Hashtable scalarRawvalues = new Hashtable();
        HashMap configMap = new HashMap();
                for (int i = 0; i < attributes.size(); i++) {
			String query = null;
			int temp = -1;
                        String props_val = null;
                        boolean configAtt=false;
			try {
                                // props_val is the attribute id; temp stays -1 when the id is
                                // missing or not a number.
                                props_val = att_mapper.getProperty((String)attributes.get(i));
                                if(props_val != null) {
                                    try {
                                       temp = Integer.parseInt(props_val);
                                    } catch(Exception exc) {
                                        AMLog.debug("1. There is no required attributeid");
                                    }
				} else {
                                    AMLog.debug("2. There is no required attributeid");
				}
                            if(configidList != null && configidList.contains(props_val)) {
                                configAtt = true;
                            } 
                            String attrValue = String.valueOf(ht.get(attributes.get(i)));
                            boolean verifyNodata = false;
                            if (attrValue != null && (attrValue.trim().equalsIgnoreCase("N.D") ||  "".equals(attrValue.trim()) || "-".equals(attrValue.trim()))) {
                                verifyNodata = true;
                            }
                            if (!verifyNodata) {
                                // Types other than numeric and float take the string path.
                                if (!(String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("numeric") && !(String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("float")) {
                                    String attribute = String.valueOf(attributes.get(i));
                                    String value = String.valueOf(ht.get(attribute));     
                                    if (!configAtt) {
                                        query = "insert into " + scalar_string + " values(?,?,?,?)";
                                        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
                                        String message = "";
                                        // String thresholds are checked with the pattern matcher
                                        // before the row is written.
                                        if (ht.get(attributes.get(i)) != null && Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
                                            thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
                                        }
                                        ps.setInt(1, resourceid);
                                        ps.setInt(2, temp);
                                        ps.setString(3, value);
                                        ps.setLong(4, collectiontime);
                                        try {
                                            ps.executeUpdate();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            ps.close();
                                        }
                                    } else {
                                        // String config values are gathered here instead of being
                                        // written one by one.
                                        String val = (String) ht.get(attributes.get(i));
                                        if(val != null) {
                                            configMap.put(props_val,val);
                                        }
                                    }
				} else {
					AMLog.info("Script DC : [#" + resourceid
							+ "#] Numeric attrbutes");
					String temporary = null;
					double value = -1;
                                        boolean proceed = true;
					// A missing or empty numeric value writes a row with SQL NULL values, since
					// temporary is null.
					if (ht.get(attributes.get(i)) == null
							|| (ht.get(attributes.get(i)).equals(""))) {
						query = "insert into " + scalar_numeric + " values("
								+ resourceid + "," + temp + "," + temporary
								+ "," + temporary + "," + collectiontime + ")";
					} else {
						try {

                                                    	// Derived attributes compute their value from the
                                                    	// raw text; the others must parse as a double.
                                                    	if(dataMap!=null && dataMap.containsKey(props_val)){
                                                            HashMap attrdatamap  = (HashMap)dataMap.get(props_val);
                                                            if(ht.get(attributes.get(i))!=null){
                                                                    // The raw text is stored under the attribute id for
                                                                    // the expression lookup.
                                                                    scalarRawvalues.put(props_val, (String)ht.get(attributes.get(i)));
                                                            }
                                                            value  = getProcessedValue(attrdatamap,scalarRawvalues,-1,resourceid,true);
                                                    }else{
                                                            value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
                                                    }
                                                                                                        
                                                    // Raw attributes keep the computed value for later
                                                    // derived attributes in the same call.
                                                    if(scalarrawattlist != null && scalarrawattlist.contains(props_val)){
                                                            scalarRawvalues.put(props_val, value);
                                                    }
                                                    // Values of attributes whose names end in
                                                    // .response_time are summed; for the QENGINE health
                                                    // id the sum becomes responseTime.
                                                    if(((String)attributes.get(i)).endsWith(".response_time")) {
                                                        scriptresponsetime = scriptresponsetime + value;
                                                    }
                                                    if(configAtt) {
                                                        configMap.put(props_val,value);
                                                    }
                                                  
                                                    // For non-NO monitors, -1 means no value, and
                                                    // nothing is stored.
                                                    if(!amcreated.equalsIgnoreCase("NO") && value == -1){
                                                        proceed = false;
                                                    }
                                                  
                                                    if(proceed && !configAtt) {
                                                        query = "insert into "
                                                                    + scalar_numeric + " values("
                                                                    + resourceid + "," + temp + ","
                                                                    + value + "," + value + ","
                                                                    + collectiontime + ")";

                                                    if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
                                                        // Float attributes go through the pattern matcher as
                                                        // text, numeric ones through numeric thresholds.
                                                        if((String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("float")){
                                                            thresholdobj.applyPatternMatcher(resourceid, temp,value+"", collectiontime,"");
                                                        } else {
                                                            thresholdobj.applyThreshold(resourceid, temp,value, collectiontime);
                                                        }
                                                    }
                                                }  
                                                } catch (NumberFormatException nfe) {
							// Numbers that cannot be parsed are stored as NULL values.
							query = "insert into " + scalar_numeric
									+ " values(" + resourceid + "," + temp
									+ "," + temporary + "," + temporary + ","
									+ collectiontime + ")";
							AMLog.fatal("Script DC :[#" + resourceid
									+ "#]Query Failed:: ===>" + query);
						}
					}
                                        if(proceed && !configAtt) {
                                            AMConnectionPool.executeUpdateStmt(query);
                                        }
				}
                            }
                        } catch (SQLException sqlexc) {
                            sqlexc.printStackTrace();
		    }
		}
                     // Config attributes are stored in one call after the loop.
                     if(!configMap.isEmpty()) {
                            NewMonitorUtil.insertConfigurationDetails(configMap,resourceid,collectiontime,false);
                    }
                 if(healthid == 4301){
                     responseTime=scriptresponsetime;
                }
    }

    protected void updateErrorMessage(HashMap op_exp, HashMap ht, int resourceid) {
        // Only logs whether the counts match.
        if (op_exp.size() == ht.size()) {
            AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid);
        } else {
            AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
        }
        // script_availability sets both exit codes, e.g. 0 marks the monitor available.
        // script_message, with its comma-separated script_message_args, becomes the reported
        // message.
        if (ht.get("script_availability") != null) {
            scriptmessage = true;
            try {
                exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
                exit_code1 = exit_code;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // For non-YES monitors the message starts with the localized label followed by the
            // code, e.g. 1.
            if (!amcreated.equals("YES")) {
                message = FormatUtil.getString("am.webclient.scriptavail.value") + " "+exit_code1;
            }
            if (ht.get("script_message") != null) {
                if (ht.get("script_message_args") != null) {
                    message = FormatUtil.getString((String) ht.get("script_message"), getArgs((String) ht.get("script_message_args")));
                } else {
                    message = FormatUtil.getString((String) ht.get("script_message"));
                }
            }
        }
        // script_health, script_rca_message and script_responsetime fill health, the RCA message
        // and the response time; custom_dc_error_message and custom_dc_error_code are queued in
        // that order.
        if (ht.get("script_health") != null) {
            scripthealth = true;
            try {
                health = Integer.parseInt((String) ht.get("script_health"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (ht.get("script_health_message") != null) {
                if (ht.get("script_health_message_args") != null) {
                    healthmessage = FormatUtil.getString((String) ht.get("script_health_message"), getArgs((String) ht.get("script_health_message_args")));
                } else {
                    healthmessage = FormatUtil.getString((String) ht.get("script_health_message"));
                }
           }
        }

        if (ht.get("script_rca_message") != null) {
            if (ht.get("script_rca_message_args") != null) {
                availaiblityRCAmessage = FormatUtil.getString((String) ht.get("script_rca_message"), getArgs((String) ht.get("script_rca_message_args")));
            } else {
                availaiblityRCAmessage = FormatUtil.getString((String) ht.get("script_rca_message"));
            }
        }
        if(ht.get("script_responsetime") != null) {
            try {
                responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
             }  catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(ht.get("custom_dc_error_message") != null ) {
            custom_errors.add(ht.get("custom_dc_error_message"));
        }
        if(ht.get("custom_dc_error_code") != null ) {
              custom_errors.add(ht.get("custom_dc_error_code"));
        }
    }

    private String[] getArgs(String string) {
        // e.g. a,b gives a and b; spaces around the items are kept.
        return string.split(",");
    }

   public static HashMap parseAttributes(int resourceid, ArrayList attributes, Properties p) {
        HashMap toreturn = new HashMap();
        // Attribute definitions for resourceid: TYPE 0, 8 and 6 become numeric, 7 float and the
        // rest string. attributes receives the names in query order and p the name-to-id pairs; on
        // an error the map holds what was read so far.
        String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + "  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String att = rs.getString(2);
                String type = rs.getString(4);
                // e.g. TYPE 6 is stored as numeric and TYPE 7 as float.
                if (type.equals("0") || (type.equals("8") || type.equals("6"))) {
                    type = "numeric";
                } else if (type.equals("7")) {
                    type = "float";
                } else {
                    type = "string";
                }
                attributes.add(att);
                toreturn.put(att, type);
                // p maps attribute name to id, which tablesEntry uses to pick each row's attribute
                // id.
                p.setProperty(rs.getString(2), rs.getString(1));
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
            return toreturn;
        } finally {
		    closeResultSet(rs);
        }
        return toreturn;
    }
    public static  HashMap parseString(String output, char delimiter, String[] attributes) {
        HashMap toreturn = new HashMap();
        // Each line holds an attribute, the delimiter and a type, and the attributes array must be
        // large enough for all lines. A line without a type throws, is printed and is skipped.
        StringTokenizer st = new StringTokenizer(output, "\n");
	int i = 0;
        while (st.hasMoreTokens()) {
            String nextString = st.nextToken();
            try {
            StringTokenizer st1 = new StringTokenizer(nextString, String.valueOf(delimiter));
            String att = st1.nextToken();
            String type = st1.nextToken();
            // A literal null type is stored as empty text.
            if(type==null||type.equals("null")){
                type = "";
            }
            attributes[i++] = att;
            toreturn.put(att, type);
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        return toreturn;
    }

    // Counts the delimiters in the string; consecutive newlines are counted once
    public  static  int char_occurance(String arguements,char delimiter)
      {
        // Blank input gives -1. e.g. a,b,,c with a comma gives 3; with newline as the delimiter, a
        // run of newlines counts once.
        int count=0;

        if(arguements.trim().equals(""))
          return -1;
        if(delimiter!='\n')
          {
        for(int j=0;j<arguements.length();j++)
          {
            if(arguements.charAt(j)==delimiter)
              count++;
          }
          }
        //if delimiter is new line char
        else
          {
          for(int j=0;j<arguements.length();j++)
          {
            // A newline right after another newline is not counted.
            if(j!=0)
              {
            if(arguements.charAt(j)==delimiter && arguements.charAt(j-1)==delimiter)
              continue;
            else if(arguements.charAt(j)==delimiter)
              count++;
              }
            else if(arguements.charAt(j)==delimiter)
              count++;
          }

          }
        return count;
      }

   public  ArrayList parseArg(String s)
      {
        // Splits on spaces outside double quotes and keeps the quotes; e.g. -f "a b" x gives -f,
        // "a b" and x. The added space flushes the last word.
        s = s + " ";
        int length=s.length();
        boolean odd=true;
        String temp="";
        ArrayList list=new ArrayList();
        for(int i=0;i<length;i++)
          {
            char c = s.charAt(i);
            if(c==' ' || c=='"')
              {


              if(c==' ')
                {
                if(odd)
                  {
                list.add(temp.trim());
                temp = "";
                  }
                else
                  temp+=c;
                }
              else if (c=='"')
                {
                // Each quote flips the inside-quotes state and stays in the word.
                temp+=c;
                odd=!odd;
                }

              }
            else
              temp += c;
          }
        AMLog.debug("Args List " +list);
        return list;
      }

    public static String[] parseArguements(String arguements,char delimiter)
      {
        // The array size comes from char_occurance, and the tokens fill it in order; empty or null
        // input gives null.
        String[] ret_arr = null;
        int i = 0;
        if(arguements!=null && !arguements.equals(""))
          {
           int delim_count=char_occurance(arguements, delimiter );
           ret_arr=new String[delim_count+1];
           StringTokenizer st =new StringTokenizer(arguements,String.valueOf(delimiter));
           while(st.hasMoreTokens())
          {
             ret_arr[i++]=st.nextToken();
          }

        return ret_arr;
          }
        return null;

      }

   
         public void getScalarRawValues(String monType, int resourceid) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            // Loads the last stored raw values of the scalar raw attributes into
            // previousRawValues. Attributes of components listed with a last collection time are
            // read at that time; the rest come from the newest row of the current scalar table.
            boolean commonAttrExist = false;
            StringBuffer sb = new StringBuffer();
            LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
            sb.append("SELECT ");
            if (performanceDataCollectionMap != null) {
                StringBuffer sb1 = new StringBuffer();
                // Components with a positive last collection time for this resource.
                String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid=" + resourceid;
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList allMappedAttributes  = new ArrayList();
                boolean componentsExist = false;
                while (rs.next()) {
                    componentsExist =true;
                    sb1 = sb1.delete(0, sb1.length());
                    sb1.append("SELECT ");
                    Properties dcComponentProps = (Properties) performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
                    ArrayList mappedAttributes = (ArrayList) dcComponentProps.get("MappedAttributes");
                    for (int i = 0; i < mappedAttributes.size(); i++) {
                        // Each column name is wrapped in the character from
                        // getSpecialCharToAppend.
                        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
                        sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""));
                        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
                        sb1.append(",");
                        allMappedAttributes.add(mappedAttributes.get(i));
                    }
                    sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                    sb1.append(" WHERE RESOURCEID = ").append(resourceid);
                    // Reads that component's attributes at its own last collection time.
                    sb1.append(" AND COLLECTIONTIME = " + rs.getLong("LAST_COLLECTION_TIME"));
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());
                        if (rs1.next()) {
                            for (int i = 0; i < mappedAttributes.size(); i++) {
                                Properties props = new Properties();
                                // Each mapped attribute's value and time go into
                                // previousRawValues, keyed by attribute id.
                                props.setProperty("value", rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""))+"");
                                props.setProperty("collectiontime", rs1.getLong("COLLECTIONTIME") + "");
                                previousRawValues.put(mappedAttributes.get(i)+"", props);
                            }
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : " + e.getMessage());
                    } finally {
                        AMConnectionPool.closeStatement(rs1);
                    }
                }
                AMConnectionPool.closeStatement(rs);
                for (Object attID : scalarrawattlist) {
                    // Attributes already read per component are left out of the common query.
                    if(componentsExist && allMappedAttributes.contains(attID)){
                        continue;
                    }
                    commonAttrExist = true;
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""));
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(",");
                }
            } else {
                commonAttrExist = true;
                for (Object attID : scalarrawattlist) {
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""));
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(",");
                }
            }
            if (commonAttrExist) {
                sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                sb.append(" WHERE RESOURCEID = ").append(resourceid);
                // Picks the newest row of this resource.
                sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                sb.append(" WHERE RESOURCEID = ").append(resourceid + ")");
                if (monType.equalsIgnoreCase("Amazon")) {
                    AMLog.debug("scalar raw query for all attributes = " + sb.toString());
                }

                rs = AMConnectionPool.executeQueryStmt(sb.toString());
                if (rs.next()) {
                    for (Object attID : scalarrawattlist) {
                        Properties props = new Properties();
                        props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""))+"");
                        props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
                        previousRawValues.put(attID+"", props);
                    }
                }
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    public void getTabularRawValues(String monType, int resourceid) {
        HashMap<String, ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
        ResultSet rs = null;
        for (Map.Entry<String, ArrayList> item : counterTables.entrySet()) {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT RESOURCEID,");
            for (Object attID : item.getValue()) {
                sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType,attID+""));
                sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                sb.append(",");
            }
            sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
            sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
            if (DBQueryUtil.isMssql()) {
                sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
                sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
                sb.append(" ORDER BY COLLECTIONTIME DESC)");
            } else {
                sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
                sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
                sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
            }
            
            AMLog.debug("tabular raw query = " + sb.toString());
            try {
                rs = AMConnectionPool.executeQueryStmt(sb.toString());
		while (rs.next()) {
			for (Object attID : item.getValue()) {
                                StringBuffer key = new StringBuffer();
                                key.append(attID);
                                key.append("_");
                                key.append(rs.getString("RESOURCEID"));
                                Properties props = new Properties();
                                props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType,attID+""))+"");
                                props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
                                previousRawValues.put(key.toString(), props);
			}
		}
                            } catch (Exception exc) {
                                AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
                                exc.printStackTrace();
                            } finally {
                                closeResultSet(rs);
                            }
            
        }
    
    }


    private void associateVMforVC(int esxID, int vmID) {
        String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="+esxID+" and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE";
        // associating vcenters to vm's.
        ResultSet rs = null;
        try{
        	boolean isDiscoveredThroughVC =  false;
        	String haid = "";
        	String resources [] = new String[1];
            rs = AMConnectionPool.executeQueryStmt(upperParentQuery); 
            if(rs.next()) {
            	haid = rs.getString("HAID");
            	resources[0] =  String.valueOf(vmID);
            	isDiscoveredThroughVC = true;
            }else{
            	AMLog.logDiscoveryInfo("no result");                	
            }

            if(isDiscoveredThroughVC){
            	String  crossCheckQuery = "select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+haid;
            	AMConnectionPool.closeStatement(rs);
            	rs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
            	if(!rs.next()){
            		AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID );
            		updateManagedApplicationResources(haid, "xyz", resources, new Vector());  //No I18N
            	}
            }
        }catch (Exception ee) {
            ee.printStackTrace();
        }
        finally {
        	closeResultSet(rs);
        }
    }

    public int updateManagedApplicationResources(String applicationname, String displayname,String[] resourcesArg,Vector vect) throws SQLException
    {
        try
        {
            Vector resources = new Vector();
            for(int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
                if(!resources.contains(resourcesArg[i])) {
                    resources.add(resourcesArg[i]);
                }
            }
            String query = "";
            for(int i=0; i<resources.size(); i++)
            {
                String resource=(String)resources.get(i);

                if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
                    AMLog.debug(resource +"is already added to a Site. So Will not be added again to a different site.");
                }else{
                    long id = DBUtil.insertParentChildMapper(Integer.parseInt(applicationname), Integer.parseInt(resource));
                    if(vect != null) {
                        query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
                        vect.add(query);
                    }
                }
            }
            AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
            for(int i=0; i<resources.size(); i++)
            {
                if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded((String)resources.get(i))){
                }else{
                    adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String)resources.get(i)));
                }
            }
            new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17,System.currentTimeMillis(),true,true,1);
            AMRCAnalyser amRCAAnalyser = new AMRCAnalyser();
            amRCAAnalyser.applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);
            return 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            vect = null;
            return -404;
        }
    }

    private void findNewDataStoreVsDiskRelation(String line, String tablename, StringTokenizer newliner, Properties tableerror, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
        try{    	        	
            String dataStore = tablename.substring(tablename.indexOf(":")+1, tablename.length());//No I18N
            ArrayList<String> diskList = new ArrayList<String>();
            newDSvsDiskMap.put(dataStore, diskList);
            while(newliner.hasMoreTokens()){
                String rowLine = newliner.nextToken();
                if(rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1){//No I18N
                    tableerror.setProperty(tablename,"COMPLETED");//No I18N
                    break;//break this table parsing and go for next table							
                }else{
                    StringTokenizer diskTokenizer = new StringTokenizer(rowLine, "|");//No I18N
                    while(diskTokenizer.hasMoreTokens()){
                        String diskName = diskTokenizer.nextToken().trim();
                        // the disk type column is skipped
                        diskTokenizer.nextToken().trim();
                        diskList.add(diskName);
                    }        			
                }
            }//End of while loop
            AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+dataStore +" is: "+diskList);//No I18N
        }catch(Exception e){
            e.printStackTrace();        		
        }
    }


    private void handleDataStoreVsDiskRelation(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
        AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:"+scriptid);//No I18N
    	ResultSet rsDisk = null;

        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);

        try{
            Hashtable<String, Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);

            if(oldMap.isEmpty()&& !newDSvsDiskMap.isEmpty()){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");//No I18N
            	persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
            	return;
            }

            PreparedStatement ps1 = psw1.getPreparedStatement(); 
            PreparedStatement ps2 = psw2.getPreparedStatement();
            PreparedStatement ps4 = psw4.getPreparedStatement();

            //Removing or persisting..
            Iterator it = oldMap.keySet().iterator();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                Hashtable oldEntry = oldMap.get(dataStoreName);
                ArrayList<String> newDiskList = null;

                Integer dataStoreId = (Integer) oldEntry.get("DATASTOREID"); //No I18N
                if((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore "+dataStoreName+" is missing from new map..so going to delete.."+dataStoreId);//No I18N
                    ps1.setInt(1,dataStoreId);//No I18N
                    ps1.addBatch();
                    continue;
                }else{
                    ArrayList<String> oldDiskList = (ArrayList) oldEntry.get("DISKLIST");//No I18N
                    for(String newDisk : newDiskList){
                        if(!oldDiskList.contains(newDisk)){
                            //Need to add this disk to diskList
                            ps2.setString(1,newDisk);
                            rsDisk = ps2.executeQuery();
                            Integer newDiskId = -1;

                            if (rsDisk.next()){
                            	newDiskId= rsDisk.getInt("RESOURCEID");
                            }
                            if(newDiskId != -1){
                                //ParentChildMapping does not exist. Let's go for create one!
                                DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
                                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+dataStoreId +" diskId:"+newDiskId);//No I18N
                            }                            
                        }else{
                            oldDiskList.remove(newDisk);
                        }
                    }
                    //Here we will still have olddiskList, whose content do not exist in New disk list. Delete them from the ParentChild mapping..
                    for(String oldDiskToCleanse : oldDiskList){
                        ps4.setInt(1,dataStoreId);
                        ps4.setString(2,oldDiskToCleanse);
                        AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: "+dataStoreId +"oldDiskToCleanse: "+oldDiskToCleanse);//No I18N
                        ps4.addBatch();
                    }
                }

            }
            ps1.executeBatch();
            ps1.clearBatch();
            ps4.executeBatch();
            ps4.clearBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rsDisk);
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
            AMConnectionPool.returnPreparedStatement(psw4);

        }


    }

    private void persistDataStoreDiskRelationship(int scriptid,Hashtable<String, ArrayList<String>> newDSvsDiskMap) {

        ResultSet dsRs = null;
        ResultSet diskRs = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        Iterator it = newDSvsDiskMap.keySet().iterator();
        try{
            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            while(it.hasNext()){
                String dataStoreName  = (String) it.next();
                ps1.setInt(1,scriptid);
                ps1.setString(2,dataStoreName );//No I18N
                dsRs = ps1.executeQuery();
                while(dsRs.next()){
                    Integer dsId   = dsRs.getInt("RESOURCEID");//No I18N
                    ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);//No I18N
                    for(String disk : diskList){
                        ps2.setString(1,disk);//No I18N
                        diskRs = ps2.executeQuery();
                        while(diskRs.next())
                        {
                            DBUtil.insertParentChildMapper(dsId,diskRs.getInt("RESOURCEID"));//No I18N
                            AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: "+dsId+" diskId: "+diskRs.getInt("RESOURCEID"));//No I18N
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
        	try{
        		if(dsRs != null)
        			dsRs.close();
        		if(diskRs != null)
        			diskRs.close();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	AMConnectionPool.returnPreparedStatement(psw1);
        	AMConnectionPool.returnPreparedStatement(psw2);
        }

    }

    private Hashtable<String, Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid){
    	AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+scriptid);//No I18N
        ResultSet rsDS = null;
        Hashtable<String, Hashtable> oldMap = new Hashtable();
        Hashtable datastoreProps = null;
        ArrayList<String> diskList = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
        try{
            PreparedStatement ps = psw.getPreparedStatement();
            ps.setInt(1, scriptid);
            rsDS = ps.executeQuery();

            while(rsDS.next()) {
                Integer diskId = rsDS.getInt("DISKID");//NO I18N
            	String disk = rsDS.getString("DISK");//No I18N
                Integer datastoreId = rsDS.getInt("DATASTOREID");//NO I18N
                String datastore = rsDS.getString("DATASTORE");//No I18N

                AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId+" disk: "+disk+"datastoreId: "+datastoreId+ " datastore: "+datastore);//No I18N
                if((datastoreProps = oldMap.get(datastore)) == null) {
                    oldMap.put(datastore,(datastoreProps = new Hashtable()));
                    datastoreProps.put("DATASTOREID",datastoreId);//no I18N
                    datastoreProps.put("DISKLIST",diskList= new ArrayList());//No I18N
                } else {
                    diskList = (ArrayList<String>) datastoreProps.get("DISKLIST");//No I18N
                }
                if(!diskList.contains(disk)){
                    diskList.add(disk);
                }
            
            }
            AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: "+oldMap);//No I18N
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }finally {
        	AMConnectionPool.closeResultSet(rsDS);
        	AMConnectionPool.returnPreparedStatement(psw);
        }
        return oldMap;
    }


    private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID){
        String[] forReturn = new String[2];
        forReturn[0] = "-1";
        forReturn[1] = "";
        HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
        try {
            forReturn[0] = latestEvent.get("SEVERITY");
            forReturn[1] = latestEvent.get("MESSAGE");
        }catch(Exception ee){
            AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);
        }
        return forReturn;
    }

    public String superTrim(String text){
        try {
            byte[] bytes = text.getBytes(ISO_ENCODING);
            if(isUTF8(bytes)){
                text = printSkippedBomString(bytes);
            }
        } catch (UnsupportedEncodingException e) {
            AMLog.fatal("##UnsupportedEncodingException##"+e);
        }
        return text;
    }

    public  void stripBomFrom(String text) throws UnsupportedEncodingException {
        byte[] bytes= (text.getBytes("ISO-8859-1"));
        if(isUTF8(bytes)){
            text = printSkippedBomString(bytes);
        }
    }

    public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException{
        String finalString = null;
        byte[] barray = new byte[bytes.length-UTF8_BOM_LENGTH];
        System.arraycopy(bytes, UTF8_BOM_LENGTH, barray, 0, barray.length);
        finalString = new String(barray, "UTF-8");
        return finalString;
    }

    public static boolean isUTF8(byte[] bytes)
    {
        if( bytes[0] == (byte)0xEF
                && bytes[1] == (byte)0xBB
                && bytes[2] == (byte)0xBF )
        {
            return true;
        }
        return false;
    }

    private static String escapeHtml(String text){
        StringBuilder sb = new StringBuilder(text.length());
        for(char c : text.toCharArray()){
            switch(c){
                case '<': sb.append("&lt;"); break;//No I18N
                case '>': sb.append("&gt;"); break;//No I18N
                case '&': sb.append("&amp;"); break;//No I18N
                case '"': sb.append("&quot;"); break;//No I18N
                case '\'': sb.append("&#39;"); break;//No I18N
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected static String getEventName(String eventLine){
        String toreturn = eventLine.replaceFirst("<--","");
        toreturn = toreturn.replaceFirst("-->","");
        toreturn = toreturn.trim();

        toreturn = toreturn.replaceFirst("starts","");
        toreturn = toreturn.replaceFirst("event","");
        toreturn = toreturn.trim();

        toreturn = toreturn.replaceFirst("\"","");
        toreturn = toreturn.replaceFirst("\"","");
        toreturn = toreturn.trim();
        return toreturn;
    }

    protected static void parseEventAttribute(StringTokenizer confOutput, String currentline, HashMap moMap, HashMap eventAttributesMap){
    	try{    	
	    	String eventName = getEventName(currentline);
	    	String monType = (String)moMap.get("RESOURCETYPE");
	    	String resourceID = String.valueOf(moMap.get("RESOURCEID"));
	    	String coldelimiter = "\\|";
	    	Set eventAttributes = eventAttributesMap.keySet();
	    	long currentTime = System.currentTimeMillis();
	    	long nextPollTime = currentTime + 300l + 1000l;
	    	StringBuilder rcaMessageBuilder = new StringBuilder();
	    	int rcaSeverity = -1 ;
                if(eventAttributes.contains(eventName)){
	    		//Contains event.. Let's start parsing
	    		Properties eventAttributeProps = (Properties)eventAttributesMap.get(eventName);
	    		coldelimiter = eventAttributeProps.getProperty("Delimiter");//Columns delimiter in the rtn
	    		String attributeID =  eventAttributeProps.getProperty("ID");//no i18n
	    		String eventOfType =  eventAttributeProps.getProperty("EVENTTYPE");//no I18N
	    		StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
	    		if("7503".equalsIgnoreCase(attributeID)){//if it is a vmware event.
                                vmwareRCAMessageBuilder.append("VMWare EVENTS");//NO I18N
	    			vmwareRCAMessageBuilder.append("<br/>");
	    		}
	    		while(confOutput.hasMoreTokens()){
	    			
	    			String eachLine = confOutput.nextToken().trim();
	    			if (eachLine.indexOf("<--event") !=-1 && eachLine.indexOf("ends-->") !=-1){//No I18N
                                    if("7503".equalsIgnoreCase(attributeID)){//If it is a vmware event
                                        rcaMessageBuilder = vmwareRCAMessageBuilder;
                                    }
	    				if(rcaSeverity != -1){
					    		if(eventOfType.equalsIgnoreCase("Event")){//No I18N
					                Properties eventProp = new Properties();
					                Event eventz = new Event();
					                eventProp.put("node","");//No i18N
					                eventProp.put("source",resourceID);//No i18N
					                eventProp.put("category",attributeID);//No i18N
					                eventProp.put("groupName","AppManager_Component");//No i18N
					                eventProp.put("entity",resourceID+"_"+attributeID);//no i18N
					                eventProp.put("time",String.valueOf(currentTime));//no i18N
					                eventProp.put("severity",String.valueOf(rcaSeverity));//no i18N
					                eventProp.put("text",rcaMessageBuilder.toString());//No i18N
					                AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>"+eventProp);//No I18N
					                eventz.setProperties(eventProp);
					                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "+ resourceID + " and resourcetype : "+monType+ " Attribute ID : "+ attributeID); //No I18N  
					                FaultUtil.addEvent(eventz);

					            }else if(eventOfType.equalsIgnoreCase("MOErrors")){//No I18N
					            	 AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "+ resourceID + " and resourcetype : "+monType+ " Attribute ID : "+ attributeID); //No I18N
					            	 Constants.updateErrors(Integer.parseInt(resourceID),"error",rcaMessageBuilder.toString() ,currentTime ,nextPollTime ,-1, currentTime);
					            }
	    				}				
			    		break;
	    			}
	    			int delimiterIndex = eachLine.indexOf(coldelimiter);
				    if("7503".equalsIgnoreCase(attributeID) && delimiterIndex >0){//if it is a vmware event
				    	String column_Severity = eachLine.substring(0, delimiterIndex).trim();
				    	String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
				    	rcaSeverity = Integer.parseInt(column_Severity); 
				    	vmwareRCAMessageBuilder.append("-> ");
				    	vmwareRCAMessageBuilder.append(escapeHtml(column_RCAMessage));
				    	vmwareRCAMessageBuilder.append("<br/>");
				    }else if(delimiterIndex>0){
				    	String column_Severity = eachLine.substring(0, delimiterIndex).trim();
				    	String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
				    	rcaSeverity = Integer.parseInt(column_Severity); 
					    rcaMessageBuilder.append("-> ");
					    rcaMessageBuilder.append(escapeHtml(column_RCAMessage));
					    rcaMessageBuilder.append("<br/>");
				    }
	    		}//End of while loop
	    	}//End of if
    	}catch(Exception ee){
             ee.printStackTrace();
        }
    }
}
