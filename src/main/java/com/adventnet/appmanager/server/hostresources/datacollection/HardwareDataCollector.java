/*
 * Collects hardware health data for a monitored host over SNMP or WMI and adds a severity to each
 * reading. collectData checks the global and per-monitor switches and resolves a manufacturer code
 * (1 or 2) from a cache, the database or a live probe. It then passes the shared hostInfo
 * Properties to the matching inner collector, whose getData walks each hardware category. The
 * inner collectors are non-static subclasses: each opens its own SNMP target through the inherited
 * constructor but reads enabledAttributes from the enclosing instance, so collectData must set
 * that field before calling getData. Each SNMP target opened along the way is released in a
 * finally block.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.cam.CAMSNMPUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareDataCollector
{

    /**
     * Host settings keyed by MODE, HOST, resourceId, userName, password, TIMEOUT and dcTime; the
     * same object goes to the inner collectors, which also read the dataCollectorFile and
     * enabledAttributes entries written into it.
     */
    Properties hostInfo;
    /**
     * Built only when MODE is "snmp" (any case) and stays null otherwise, so the SNMP-only methods
     * need that mode.
     */
    SnmpTarget target;
    /**
     * Manufacturer code: 1 and 2 select the two inner collectors, 0 means unknown, and -1 means no
     * usable database row was found.
     */
    int manufacturer = 0;
    String dataCollectorFile;
    String resourceId;
    /**
     * Pipe-separated category names, the marker "Hw:Disabled", or null; set by collectData and
     * read by isDatacollectionEnabledForAttribute.
     */
    String enabledAttributes;

    public HardwareDataCollector(Properties hostInfo)
    {
        this.hostInfo = hostInfo;
        // The SNMP session is opened at construction, so every instance built in snmp mode needs
        // target.releaseResources later, as collectData does.
        if ("snmp".equalsIgnoreCase(hostInfo.getProperty("MODE")))
        {
            target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(hostInfo);
        }
    }

    /**
     * Leaves hostInfo and target null; methods that read hostInfo, such as collectData and
     * getManufacturer, cannot work on an instance built this way.
     */
    public HardwareDataCollector()
    {

    }

    /**
     * Returns the inner collector's JSON, or null when collection is switched off, the
     * manufacturer is unknown, or the code matches neither collector. Example: a code of -1 (no
     * database row and a MODE other than snmp or wmi) passes the zero check but reaches neither
     * branch, so null is returned.
     */
    public JSONObject collectData() throws FileNotFoundException, MibException, IOException, JSONException
    {
        JSONObject toReturn = null;
        try
        {
            // Kept in a field because getManufacturer and the log lines below reuse it.
            resourceId = hostInfo.getProperty("resourceId");
      /*Globalconfig part*/
      try
            {
                // A global "disable" value stops collection for every host before any database or
                // network work; a failure reading the setting is printed and collection goes on as
                // if it were enabled.
                String hwMonitoring = DBUtil.getGlobalConfigValue("am.server.hardware.health.monitoring");
                if ("disable".equalsIgnoreCase(hwMonitoring))
                {
                    AMLog.info("Hardware datacollection is disabled for Host : " + resourceId);
                    return null;
                }


      }
            catch (Exception e)
            {
                e.printStackTrace();
            }
      /*Gobalconfig part ends*/
      manufacturer = getManufacturer(resourceId);
            if (manufacturer == 0)
            {
                AMLog.debug("Cannot collect hardware details for Host : " + hostInfo.getProperty("HOST"));
                return null;
            }

            AMLog.debug("ResourceId: " + resourceId + "         Manufacturer : " + manufacturer);

            // Per-monitor rows take precedence over the global setting; see
            // getDCEnabledAttributes.
            enabledAttributes = getDCEnabledAttributes(resourceId);
            AMLog.info("ResourceId: " + resourceId + "         enabledAttributes : " + enabledAttributes);
            // This marker turns collection off for this host even though a manufacturer was found.
            if ("Hw:Disabled".equals(enabledAttributes))
            {
                AMLog.debug("Hardware datacollection is disabled for Host : " + resourceId);
                return null;
            }
            // Written into hostInfo because the WMI path reads the category list from there in
            // connectAndGetOutput; removed when null so a value left by an earlier run on the same
            // Properties is not reused.
            if (enabledAttributes != null)
            {
                hostInfo.setProperty("enabledAttributes", enabledAttributes);
            }
            else
            {
                hostInfo.remove("enabledAttributes");
            }

            if (manufacturer == 2)
            {
                // The sub-collector's inherited constructor opens its own SNMP target from the
                // same hostInfo, separate from this instance's target, so that one is released
                // here and this instance's in the outer finally.
                HPHardwareDataCollector hpCollector = new HPHardwareDataCollector(hostInfo);
                try
                {
                    toReturn = hpCollector.getData();
                }
                finally
                {
                    if (hpCollector.target != null)
                    {
                        hpCollector.target.releaseResources();
                    }
                }
                // The outer finally still runs on this return and releases this instance's target.
                return toReturn;
      }
            if (manufacturer == 1)
            {
                DellHardwareDataCollector dellCollector = new DellHardwareDataCollector(hostInfo);
                try
                {
                    toReturn = dellCollector.getData();
                }
                finally
                {
                    if (dellCollector.target != null)
                    {
                        dellCollector.target.releaseResources();
                    }
                }
            }
        }
        finally
        {
            // Runs on every exit, including the early null returns, so the target opened in the
            // constructor is released each time.
            if (target != null)
            {
                target.releaseResources();
            }
        }

        return toReturn;
    }

    /**
     * Returns the per-monitor list when the table has rows for this resource, otherwise the global
     * "am.server.enable.hardware" value. A SQL failure is printed and also falls through to the
     * global value, and null comes back if both are absent or fail.
     */
    public String getDCEnabledAttributes(String resourceid)
    {
        String toReturn = null;;
        try
        {
            toReturn = getEnabledAttributesAtMOLevel(resourceid);
            AMLog.info("Hardware DataCollected : " + toReturn + "ResourceID : " + resourceid);
            if (toReturn != null)
            {
                return toReturn;
            }
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }
        if (toReturn == null)
        {
            try
            {
                toReturn = DBUtil.getGlobalConfigValue("am.server.enable.hardware");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Joins the COMPONENTNAME values of all rows for the resource with "|"; for example rows "Fan"
     * and "Cpu" give "Fan|Cpu". Null means no rows, which makes the caller fall back to the global
     * setting.
     */
    private String getEnabledAttributesAtMOLevel(String resourceid) throws SQLException
    {
        // Only numeric ids are put into the query; anything else matches no rows
        if (resourceid == null || !resourceid.trim().matches("-?\\d+"))
        {
            return null;
        }
        ResultSet hardwareSet = null;
        try
        {
            String toReturn = null;
            boolean isData = false;
            // The check above limits what is concatenated into this query to an optional minus
            // sign and digits.
            hardwareSet = AMConnectionPool.executeQueryStmt("select COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=" + resourceid.trim());
            while (hardwareSet.next())
            {
                isData = true;
                // The first row starts the string and each later row is appended after a "|".
                toReturn = (toReturn == null ? "" : toReturn + "|") + hardwareSet.getString("COMPONENTNAME");
            }
            // isData tells "no rows" (null) apart from rows that were found.
            if (!isData)
            {
                return null;
            }
            return toReturn;
        }
        finally
        {
            // Closes the result set on both the normal and the SQLException path.
            AMConnectionPool.closeStatement(hardwareSet);
        }
    }

    /**
     * A substring test on the pipe-separated list, so a key also matches when it is part of a
     * longer name in the list. When enabledAttributes is null the contains call throws, the
     * exception is printed and false is returned, so no category is collected.
     */
    private boolean isDatacollectionEnabledForAttribute(String key)
    {
        try
        {
            if ((enabledAttributes.contains(key)) == false)
            {
                return false;
            }
            else
            {
                return true;
            }

    }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolution order: the in-memory map in HardwareConstants, then the stored config row, then a
     * live SNMP or WMI probe whose answer is written to the database. Codes 1 and 2 are cached in
     * the finally block so later calls for the resource skip the database and network; 0 and -1
     * are not cached and are looked up again next time.
     */
    public int getManufacturer(String resourceId)
    {

        String manufacturer = HardwareConstants.getNodeVsManufacturer(resourceId);
        if (manufacturer != null)
        {
            // Cached values are the code as text, so "2" parses to 2.
            return Integer.parseInt(manufacturer);
        }

        int toReturn = 0;
        try
        {
            toReturn = getManufacturerFromDB(resourceId);
            // -1 means no matching database row; only then is the host probed, and the probe's
            // result, even 0, is handed to insertManufacturerInDB.
            if (toReturn == -1 && "snmp".equalsIgnoreCase(hostInfo.getProperty("MODE")))
            {
                toReturn = getManufacturerFromSNMPAPI(resourceId);
                insertManufacturerInDB(toReturn);
            }
            else if (toReturn == -1 && "wmi".equalsIgnoreCase(hostInfo.getProperty("MODE")))
            {
                toReturn = getManufacturerFromWMI(hostInfo);
                insertManufacturerInDB(toReturn);
            }
        }
        finally
        {
            // Runs even if a probe throws, but caches only the real codes 1 and 2.
            if (toReturn != -1 && toReturn != 0)
            {
                HardwareConstants.setNodeVsManufacturer(resourceId, String.valueOf(toReturn));
            }
        }
        return toReturn;
    }

    /**
     * Asks for one OID per manufacturer, and any non-null reply marks that code. Both are probed,
     * so when both answer the second (code 2) overwrites the first; when neither answers the
     * result is 0. Needs MODE snmp so that target is not null.
     */
    private int getManufacturerFromSNMPAPI(String resourceId)
    {
        int toReturn = 0;
        target.setObjectID(HardwareConstants.getDellHostMib());
        if (target.snmpGet() != null)
        {
            toReturn = 1;
        }
        target.setObjectID(HardwareConstants.getHpHostMib());
        if (target.snmpGet() != null)
        {
            toReturn = 2;
        }

        return toReturn;
    }

    /**
     * Runs a WMI query for Win32_ComputerSystem.Manufacturer with the host's credentials and
     * matches the lowercased text: "dell" gives 1, else "hp" gives 2, anything else 0.
     */
    private int getManufacturerFromWMI(Properties hostDetails)
    {
        int toReturn = 0;
        WMIDataCollector wl = new WMIDataCollector();
        String manufact = "";
        String wmiquery = "Select Manufacturer from Win32_ComputerSystem";
        Hashtable attributes = new Hashtable();
        attributes.put("Manufacturer", "Manufacturer");
        Properties props = new Properties();
        props.put("HostName", hostDetails.get("HOST"));
        props.put("UserName", hostDetails.get("userName"));
        props.put("Password", hostDetails.get("password"));
        HashMap<String, String> tempMap = wl.getValuesForList(wmiquery, props, attributes);
        if (tempMap.get("ErrorMsg") == null || tempMap.get("toappend") != null)
        {
            // The "toappend" value is split on "=" and the second piece is kept, so
            // "Manufacturer=Some Vendor" becomes "some vendor", which matches neither check and
            // gives 0.
            manufact = (tempMap.get("toappend").split("=")[1]).toLowerCase();
        }
        if (manufact.indexOf("dell") != -1)
        {
            toReturn = 1;
        }
        else if (manufact.indexOf("hp") != -1)
        {
            toReturn = 2;
        }
        return toReturn;
    }

    /**
     * Reads the latest stored value for attribute 10002, the same id insertManufacturerInDB
     * writes, and maps it by substring: "hp" is tested before "dell", so text containing both
     * yields 2. Returns -1 when there is no row, when the text contains neither, or on
     * SQLException; resourceId must parse as an integer.
     */
    public static int getManufacturerFromDB(String resourceId)
    {
        PreparedStatement ps1 = null;
        ResultSet manufacturerSet = null;
        int toReturn = -1;
        try
        {
            ps1 = AMConnectionPool.getConnection().prepareStatement("select CONFVALUE from AM_HOST_CONFIG_INFO where resourceid=? and attributeid=? and latest=1");
            ps1.setInt(1, Integer.valueOf(resourceId));
            ps1.setInt(2, 10002);
            manufacturerSet = ps1.executeQuery();
            if (manufacturerSet.next())
            {
                String manufacturer = manufacturerSet.getString("CONFVALUE").toLowerCase();
                if (manufacturer.contains("hp"))
                {
                    toReturn = 2;
                }
                else if (manufacturer.contains("dell"))
                {
                    toReturn = 1;
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (ps1 != null)
                {
                    ps1.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            // The statement and the result set are closed whether or not the query succeeded.
            AMConnectionPool.closeStatement(manufacturerSet);
        }
        return toReturn;
    }

    /**
     * Stores the probed code as the text form from HardwareConstants.getManufacturer, with
     * LATEST=1 and dcTime as the collection time, then caches it. Code 0 is neither stored nor
     * cached, so the next run probes again; resourceId and dcTime must be numeric strings.
     */
    private void insertManufacturerInDB(int intManufacturer)
    {
        String manufacturer = HardwareConstants.getManufacturer(intManufacturer);
        if (intManufacturer == 0)
        {
            return;
        }
        int attributeId = 10002;
        String resourceId = hostInfo.getProperty("resourceId");
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");
            ps.setInt(1, Integer.parseInt(resourceId));
            ps.setInt(2, attributeId);
            ps.setString(3, manufacturer);
            ps.setInt(4, 1);
            ps.setLong(5, Long.parseLong(hostInfo.getProperty("dcTime")));
            ps.execute();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // The cache is updated even when the insert failed, since a SQLException above is only
        // printed.
        HardwareConstants.setNodeVsManufacturer(resourceId, String.valueOf(intManufacturer));
    }

    /**
     * Runs the WMI script through connectAndGetOutput and parses the third output line (index 2)
     * as JSON. Fewer than three lines gives an empty object, and no entry for the script gives
     * null. Each known hardware attribute present as "Hw_" plus its name is normalised by
     * insertHardwareDetailsforWMI with the caller's attribute map; a bad attribute is logged and
     * skipped, and any other failure returns what was gathered so far.
     */
    public JSONObject getWMIData(HardwareDataCollector hardwareDataCollector) throws JSONException
    {
        JSONObject toReturn = new JSONObject();
        Hashtable<String, Vector<String>> output = connectAndGetOutput(hostInfo);
        // Results are keyed by script file name; a missing entry means the script left no output.
        Vector<String> outputVector = output.get("wmiDataCollector.vbs");
        if (outputVector == null)
        {
            return null;
        }
        AMLog.info("HardwareDataCollector : WMIScript output : " + outputVector);
        if (outputVector.size() >= 3)
        {
            try
            {
                String tempJsonStr = outputVector.get(2);
                // Code-1 output can carry the Hw_Voltage key twice, and org.json rejects duplicate
                // keys when parsing. The splice keeps the text up to three characters before the
                // second key, adds a comma, and resumes fifteen characters after the key's start.
                // Example: a second key at index 200 keeps characters 0 to 196, adds ",", and
                // continues from 215.
                if (hardwareDataCollector instanceof DellHardwareDataCollector)
                {
                    int voltageIndex = tempJsonStr.indexOf("Hw_Voltage");
                    int voltageSecondIndex = tempJsonStr.indexOf("Hw_Voltage", voltageIndex + 1);
                    tempJsonStr = ((voltageSecondIndex != -1) ? (tempJsonStr.substring(0, voltageSecondIndex - 3) + "," + tempJsonStr.substring(voltageSecondIndex + 15)) : tempJsonStr);
                }
                JSONObject outputObject = null;
                outputObject = new JSONObject(tempJsonStr);
                if (outputObject != null)
                {
                    for (String attribute : HardwareConstants.getHARDWARE_ATTRIBUTES())
                    {
                        if (outputObject.has("Hw_" + attribute))
                        {
                          try
                          {
                              // The attribute map and code follow the runtime subclass passed in;
                              // a plain HardwareDataCollector matches neither branch, so its
                              // attributes are left out.
                              if (hardwareDataCollector instanceof HPHardwareDataCollector)
                              {
                            	  int manufac = 2;
                                  toReturn.put("Hw_" + attribute, insertHardwareDetailsforWMI(outputObject.getJSONArray("Hw_" + attribute), attribute, HardwareConstants.getHpAttributeMap(attribute), manufac));
                              }
                              else if (hardwareDataCollector instanceof DellHardwareDataCollector)
                              {
                            	  int manufac = 1;
                                  toReturn.put("Hw_" + attribute, insertHardwareDetailsforWMI(outputObject.getJSONArray("Hw_" + attribute), attribute, HardwareConstants.getDellAttributeMap(attribute), manufac));
                              }
                          }
                            catch (JSONException e)
                            {
                                AMLog.debug("Hardware Datacollector Exception : " + e.getMessage() + " for Host : " + hostInfo.getProperty("HOST"));
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                AMLog.debug("HardwareDataCollector :: getWMIData() :: Exception occured while getting Hardware WMI Data" + e.getMessage());
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * For code 2, numeric Name and Status values are turned into text through HardwareConstants
     * lookup tables before severity is added; for other codes the values are used as they are.
     * Entries with a non-empty status get a Severity key, and the input objects are changed in
     * place before being added to the new array. An exception stops the loop and returns the
     * entries processed so far.
     */
    public JSONArray insertHardwareDetailsforWMI(JSONArray hwArray, String key, String[] attributeNamesList, int manufac)

    {
        JSONArray severityInsertedArray = new JSONArray();
        JSONObject tempJsonobj = new JSONObject();
        try
        {
            for (int i = 0; i < hwArray.length(); ++i)
            {
                tempJsonobj = hwArray.getJSONObject(i);
                String status = (tempJsonobj.has("Status") ? tempJsonobj.getString("Status") : "");
                if (manufac == 2)
                {
                	int nameIndex = 0;
                    String name = (tempJsonobj.has("Name") ? tempJsonobj.getString("Name") : "");
                    // Only Temperature, PowerSupply and Fan carry a numeric location index in
                    // Name; for other keys the index stays 0 and the original Name is kept.
                    nameIndex = (("Temperature".equals(key) || "PowerSupply".equals(key) || "Fan".equals(key)) ? (name.equals("") ? 0 : Integer.parseInt(name)) : 0);
                    // Array status is a comma list handled below, so it is not parsed here; an
                    // empty status maps to index 0.
                    int statusIndex = (((status.equals("")) || ("Array".equals(key))) ? 0 : Integer.parseInt(status));
                    if ("Temperature".equals(key))
                    {
                        name = HardwareConstants.getTEMPERATURE_LOCATION(nameIndex);
                        status = HardwareConstants.getTEMPERATURE_STATE(statusIndex);
                    }
                    else if ("PowerSupply".equals(key))
                    {
                        // The status may hold several comma-separated values and only the first is
                        // decoded, so "3,1" uses 3.
                        String[] statusArray = status.split(",");
                        name = HardwareConstants.getPOWER_LOCATION(nameIndex);
                        status = ("".equals(statusArray[0]) ? "" : HardwareConstants.getPOWERSUPPLY_STATE(Integer.parseInt(statusArray[0])));
                    }
                    else if ("Fan".equals(key))
                    {
                        name = HardwareConstants.getFAN_LOCATION(nameIndex);
                        status = HardwareConstants.getFAN_STATE(statusIndex);
                    }
                    else if ("Cpu".equals(key))
                    {
                        status = HardwareConstants.getCPU_STATE(statusIndex);
                    }
                    else if ("Array".equals(key))
                    {
                        String[] statusArray = status.split(",");
                        status = ("".equals(statusArray[0]) ? "" : HardwareConstants.getARRAY_STATE(Integer.parseInt(statusArray[0])));
                    }
                    else if (("Chassis".equals(key)) || ("Disk".equals(key)) || ("Memorydevice".equals(key)))
                    {
                        status = HardwareConstants.getARRAY_STATE(statusIndex);
                    }
                    // Entries whose looked-up or original name is empty are left out of the
                    // result.
                    if ("".equals(name))
                    {
                        continue;
                    }
                    tempJsonobj.put("Name", name);
                    tempJsonobj.put("Status", status);
                }

                // This step applies to every code; an entry with an empty status gets no Severity
                // key.
                if (status.equals("") == false)
                {
                    tempJsonobj.put("Severity", getSeverity(status));
                }
                severityInsertedArray.put(tempJsonobj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("Hardware Datacollector Exception :: insertSeverityforHardware() " + e.getMessage());
        }
        return severityInsertedArray;
    }

    /**
     * Builds the script arguments: the collector file from hostInfo, then each enabled category
     * prefixed with "Hw_" and joined by commas, so "Fan|Cpu" becomes "Hw_Fan,Hw_Cpu". Expects
     * enabledAttributes to be set in hostInfo.
     */
    private Hashtable<String, Vector<String>> connectAndGetOutput(Properties hostInfo)
  {
        WindowsPerformDataCollectionIfcImpl pdcifc = new WindowsPerformDataCollectionIfcImpl();
        Vector<String> args = new Vector<String>();
        args.add(hostInfo.getProperty("dataCollectorFile"));
        String commandArgs = hostInfo.getProperty("enabledAttributes");
        StringBuffer hwArgs = new StringBuffer();
        for (String cmdarg : commandArgs.split("\\|"))
        {
            hwArgs.append("Hw_" + cmdarg + ",");
        }
        // Drops the trailing comma left by the loop.
        hwArgs = hwArgs.deleteCharAt(hwArgs.length() - 1);
        AMLog.info("Hardware  : commandArgs : " + commandArgs);
        args.add(hwArgs.toString());
        Hashtable<String, String> commands = new Hashtable<String, String>();
        commands.put(HardwareConstants.hardWareScript, "");
        int timeout = -1;
        String timeOutValue = hostInfo.getProperty("TIMEOUT");
        // A missing TIMEOUT, the text "null" or a non-numeric value leaves timeout at -1.
        boolean isValid = timeOutValue != null && !timeOutValue.trim().equalsIgnoreCase("null");
        if (isValid)
        {
            try
            {
                timeout = Integer.parseInt(timeOutValue);
            }
            catch (Exception ex)
            {
                timeout = -1;
            }
        }
        String hostname = hostInfo.getProperty("HOST");
        String username = hostInfo.getProperty("userName");
        String password = hostInfo.getProperty("password");
        // For the local machine the credentials are blanked before the commands run.
        if (pdcifc.isResourceLocalHost(hostname)) {
            username = "";
            password = "";
    }

        return pdcifc.executeCommands(hostname, username, password, commands, args, timeout);

    }

    /**
     * Fetches a table for the given OIDs with partial answers allowed; each row becomes one JSON
     * object whose i-th value is stored under attributes[i], so the two arrays must line up. The
     * Status column also gets a Severity. A null SNMP result gives null, and an exception returns
     * the rows built so far; key is not read.
     */
    public JSONArray getSNMPDataForCategory(String key, String[] oids, String[] attributes, int manufac)
    {
        target.setObjectIDList(oids);
        target.setAttemptPartial(true);
        String[][] result = target.snmpGetAllList();
        if (result == null)
        {
            return null;
        }
        JSONArray hwJsonArray = new JSONArray();
        try
        {
            for (String[] temparray : result)
            {
                JSONObject tempJsonobj = new JSONObject();
                for (int i = 0; i < temparray.length; ++i)
                {
                    String attributename = attributes[i];
                    String tempvalue = "";
                  if (manufac == 2)
                  {
                      tempvalue = removeVarbinds(temparray[i]);
                  }
                  else
                  {
                      // For code 1 an attribute whose name contains "Name" keeps its raw text; all
                      // other values, and all values for code 2, lose their trailing parenthesised
                      // part.
                      tempvalue = attributename.contains("Name") ? temparray[i] : removeVarbinds(temparray[i]);
                  }
                    if (attributes[i].equals("Status"))
                    {
                        tempJsonobj.put("Status", tempvalue);
                        tempJsonobj.put("Severity", getSeverity(tempvalue));
                    }
                    else
                    {
                        tempJsonobj.put(attributename, tempvalue);
                    }
                }
                hwJsonArray.put(tempJsonobj);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("HardwareDataCollector :: Exception occured :: " + e.getMessage());
        }
        return hwJsonArray;

    }

    /**
     * Cuts from the last "(" onward, so "ok(3)" becomes "ok" and "a(b)(3)" becomes "a(b)"; text
     * without "(" comes back unchanged. A null input throws.
     */
    private String removeVarbinds(String toReturn)
    {
        if (toReturn.indexOf("(") != -1)
        {
            toReturn = toReturn.substring(0, toReturn.lastIndexOf("("));
        }
        return toReturn;
    }

    /**
     * Wraps each value in a map with VALUE and SEVERITY under the same key; a value in the
     * critical list, for example, gets SEVERITY "1".
     */
    public HashMap<String, HashMap<String, String>> formatData(HashMap<String, String> dataMap)
    {
        HashMap<String, HashMap<String, String>> toReturn = new HashMap<String, HashMap<String, String>>();
        Iterator<String> keys = dataMap.keySet().iterator();
        while (keys.hasNext())
        {
            String key = keys.next();
            String value = dataMap.get(key);
            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("VALUE", value);
            infoMap.put("SEVERITY", getSeverity(value));
            toReturn.put(key, infoMap);
        }
        return toReturn;
    }

    /**
     * Case-insensitive lookup in the critical, warning and clear lists, checked in that order so a
     * value in several lists takes the first match: "1", "4", "5", else "-1". value must not be
     * null.
     */
    private String getSeverity(String value)
    {
        if (HardwareConstants.getCriticalStatusList().contains(value.toLowerCase()))
        {
            return "1";
        }
        else if (HardwareConstants.getWarningStatusList().contains(value.toLowerCase()))
        {
            return "4";
        }
        else if (HardwareConstants.getClearStatusList().contains(value.toLowerCase()))
        {
            return "5";
        }
        return "-1";
    }

    /**
     * Collector for code 2; its inherited constructor opens its own SNMP target, while category
     * switches come from the enclosing instance's enabledAttributes.
     */
    private class HPHardwareDataCollector extends HardwareDataCollector
    {

        public HPHardwareDataCollector(Properties hostInfo)
        {
            super(hostInfo);
        }

        public HPHardwareDataCollector()
        {

        }

        public String dataCollectorFile = "." + File.separator + "conf" + File.separator + "application" + File.separator + "HPHardwareDataCollector.xml";

        /**
         * In WMI mode it records the script file path in the shared hostInfo and delegates to
         * getWMIData. Otherwise it queries each hardware category over SNMP, storing an empty
         * array for disabled categories and null when the SNMP call returns nothing. An exception
         * stops the loop and returns the categories gathered so far.
         */
        public JSONObject getData()
    {
            if ("wmi".equalsIgnoreCase(hostInfo.getProperty("MODE")))
            {
                try
                {
                    hostInfo.setProperty("dataCollectorFile", HardwareConstants.hpDataCollectorFile);
                    return getWMIData(this);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            JSONObject hwDataObj = new JSONObject();
            JSONArray hwDataArr = new JSONArray();
            int manufac = 2;
            try
            {
                for (String key : HardwareConstants.getHardwareAttributes())
                {
                    hwDataArr = new JSONArray();
                    // Uses the enclosing instance, because this subclass's own enabledAttributes
                    // field is not set on this path.
                    if (HardwareDataCollector.this.isDatacollectionEnabledForAttribute(key))
                    {
                        hwDataArr = getSNMPDataForCategory(key, HardwareConstants.getHpHardwareMap(key), HardwareConstants.getHpAttributeMap(key), manufac);
                    }
                    hwDataObj.put("Hw_" + key, hwDataArr);
                }
        }
            catch (Exception e)
            {
                AMLog.debug("HardwareDataCollector :: HP :: Exception occured during SNMP datacollection : " + e.getMessage());
            }
            AMLog.info("HardwareDataCollector :: HP :: SNMP MODE :: Hardware Data :: " + hwDataObj);
            return hwDataObj;
        }
    }

    /**
     * Collector for code 1, built and released by collectData like the code-2 collector above.
     */
    private class DellHardwareDataCollector extends HardwareDataCollector
    {

        public DellHardwareDataCollector(Properties hostInfo)
        {
            super(hostInfo);
        }

        public DellHardwareDataCollector()
        {

        }

        public String dataCollectorFile = "." + File.separator + "conf" + File.separator + "application" + File.separator + "DELLHardwareDataCollector.xml";

        /**
         * Mirrors the code-2 getData with the code-1 file path, OID map and attribute map; manufac
         * 1 makes getSNMPDataForCategory keep Name values raw.
         */
        public JSONObject getData()
    {
            if ("wmi".equalsIgnoreCase(hostInfo.getProperty("MODE")))
            {
                try
                {
                    hostInfo.setProperty("dataCollectorFile", HardwareConstants.dellDataCollectorFile);
                    return getWMIData(this);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            JSONObject hwDataObj = new JSONObject();
            JSONArray hwDataArr = new JSONArray();
            int manufac = 1;
            try
            {
                for (String key : HardwareConstants.getHardwareAttributes())
                {
                    hwDataArr = new JSONArray();
                    // The enclosing instance holds the category list that collectData filled in.
                    if (HardwareDataCollector.this.isDatacollectionEnabledForAttribute(key))
                    {
                        hwDataArr = getSNMPDataForCategory(key, HardwareConstants.getDellHardwareMap(key), HardwareConstants.getDellAttributeMap(key), manufac);
                    }
                    hwDataObj.put("Hw_" + key, hwDataArr);
                }
            }
            catch (Exception e)
            {
                AMLog.debug("HardwareDataCollector :: DELL :: Exception occured during SNMP datacollection : " + e.getMessage());
            }
            AMLog.info("HardwareDataCollector :: DELL :: SNMP MODE :: Hardware Data :: " + hwDataObj);
            return hwDataObj;
        }
    }

}
