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

/**
 * One instance is registered per resource. It collects through one of three paths: a custom
 * collector class (baseid set and amcreated "YES"), remote execution (serversite "2"), or a local
 * script.
 */
public class AMScriptDataCollector implements AMMonitorInf {

    private static int psIdSelectVMDataStores;
    private static int psIdSelectVMDataStore;
    private static int psIdSelectVMDisks;

    private static int psIdInsertDSvsDisk;
    private static int psIdDeleteDataStoreDiskMapping;
    private static int psIdDeleteDSVsDiskMapping;

    protected String error_message = "";

    static {
        // All statements are registered once per class load. If one fails, the stack trace is
        // printed and any id not yet assigned keeps its default of 0.
        try {
            psIdSelectVMDataStore = AMConnectionPool
                    .getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? " +
                            "and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");

            // Takes the parent id and returns every disk row under that parent's datastores as
            // DISKID, DISK, DATASTOREID and DATASTORE.
            psIdSelectVMDataStores = AMConnectionPool
                    .getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID" +
                            " inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')" +
                            "datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");

            psIdSelectVMDisks = AMConnectionPool
                    .getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");

            psIdInsertDSvsDisk = AMConnectionPool
                    .getPreparedStatementID("insert into AM_PARENTCHILDMAPPER(PARENTID,CHILDID) values (?,?)");

            psIdDeleteDataStoreDiskMapping = AMConnectionPool
                    .getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=?");

