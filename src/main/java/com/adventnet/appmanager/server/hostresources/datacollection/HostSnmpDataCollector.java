/* Host monitoring over SNMP: checks that the host's agent answers with the monitor's credential (system group),
 * tells the Windows version from the agent's sysObjectID and sysDescr, and reads CPU, memory and disk use and the
 * running processes from the host resources MIB and the interface counters from the interfaces MIB. */
package com.adventnet.appmanager.server.hostresources.datacollection;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.snmp.beans.SnmpTarget;

public class HostSnmpDataCollector {
    private static final String SYS_DESCR = ".1.3.6.1.2.1.1.1.0";
    private static final String SYS_OID = ".1.3.6.1.2.1.1.2.0";
    /** hrSWRunIndex, hrSWRunName, hrSWRunPath, hrSWRunParameters, hrSWRunPerfCPU, hrSWRunPerfMem. */
    private static final String[] PROCESS_OIDS = {".1.3.6.1.2.1.25.4.2.1.1", ".1.3.6.1.2.1.25.4.2.1.2", ".1.3.6.1.2.1.25.4.2.1.4",
            ".1.3.6.1.2.1.25.4.2.1.5", ".1.3.6.1.2.1.25.5.1.1.1", ".1.3.6.1.2.1.25.5.1.1.2"};
    /** hrStorageType, hrStorageDescr, hrStorageSize, hrStorageUsed, hrStorageAllocationUnits. */
    private static final String[] STORAGE_OIDS = {".1.3.6.1.2.1.25.2.3.1.2", ".1.3.6.1.2.1.25.2.3.1.3", ".1.3.6.1.2.1.25.2.3.1.5", ".1.3.6.1.2.1.25.2.3.1.6",
            ".1.3.6.1.2.1.25.2.3.1.4"};
    private static final String PROCESSOR_LOAD = ".1.3.6.1.2.1.25.3.3.1.2";
    /** ifDescr, ifSpeed, in octets, unicast and other packets, discards, errors, the same out, ifOperStatus. */
    private static final String[] INTERFACE_OIDS = {".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.5", ".1.3.6.1.2.1.2.2.1.10", ".1.3.6.1.2.1.2.2.1.11",
            ".1.3.6.1.2.1.2.2.1.12", ".1.3.6.1.2.1.2.2.1.13", ".1.3.6.1.2.1.2.2.1.14", ".1.3.6.1.2.1.2.2.1.16", ".1.3.6.1.2.1.2.2.1.17",
            ".1.3.6.1.2.1.2.2.1.18", ".1.3.6.1.2.1.2.2.1.19", ".1.3.6.1.2.1.2.2.1.20", ".1.3.6.1.2.1.2.2.1.8"};

    /** Of the last getData: 0 answered, 1 the agent did not answer, 2 it lacks the host resources MIB. */
    public int snmpAgentStatus = 0;

