/* Constants of the server hardware monitoring of Dell (manufacturer 1) and HP (manufacturer 2) hosts: the OIDs of
 * the vendors' public hardware MIBs read over SNMP and the attribute each column gives, the names of the numeric
 * codes the WMI script returns, the status words by severity, and the detected manufacturer of each host. */
package com.adventnet.appmanager.server.hostresources.datacollection;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HardwareConstants {
    /** The script the Windows collector runs for the hardware data. */
    public static final String hardWareScript = "hardware.vbs";
    public static final String hpDataCollectorFile = "." + File.separator + "conf" + File.separator + "application" + File.separator + "HPHardwareDataCollector.xml";
    public static final String dellDataCollectorFile = "." + File.separator + "conf" + File.separator + "application" + File.separator + "DELLHardwareDataCollector.xml";
    /** HP chassis model codes with a known name; any other code has none. */
    public static final Map<String, String> hpChassiModelMap = new HashMap<String, String>();
    /** Memory device type by the index WMI returns (Win32_PhysicalMemory MemoryType). */
    public static final String[] DELL_MEMORYTYPE = {"Unknown", "Other", "DRAM", "Synchronous DRAM", "Cache DRAM", "EDO", "EDRAM", "VRAM", "SRAM",
            "RAM", "ROM", "Flash", "EEPROM", "FEPROM", "EPROM", "CDRAM", "3DRAM", "SDRAM", "SGRAM", "RDRAM", "DDR", "DDR2", "DDR2 FB-DIMM",
            "Unknown", "DDR3", "FBD2", "DDR4"};

    /** Categories the WMI script reports. */
    private static final String[] HARDWARE_ATTRIBUTES = {"Temperature", "Fan", "PowerSupply", "Cpu", "Voltage", "Array", "Disk", "Chassis", "Memorydevice"};
    /** Categories read over SNMP. */
    private static final String[] SNMP_ATTRIBUTES = {"Temperature", "Fan", "PowerSupply", "Cpu"};

    private static final Map<String, String[]> dellOids = new HashMap<String, String[]>();
    private static final Map<String, String[]> hpOids = new HashMap<String, String[]>();
    private static final Map<String, String[]> dellAttributes = new HashMap<String, String[]>();
    private static final Map<String, String[]> hpAttributes = new HashMap<String, String[]>();
    static {
        // Dell systems management MIB (10892): probe and device tables, location name, status, reading
        dellOids.put("Temperature", new String[] {".1.3.6.1.4.1.674.10892.1.700.20.1.8", ".1.3.6.1.4.1.674.10892.1.700.20.1.5", ".1.3.6.1.4.1.674.10892.1.700.20.1.6"});
        dellOids.put("Fan", new String[] {".1.3.6.1.4.1.674.10892.1.700.12.1.8", ".1.3.6.1.4.1.674.10892.1.700.12.1.5", ".1.3.6.1.4.1.674.10892.1.700.12.1.6"});
        dellOids.put("PowerSupply", new String[] {".1.3.6.1.4.1.674.10892.1.600.12.1.8", ".1.3.6.1.4.1.674.10892.1.600.12.1.5"});
        dellOids.put("Cpu", new String[] {".1.3.6.1.4.1.674.10892.1.1100.30.1.23", ".1.3.6.1.4.1.674.10892.1.1100.30.1.5"});
        // HP health and server MIBs (232): locale, condition, reading
        hpOids.put("Temperature", new String[] {".1.3.6.1.4.1.232.6.2.6.8.1.3", ".1.3.6.1.4.1.232.6.2.6.8.1.6", ".1.3.6.1.4.1.232.6.2.6.8.1.4"});
        hpOids.put("Fan", new String[] {".1.3.6.1.4.1.232.6.2.6.7.1.3", ".1.3.6.1.4.1.232.6.2.6.7.1.9"});
        hpOids.put("PowerSupply", new String[] {".1.3.6.1.4.1.232.6.2.9.3.1.2", ".1.3.6.1.4.1.232.6.2.9.3.1.4"});
        hpOids.put("Cpu", new String[] {".1.3.6.1.4.1.232.1.2.2.1.1.3", ".1.3.6.1.4.1.232.1.2.2.1.1.6"});
        String[] nameStatusValue = {"Name", "Status", "Value"};
        String[] nameStatus = {"Name", "Status"};
        for (int i = 0; i < HARDWARE_ATTRIBUTES.length; i++) {
            String key = HARDWARE_ATTRIBUTES[i];
            String[] attributes = ("Temperature".equals(key) || "Fan".equals(key) || "Voltage".equals(key)) ? nameStatusValue : nameStatus;
            dellAttributes.put(key, attributes);
            hpAttributes.put(key, attributes);
        }
    }

    private static final String[] LOCATION = {"", "Other", "Unknown", "System", "System Board", "I/O Board", "CPU", "Memory", "Storage",
            "Removable Media", "Power Supply", "Ambient", "Chassis", "Bridge Card"};
    private static final String[] CONDITION = {"", "other", "ok", "degraded", "failed"};
    private static final String[] CPU_STATUS = {"", "unknown", "ok", "degraded", "failed", "disabled"};
    private static final String[] ARRAY_STATUS = {"", "other", "ok", "failed", "unconfigured", "recovering", "readyForRebuild", "rebuilding",
            "wrongDrive", "badConnect", "overheating", "shutdown", "expanding", "notAvailable", "queuedForExpansion"};

    private static final List<String> CRITICAL = Arrays.asList("failed", "critical", "nonrecoverable", "non-recoverable", "badconnect", "overheating",
            "shutdown", "wrongdrive");
    private static final List<String> WARNING = Arrays.asList("degraded", "noncritical", "non-critical", "warning", "recovering", "rebuilding",
            "readyforrebuild", "expanding", "queuedforexpansion", "disabled");
    private static final List<String> CLEAR = Arrays.asList("ok", "normal");

    /** Detected manufacturer (1 Dell, 2 HP) by resource id. */
    private static final Hashtable<String, String> nodeVsManufacturer = new Hashtable<String, String>();

    public static String[] getHARDWARE_ATTRIBUTES() {
        return HARDWARE_ATTRIBUTES;
    }

    public static String[] getHardwareAttributes() {
        return SNMP_ATTRIBUTES;
    }

    public static String[] getDellHardwareMap(String key) {
        return dellOids.get(key);
    }

    public static String[] getHpHardwareMap(String key) {
        return hpOids.get(key);
    }

    public static String[] getDellAttributeMap(String key) {
        return dellAttributes.get(key);
    }

    public static String[] getHpAttributeMap(String key) {
        return hpAttributes.get(key);
    }

    /** Dell chassis information table: present only on hosts that run the Dell agent. */
    public static String getDellHostMib() {
        return ".1.3.6.1.4.1.674.10892.1.300.10.1.9.1";
    }

    /** HP system information product name: present only on hosts that run the HP agent. */
    public static String getHpHostMib() {
        return ".1.3.6.1.4.1.232.2.2.4.2.0";
    }

    public static String getManufacturer(int code) {
        return code == 1 ? "Dell" : (code == 2 ? "HP" : "Unknown");
    }

    public static String getNodeVsManufacturer(String resourceId) {
        return nodeVsManufacturer.get(resourceId);
    }

    public static void setNodeVsManufacturer(String resourceId, String manufacturer) {
        nodeVsManufacturer.put(resourceId, manufacturer);
    }

    public static String getTEMPERATURE_LOCATION(int index) {
        return name(LOCATION, index);
    }

    public static String getFAN_LOCATION(int index) {
        return name(LOCATION, index);
    }

    /** HP power supplies are told by their bay number. */
    public static String getPOWER_LOCATION(int index) {
        return index <= 0 ? "" : "Power Supply " + index;
    }

    public static String getTEMPERATURE_STATE(int index) {
        return name(CONDITION, index);
    }

    public static String getFAN_STATE(int index) {
        return name(CONDITION, index);
    }

    public static String getPOWERSUPPLY_STATE(int index) {
        return name(CONDITION, index);
    }

    public static String getCPU_STATE(int index) {
        return name(CPU_STATUS, index);
    }

    public static String getARRAY_STATE(int index) {
        return name(ARRAY_STATUS, index);
    }

    public static List<String> getCriticalStatusList() {
        return CRITICAL;
    }

    public static List<String> getWarningStatusList() {
        return WARNING;
    }

    public static List<String> getClearStatusList() {
        return CLEAR;
    }

    private static String name(String[] names, int index) {
        return index > 0 && index < names.length ? names[index] : "";
    }
}