            // Removes one datastore-to-disk mapping, matching the disk by display name.
            psIdDeleteDSVsDiskMapping = AMConnectionPool
                    .getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=(select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Log log = LogFactory.getLog("DataCollection.script");
    public static HashMap process_mem = new HashMap();
    public static HashMap resid_instance = new HashMap();
    public static HashMap displayNameMap = new HashMap();
    protected int availabilityid = 2200;
    protected int healthid = 2201;
    protected int responsetimeid = 2202;
    protected long collectiontime = -1;
    protected long exit_code = 1;
    protected AMThresholdApplier thresholdobj = null;
    protected long exit_code1 = 1;
    protected String serversite = "1";
    protected String message = "";
    protected String healthmessage = "";
    protected String availaiblityRCAmessage = "";
    protected boolean scriptmessage = false;
    protected boolean scripthealth = false;
    protected double responseTime = 0.0;
    protected int availability = 1;
    protected int health = 5;
    private String exit_command = "echo $?";
    private String exit_command1 = "echo $?1";
    private String exit_command2 = "echo $?2";
    protected long startTime = -1;
    protected boolean connectException = false;
    protected long nextpoll = System.currentTimeMillis() + 300000L;
    protected int pollintervalinmin = 5;

    protected static String del = "false";

    protected String scalar_numeric = "AM_Script_Numeric_Data";
    protected String scalar_string = "AM_Script_String_Data";
    protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
    protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

    protected String amcreated = "NO";
    protected String dcclass = "Nothing.specified";
    protected String dctype = "";
    protected int dcstarted = 0;

    protected String custom_error_message = "am.datacollection.success";
    protected String custom_error_code = "information";
    protected ArrayList custom_errors = new ArrayList();

    private String availStatus = "-1";
    private String rcaMessage = "";

    private boolean monitorVMs = true;
    private Boolean manageChild = null;

    public static HashMap availabilityKeys = new HashMap();
    public static HashMap healthKeys = new HashMap();
    public Properties attriValueProp = new Properties();
    public HashMap argumentsMap = new HashMap();
    public ExpressionParser eParser = new ExpressionParser();
    public HashMap dataMap = null;
    public HashMap rowMap = null;
    public Set retainRowtables = null;
    public ArrayList configidList = null;
    public HashMap<String, Properties> previousRawValues = null;
    /**
     * Used to store the Raw Values...
     */
    public ArrayList scalarrawattlist = null;
    public ArrayList tabularrawattlist = null;
    public ArrayList eventrawattlist = null;

    public String commandOutput = "";

    private String opfile = null;
    private boolean isCommand = false;
    private boolean isFile = false;

    private static final String ISO_ENCODING = "ISO-8859-1";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final int UTF8_BOM_LENGTH = 3;// length of the UTF-8 byte-order mark in bytes

    @Override
    public HashMap getData(HashMap data) {
        ResultSet rs = null;
        Properties oldmos = new Properties();
        Properties oldmos_resid = null;
        oldmos_resid = new Properties();
        Properties oldmos_type = new Properties();
        // Registers this instance under the resource id before collecting, replacing any earlier
        // instance for the same resource.
        resid_instance.put(String.valueOf(data.get("resourceid")), this);
        AMLog.debug(
                "Data Collection started for Resource =>" + String.valueOf(data.get("resourceid")) + " at "
                        + new Date(System.currentTimeMillis())
        );
        // clearing the previous error message
        error_message = "";
        HashMap hm = new HashMap();
        String resourcetype = (String) data.get("type");
        AMLog.debug("Executing for resourcetype : " + resourcetype);
        log.debug("Executing for resourcetype : " + resourcetype);
        long pollinterval = 5L;

        // pollinterval is in seconds. 300 gives 5 minutes; 90 gives 1, because integer division
        // truncates. A value outside the int range passes parseLong but fails parseInt.
        if ((String) data.get("pollinterval") != null &&
                !"".equals((String) data.get("pollinterval"))) {

            pollinterval = (long) Long.parseLong((String) data.get("pollinterval"));
            pollintervalinmin = Integer.parseInt((String) data.get("pollinterval")) / 60;
        }

        if (("-1").equals((String) data.get("mode"))) {
            isCommand = true;
        }

        int baseid = -1;
        // baseid must be present and numeric. A null or non-numeric value throws
        // NumberFormatException out of getData.
        baseid = Integer.parseInt((String) data.get("baseid"));
        amcreated = (String) data.get("amcreated");

        dcclass = (String) data.get("dcclass");
        dctype = (String) data.get("dctype");
        String instanceName = null;
        if (Constants.sqlManager) {
            instanceName = (String) data.get("instance");
        }

        thresholdobj = new AMThresholdApplier();
        // String.valueOf accepts the resource id as an Integer or as a String.
        int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
        boolean isScriptexecutionfailed = false;

        this.dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
        this.rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
        this.configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
        if (rowMap != null && rowMap.size() > 0) {
            // keySet is a live view of rowMap, so later changes to rowMap show up in
            // retainRowtables.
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
        // Previous raw values start empty on every poll.
        this.previousRawValues = new HashMap<String, Properties>();
        // QENGINE uses its own attribute ids 4300 to 4302 in place of 2200 to 2202.
        if (resourcetype.equals("QENGINE")) {

            availabilityid = 4300;
            healthid = 4301;
            responsetimeid = 4302;
        }
        // When baseid is set, attids_prop must hold numeric Availability, Health and ResponseTime
        // entries. These override the defaults, including the QENGINE ids set just above.
        if (baseid != -1) {
            Properties p = (Properties) data.get("attids_prop");
            availabilityid = Integer.parseInt(p.getProperty("Availability"));
            healthid = Integer.parseInt(p.getProperty("Health"));
            responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));

            // QueryMonitor tables are named per monitor with the resource id, and other types per
            // base type with baseid. For example, baseid 10 gives AM_Script_Numeric_Data_10.
            if (resourcetype.equals("QueryMonitor")) {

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

        // This local shadows the health field and is not used below.
        int health = 5;

        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String[] file_checkname = null;

        char delimiter = '\0';
        boolean unknown = false;

        // del is static and shared by every instance. It is refreshed on each poll, and only
        // "true" loads the existing child resources.
        del = AMAutomaticPortChanger.getScriptDel();

        if (del.equals("true")) {
            // This fills oldmos_resid and oldmos_type as well as returning oldmos.
            oldmos = getExistingResources(String.valueOf(resourceid), oldmos_resid, oldmos_type);
        }

        opfile = (String) data.get("opfile");
        // Any opfile other than "-1", including null, sets isFile. Nothing in this method sets it
        // back to false.
        if (!("-1").equals(opfile)) {
            isFile = true;
        }
        startTime = System.currentTimeMillis();
        // With a pollinterval of 300, nextpoll is startTime + 300000 ms.
        nextpoll = startTime + (pollinterval * 1000L);
        long[] collection_exit = new long[2];

        serversite = (String) data.get("serversite");
        Hashtable output = new Hashtable();
        // An empty delimiter or "s" selects a space (the first character of " just"). Any other
        // value uses only its first character, so "," gives ',' and "||" gives '|'.
        if (String.valueOf(data.get("opdelimiter")) != null &&
                !String.valueOf(data.get("opdelimiter")).equals("") &&
                !String.valueOf(data.get("opdelimiter")).equals("s")) {
            delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
        } else {
            delimiter = " just".charAt(0);

        }

        if ((baseid != -1) && amcreated.equals("YES")) {
            try {
                HashMap toreturn = new HashMap();
                StringBuffer sbf = new StringBuffer();

                String outputforcommand = "";
                Properties arguments = (Properties) data.get("arguements");

                // arguments is the Properties object held in data, so these additions stay visible
                // to whoever owns data.
                arguments.setProperty("resourceid", String.valueOf(resourceid));
                if (this.configidList != null && !configidList.isEmpty()) {
                    arguments.put("configidList", configidList);
                }
                if (dctype != null && dctype.equals("URL")) {
                    outputforcommand = getDatafromURL(arguments);
                }
                /**
                 * These condition checks to check the AM EUM Parent Monitor.
                 */
                if ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) != null && ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent) {
                    AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                    dcclass = AM_KeyValueDataCollector.eumParentDc;
                }

                /**
                 * Below Part of Code to schedule the Data Collection to EUM AGENT .
                 */
                AMLog.debug("DC Class for " + resourceid + " : " + dcclass);
                AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
                // Agent path, taken when this is not the SQL manager build and there is no
                // key-value collector or it is an agent monitor. The method schedules the agent
                // and returns an empty map without calling updateResponse. The parsing inputs are
                // kept in argumentsMap under names that match the parseInsertOutput parameters.
                if (!Constants.sqlManager && (amkv == null || amkv.isAgentMonitor())) {

                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] [ DC Class : " + dcclass + " ] Going to schedule for Agent ");
                    // A caller-supplied agentid is kept. Otherwise only the first mapping row is
                    // used, and if there are no rows no agentid key is added.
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
                    // These puts replace the string resourceid set earlier with an Integer, and
                    // add pollinterval as a Long. Properties.getProperty returns null for
                    // non-String values, so readers of these keys must use get.
                    arguments.put("resourceid", resourceid);
                    arguments.put("type", resourcetype);
                    arguments.put("pollinterval", pollinterval);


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

                    AgentUtil.getInstance().scheduleAgentMonitor(arguments);

                    AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] schedule done for Agent ");
                    return hm;
                }
                AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : " + resourceid + " ]" + " [ DC Class : " + dcclass + " ]");