    /**
     * One poll of the host: CPU Utilization (CPUUtilization, the mean processor load), Memory Utilization
     * (PhysicalMemUtilization, SwapMemUtilization) and Disk Utilization (Disk-name) as percentages, with each
     * disk's used MB and free percentage and MB (Disk Utilization-MB, Free Disk Utilization, Free Disk Utilization-MB). Null when the
     * agent does not answer or has no host resources MIB; snmpAgentStatus tells which.
     */
    public ApplnData[] getData(String resourceName, Properties hostProps, long dcTime, String resourceType) {
        SnmpTarget target = null;
        snmpAgentStatus = 0;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(withHost(hostProps));
            target.setObjectID(SYS_DESCR);
            if (target.snmpGet() == null) {
                snmpAgentStatus = 1;
                return null;
            }
            target.setObjectIDList(STORAGE_OIDS);
            target.setAttemptPartial(true);
            String[][] storage = target.snmpGetAllList();
            if (storage == null || storage.length == 0) {
                snmpAgentStatus = 2;
                return null;
            }
            ArrayList<ApplnData> data = new ArrayList<ApplnData>();
            for (int i = 0; i < storage.length; i++) {
                String type = column(storage[i], 0);
                long size = number(column(storage[i], 2));
                long percent = size <= 0 ? 0 : number(column(storage[i], 3)) * 100 / size;
                if (type.endsWith("25.2.1.2") || type.contains("hrStorageRam")) {
                    data.add(value(resourceName, dcTime, "Memory Utilization", "PhysicalMemUtilization", percent));
                } else if (type.endsWith("25.2.1.3") || type.contains("hrStorageVirtualMemory")) {
                    data.add(value(resourceName, dcTime, "Memory Utilization", "SwapMemUtilization", percent));
                } else if (type.endsWith("25.2.1.4") || type.contains("hrStorageFixedDisk")) {
                    String disk = "Disk-" + column(storage[i], 1);
                    long unit = number(column(storage[i], 4));
                    long usedMB = number(column(storage[i], 3)) * unit / (1024 * 1024);
                    data.add(value(resourceName, dcTime, "Disk Utilization", disk, percent));
                    data.add(value(resourceName, dcTime, "Disk Utilization-MB", disk, usedMB));
                    data.add(value(resourceName, dcTime, "Free Disk Utilization", disk, 100 - percent));
                    data.add(value(resourceName, dcTime, "Free Disk Utilization-MB", disk, size * unit / (1024 * 1024) - usedMB));
                }
            }
            target.setObjectIDList(new String[] {PROCESSOR_LOAD});
            String[][] load = target.snmpGetAllList();
            if (load != null && load.length > 0) {
                long total = 0;
                for (int i = 0; i < load.length; i++) {
                    total += number(column(load[i], 0));
                }
                data.add(value(resourceName, dcTime, "CPU Utilization", "CPUUtilization", total / load.length));
            }
            return data.toArray(new ApplnData[data.size()]);
        } catch (Exception e) {
            AMLog.debug("HostSnmpDataCollector : " + resourceName + " not polled : " + e.getMessage());
            snmpAgentStatus = 1;
            return null;
        } finally {
            if (target != null) {
                target.releaseResources();
            }
        }
    }

    /** The interfaces, one ArrayList each: name, speed, the in counters, the out counters, then the status. */
    public Vector getNetworkInterfaceList(String resourceName, Properties hostProps) {
        SnmpTarget target = null;
        Vector interfaces = new Vector();
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(withHost(hostProps));
            target.setObjectIDList(INTERFACE_OIDS);
            target.setAttemptPartial(true);
            String[][] rows = target.snmpGetAllList();
            for (int i = 0; rows != null && i < rows.length; i++) {
                ArrayList row = new ArrayList();
                for (int c = 0; c < INTERFACE_OIDS.length; c++) {
                    row.add(column(rows[i], c));
                }
                interfaces.add(row);
            }
        } catch (Exception e) {
            AMLog.debug("HostSnmpDataCollector : interfaces of " + resourceName + " not read : " + e.getMessage());
        } finally {
            if (target != null) {
                target.releaseResources();
            }
        }
        return interfaces;
    }

    private static HostDataCollected value(String resourceName, long time, String category, String entity, long value) {
        HostDataCollected data = new HostDataCollected();
        data.setResourceName(resourceName);
        data.setComponentName("HOST");
        data.setCategory(category);
        data.setEntity(entity);
        data.setCurValue(value);
        data.setCollectionTime(time);
        return data;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.replaceAll("[^0-9-].*$", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * authentication "passed" with sysDescr and sysOID when the agent answers, else "failed" with the reason in
     * error. A given os (such as Linux) is handed back as the host's os.
     */
    public static Properties checkAgent(Properties p, String os) {
        Properties result = new Properties();
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(withHost(p));
            target.setObjectID(SYS_DESCR);
            String sysDescr = target.snmpGet();
            if (sysDescr == null) {
                result.setProperty("authentication", "failed");
                result.setProperty("error", "The SNMP agent of " + withHost(p).getProperty("HOST") + " does not answer with the given credential");
                return result;
            }
            target.setObjectID(SYS_OID);
            String sysOID = target.snmpGet();
            result.setProperty("authentication", "passed");
            result.setProperty("sysDescr", sysDescr);
            result.setProperty("sysOID", sysOID == null ? "" : sysOID);
            if (os != null) {
                result.setProperty("os", os);
            }
        } catch (Exception e) {
            result.setProperty("authentication", "failed");
            result.setProperty("error", String.valueOf(e.getMessage()));
        } finally {
            if (target != null) {
                target.releaseResources();
            }
        }
        return result;
    }

    /** The Windows version of the agent: workstation and server releases are told apart by the sysObjectID. */
    public static String getWindowsVersion(String sysOID, String sysDescr) {
        Matcher m = Pattern.compile("Version\\s+(\\d+)\\.(\\d+)(?:\\s*\\(Build\\s+(\\d+))?").matcher(sysDescr == null ? "" : sysDescr);
        if (!m.find()) {
            return "Windows NT";
        }
        int major = Integer.parseInt(m.group(1));
        int minor = Integer.parseInt(m.group(2));
        int build = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        boolean workstation = sysOID != null && sysOID.trim().endsWith("311.1.1.3.1.1");
        if (major == 5) {
            return minor == 0 ? "Windows 2000" : (minor == 1 ? "Windows XP" : "Windows 2003");
        } else if (major == 6) {
            if (minor <= 1) {
                return workstation ? (minor == 0 ? "Windows Vista" : "Windows 7") : "Windows 2008";
            }
            return workstation ? "Windows 8" : "Windows 2012";
        } else if (major >= 10) {
            return workstation ? "Windows 10" : (build >= 17763 ? "Windows 2019" : "Windows 2016");
        }
        AMLog.debug("HostSnmpDataCollector : unknown Windows version in " + sysDescr);
        return "Windows NT";
    }

    /**
     * The running processes, one Vector each: pid, name, path with parameters, CPU time (centiseconds) and memory
     * (KB); with withArgs false the parameters are left out. Null when the agent does not answer.
     */
    public Vector getProcessList(Properties hostProps, boolean withArgs) {
        SnmpTarget target = null;
        try {
            target = DiscoveryUtil.initializeSnmpTargetAsPerSNMPVersion(withHost(hostProps));
            target.setObjectIDList(PROCESS_OIDS);
            target.setAttemptPartial(true);
            String[][] rows = target.snmpGetAllList();
            if (rows == null) {
                return null;
            }
            Vector processes = new Vector();
            for (int i = 0; i < rows.length; i++) {
                String[] row = rows[i];
                Vector process = new Vector();
                process.add(column(row, 0));
                process.add(column(row, 1));
                process.add((column(row, 2) + (withArgs ? " " + column(row, 3) : "")).trim());
                process.add(column(row, 4));
                process.add(column(row, 5));
                processes.add(process);
            }
            return processes;
        } catch (Exception e) {
            AMLog.debug("HostSnmpDataCollector : process list not read : " + e.getMessage());
            return null;
        } finally {
            if (target != null) {
                target.releaseResources();
            }
        }
    }

    private static String column(String[] row, int i) {
        return row != null && i < row.length && row[i] != null ? row[i].trim() : "";
    }

    /** The properties with HOST set from the host name the monitors carry (givenhost, name or targetAddress). */
    private static Properties withHost(Properties p) {
        Properties props = new Properties();
        props.putAll(p);
        if (props.getProperty("HOST") == null) {
            String host = p.getProperty("givenhost", p.getProperty("name", p.getProperty("targetAddress")));
            if (host != null) {
                props.setProperty("HOST", host);
            }
        }
        // a TIMEOUT of -1 is stored when none was given: the target's default applies
        if ("-1".equals(props.getProperty("TIMEOUT", "").trim())) {
            props.remove("TIMEOUT");
        }
        if (props.getProperty("SNMPPORT") == null && p.getProperty("snmpport") != null) {
            props.setProperty("SNMPPORT", p.getProperty("snmpport"));
        }
        return props;
    }
}
