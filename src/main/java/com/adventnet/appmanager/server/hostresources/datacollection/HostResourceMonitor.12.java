package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.eventdb.Event;
import java.util.Properties;

/**
 * Host resource monitor for AppManager. Visible here are attribute id resolution per monitored
 * platform and building events from properties.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants
{

    // Maps an entity name and platform type to the corresponding AppManager attribute id,
    // falling back to hard-coded ids per platform if the attributes cache has no match.
    public int getAttributeId(String entityid, String type)
    {
        // -1 marks "not resolved yet" and is also what the method returns when every lookup fails.
        int id = -1; String id1 = null;

        // entityid and type must not be null, since equals is called on both. Health and
        // Availability go through their own cache lookups keyed only by type, with no renaming.
        if(entityid.equals("Health"))
        {
            // The health id depends only on the platform type, not on any entity name.
            id1 = AMAttributesCache.getHealthId(type);
        }
        else if(entityid.equals("Availability"))
        {
            id1 = AMAttributesCache.getAvailabilityId(type);
        }
        else
        {
           // the cache knows the attributes by their display names
           String localEntityId = entityid;
           // The renaming here ignores case, but the fallback tables below use exact,
           // case-sensitive equals. An entity like "cpuutilization" can therefore find a cache id
           // yet never match a table entry.
           if(localEntityId.equalsIgnoreCase("PhysicalMemUtilization")) 
            {  
               localEntityId="Physical Memory Utilization";   
           }   
            else if(localEntityId.equalsIgnoreCase("VirtualMemUtilization")  || (localEntityId.equalsIgnoreCase("SwapMemUtilization"))) 
            {    
                 // Virtual and swap memory share one cache name. The fallback tables still tell
                 // them apart: Windows types list VirtualMemUtilization, the Unix-like types list
                 // SwapMemUtilization.
                 localEntityId="Swap Memory Utilization";   
            }
             else if(localEntityId.equalsIgnoreCase("CPUUtilization"))
                 localEntityId="CPU Utilization";       
           else if(localEntityId.equalsIgnoreCase("Free Physical Memory"))
               localEntityId="Free Physical Memory (MB)";     
           else if(localEntityId.equalsIgnoreCase("TotalDiskUtilMB")) 
               localEntityId="Total DiskUtilizationMB"; 
           else if(localEntityId.equalsIgnoreCase("TotalDiskUtil")) 
               localEntityId="Total DiskUtilization";
           else if(localEntityId.equalsIgnoreCase("TotalFreeDiskUtilMB")) 
               localEntityId="Total FreeDiskSpaceMB";
            else if(localEntityId.equalsIgnoreCase("TotalFreeDiskUtil")) 
               localEntityId="Total FreeDiskSpace";

          // Entities not renamed above, such as jobsPerMin or Response Time, are looked up under
          // the name they were passed with.
          id1 = AMAttributesCache.getAttributeId(localEntityId,type);
        }
        // A null or empty result from the cache skips parsing and leaves id at -1.
        if( id1 != null && id1.length() > 0)
        {
            try
            {
                // A value that is not an integer is logged and ignored. id keeps -1 and the lookup
                // falls through to the per-platform tables below.
                id = Integer.parseInt(id1);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // Only a parsed value other than -1 short-circuits the tables, so a cache entry of
            // "-1" behaves like no entry at all. Any other number is returned as is, zero and
            // negatives included.
            if(id != -1)
            {
                return id;
            }
        }
        // These four disk ids are set for every type, even one not listed below. A platform block
        // that also names the entity overwrites the value afterwards.
        if(entityid.equals("DiskUtil"))
        {
            id=711;
        }
        if(entityid.equals("DiskUtilMB"))
        {
            id=712;
        }
        if(entityid.equals("FreeDiskUtil"))
        {
            id=736;
        }
        if(entityid.equals("FreeDiskUtilMB"))
        {
            id=737;
        }
        // AIX and HP-UX are tested with plain ifs, while the chain of else-ifs only starts at
        // HP-TRU64. Since type holds a single exact string, at most one platform block ever runs.
        if(type.equals("AIX"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1362;
            if(entityid.equals("TotalDiskUtil"))
                id=1363;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1364;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1365;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1352;
            if(entityid.equals("SwapMemUtilization"))
                id=1353;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1357;
            if(entityid.equals("Availability"))
                id=1350;
            if(entityid.equals("Health"))
                id=1351;
            if(entityid.equals("Response Time"))
                id=1358;
            if(entityid.equals("jobsPerMin"))
                id=1359;
            if(entityid.equals("jobsPer5Min"))
                id=1360;
            if(entityid.equals("jobsPer15Min"))
                id=1361;
            // Prefix matching gives every entity whose name begins with ReadsPerSecond id 713,
            // whatever follows the prefix. Ids 714 and 720 work the same way for WritesPerSecond
            // and TransfersPerSecond.
            if(entityid.startsWith("ReadsPerSecond"))//RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            if(entityid.startsWith("TransfersPerSecond")) //TRPS
                id=720;
            if(entityid.equals("Pused"))
                id=1426;
        }
        // Independent of the AIX check above. Only one of the two can match a given type.
        if(type.equals("HP-UX"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1459;
            if(entityid.equals("TotalDiskUtil"))
                id=1460;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1461;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1462;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1452;
            if(entityid.equals("SwapMemUtilization"))
                id=1453;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1457;
            if(entityid.equals("Availability"))
                id=1450;
            if(entityid.equals("Health"))
                id=1451;
            if(entityid.equals("Response Time"))
                id=1458;
            if(entityid.equals("jobsPerMin"))
                id=1454;
            if(entityid.equals("jobsPer5Min"))
                id=1455;
            if(entityid.equals("jobsPer15Min"))
                id=1456;
        }
        // From here on the platform blocks form one else-if chain, and each type string is
        // compared exactly as written, spaces and case included.
        if(type.equals("HP-TRU64"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1476;
            if(entityid.equals("TotalDiskUtil"))
                id=1477;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1478;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1479;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1472;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1473;
            if(entityid.equals("Availability"))
                id=1470;
            if(entityid.equals("Health"))
                id=1471;
            if(entityid.equals("Response Time"))
                id=1474;
        }
        else if(type.equals("Linux"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=760;
            if(entityid.equals("TotalDiskUtil"))
                id=761;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=762;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=763;
            if(entityid.equals("PhysicalMemUtilization"))
                id=702;
            if(entityid.equals("SwapMemUtilization"))
                id=703;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=705;
            if(entityid.equals("jobsPer15Min"))
                id=706;
            if(entityid.equals("jobsPer5Min"))
                id=707;
            if(entityid.equals("CPUUtilization"))
                id=708;
            if(entityid.equals("Availability"))
                id=700;
            if(entityid.equals("Health"))
                id=701;
            if(entityid.equals("Response Time"))
                id=709;
            if(entityid.startsWith("ReadsPerSecond")) //RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            if(entityid.startsWith("TransfersPerSecond"))//TRPS
                id=720;
        }
        else if(type.equals("Novell"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=9210;
            if(entityid.equals("TotalDiskUtil"))
                id=9211;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=9212;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=9213;
            if(entityid.equals("PhysicalMemUtilization"))
                id=9202;
            if(entityid.equals("SwapMemUtilization"))
                id=9203;
            // Novell lists the entity as DiskUtilization. A plain DiskUtil still gets 711 from the
            // generic check above, so both names resolve to the same id.
            if(entityid.equals("DiskUtilization"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=9204;
            if(entityid.equals("Availability"))
                id=9200;
            if(entityid.equals("Health"))
                id=9201;
            if(entityid.equals("Response Time"))
                id=9205;
            if(entityid.equals("jobsPerMin"))
                id=9207;
            if(entityid.equals("jobsPer15Min"))
                id=9208;
            if(entityid.equals("jobsPer5Min"))
                id=9209;
        }
        else if(type.equals("FreeBSD"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1382;
            if(entityid.equals("TotalDiskUtil"))
                id=1383;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1384;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1385;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1372;
            if(entityid.equals("SwapMemUtilization"))
                id=1373;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1379;
            if(entityid.equals("jobsPer15Min"))
                id=1380;
            if(entityid.equals("jobsPer5Min"))
                id=1381;
            if(entityid.equals("CPUUtilization"))
                id=1377;
            if(entityid.equals("Availability"))
                id=1370;
            if(entityid.equals("Health"))
                id=1371;
            if(entityid.equals("Response Time"))
                id=1378;
        }
        else if(type.equals("Mac OS"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1386;
            if(entityid.equals("TotalDiskUtil"))
                id=1387;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1388;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1389;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1392;
            if(entityid.equals("SwapMemUtilization"))
                id=1393;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1396;
            if(entityid.equals("jobsPer15Min"))
                id=1397;
            if(entityid.equals("jobsPer5Min"))
                id=1398;
            if(entityid.equals("CPUUtilization"))
                id=1394;
            if(entityid.equals("Availability"))
                id=1390;
            if(entityid.equals("Health"))
                id=1391;
            if(entityid.equals("Response Time"))
                id=1395;
        }
        else if(type.equals("SUN"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1112;
            if(entityid.equals("TotalDiskUtil"))
                id=1113;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1114;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1115;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1102;
            if(entityid.equals("SwapMemUtilization"))
                id=1103;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("CPUUtilization"))
                id=1107;
            if(entityid.equals("Availability"))
                id=1100;
            if(entityid.equals("Health"))
                id=1101;
            if(entityid.equals("Response Time"))
                id=1108;
            if(entityid.equals("jobsPerMin"))
                id=1109;
            if(entityid.equals("jobsPer5Min"))
                id=1110;
            if(entityid.equals("jobsPer15Min"))
                id=1111;
            if(entityid.equals("jobsPer15Min"))
                id=1111;
            if(entityid.startsWith("ReadsPerSecond")) //RPS
                id=713;
            if(entityid.startsWith("WritesPerSecond")) //WPS
                id=714;
            // Zone physical memory shares id 1102 with PhysicalMemUtilization on this platform.
            if(entityid.equals("ZonesPhysicalMemUtil"))
                id=1102;
        }
        else if(type.equals("Windows 2000"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1210;
            if(entityid.equals("TotalDiskUtil"))
                id=1211;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1212;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1213;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1202;
            if(entityid.equals("VirtualMemUtilization"))
                id=1203;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1204;
            if(entityid.equals("jobsPer15Min"))
                id=1205;
            if(entityid.equals("jobsPer5Min"))
                id=1206;
            if(entityid.equals("CPUUtilization"))
                id=1207;
            if(entityid.equals("Availability"))
                id=1200;
            if(entityid.equals("Health"))
                id=1201;
            if(entityid.equals("Response Time"))
                id=1208;
            if(entityid.equals("Free Physical Memory"))
                id=1209;
        }
        else if(type.equals("Windows 2003"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1310;
            if(entityid.equals("TotalDiskUtil"))
                id=1311;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1312;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1313;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1302;
            if(entityid.equals("VirtualMemUtilization"))
                id=1303;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1304;
            if(entityid.equals("jobsPer15Min"))
                id=1305;
            if(entityid.equals("jobsPer5Min"))
                id=1306;
            if(entityid.equals("CPUUtilization"))
                id=1307;
            if(entityid.equals("Availability"))
                id=1300;
            if(entityid.equals("Health"))
                id=1301;
            if(entityid.equals("Response Time"))
                id=1308;
            if(entityid.equals("Free Physical Memory"))
                id=1309;
        }
        else if(type.equals("Windows XP"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1660;
            if(entityid.equals("TotalDiskUtil"))
                id=1661;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1662;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1663;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1652;
            if(entityid.equals("VirtualMemUtilization"))
                id=1653;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1654;
            if(entityid.equals("jobsPer15Min"))
                id=1655;
            if(entityid.equals("jobsPer5Min"))
                id=1656;
            if(entityid.equals("CPUUtilization"))
                id=1657;
            if(entityid.equals("Availability"))
                id=1650;
            if(entityid.equals("Health"))
                id=1651;
            if(entityid.equals("Response Time"))
                id=1658;
            if(entityid.equals("Free Physical Memory"))
                id=1659;
        }
         else if(type.equals("Windows 2008"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1980;
            if(entityid.equals("TotalDiskUtil"))
                id=1981;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1982;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1983;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1972;
            if(entityid.equals("VirtualMemUtilization"))
                id=1973;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1974;
            if(entityid.equals("jobsPer15Min"))
                id=1975;
            if(entityid.equals("jobsPer5Min"))
                id=1976;
            if(entityid.equals("CPUUtilization"))
                id=1977;
            if(entityid.equals("Availability"))
                id=1970;
            if(entityid.equals("Health"))
                id=1971;
            if(entityid.equals("Response Time"))
                id=1978;
            if(entityid.equals("Free Physical Memory"))
                id=1679;
        }
         else if(type.equals("Windows 7"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1940;
            if(entityid.equals("TotalDiskUtil"))
                id=1941;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1942;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1943;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1932;
            if(entityid.equals("VirtualMemUtilization"))
                id=1933;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1934;
            if(entityid.equals("jobsPer15Min"))
                id=1935;
            if(entityid.equals("jobsPer5Min"))
                id=1936;
            if(entityid.equals("CPUUtilization"))
                id=1937;
            if(entityid.equals("Availability"))
                id=1930;
            if(entityid.equals("Health"))
                id=1931;
            if(entityid.equals("Response Time"))
                id=1938;
            if(entityid.equals("Free Physical Memory"))
                id=1939;
        }
         else if(type.equals("Windows Vista"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=1960;
            if(entityid.equals("TotalDiskUtil"))
                id=1961;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=1962;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=1963;
            if(entityid.equals("PhysicalMemUtilization"))
                id=1952;
            if(entityid.equals("VirtualMemUtilization"))
                id=1953;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=1954;
            if(entityid.equals("jobsPer15Min"))
                id=1955;
            if(entityid.equals("jobsPer5Min"))
                id=1956;
            if(entityid.equals("CPUUtilization"))
                id=1957;
            if(entityid.equals("Availability"))
                id=1950;
            if(entityid.equals("Health"))
                id=1951;
            if(entityid.equals("Response Time"))
                id=1958;
            if(entityid.equals("Free Physical Memory"))
                id=1959;
        }
        else if(type.equals("WindowsNT"))
        {
            if(entityid.equals("TotalDiskUtilMB"))
                id=809;
            if(entityid.equals("TotalDiskUtil"))
                id=810;
            if(entityid.equals("TotalFreeDiskUtilMB"))
                id=811;
            if(entityid.equals("TotalFreeDiskUtil"))
                id=812;
            if(entityid.equals("PhysicalMemUtilization"))
                id=803;
            if(entityid.equals("VirtualMemUtilization"))
                id=804;
            if(entityid.equals("DiskUtil"))
                id=711;
            if(entityid.equals("jobsPerMin"))
                id=804;
            if(entityid.equals("jobsPer15Min"))
                id=805;
            if(entityid.equals("jobsPer5Min"))
                id=806;
            if(entityid.equals("CPUUtilization"))
                id=807;
            if(entityid.equals("Availability"))
                id=800;
            if(entityid.equals("Health"))
                id=801;
            if(entityid.equals("Response Time"))
                id=805;
            if(entityid.equals("Free Physical Memory"))
                id=808;

        }
        else if(type.equals("Node"))
        {

            if(entityid.equals("Availability"))
                id=750;
            if(entityid.equals("Health"))
                id=751;
            if(entityid.equals("Response Time"))
                id=752;

        }
        else if(type.equals("SnmpNode"))
        {
            if(entityid.equals("Availability"))
                id=1600;
            if(entityid.equals("Health"))
                id=1601;
            if(entityid.equals("Response Time"))
                id=1602;
        }
        // -1 means no id was found, either because neither the cache nor any table knew the entity
        // or because the type is not one listed above. Callers have to check for it.
        return id;
    }

    /**
     * Wraps the given properties in a fresh Event. The Properties object is handed straight to
     * setProperties.
     */
    private Event generateEvent(Properties eventProps)
    {
        Event ev = new Event();
        ev.setProperties(eventProps);
        return ev;
    }
}