                try {

                    String pollInterval = (String) data.get("pollinterval");
                    if (pollInterval != null && !pollInterval.equals("")) {
                        arguments.setProperty("pollInterval", pollInterval);
                    }

                    // dcclass must name a CustomDCInf with a public no-arg constructor. Any
                    // failure is printed, and execution still falls through to updateResponse.
                    Class classObj = Class.forName(dcclass);
                    CustomDCInf obj = (CustomDCInf) classObj.newInstance();
                    if (instanceName != null) {
                        arguments.setProperty("instance", instanceName);
                    }
                    outputforcommand = obj.callMain(arguments);
                    long endTime = System.currentTimeMillis();
                    // Response time is in milliseconds from startTime, so it includes the setup
                    // work done since then, not only callMain.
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
                    // The test is > 0, not >= 0, so a name that starts with EUMParentDataCollector
                    // does not count. A package-qualified name matches here, and its output is
                    // never parsed or stored.
                    if (dcclass.indexOf("EUMParentDataCollector") > 0) {
                        AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : " + resourceid + " ] [ So Skipping the Parsing of OutPut ]");
                        return hm;
                    }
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

            shell = (String) data.get("mode");
            exit_command = Constants.getExitCommand_Script(shell);
            // Appending "1" gives the key for the second exit status, for example "echo $?"
            // becomes "echo $?1".
            exit_command1 = exit_command + "1";

