package com.calvodex.appmanager.vservers.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * The vSphere entity properties read at discovery and poll time, and the ESX hosts already
 * monitored (host UUID is configuration attribute 7535 in AM_CONFIGURATION_INFO).
 */
public class VMMonitorDBUtil {

    /** ESX host UUID to RESOURCEID of the monitored hosts. */
    public static Hashtable<String, String> hostUUIDTable = new Hashtable<String, String>();

    public static Map getVCenterPropsForDiscovery() {
        Map props = new HashMap();
        props.put("Datacenter", Arrays.asList("name"));
        props.put("HostSystem", Arrays.asList("name", "vm", "summary.hardware.uuid", "parent"));
        props.put("ClusterComputeResource", Arrays.asList("name", "datastore", "network", "summary.effectiveCpu", "summary.effectiveMemory",
                "summary.numCpuCores", "summary.numCpuThreads", "summary.numHosts", "summary.totalCpu", "summary.totalMemory"));
        props.put("ResourcePool", Arrays.asList("name", "parent", "vm", "summary.config.cpuAllocation.limit", "summary.config.cpuAllocation.reservation",
                "summary.config.memoryAllocation.limit", "summary.runtime.cpu.maxUsage", "summary.runtime.cpu.overallUsage",
                "summary.runtime.memory.maxUsage", "summary.runtime.memory.overallUsage"));
        return props;
    }

    /** The discovery properties plus the performance counters polled for clusters and resource pools. */
    public static Map getEnityPropsForDiscovery() {
        Map props = getVCenterPropsForDiscovery();
        props.put("Cluster_Perf", Arrays.asList("cpu.usagemhz.average", "cpu.usage.average", "mem.usage.average", "mem.consumed.average"));
        props.put("ResourcePool_Perf", Arrays.asList("cpu.usagemhz.average", "mem.consumed.average", "mem.overhead.average"));
        return props;
    }

    /** RESOURCEID of the ESX host with the UUID, or of the monitor named elementName; null when neither is monitored. */
    public static String isESXpresent(String uuid, String elementName) {
        if (uuid != null && hostUUIDTable.get(uuid) != null) {
            return hostUUIDTable.get(uuid);
        }
        try {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?");
            try {
                ps.setString(1, elementName);
                ResultSet rs = ps.executeQuery();
                String id = rs.next() ? rs.getString(1) : null;
                rs.close();
                return id;
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reloads hostUUIDTable from the latest UUID configuration values. */
    public static void getHostUUIDTable() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID=7535 AND LATEST=1");
            Hashtable<String, String> table = new Hashtable<String, String>();
            while (rs.next()) {
                if (rs.getString(2) != null) {
                    table.put(rs.getString(2), rs.getString(1));
                }
            }
            hostUUIDTable = table;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
}
