/*
 * Turns one data collection's hardware JSON for a host into stored readings, managed-object
 * records and threshold checks. update() parses the collection time and splits the enabled types.
 * For each type, updateHardwareMOIntoDB resolves a managed-object id per component through
 * HostUtil and stores its readings by calling the matching public static insertHw<Type>Data method
 * through jOOR reflection. It also gathers status, severity and alarm text keyed by that id.
 * applyThreshold then sends each gathered entry to AMThresholdApplier, using the attribute id from
 * the static type map; each insert method handles its own exceptions.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.HardwareConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostHardwareInfoUpdate {

    /**
     * Maps each "Hw_"-prefixed type to the status attribute id used by applyThreshold. A type with
     * no entry returns null here, and unboxing it to int throws, which ends the loop in
     * applyThreshold for all remaining entries.
     */
    private static Map<String, Integer> hwTyepStatusAttrbId = new HashMap<>();

    static {
        hwTyepStatusAttrbId.put("Hw_Fan", 40501);
        hwTyepStatusAttrbId.put("Hw_PowerSupply", 40511);
        hwTyepStatusAttrbId.put("Hw_Temperature", 40521);
        hwTyepStatusAttrbId.put("Hw_Cpu", 40531);
        hwTyepStatusAttrbId.put("Hw_Disk", 40541);
        hwTyepStatusAttrbId.put("Hw_Array", 40551);
        hwTyepStatusAttrbId.put("Hw_Chassis", 40561);
        hwTyepStatusAttrbId.put("Hw_Memorydevice", 40506);
        hwTyepStatusAttrbId.put("Hw_Voltage", 40516);
        hwTyepStatusAttrbId.put("Hw_Battery", 40526);
    }

    /**
     * hostProps must carry dcTime as a parseable long, and it must carry enabledAttributes. MODE
     * is compared case-insensitively against "SNMP" and "WMI" further down. Threshold application
     * runs only after every enabled type has been stored.
     */
    public void update(Properties hostProps, JSONObject hardwareInfos, int manufacturer) {
        hostProps.getProperty("resourceType");
        String resourceName = hostProps.getProperty("resourceName");
        String resourceId = hostProps.getProperty("resourceId");
        String dcTime = hostProps.getProperty("dcTime");
        String mode = hostProps.getProperty("MODE");
        long colltime = 0l;
        try {
            // A non-numeric or missing dcTime prints the stack trace and returns before anything
            // is logged or stored.
            colltime = Long.parseLong(dcTime);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        AMLog.info("Hardware Information: Resource Id: " + resourceId + "    outputs: " + hardwareInfos);
        if (hardwareInfos == null) {
            return;
        }
        // The pipe is escaped because split takes a regex. For example, "Fan|Cpu" yields
        // {"Fan","Cpu"}, and each becomes "Hw_Fan" and "Hw_Cpu" later.
        String[] hardwareTypes = hostProps.getProperty("enabledAttributes").split("\\|");
        if (hardwareTypes == null || hardwareTypes.length == 0) {
            return;
        }
        HashMap<Integer, ArrayList<String>> hardwareSeverityDetails = updateHardwareMOIntoDB(resourceId, resourceName, hardwareTypes, hardwareInfos, manufacturer, mode, colltime);
        AMLog.info("Hardware Information: Resource Id: " + resourceId + "    hardwareSeverityDetails: " + hardwareSeverityDetails);
        // With no severity entries there is nothing to alarm on, so the threshold step is skipped.
        if (hardwareSeverityDetails == null || hardwareSeverityDetails.size() == 0) {
            return;
        }
        applyThreshold(resourceId, resourceName, colltime, hardwareSeverityDetails);
    }

    /**
     * Copies the top-level keys of a nested map into an array in the map's iteration order. If
     * iteration fails, the failure is only logged and the array built so far is returned.
     */
    private String[] getHardwareTypes(String resourceId, HashMap<String, HashMap<String, HashMap<String, String>>> hardwareInfos) {
        String[] hardwareTypes = null;
        try {
            int i = 0;
            int size = hardwareInfos.size();
            hardwareTypes = new String[size];
            Iterator<String> itr = hardwareInfos.keySet().iterator();
            while (itr.hasNext()) {
                hardwareTypes[i++] = itr.next();
            }
        } catch (Exception ex) {
            AMLog.debug("Hardware Information:ERROR while getting the list of hardware types Resource Id: " + resourceId);
        }
        return hardwareTypes;
    }

    /**
     * Returns moId mapped to a four-item list: hwType, status, severity and alarm text, in the
     * order applyThreshold reads them by index. Any exception thrown inside the loop is caught
     * outside it, so the remaining types are skipped and a partly filled map is returned.
     */
    private HashMap<Integer, ArrayList<String>> updateHardwareMOIntoDB(String resourceId, String resourceName, String[] hardwareTypes, JSONObject hardwareInfos, int manufacturer, String mode, long colltime) {
        HashMap<Integer, ArrayList<String>> hardwareSeverityDetails = null;
        try {
            hardwareSeverityDetails = new HashMap<Integer, ArrayList<String>>();
            for (int i = 0; i < hardwareTypes.length; i++) {
                String hwTypename = hardwareTypes[i];
                String hwType = "Hw_" + hwTypename;
                JSONArray hwArray = null;
                // A type missing from the JSON leaves hwArray null. All managed objects of that
                // type already recorded for the host are then deleted.
                if (hardwareInfos.has(hwType)) {
                    hwArray = hardwareInfos.getJSONArray(hwType);
                }
                if (hwArray == null) {
                    ArrayList alreadyExistsMO = HostUtil.getMODetails(resourceName, hwType);
                    HostUtil.deleteMODetails(resourceId, alreadyExistsMO);
                    AMLog.debug("Hardware Information:ERROR: Resource Id: " + resourceId + "  Information for the hardware type " + hwType + "  is not available");
                    continue;
                }
                // The existing-MO list is fetched once per type. The same list goes to every
                // getMOId call and is finally passed to deleteMODetails as the missed devices.
                ArrayList alreadyExistsMO = HostUtil.getMODetails(resourceName, hwType);
                AMLog.info("Hardware Information: Resource Id: " + resourceId + "    alreadyExistsMO: " + alreadyExistsMO + "   for Type: " + hwType);
                int size = hwArray.length();
                for (int j = 0; j < size; j++) {
                    JSONObject hwobjectInArray = hwArray.getJSONObject(j);
                    String hwName = hwobjectInArray.has("Name") ? hwobjectInArray.getString("Name") : "";
                    // Entries without a Name are skipped entirely, with no MO, no data and no
                    // alarm.
                    if (hwName.equals("")) {
                        continue;
                    }
                    // For manufacturer 1 over SNMP, only the two watt probe types are kept. Other
                    // power-supply probes never get an MO.
                    if (hwTypename.equals("PowerSupply") && manufacturer == 1 && mode.equalsIgnoreCase("SNMP")) {
                        String powerSupplyType = hwobjectInArray.has("AmperageProbeType") ? hwobjectInArray.getString("AmperageProbeType") : "";
                        if (!powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsPowerSupplyWatts") && !powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsSystemWatts")) {
                            continue;
                        }
                    }
                    // Builds a readable name and drops zero indexes. For example, Name "2", Index
                    // "1", SecondIndex "3" gives "Memory Module 2 Processor 1 Slot 3", while Index
                    // "0" gives "Memory Module 2 Slot 3".
                    if (hwTypename.equals("Memorydevice") && manufacturer == 2 && mode.equalsIgnoreCase("SNMP")) {
                        hwName = (hwobjectInArray.has("Name") ? "Memory Module " + hwobjectInArray.getString("Name") : "");
                        hwName = (hwobjectInArray.has("Index") && !hwobjectInArray.getString("Index").equals("0") ? hwName + " Processor " + hwobjectInArray.getString("Index") : hwName);
                        hwName = (hwobjectInArray.has("SecondIndex") && !hwobjectInArray.getString("SecondIndex").equals("0") ? hwName + " Slot " + hwobjectInArray.getString("SecondIndex") : hwName);
                    } else {
                        // Here any non-empty index is appended, zero included. For example, Name
                        // "Fan", Index "1", SecondIndex "0" gives "Fan_1_0".
                        String index = hwobjectInArray.has("Index") ? hwobjectInArray.getString("Index") : "";
                        String secondindex = hwobjectInArray.has("SecondIndex") ? hwobjectInArray.getString("SecondIndex") : "";
                        hwName = !index.equals("") ? hwName + "_" + index : hwName;
                        hwName = !secondindex.equals("") ? hwName + "_" + secondindex : hwName;
                    }
                    // The composed name is what tells components of one type apart. Changing the
                    // naming rules above changes which MO id an existing component resolves to.
                    int moId = HostUtil.getMOId(resourceId, resourceName, hwType, hwName, alreadyExistsMO, true);
                    // Battery has no insert method, so only its status is handled.
                    if (!hwTypename.equals("Battery")) {
                        // jOOR looks up a static method named from the type, for example
                        // "insertHwFanData", and passes the boxed arguments. A type with no such
                        // method throws, and the outer catch ends the whole loop.
                        Reflect.on(HostHardwareInfoUpdate.class).call("insertHw" + hwTypename + "Data", new Object[]{hwobjectInArray, manufacturer, mode, moId, colltime});
                    }
                    String status = hwobjectInArray.has("Status") ? hwobjectInArray.getString("Status") : "";
                    // A JSON value of the literal text "null" is treated the same as a missing
                    // Status.
                    if (status == null || status.length() == 0 || status.equalsIgnoreCase("null")) {
                        status = "Unknown";
                    }
                    String severity = hwobjectInArray.has("Severity") ? hwobjectInArray.getString("Severity") : "";
                    if (severity == null || severity.length() == 0 || severity.equalsIgnoreCase("null")) {
                        severity = "-1";
                    }
                    // The reading has already been stored by this point. Only the alarm entry is
                    // skipped when status or severity is unknown.
                    if (status.equalsIgnoreCase("unknown") || severity.equals("-1")) {
                        AMLog.info("Hardware Information:ERROR: Resource Id: " + resourceId + "  status informations for the hardware type " + hwType + " and hw name:" + hwName + "  is NULL");
                        continue;
                    }
                    String strSevertiry = "";
                    String moName = hwType + "-" + hwName;
                    StringBuffer textToAlarm = new StringBuffer();
                    // Only codes 1, 4 and 5 get a named severity for the message. The raw code
                    // string is still what is stored in the list.
                    if ("1".equals(severity)) {
                        strSevertiry = "Critical";
                    } else if ("4".equals(severity)) {
                        strSevertiry = "Warning";
                    } else if ("5".equals(severity)) {
                        strSevertiry = "Clear";
                    } else {
                        strSevertiry = "Unknown";
                    }
                    // Fills the message template with the status label, the severity word, the MO
                    // name and the raw status between splitter strings. For a fan named "Fan_1",
                    // the MO name is "Hw_Fan-Fan_1".
                    textToAlarm.append(FormatUtil.getString("am.server.hardware.rca.message.txt", new String[]{FormatUtil.getString("am.webclient.common.status.text"), strSevertiry, moName, FormatUtil.getString("am.fault.eventtextsplitterbeginning"), status, FormatUtil.getString("am.fault.eventtextsplitterend"), "failed", "degraded", "Ok"}));
                    ArrayList<String> al = new ArrayList<String>();
                    al.add(hwType);
                    al.add(status);
                    al.add(severity);
                    al.add(textToAlarm.toString());
                    // Entries are keyed by moId, so a second entry resolving to the same id
                    // replaces the first.
                    hardwareSeverityDetails.put(moId, al);
                }
                AMLog.info("Hardware Information: Resource Id: " + resourceId + "    Missed devices: " + alreadyExistsMO + "   for Type: " + hwType);
                // Whatever remains in the list for this type is handed to deleteMODetails after
                // all entries are processed.
                HostUtil.deleteMODetails(resourceId, alreadyExistsMO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hardwareSeverityDetails;
    }

    /**
     * Walks the collected entries and raises status thresholds per device. The moId is passed as
     * the device id, along with the mapped attribute id, the numeric severity, the collection
     * time, the alarm text, an empty string and the type.
     */
    private void applyThreshold(String resourceId, String resourceName, long dataCollectTime, HashMap<Integer, ArrayList<String>> hardwareSeverityDetails) {
        try {
            AMThresholdApplier apply = new AMThresholdApplier();
            Iterator<Integer> itr = hardwareSeverityDetails.keySet().iterator();
            while (itr.hasNext()) {
                int deviceId = itr.next();
                ArrayList<String> alarmDetails = hardwareSeverityDetails.get(deviceId);
                if (alarmDetails == null || alarmDetails.size() == 0) {
                    continue;
                }
                String moType = alarmDetails.get(0);
                String original_staus = alarmDetails.get(1);
                long severity = -1;
                try {
                    // A severity that is not a whole number falls back to -1 instead of aborting
                    // the entry.
                    severity = Long.parseLong(alarmDetails.get(2));
                } catch (Exception ex) {
                    severity = -1;
                }
                String text = alarmDetails.get(3);
                int attrbId = hwTyepStatusAttrbId.get(moType);
                AMLog.info("Hardware Information :: ResourceID :: " + resourceId + " ::  calling apply threshold for deviceId: " + deviceId + "   attrbId: " + attrbId);
                apply.applyThreshold(deviceId, attrbId, severity, dataCollectTime, text, "", moType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores one temperature reading and checks it against attribute 40522. For manufacturer 1 the
     * raw value is divided by 10, so 355 becomes 35.5. A missing Value is stored and checked as
     * -1.
     */
    public static void insertHwTemperatureData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement insertHwqry = null;
        try {
            insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_TEMPERATURE values(?,?,?)");
            String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
            // The int -1 is widened to double in the conditional, and the later != -1 check
            // compares the unboxed value numerically.
            Double value = (!valueStr.equals("")) ? Double.parseDouble(valueStr) : -1;
            if (value != -1 && manufacturer == 1) {
                value = value / 10d;
            }
            insertHwqry.setInt(1, resid);
            insertHwqry.setDouble(2, value);
            insertHwqry.setLong(3, coltime);
            // The threshold is applied before the insert. If applying it throws, the row is not
            // written.
            apply.applyThreshold(resid, 40522, value.doubleValue(), coltime);
            insertHwqry.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwTemperatureData() :: Exception occured while inserting data for Hw_Temperature" + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(insertHwqry);
        }
    }

    /**
     * For manufacturer 2 over WMI nothing is stored, though the caller still creates the MO and
     * handles its status. A Value that is not an integer, such as "1200.5", throws and no row is
     * written.
     */
    public static void insertHwFanData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        if (manufacturer == 2 && mode.equalsIgnoreCase("WMI")) {
            return;  // no need to collect
        }
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement insertHwqry = null;
        try {
            insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_FAN values(?,?,?)");
            String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
            int value = (!valueStr.equals("")) ? Integer.parseInt(valueStr) : -1;
            insertHwqry.setInt(1, resid);
            insertHwqry.setInt(2, value);
            insertHwqry.setLong(3, coltime);
            apply.applyThreshold(resid, 40502, value, coltime);
            insertHwqry.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwFanData() :: Exception occured while inserting data for Hw_Fan" + e.getMessage());
        } finally {
            if (insertHwqry != null) {
                AMConnectionPool.closePreparedStatement(insertHwqry);
            }
        }
    }

    /**
     * A row is written only for the two watt probe types, for manufacturer 1 over WMI, or for
     * manufacturer 2 in any mode. Otherwise the method does nothing and no statement is opened.
     */
    public static void insertHwPowerSupplyData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement insertHwqry = null;
        try {
            //only watt probe types are stored, except for manufacturer 1 over WMI and manufacturer 2
            String powerSupplyType = hwobject.has("AmperageProbeType") ? hwobject.getString("AmperageProbeType") : "";
            if (powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsPowerSupplyWatts")
                    || powerSupplyType.equalsIgnoreCase("amperageProbeTypeIsSystemWatts")
                    || (manufacturer == 1 && mode.equalsIgnoreCase("wmi"))
                    || (manufacturer == 2)) {
                //add hw power supply data
                insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_POWERSUPPLY values(?,?,?)");
                String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
                Double value = (!valueStr.equals("")) ? Double.parseDouble(valueStr) : -1;
                if (value != -1 && manufacturer == 2 && mode.equalsIgnoreCase("WMI")) {
                    // For example, 450000 over WMI becomes 450.0 before both the insert and the
                    // threshold check against 40512.
                    value = value / 1000d; //WMI value in milliwatts so converting to watts...No need for SNMP
                }
                insertHwqry.setInt(1, resid);
                insertHwqry.setDouble(2, value);
                insertHwqry.setLong(3, coltime);
                apply.applyThreshold(resid, 40512, value.doubleValue(), coltime);
                insertHwqry.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwPowerSupplyData() :: Exception occured while inserting data for Hw_PowerSupply" + e.getMessage());
        } finally {
            if (insertHwqry != null) {
                AMConnectionPool.closePreparedStatement(insertHwqry);
            }
        }
    }

    /**
     * Writes disk details as configuration keyed by the resource id string rather than as a
     * reading row. The device name is omitted when empty, and the size is kept as the raw string,
     * or "-1" when missing.
     */
    public static void insertHwDiskData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        if (manufacturer == 2 && mode.equalsIgnoreCase("WMI")) {
            return;  // no need to collect
        }
        Map configdetails = new HashMap();
        HashMap configmap = new HashMap();
        try {
            String resourceid = String.valueOf(resid);
            //add hw disk data
            String devicename = hwobject.has("DeviceName") ? hwobject.getString("DeviceName") : "";
            String value = hwobject.has("Size") ? hwobject.getString("Size") : "-1";
            if (!devicename.equals("")) {
                configmap.put("HW_CONFIG_DISKDEVICENAME", devicename);
            }
            configmap.put("HW_CONFIG_DISKDEVICESIZE", value);
            configdetails.put(resourceid, configmap);
            DBUtil.insertHostConfigurationDetails(configdetails, coltime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwDiskData() :: Exception occured while inserting data for Hw_Disk" + e.getMessage());
        }
    }

    /**
     * All three processor keys are always written, with an empty string for any field missing from
     * the JSON.
     */
    public static void insertHwCpuData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        Map configdetails = new HashMap();
        HashMap configmap = new HashMap();
        try {
            String resourceid = String.valueOf(resid);
            //add hw Cpu data
            String processorbrand = hwobject.has("ProcessorBrandName") ? hwobject.getString("ProcessorBrandName") : "";
            String processorSpeed = hwobject.has("ProcessorSpeed") ? hwobject.getString("ProcessorSpeed") : "";
            String corecount = hwobject.has("ProcessorCoreCount") ? hwobject.getString("ProcessorCoreCount") : "";
            configmap.put("HW_CONFIG_PROCBRAND", processorbrand);
            configmap.put("HW_CONFIG_PROCSPEED", processorSpeed);
            configmap.put("HW_CONFIG_PROCCORECOUNT", corecount);
            configdetails.put(resourceid, configmap);
            DBUtil.insertHostConfigurationDetails(configdetails, coltime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwCpuData() :: Exception occured while inserting data for Hw_Cpu" + e.getMessage());
        }
    }

    /**
     * For manufacturer 2 over SNMP, a non-empty model code is translated through
     * HardwareConstants.hpChassiModelMap. A code absent from that map stores a null model.
     */
    public static void insertHwChassisData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        Map configdetails = new HashMap();
        HashMap configmap = new HashMap();
        try {
            String resourceid = String.valueOf(resid);
            //add hw chassis data
            String chassismodel = hwobject.has("ChassisModelName") ? hwobject.getString("ChassisModelName") : "";
            if (!chassismodel.equals("")) {
                if (manufacturer == 2 && mode.equalsIgnoreCase("SNMP")) {
                    chassismodel = HardwareConstants.hpChassiModelMap.get(chassismodel);
                }
            }
            configmap.put("HW_CONFIG_CHASSISMODEL", chassismodel);
            configdetails.put(resourceid, configmap);
            DBUtil.insertHostConfigurationDetails(configdetails, coltime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwChassisData() :: Exception occured while inserting data for Hw_Chassis" + e.getMessage());
        }
    }

    /**
     * Inserts the size row and applies threshold 40552 first. Only after that succeeds is a
     * non-empty bus protocol written as configuration, so a failed insert also skips the protocol.
     */
    public static void insertHwArrayData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        if (manufacturer == 2 && mode.equalsIgnoreCase("WMI")) {
            return;  // no need to collect
        }
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement insertHwqry = null;
        Map configdetails = new HashMap();
        HashMap configmap = new HashMap();
        try {
            String resourceid = String.valueOf(resid);
            //add hw array data
            insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_ARRAY values(?,?,?)");
            String busprotocol = hwobject.has("BusProtocol") ? hwobject.getString("BusProtocol") : "";
            String valueStr = hwobject.has("Size") ? hwobject.getString("Size") : "";
            // Size must parse as an int. A missing Size is stored and checked as -1.
            int value = (!valueStr.equals("")) ? Integer.parseInt(valueStr) : -1;
            insertHwqry.setInt(1, resid);
            insertHwqry.setInt(2, value);
            insertHwqry.setLong(3, coltime);
            apply.applyThreshold(resid, 40552, value, coltime);
            insertHwqry.executeUpdate();
            if (!busprotocol.equals("")) {
                configmap.put("HW_CONFIG_ARRAYBUSPROTOCOL", busprotocol);
                configdetails.put(resourceid, configmap);
                DBUtil.insertHostConfigurationDetails(configdetails, coltime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " :: insertHwArrayData() :: Exception occured while inserting data for Hw_Array" + e.getMessage());
        } finally {
            if (insertHwqry != null) {
                AMConnectionPool.closePreparedStatement(insertHwqry);
            }
        }
    }

    /**
     * Writes memory size and type as configuration only. A missing type or size leaves its key
     * out, and an empty map is still passed to DBUtil.
     */
    public static void insertHwMemorydeviceData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        Map configdetails = new HashMap();
        HashMap configmap = new HashMap();
        try {
            String resourceid = String.valueOf(resid);
            //add hw memory device data
            String devicetype = hwobject.has("MemoryDeviceType") ? hwobject.getString("MemoryDeviceType") : "";
            if (!devicetype.equals("")) {
                // For WMI with manufacturer 1 or 2, the type must be a valid index into
                // HardwareConstants.DELL_MEMORYTYPE. A non-number or out-of-range index throws and
                // nothing is stored for the device.
                if (mode.equalsIgnoreCase("WMI") && (manufacturer == 1 || manufacturer == 2)) { //WMI returns the device type as an index...so mapping the index to its name
                    int deviceindex = Integer.parseInt(devicetype);
                    devicetype = HardwareConstants.DELL_MEMORYTYPE[deviceindex];
                } else {
                    // Other modes strip the prefix, so "deviceTypeIsX" becomes "X".
                    devicetype = devicetype.replace("deviceTypeIs", "");
                }
            }
            String valueStr = hwobject.has("Size") ? hwobject.getString("Size") : "";
            Double value = (!valueStr.equals("")) ? Double.parseDouble(valueStr) : -1;
            if (value != -1) {
                // For example, 8388608 over SNMP gives 8192.0, and 8589934592 in other modes also
                // gives 8192.0. That value is stored as the string "8192.0".
                if (mode.equalsIgnoreCase("SNMP")) {
                    value = value / 1024d;
                } else {
                    value = value / 1048576d;
                }
            }
            if (value != -1) {
                configmap.put("HW_CONFIG_MEMORYDEVICESIZE", String.valueOf(value));
            }
            if (!devicetype.equals("")) {
                configmap.put("HW_CONFIG_MEMORYDEVICETYPE", devicetype);
            }
            configdetails.put(resourceid, configmap);
            DBUtil.insertHostConfigurationDetails(configdetails, coltime);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " ::  insertHwMemoryData() :: Exception occured while inserting data for Hw_Memory" + e.getMessage());
        }
    }

    public static void insertHwVoltageData(JSONObject hwobject, int manufacturer, String mode, int resid, long coltime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        PreparedStatement insertHwqry = null;
        // Entries without a probe type and discrete probes return before any statement is opened,
        // so nothing is stored or checked.
        if (!hwobject.has("VoltageProbeType")) {
            return;
        }
        try {
            String voltageType = hwobject.getString("VoltageProbeType");
            if (voltageType.equalsIgnoreCase("voltageProbeTypeIsDiscrete")) {
                return;
            }
            //add hw voltage data
            insertHwqry = AMConnectionPool.getPreparedStatement("Insert into AM_HARDWARE_VOLTAGE values(?,?,?)");
            String valueStr = hwobject.has("Value") ? hwobject.getString("Value") : "";
            Double value = (!valueStr.equals("")) ? Double.parseDouble(valueStr) : -1;
            // For manufacturer 1, 12000 becomes 12.0 before the insert and the check against
            // attribute 40517.
            if (value != -1 && manufacturer == 1) {
                value = value / 1000d; //converting to v from mv
            }
            insertHwqry.setInt(1, resid);
            insertHwqry.setDouble(2, value);
            insertHwqry.setLong(3, coltime);
            apply.applyThreshold(resid, 40517, value.doubleValue(), coltime);
            insertHwqry.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostHardwareInfoUpdate :: ResourceID :: " + resid + " :: insertHwVoltageSupplyData() :: Exception occured while inserting data for Hw_Voltage" + e.getMessage());
        } finally {
            if (insertHwqry != null) {
                AMConnectionPool.closePreparedStatement(insertHwqry);
            }
        }
    }
}