            output = remoteexecute(data, resourceid, timeout);

            // An unrecognised failure text leaves the message key empty, but the poll is still
            // marked as an error and as a failed execution.
            if (output != null && output.get("failure") != null) {
                String fail_msg = (String) output.get("failure");
                String fail_msg_table = "";
                if (fail_msg.equals("Login Exception")) {
                    fail_msg_table = "am.hostdetails.wrong";
                } else if (fail_msg.equals("Invalid Passphrase")) {
                    fail_msg_table = "am.webclient.discovery.host.invalid.passphrase.text";
                } else if (fail_msg.equals("ConnectException")) {
                    fail_msg_table = "am.scripthost.connectexception";
                    connectException = true;
                } else if (fail_msg.equals("Unable to get Session")) {
                    fail_msg_table = "Unable to get Session";
                }

                custom_error_message = fail_msg_table;

                custom_error_code = "error";
                isScriptexecutionfailed = true;
            }


            collectiontime = System.currentTimeMillis();
            try {
                try {
                    AMLog.debug("the exit_code:" + this.exit_code);
                    // The "echo $status" entry wins over exit_command when both are present. If
                    // the value does not parse, the fallback sets 0 only when it starts with "0"
                    // and 1 otherwise, so "0\n" counts as success.
                    if (output.get("echo $status") != null) {
                        exit_code = (long) Long.parseLong(((String) output
                                .get("echo $status")));
                    } else if (output.get(exit_command) != null) {
                        exit_code = (long) Long.parseLong(((String) output
                                .get(exit_command)));
                    }

                } catch (Exception e1) {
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

            // Without an output file there is no second exit status, so exit_code1 is treated as
            // success.
            if (!opfile.equals("") && isFile) {
                try {
                    if (output.get("echo $status1") != null) {
                        this.exit_code1 = (long) Long
                                .parseLong(((String) output.get("echo $status1")));
                    } else {
                        this.exit_code1 = (long) Long
                                .parseLong(String.valueOf(
                                        output.get(exit_command1))
                                        .trim());
                    }

                } catch (NumberFormatException exc) {
                    exc.printStackTrace();
                    try {

                        if (((output.get(exit_command) != null) && (((String) output
                                .get(exit_command)).trim().startsWith("0")))
                                || ((output.get("echo $status") != null) && (((String) output
                                .get("echo $status")).trim().startsWith("0")))) {

                            // In this fallback, exit_code1 becomes 0 only when both the main and
                            // the file exit outputs start with "0". If only the main one does,
                            // exit_code1 keeps its earlier value. A missing exit_command1 entry
                            // throws here, and the catch below handles it.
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
            // executeScript returns a two-element array: the collection time first, then the exit
            // code.
            collection_exit = executeScript(data, opfile, file_checkname, resourceid, unknown, resourcetype);
            AMLog.debug("The collection_exit:" + collection_exit[0] + " "
                    + collection_exit[1]);
            AMLog.info("Command output : " + commandOutput);
            collectiontime = collection_exit[0];
            this.exit_code = collection_exit[1];

            long endTime = System.currentTimeMillis();
            this.responseTime = endTime - startTime;

        }
        // This is reached by the local and remote paths, and by the custom class path unless it
        // returned early.
        updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid, isScriptexecutionfailed, oldmos_type);

        AMLog.debug(
                "Data Collection ended for Resource =>" + String.valueOf(data.get("resourceid")) + " at "
                        + new Date(System.currentTimeMillis())
        );
        return hm;
    }

    /**
     * baseid-based types other than QueryMonitor use the overload that takes baseid. Any exception
     * is printed, and nothing is rethrown to getData.
     */
    public void parseInsertOutput(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String resourcetype)
    {
        try{
            AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]");
            outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);

            // When the parser leaves toreturn null, nothing is inserted.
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

}
