package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Collects host resource data such as CPU, memory, disk, disk I/O, load, threads, processes and
 * AIX page space. It stores the values in the host tables and applies thresholds to them.
 */
public  class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants{

    /**
     * Reset at the start of each parse. Set to true when any disk reports values that are missing,
     * not numeric or left at -1.
     */
    public boolean printInvalidDisks = false;

    /**
     * Runs in two phases. First it sorts every ApplnData item into per-category Properties maps
     * keyed by entity or device. Then it queues every insert on one Statement and runs them
     * together in a single executeBatch. Each insert lists no columns, so the order of values must
     * match the table's column order. Every disk that passes the parse and -1 checks has
     * "DiskUtilization-<name>" added to the disks list, even if it later gets no resource id.
     */
    private void parseAndInsertIntoHostTables(String collectionTime,
            int resourceid,
            Vector data,
            String resourcename,
            String resType,
            int pollInterval,
            ArrayList disks){

        AMConnectionPool.getInstance();
        String jobsPerMin = null;
        String jobsPer5Min = null;
        String jobsPer15Min = null;

        String phyMemUtilMB = null;
        String freePhyMemMB = null;
        String phyMemUtil = null;
        String swapMemUtil = null;
        String swapMemUtilMB = null;
        String virtualUtil = null;
        String virtualUtilMB = null;
        String cpuUtil = null;
        Properties sysLoadProp = new Properties();
        Properties memProps = new Properties();
        Properties diskProps = new Properties();
        Properties diskPropsMB = new Properties();
        Properties freediskProps = new Properties();
        Properties freediskPropsMB = new Properties();
        Properties diskIoTransfers = new Properties();
        Properties diskIoReads = new Properties();
        Properties diskIoWrites = new Properties();
        Properties diskIoTransfersref = new Properties();
        Properties diskIoReadsref = new Properties();
        Properties diskIoWritesref = new Properties();
        Properties diskIoDiskTime = new Properties();
        Properties diskIoQueueLen = new Properties();
        Properties pageSpaceProp = new Properties();
        Properties threadCountProp = new Properties();
        Properties linuxProcessCountProp = new Properties();
        Properties linuxZombieProcessCountProp = new Properties();

        printInvalidDisks = false;

        int tempDeviceId=0;
        // "-1" marks a rate that could not be computed, such as on the first poll when no earlier
        // row exists.
        String readsValue="-1";
        String writesValue="-1";
        String transfersValue="-1";
        String reads_old="0";
        String writes_old="0";
        String trans_old="0";
        String diskTime="-1";
        String avgQLength="-1";
        String diskIOtype = "Disk IO Stats";

        long rValue = 0l, wValue = 0l, tValue = 0l;
        int j=0;
        // Holds the previous raw counters read back from the newest HostDiskIODataCollected row.
        Properties vals = new Properties();
        for(int i= 0 ;i < data.size() ; i++){
            ApplnData tmpData = (ApplnData)data.elementAt(i);
            // Each category below has its own try block. A malformed item, such as one with no
            // "category", then only loses that one value and does not stop the other categories.
            if(tmpData != null) {
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("Memory Utilization") || tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB") || tmpData.getProperties().getProperty("category").equals("CPU Utilization") || tmpData.getProperties().getProperty("category").equals("LPAR")){
	                    if (tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")){
	                        // A "-MB" suffix keeps the MB reading from overwriting the percent
	                        // reading of the same entity in memProps.
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity") + "-MB" , (String) tmpData.getProperties().get("curValue"));
	                    }
	                    else if(tmpData.getProperties().getProperty("category").equals("Memory Utilization")){
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                    }
	                    else if(tmpData.getProperties().getProperty("category").equals("CPU Utilization")){
	                        memProps.setProperty(tmpData.getProperties().getProperty("entity"), (String) tmpData.getProperties().get("curValue"));
	                    }else if(tmpData.getProperties().getProperty("category").contains("LPAR")){
	                        memProps.setProperty("CPUUtilization", (String) tmpData.getProperties().get("curValue"));
	                    }
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("ThreadCount")){
	                    threadCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	
	           /*
	            * Parsing the Process Related values from the collected data
	            */
	           try{
	                if ("LinuxProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category")) ){
	                     linuxProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                }
	           }catch(Exception e){
	                  e.printStackTrace();
	           }
	
	            try{
	                if("LinuxZombieProcessCount".equalsIgnoreCase(tmpData.getProperties().getProperty("category"))){
	                     linuxZombieProcessCountProp.setProperty(tmpData.getProperties().getProperty("entity") , (String) tmpData.getProperties().get("curValue"));
	                } 
	            }catch(Exception e){
	                  e.printStackTrace();
	            } 
	             
	            try{
	                if (tmpData.getProperties().getProperty("category").equals(diskIOtype)){
	                    String deviceName = tmpData.getProperties().getProperty("entity");
	                    // The entity has the form "<metric>-<device>". Everything after the first
	                    // hyphen names the device, and the device resource is looked up as
	                    // "<resourcename>:Disk IO Stats-<device>".
	                    tempDeviceId = getresourceID(resourcename + ":Disk IO Stats-" + deviceName.substring(deviceName.indexOf("-")+1),diskIOtype);
	                    String deviceId = tempDeviceId+"";
	                    if (tmpData.getProperties().getProperty("entity").indexOf("TransfersPerSecond") != -1){
	                        // TRANS_OLD holds the raw counter stored on the previous poll. Only
	                        // the newest row is needed to compute the rate.
	                        String selectqry = "Select TRANS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        j=0;
	                        ResultSet rssel = null;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("transvalue", rssel.getString("TRANS_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                tValue = Long.parseLong(vals.getProperty("transvalue"));
	                                // The rate is the absolute difference between the stored and
	                                // current counters divided by the poll interval. Example:
	                                // stored 12000, current 12600, interval 300 gives 600 / 300 =
	                                // 2. Integer division drops the remainder.
	                                long told = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (tValue > told){
	                                    tValue = tValue-told;
	                                    tValue = tValue/pollInterval;
	                                }else{
	                                    tValue = told-tValue;
	                                    tValue = tValue/pollInterval;
	                                }
	                                transfersValue = String.valueOf(tValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoTransfersref.setProperty(deviceId,transfersValue);
	                        }
	                        // The raw counter is kept as well, so it can be stored as TRANS_OLD
	                        // and used as the baseline on the next poll.
	                        diskIoTransfers.setProperty(deviceId,(String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("ReadsPerSecond") != -1){
	                        // Same scheme as transfers: the READS_OLD baseline from the last row,
	                        // with the delta divided by the poll interval.
	                        String selectqry = "Select READS_OLD,COLLECTIONTIME  from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        ResultSet rssel = null;
	                        j=0;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("readvalue", rssel.getString("READS_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                rValue = Long.parseLong(vals.getProperty("readvalue"));
	                                long rold = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (rValue > rold){
	                                    rValue = rValue-rold;
	                                    rValue = rValue/pollInterval;
	                                }else{
	                                    rValue = rold-rValue;
	                                    rValue = rValue/pollInterval;
	                                }
	                                readsValue = String.valueOf(rValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoReadsref.setProperty(deviceId, readsValue);
	                        }
	                        diskIoReads.setProperty(deviceId,(String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("WritesPerSecond") != -1){
	                        // Same scheme as transfers: the WRITES_OLD baseline from the last row,
	                        // with the delta divided by the poll interval.
	                        String selectqry = "Select WRITES_OLD,COLLECTIONTIME from HostDiskIODataCollected where RESOURCEID="+tempDeviceId+" order by COLLECTIONTIME desc";
	                        selectqry = DBQueryUtil.getTopNValues(selectqry, "1");
	                        ResultSet rssel = null;
	                        j=0;
	                        try{
	                            rssel = AMConnectionPool.executeQueryStmt(selectqry);
	                            while(rssel.next()){
	                                vals.setProperty("writevalue", rssel.getString("WRITES_OLD"));
	                            }
	                        }catch(Exception ee){
	                            ee.printStackTrace();
	                        }
	                        if(vals.size() > 0){
	                            try{
	                                wValue = Long.parseLong(vals.getProperty("writevalue"));
	                                long wold = Long.parseLong((String) tmpData.getProperties().get("curValue"));
	                                if (wValue > wold){
	                                    wValue = wValue-wold;
	                                    wValue = wValue/pollInterval;
	                                }else{
	                                    wValue = wold-wValue;
	                                    wValue = wValue/pollInterval;
	                                }
	                                writesValue = String.valueOf(wValue);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
	                            diskIoWritesref.setProperty(deviceId, writesValue);
	                        }
	                        diskIoWrites.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	                    }
	                    // Disk time and queue length are stored as reported, with no delta.
	                    if (tmpData.getProperties().getProperty("entity").indexOf("PercentDiskTime") != -1){
	                        diskIoDiskTime.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	                    }
	                    if (tmpData.getProperties().getProperty("entity").indexOf("AvgDiskQueueLength") != -1){
	                        diskIoQueueLen.setProperty(deviceId, (String) tmpData.getProperties().get("curValue"));
	
	                    }
	                }
	            }catch(Exception e){
	                  e.printStackTrace();
	            }
	         
	
	            try{
	                 if (tmpData.getProperties().getProperty("category").equals("Disk Utilization")){
	                     String diskEntity = tmpData.getProperties().getProperty("entity");
	                     // Every entity has the form "<prefix>-<disk>". The disk name is the text
	                     // after the first hyphen, so the four maps share one key per disk.
	                     String diskName = diskEntity.substring(diskEntity.indexOf("-") +1 , diskEntity.length());
	                     // The MB prefixes are tested before their shorter percent forms.
	                     // "FreeDiskUtilMB-" does not start with "FreeDiskUtil-", but this order
	                     // keeps the intent clear.
	                     if(diskEntity.startsWith("FreeDiskUtilMB-")) {
	                            freediskPropsMB.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("FreeDiskUtil-")){
	                            freediskProps.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("DiskUtilMB-")) {
	                            diskPropsMB.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }else if(diskEntity.startsWith("DiskUtil-")) {
	                            diskProps.setProperty(diskName, (String) tmpData.getProperties().get("curValue"));
	                     }
	
	                 }
	            }catch(Exception e){
	                   e.printStackTrace();
	            }
	            /*
	             * Parsing the System Load related values
	             */
	            try{
	                if (tmpData.getProperties().getProperty("category").equals("System Load")){
	                    sysLoadProp.setProperty(tmpData.getProperties().getProperty("entity"), (String) tmpData.getProperties().get("curValue"));
	
	
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
	            try{
	                // Page space values are only gathered for AIX hosts.
	                if (resType.equals("AIX")){
	                    if (tmpData.getProperties().getProperty("category").equals("Page Space")){                      
	                        String pgName = "";
	                        if(tmpData.getProperties().getProperty("entity").indexOf("Psize") != -1){
	                          String tempPgName = tmpData.getProperties().getProperty("entity");                          
	                          // The text after the first hyphen names the page space. It is stored
	                          // as "<name>-size" or "<name>-used" so it can be matched to the
	                          // child resource names below.
	                          pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
	                          String pgSize =(String) tmpData.getProperties().get("curValue");
	                          if(!pgName.trim().equals(""))
	                          pageSpaceProp.put((pgName+"-size"), pgSize);
	                        }
	                        if(tmpData.getProperties().getProperty("entity").indexOf("Pused") != -1){
	                          String tempPgName = tmpData.getProperties().getProperty("entity");                          
	                          pgName = tempPgName.substring(tempPgName.indexOf("-")+1);
	                          String pgUsed =(String) tmpData.getProperties().get("curValue");
	                          if(!pgName.trim().equals(""))
	                          pageSpaceProp.put((pgName+"-used"), pgUsed);
	                        }
	                   }
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }
            }
        }
        Statement stmt = null;
        try{
            AMConnectionPool pool = AMConnectionPool.getInstance();
            stmt = pool.getConnection().createStatement();
        
            if(pageSpaceProp.size() > 0){
                try{                  
                    ResultSet rspg = null;          
                    String resId = "";
                    String Id = null;
                    Float size = -1f;
                    Float used = -1f;
                    Float free = -1f;
                    Float usedinMB = -1f;
                    Float freeinMB = -1f;
                    // Page space resources are children of this host in AM_PARENTCHILDMAPPER, each
                    // with TYPE 'Page Space'.
                    resId = "select RESOURCEID,RESOURCENAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID and PARENTID="+resourceid+" and TYPE='Page Space'";
                    rspg = AMConnectionPool.executeQueryStmt(resId);
                    while(rspg.next()){
                        Id = rspg.getString(1);
                        String pgName = rspg.getString(2);
                        // The resource name is cut after its first hyphen, giving the same key
                        // that was built from the collected entity.
                        pgName = pgName.substring(pgName.indexOf("-")+1);
                        size = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-size"));
                        used = Float.parseFloat(pageSpaceProp.getProperty(pgName+"-used"));
                        // Size is in MB and used is a percent. Example: size 2048 and used 25 give
                        // usedinMB 512, free 75 and freeinMB 1536.
                        usedinMB = size/100 * used;
                        free = 100 - used;
                        freeinMB = size/100 * free;
                        String insertPageSpaceQuery = "insert into AM_HOSTPGSPACEDATACOLLECTED values("+Id+","+size+","+used+","+usedinMB+","+free+","+freeinMB+","+collectionTime+")";
                        try {
                            stmt.addBatch(insertPageSpaceQuery);
                        }catch (Exception e) {
                            AMLog.fatal("HostResource : Error in Inserting the data for PageSpace in the table AM_HOSTPGSPACEDATACOLLECTED",e);
                        }

                        // Thresholds run in their own try block, so a threshold failure does not
                        // drop the insert that was already queued.
                        try{
                            AMThresholdApplier applyThres = new AMThresholdApplier();
                            applyThres.applyThreshold(Integer.parseInt(Id),getAttributeId("Pused",resType),used,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1427,free,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1428,usedinMB,Long.parseLong(collectionTime));
                            applyThres.applyThreshold(Integer.parseInt(Id),1429,freeinMB,Long.parseLong(collectionTime));
                        }catch(Exception ex) {
                            AMLog.fatal("HostResource : Error in Applying Threshold for Page Space Attributes ",ex);
                        }
                    }
                    AMConnectionPool.closeStatement(rspg);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // Disks are driven by the DiskUtil percent map. A disk must also appear in the three
            // other maps, or the parse fails and the disk is skipped.
            if(diskProps.size() > 0){

                Long totalFree=0l, totalUsed=0l, totalSize=0l;
                int totalFreePercent=-1, totalUsedPercent=-1;
                AMThresholdApplier apply = new AMThresholdApplier();
                Enumeration en = diskProps.keys();
                while (en.hasMoreElements()){
                    int driveType = 0 ;
                    long usedPercent = -1L , usedMB=-1L , freePercent = -1L, freeMB = -1L;
                    String diskName = (String) en.nextElement();
                    try{
                        // Long.parseLong throws on a missing or non-numeric value. The disk is
                        // then logged, flagged through printInvalidDisks and left out of both the
                        // rows and the totals.
                        usedPercent = Long.parseLong(diskProps.getProperty(diskName));
                        usedMB = Long.parseLong(diskPropsMB.getProperty(diskName));
                        freePercent = Long.parseLong(freediskProps.getProperty(diskName));
                        freeMB = Long.parseLong(freediskPropsMB.getProperty(diskName));

                        }catch(Exception e){
                            AMLog.debug("HOSTRESOURCE:" + resourcename + ":" + diskName + ":Exception occurred while parsing disk usage details  "+ diskProps.getProperty(diskName) + "  " + diskPropsMB.getProperty(diskName) + "  " + freediskProps.getProperty(diskName) + "  " + freediskPropsMB.getProperty(diskName));
                            printInvalidDisks = true;
                            continue;
                        }


                         if (usedPercent != -1l && usedMB != -1l && freePercent != -1l && freeMB != -1l) {
                         try{
                            if (freePercent == 100L && freeMB == 0L && usedMB == 0L && usedPercent == 0L) freePercent = 0L; //If freePercent returns 100 although freeMB and used values are 0

                            // On Windows the disk key may carry a drive-type prefix. It is
                            // stripped only here, after the four map lookups, because all four
                            // maps are keyed by the prefixed name. The drive type is 1 for LOCAL,
                            // 2 for NETWORK, 3 for MOUNT and 0 when there is no prefix.
                            if (resType.toLowerCase().startsWith("windows")) {
                                driveType = 0; //by default unknown
                                if (diskName.startsWith("LOCAL|")) {
                                    driveType = 1;
                                    diskName = diskName.substring(6);
                                } else if (diskName.startsWith("NETWORK|")) {
                                    driveType = 2;
                                    diskName = diskName.substring(8);
                                } else if (diskName.startsWith("MOUNT|")) {
                                    driveType = 3;
                                    diskName = diskName.substring(6);
                                }
                            }
                            disks.add("DiskUtilization-"+diskName);

                          String moDiskName = resourcename+":"+"DiskUtilization-"+diskName;
                          // A negative id means the disk resource was not found. insertAMMO is
                          // then tried. If the id is still negative, the disk gets no thresholds,
                          // no row and no share in the totals.
                          int diskId = getresourceID(moDiskName,"Disk",resourceid,true);
                          if(diskId < 0 ){
                            diskId = insertAMMO(moDiskName,resourceid,driveType);                               //Code for autopopulation of disks
                          }
                           if(diskId <0 ){
                              AMLog.debug("HOSTRESOURCE:"+resourcename+":Getting -1 as a resource id for disk "+diskName);
                              continue;
                           }
                           apply.applyThreshold(diskId, 711, usedPercent, Long.parseLong(collectionTime) );
                           apply.applyThreshold(diskId, 712, usedMB, Long.parseLong(collectionTime) );
                           apply.applyThreshold(diskId, 736, freePercent, Long.parseLong(collectionTime));
                           apply.applyThreshold(diskId, 737, freeMB, Long.parseLong(collectionTime));

                           // Only disks that reached this point count toward the host totals.
                           totalFree = totalFree + freeMB;
                           totalUsed = totalUsed + usedMB;

                           // The last column is the disk size, computed as used MB plus free MB.
                           String insertDiskQuery = "insert into HostDiskUtilDataCollected values("+diskId+","+usedMB+","+usedPercent+","+freeMB+","+freePercent+","+collectionTime+","+(usedMB+freeMB)+")";
                           stmt.addBatch(insertDiskQuery);
                       }catch(Exception e){
                            e.printStackTrace();
                       }

                    }else{
                        printInvalidDisks = true;
                    }
                }
                
                // giving Total disk value
                try {
                    // The total percent is rounded from the MB sums. Example: used 300 and free
                    // 700 give 300 * 100 / 1000 = 30 used and 70 free. When no disk counted,
                    // totalSize is 0, the used percent stays -1 and is clamped to 0, and free
                    // becomes 100.
                    totalSize = totalUsed + totalFree;
                    if (totalSize > 0L) {
                        float f = (float) (totalUsed * 100L) / (float) totalSize;
                        totalUsedPercent = Math.round(f);
                    }
                    if (totalUsedPercent < 0) {
                        totalUsedPercent = 0;
                    }
                    totalFreePercent = 100 - totalUsedPercent;

                    if (totalUsedPercent > 100){
                        totalUsedPercent = 100;
                    }

                    if (totalFreePercent > 100){
                        totalFreePercent = 100;
                    }
                    apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtilMB", resType), totalUsed, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtilMB", resType), totalFree, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalDiskUtil", resType), totalUsedPercent, Long.parseLong(collectionTime));
                    apply.applyThreshold(resourceid, getAttributeId("TotalFreeDiskUtil", resType), totalFreePercent, Long.parseLong(collectionTime));

                    // The host total goes into the same table as the per-disk rows, keyed by the
                    // host's own resourceid.
                    String insertTotalDiskQuery = "insert into HostDiskUtilDataCollected values(" + resourceid + "," + totalUsed + "," + totalUsedPercent + "," + totalFree + "," + totalFreePercent + "," + collectionTime + "," + (totalUsed + totalFree) + ")";
                    stmt.addBatch(insertTotalDiskQuery);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            AMThresholdApplier apply = new AMThresholdApplier();
            // Disk I/O rows are built only for devices that reported ReadsPerSecond. Writes and
            // transfers are looked up under the same device id.
            Enumeration en = diskIoReads.keys();
            while(en.hasMoreElements()){
                String deviceID = (String) en.nextElement();
                reads_old = diskIoReads.getProperty(deviceID);
                writes_old = diskIoWrites.getProperty(deviceID);
                trans_old = diskIoTransfers.getProperty(deviceID);
                // The rate maps stay empty when no earlier row was found for any device. The rates
                // then keep their "-1" start value.
                if(!(diskIoReadsref.size() <= 0)){
                    readsValue = diskIoReadsref.getProperty(deviceID);
                    writesValue = diskIoWritesref.getProperty(deviceID);
                    transfersValue = diskIoTransfersref.getProperty(deviceID);
                }

                StringBuffer insertDiskIoQuery = new StringBuffer();
                insertDiskIoQuery.append("insert into HostDiskIODataCollected values(");
                insertDiskIoQuery.append(deviceID);
                insertDiskIoQuery.append(",");
                // numericValue turns a missing or non-numeric value into null. StringBuffer.append
                // then writes the literal null, which becomes a SQL NULL in that column.
                insertDiskIoQuery.append(numericValue(readsValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(writesValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(transfersValue));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(collectionTime);
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(reads_old));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(writes_old));
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(trans_old));
                diskTime = diskIoDiskTime.getProperty(deviceID);
                // A missing disk time or queue length becomes -1, so the threshold calls below
                // still get a number to parse.
                if(diskTime==null || diskTime.length()==0){
                     diskTime="-1";
                }
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(diskTime));
                avgQLength = diskIoQueueLen.getProperty(deviceID);
                if(avgQLength==null || avgQLength.length()==0){
                     avgQLength="-1";
                }
                insertDiskIoQuery.append(",");
                insertDiskIoQuery.append(numericValue(avgQLength));
                insertDiskIoQuery.append(")");
                try{
                    stmt.addBatch(insertDiskIoQuery.toString());
                    insertDiskIoQuery.delete(0,insertDiskIoQuery.length());
                    insertDiskIoQuery = null;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // These thresholds share one try block. If any value fails Integer.parseInt, the
                // thresholds after it are skipped for this device, but the insert queued above is
                // kept.
                try{
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("ReadsPerSecond",resType),Integer.parseInt(readsValue),Long.parseLong(collectionTime));
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("WritesPerSecond",resType),Integer.parseInt(writesValue),Long.parseLong(collectionTime));
                    // No transfers threshold is applied to SUN hosts.
                    if(!resType.equals("SUN")){
                        apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("TransfersPerSecond",resType),Integer.parseInt(transfersValue),Long.parseLong(collectionTime));
                    }
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("PercentDiskTime",diskIOtype),Integer.parseInt(diskTime),Long.parseLong(collectionTime));
                    apply.applyThreshold(Integer.parseInt(deviceID),getAttributeId("AvgDiskQueueLength",diskIOtype),Integer.parseInt(avgQLength),Long.parseLong(collectionTime));
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A CPU/memory row is written only when at least one of these readings is present.
            if(memProps.getProperty("PhysicalMemUtilization") !=null || memProps.getProperty("PhysicalMemUtilization-MB") != null || memProps.getProperty("SwapMemUtilization") !=null || memProps.getProperty("SwapMemUtilization-MB") != null || memProps.getProperty("VirtualMemUtilization") !=null || memProps.getProperty("VirtualMemUtilization-MB") != null || memProps.getProperty("CPUUtilization") != null){
                if(memProps.getProperty("PhysicalMemUtilization") !=null){
                    phyMemUtil = memProps.getProperty("PhysicalMemUtilization");
                }
                if(memProps.getProperty("PhysicalMemUtilization-MB") !=null){
                    phyMemUtilMB = memProps.getProperty("PhysicalMemUtilization-MB");
                }
                if(memProps.getProperty("SwapMemUtilization") !=null){
                    swapMemUtil = memProps.getProperty("SwapMemUtilization");
                }
                if(memProps.getProperty("SwapMemUtilization-MB") !=null){
                    swapMemUtilMB = memProps.getProperty("SwapMemUtilization-MB");
                }
                // Virtual memory values go into the swap columns. They overwrite any swap values
                // read above, because these checks run later.
                if(memProps.getProperty("VirtualMemUtilization") !=null){
                    swapMemUtil = memProps.getProperty("VirtualMemUtilization");
                }
                if(memProps.getProperty("VirtualMemUtilization-MB") !=null){
                    swapMemUtilMB = memProps.getProperty("VirtualMemUtilization-MB");
                }
                if(memProps.getProperty("CPUUtilization") !=null){
                    cpuUtil = memProps.getProperty("CPUUtilization");
                }
                // Zone values overwrite the plain physical memory values for the same reason:
                // later checks win.
                if(memProps.getProperty("ZonesPhysicalMemUtil") !=null){
                    phyMemUtil = memProps.getProperty("ZonesPhysicalMemUtil");
                }
                if(memProps.getProperty("ZonesPhysicalMemUtil-MB") !=null){
                    phyMemUtilMB = memProps.getProperty("ZonesPhysicalMemUtil-MB");
                }
                if( memProps.getProperty("Free Physical Memory-MB") !=null){
                    try{
                        freePhyMemMB = memProps.getProperty("Free Physical Memory-MB");
                        apply.applyThreshold(resourceid,getAttributeId("Free Physical Memory (MB)",resType),Integer.parseInt(freePhyMemMB),Long.parseLong(collectionTime));

                    }catch(Exception ex1){
                        ex1.printStackTrace();
                    }
                }

                StringBuffer insertCpuMemQuery = new StringBuffer();
                insertCpuMemQuery.append("insert into HostCpuMemDataCollected values(");
                insertCpuMemQuery.append(resourceid);
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(phyMemUtilMB));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(phyMemUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(swapMemUtilMB));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(swapMemUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(cpuUtil));
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(collectionTime);
                insertCpuMemQuery.append(",");
                insertCpuMemQuery.append(numericValue(freePhyMemMB));
                // Each optional column is written as -1 when absent, which keeps the value count
                // fixed for the table.
                if(memProps.getProperty("RunQueue") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("RunQueue")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");
                }
                if(memProps.getProperty("BlockedProcess") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("BlockedProcess")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("UserTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("UserTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("SystemTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("SystemTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("WaitTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("WaitTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("IdleTime") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("IdleTime")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                if(memProps.getProperty("IntrsPerSec") != null){
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append(numericValue(memProps.getProperty("IntrsPerSec")));
                }else{
                    insertCpuMemQuery.append(",");
                    insertCpuMemQuery.append("-1");

                }
                insertCpuMemQuery.append(")");

                try{
                    stmt.addBatch(insertCpuMemQuery.toString());
                    insertCpuMemQuery.delete(0,insertCpuMemQuery.length());
                    insertCpuMemQuery = null;
                }catch (Exception e) {
                    e.printStackTrace();

                }
            }

            if(sysLoadProp.getProperty("jobsPerMin") != null || sysLoadProp.getProperty("jobsPer5Min") != null || sysLoadProp.getProperty("jobsPer15Min") != null){
                    if(sysLoadProp.getProperty("jobsPerMin") != null){
                        jobsPerMin = sysLoadProp.getProperty("jobsPerMin");
                    }
                    if(sysLoadProp.getProperty("jobsPer5Min") != null){
                        jobsPer5Min = sysLoadProp.getProperty("jobsPer5Min");
                    }
                    if(sysLoadProp.getProperty("jobsPer15Min") != null){
                        jobsPer15Min = sysLoadProp.getProperty("jobsPer15Min");
                    }
                    // All three load thresholds share one try block. A missing value stops the
                    // thresholds after it, but the row is still queued with null in that column.
                    try{
                        int jobsPerMinAttrId = getAttributeId("jobsPerMin",resType);
                        apply.applyThreshold(resourceid,jobsPerMinAttrId,Integer.parseInt(jobsPerMin),Long.parseLong(collectionTime));
                        int jobsPer5MinAttrId = getAttributeId("jobsPer5Min",resType);
                        apply.applyThreshold(resourceid,jobsPer5MinAttrId,Integer.parseInt(jobsPer5Min),Long.parseLong(collectionTime));
                        int jobsPer15MinAttrId = getAttributeId("jobsPer15Min",resType);
                        apply.applyThreshold(resourceid,jobsPer15MinAttrId,Integer.parseInt(jobsPer15Min),Long.parseLong(collectionTime));
                    }   catch(Exception exc){
                            exc.printStackTrace();
                    }
                    String insertSysLoadQuery = "insert into HostSysLoadDataCollected values(" + resourceid + "," + numericValue(jobsPerMin) + "," + numericValue(jobsPer5Min) + "," + numericValue(jobsPer15Min) + "," + collectionTime + ")";
                    try{
                        stmt.addBatch(insertSysLoadQuery);
                    }catch(Exception e){
                        e.printStackTrace();

                    }
            }

            // A thread count that is absent or "0" is not stored, and no threshold is applied to
            // it.
            if(threadCountProp.getProperty("ThreadCount") !=null && threadCountProp.getProperty("ThreadCount") != "" && ! threadCountProp.getProperty("ThreadCount").equalsIgnoreCase("0")){
                    String insertThreadCountQuery = "insert into AM_HostThreadCount values(" + resourceid + ","+ numericValue(threadCountProp.getProperty("ThreadCount")) + "," + collectionTime + ")";
                    try{
                        apply.applyThreshold(resourceid,768,Integer.parseInt(threadCountProp.getProperty("ThreadCount")),Long.parseLong(collectionTime));
                        stmt.addBatch(insertThreadCountQuery);
                    }catch(Exception e){
                        AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: threadcount Error :: "+e.getMessage());
                        e.printStackTrace();
                    }

            }
            
            /*
             * Updating Process Related Data
             */
            try{
                // Integer.parseInt throws when either count is absent. No process row is then
                // written, and the failure is logged only at debug level.
                int linuxProcessCount = Integer.parseInt(linuxProcessCountProp.getProperty("LinuxProcessCount"));
                int linuxZombieProcessCount = Integer.parseInt(linuxZombieProcessCountProp.getProperty("LinuxZombieProcessCount"));
                if(linuxProcessCount!=-1 && linuxZombieProcessCount!=-1){
                    String insertLinuxProcessQuery = "insert into AM_HostProcessDetails values("+resourceid + "," + linuxProcessCount + "," +linuxZombieProcessCount +","+collectionTime+")";
                    stmt.addBatch(insertLinuxProcessQuery);
                }
            }catch(Exception e){
                AMLog.debug("HOSTRESOURCE :: RESOURCEID :: "+resourceid+" :: LinuxProcessCount :: LinuxZombieProcessCount Error :: "+e.getMessage());
            }
            
            // Every statement queued above is sent in this one batch. Nothing is written before
            // this point.
            try{
                stmt.executeBatch();
                stmt.clearBatch();
            }catch (Exception e) {
                System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES");
                e.printStackTrace();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                }
            }catch(Exception ex ){
                ex.printStackTrace();
            }
        }
        if(stmt!=null){
            try{stmt.close();}catch(Exception exc){}
        }
    }

    /**
     * Returns the trimmed value if BigDecimal accepts it as a number, and null otherwise,
     * including for null input. Example: " 42 " gives "42" and "n/a" gives null.
     */
    private static String numericValue(String value){
        if(value == null){
            return null;
        }
        String trimmed = value.trim();
        try{
            new BigDecimal(trimmed);
            return trimmed;
        }catch(NumberFormatException e){
            return null;
        }
    }




    }
