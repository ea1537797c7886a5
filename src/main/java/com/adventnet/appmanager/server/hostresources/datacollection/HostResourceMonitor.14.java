package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * This method parses the SNMP data obtained for this resource and inserts it as a batch
     * into the host disk, CPU/memory and system load tables.
     *
     * @param data           - the data collected for this resource
     * @param collectionTime - time of this collection
     * @param resourceid     - Host Resource id
     * @param resourcename   - Resource name
     */
    public void parseAndInsertIntoHostTablesForSNMP(ApplnData[] data, long collectionTime, int resourceid, String resourcename) {
        Properties sysLoadProp = null;
        Properties memProps = null;
        Properties diskProps = null;
        Properties diskPropsMB = null;
        Properties freediskProps = null;
        Properties freediskPropsMB = null;

        String phyMemUtil, phyMemUtilMB, freePhyMemMB;
        phyMemUtil = phyMemUtilMB = freePhyMemMB = null;
        String swapMemUtil, swapMemUtilMB;
        swapMemUtil = swapMemUtilMB = null;
        String cpuUtil;
        cpuUtil = null;
        String jobsPerMin, jobsPer5Min, jobsPer15Min;
        jobsPerMin = jobsPer5Min = jobsPer15Min = null;
        String resType = null;

        HostDataCollected hdd = null;
        int diskId = 0;

        AMConnectionPool amp = AMConnectionPool.getInstance();
        Statement stmt = null;

        sysLoadProp = new Properties();
        memProps = new Properties();
        diskProps = new Properties();
        diskPropsMB = new Properties();
        freediskProps = new Properties();
        freediskPropsMB = new Properties();
        ResultSet rs = null;

        try {
            // resType is only used to look up the threshold attribute ids; if this query fails or
            // finds no row it stays null.
            rs = amp.executeQueryStmt("Select TYPE from AM_ManagedObject where RESOURCEID=" + resourceid);
            if (rs.next()) {
                resType = rs.getString("TYPE");
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    amp.closeStatement(rs);
                }
            } catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }

        // Every element must be a HostDataCollected. Any other type throws ClassCastException,
        // which is not caught in this method.
        for (int i = 0; i < data.length; i++) {
            hdd = (HostDataCollected) data[i];

            // Core-level CPU and uptime samples are skipped entirely, so none of the maps below
            // ever holds them.
            if (hdd.getCategory().indexOf("CPU Core Utilization") == -1 && hdd.getCategory().indexOf("System Uptime") == -1) {

                if (hdd.getCategory().equals("Memory Utilization") ||
                        hdd.getCategory().equals("Memory Utilization-MB") ||
                        hdd.getCategory().equals("CPU Utilization")) {
                    // The "-MB" suffix keeps the MB reading and the percent reading of the same
                    // entity under different keys in the one map.
                    if (hdd.getCategory().equals("Memory Utilization-MB"))
                        memProps.setProperty(hdd.getEntity() + "-MB", hdd.getCurValue() + "");
                    else if (hdd.getCategory().equals("Memory Utilization"))
                        memProps.setProperty(hdd.getEntity(), hdd.getCurValue() + "");
                    else if (hdd.getCategory().equals("CPU Utilization"))
                        memProps.setProperty(hdd.getEntity(), hdd.getCurValue() + "");

                }
                if (hdd.getCategory().indexOf("Disk Utilization") != -1) {
                    String diskEntity = hdd.getEntity();
                    // The disk name is the text after the first "-" in the entity, e.g.
                    // "DiskUtilization-C:" gives "C:". If there is no "-", indexOf gives -1 and
                    // the whole entity is used.
                    String diskName = diskEntity.substring(diskEntity.indexOf("-") + 1, diskEntity.length());
                    String result = hdd.getCurValue() + "";
                    if (hdd.getCategory().equals("Free Disk Utilization-MB")) {
                        freediskPropsMB.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Free Disk Utilization")) {
                        freediskProps.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Disk Utilization-MB")) {
                        diskPropsMB.setProperty(diskName, result);
                    } else if (hdd.getCategory().equals("Disk Utilization")) {
                        diskProps.setProperty(diskName, result);
                    }
                }
                if (hdd.getCategory().equals("System Load")) {
                    sysLoadProp.setProperty(hdd.getEntity(), hdd.getCurValue() + "");
                }
            }
        }
        stmt = null;
        try {
            // One statement carries every insert of this collection. If it cannot be created, each
            // addBatch below throws and is caught, so nothing is written.
            stmt = amp.getInstance().getConnection().createStatement();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Long totalFree = new Long(0);
        Long totalUsed = new Long(0);
        Long totalSize = new Long(0);
        String freeMB = null, usedMB = null, freePercent = null, usedPercent = null;
        int totalFreePercent = -1;
        int totalUsedPercent = -1;

        // Only disks with a percent "Disk Utilization" entry are walked. If any of the other three
        // values is missing for that name, a null reaches equals or parseInt and the catch below
        // skips that disk's row.
        Enumeration en = diskProps.keys();
        while (en.hasMoreElements()) {
            try {
                String diskName = (String) en.nextElement();
                usedPercent = diskProps.getProperty(diskName);
                usedMB = diskPropsMB.getProperty(diskName);
                freePercent = freediskProps.getProperty(diskName);
                freeMB = freediskPropsMB.getProperty(diskName);

                // A disk that reports 100% free while having 0 MB used, 0 MB free and 0% used has
                // no size, so it is stored as 0% free rather than fully free.
                if ((freePercent.equals("100")) && (freeMB.equals("0")) && (usedMB.equals("0")) && (usedPercent.equals("0"))) {
                    freePercent = "0";
                }

                // The MB values must parse as int; a decimal string throws and the disk's row is
                // not batched.
                totalFree += Integer.parseInt(freeMB);
                totalUsed += Integer.parseInt(usedMB);

                diskId = getresourceID(resourcename + ":DiskUtilization-" + diskName, "Disk", resourceid, true);

                String insertDiskQuery = "insert into HostDiskUtilDataCollected values(" + diskId +
                        "," + usedMB + "," + usedPercent + "," + freeMB + "," + freePercent + "," + collectionTime + "," + (Integer.parseInt(usedMB) + Integer.parseInt(freeMB)) + ")";
                try {
                    stmt.addBatch(insertDiskQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            try {
                // Example: 300 MB used and 700 MB free give 30% used and 70% free; 1 and 2 give
                // 33.33, rounded to 33, and 67 free.
                totalSize = totalUsed + totalFree;
                if (totalSize > 0) {
                    float f = ((float) (totalUsed * 100) / (long) totalSize);
                    totalUsedPercent = Math.round(f);
                }
                // With a total size of 0 the used percent is still -1 here, so it becomes 0 and
                // the free percent becomes 100.
                if (totalUsedPercent < 0) {
                    totalUsedPercent = 0;
                }
                totalFreePercent = 100 - totalUsedPercent;

                if (totalUsedPercent > 100) {
                    totalUsedPercent = 100;
                }

                if (totalFreePercent > 100) {
                    totalFreePercent = 100;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            com.adventnet.appmanager.fault.AMThresholdApplier apply = new com.adventnet.appmanager.fault.AMThresholdApplier();

            apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", resType), totalUsed.longValue(), collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", resType), totalFree.longValue(), collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", resType), totalUsedPercent, collectionTime);
            apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, collectionTime);

            // The host-wide total row goes into the same table as the per-disk rows, keyed by the
            // host's own resourceid instead of a disk id.
            String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values(" + resourceid +
                    "," + totalUsed + "," + totalUsedPercent + "," + totalFree + "," + totalFreePercent + "," + collectionTime + "," + (totalUsed + totalFree) + ")";
            stmt.addBatch(insertTotalDiskQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The CPU/memory row is written only if at least one of these eight keys was collected.
        if (memProps.getProperty("PhysicalMemUtilization") != null || memProps.getProperty("PhysicalMemUtilization-MB") != null ||
                memProps.getProperty("SwapMemUtilization") != null || memProps.getProperty("SwapMemUtilization-MB") != null ||
                memProps.getProperty("VirtualMemUtilization") != null || memProps.getProperty("VirtualMemUtilization-MB") != null ||
                memProps.getProperty("CPUUtilization-.0.0") != null || memProps.getProperty("CPUUtilization") != null) {

            if (memProps.getProperty("PhysicalMemUtilization") != null)
                phyMemUtil = memProps.getProperty("PhysicalMemUtilization");

            if (memProps.getProperty("PhysicalMemUtilization-MB") != null)
                phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");

            if (memProps.getProperty("SwapMemUtilization") != null)
                swapMemUtil = memProps.getProperty("SwapMemUtilization");

            if (memProps.getProperty("SwapMemUtilization-MB") != null)
                swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");

            // Virtual memory values go into the same swap columns and replace the swap values when
            // both are present.
            if (memProps.getProperty("VirtualMemUtilization") != null)
                swapMemUtil = memProps.getProperty("VirtualMemUtilization");

            if (memProps.getProperty("VirtualMemUtilization-MB") != null)
                swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");

            // The ".0.0" instance key wins over the plain "CPUUtilization" key.
            if (memProps.getProperty("CPUUtilization-.0.0") != null || memProps.getProperty("CPUUtilization") != null) {
                if (memProps.getProperty("CPUUtilization-.0.0") != null)
                    cpuUtil = memProps.getProperty("CPUUtilization-.0.0");
                else if (memProps.getProperty("CPUUtilization") != null)
                    cpuUtil = memProps.getProperty("CPUUtilization");
            }
            StringBuffer insertCpuMemQuery = new StringBuffer();

            insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
            insertCpuMemQuery.append(resourceid);
            insertCpuMemQuery.append(",");
            // A value that was never set is appended as the text "null", which the database reads
            // as NULL; freePhyMemMB is never assigned in this method, so that column is always
            // NULL.
            insertCpuMemQuery.append(phyMemUtilMB);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(phyMemUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(swapMemUtilMB);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(swapMemUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(cpuUtil);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(collectionTime);
            insertCpuMemQuery.append(",");
            insertCpuMemQuery.append(freePhyMemMB);

            // Each optional column below falls back to -1 when absent. The appends must keep this
            // column order because the insert lists no column names.
            if (memProps.getProperty("RunQueue") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("RunQueue"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("BlockedProcess") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("BlockedProcess"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("UserTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("UserTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("SystemTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("SystemTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("WaitTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("WaitTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            if (memProps.getProperty("IdleTime") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("IdleTime"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }
            if (memProps.getProperty("IntrsPerSec") != null) {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(memProps.getProperty("IntrsPerSec"));
            } else {
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append("-1");
            }

            insertCpuMemQuery.append(")");
            try {
                stmt.addBatch(insertCpuMemQuery.toString());
                insertCpuMemQuery.delete(0, insertCpuMemQuery.length());
                insertCpuMemQuery = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The system-load row is written only if at least one load average was collected; missing
        // ones go in as NULL.
        if (sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null || sysLoadProp.getProperty("jobsPer15Min") != null) {
            if (sysLoadProp.getProperty("jobsPerMin") != null)
                jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
            if (sysLoadProp.getProperty("jobsPer5Min") != null)
                jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
            if (sysLoadProp.getProperty("jobsPer15Min") != null)
                jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");

            String insertSysLoadQuery = "insert into HostSysLoadDataCollected values(" + resourceid +
                    "," + jobsPerMin + "," + jobsPer5Min + "," + jobsPer15Min + "," + collectionTime + ")";
            try {
                stmt.addBatch(insertSysLoadQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // All batched inserts run together here. A failure is printed and not rethrown, so the
            // caller does not learn of it.
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
        } catch (Exception exc) {
            System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
            exc.printStackTrace();
        }
    }

    /**
     * This method parses the data collected and inserts the data into the tables,
     * without a disk list.
     *
     * @param collectionTime - Current time
     * @param resourceid     - Host Resource id
     * @param data           - Data collected from the host
     * @param resourcename   - Resource name
     * @param resType        - TYPE column in ManagedObject table for this resource
     * @param pollInterval   - Poll interval
     */
    private void parseAndInsertIntoHostTables(String collectionTime, int resourceid, Vector data, String resourcename, String resType, int pollInterval) {
        // This overload passes null as the disk list.
        parseAndInsertIntoHostTables(collectionTime, resourceid, data, resourcename, resType, pollInterval, null);
    }
}
