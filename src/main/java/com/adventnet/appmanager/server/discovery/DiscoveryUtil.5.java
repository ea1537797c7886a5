package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods used by discovery to read credentials, ports, network data and
 * discovery details from the database and to build property maps for host data collection.
 */
public class DiscoveryUtil {

    /**
     * These lists are only appended to, as a side effect of addCredentialDetails. Reusing one
     * instance across several credential lookups keeps adding to them.
     */
    ArrayList<Properties> wmiCredListWithProperties = new ArrayList<Properties>();
    ArrayList<Properties> cliCredListWithProperties = new ArrayList<Properties>();
    ArrayList<Properties> snmpCredListWithProperties = new ArrayList<Properties>();
    
    /**
     * This map is static, so every DiscoveryUtil instance shares it.
     */
    static Map<Long,List<Scheduler>> schedulerMap = new HashMap();

    public ArrayList getNonDeviceCredentials(String type, String credentialListAsString) {        
        ArrayList nonDeviceCredentials = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            List<Long> credentialIds = new ArrayList<Long>();
            StringBuilder placeholders = new StringBuilder();
            // One "?" is added per id, e.g. "4, 7" gives "?,?" and binds 4 and 7 from index 2
            // onward. An empty or non-numeric entry throws NumberFormatException, which is caught,
            // so an empty list is returned.
            for (String credentialId : credentialListAsString.split(",")) {
                credentialIds.add(Long.parseLong(credentialId.trim()));
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
            }
            String nonDeviceCredentialQuery = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD on " +
                                               "CM.CREDENTIALID=CD.CREDENTIALID where type in (?) and CM.CREDENTIALID in (" + placeholders + ")";
            AMLog.logDiscoveryInfo("Getting nonDeviceCredentials query::" + nonDeviceCredentialQuery + " type::" + type + " credentialIds::" + credentialIds);
            ps = AMConnectionPool.getPreparedStatement(nonDeviceCredentialQuery);
            // Index 1 is the single type inside "in (?)", so only one credential type can be
            // matched per call.
            ps.setString(1, type);
            for (int i = 0; i < credentialIds.size(); i++) {
                ps.setLong(i + 2, credentialIds.get(i));
            }
            rs = ps.executeQuery();
            addCredentialDetails(rs, nonDeviceCredentials);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return nonDeviceCredentials;
    }

    public Properties getResNameAndDispName(long resID) {
        ResultSet rs = null;
        Properties props = new Properties();
        try {
            // The id is concatenated into the SQL. The result is empty when no row matches.
            String query = "select RESOURCENAME,DISPLAYNAME from AM_ManagedObject where RESOURCEID=" + resID;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                props.put("RESOURCENAME", rs.getString("RESOURCENAME"));
                props.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    public String getResourceTypeForDeviceName(String deviceName) {
        String query = ""; String type= ""; ResultSet rs=null; PreparedStatement ps=null;
        try{
            // Only resource types in the 'SYS' group match. The result is "" when none match.
            query = "select TYPE from AM_ManagedObject mo join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where RESOURCENAME=? and RESOURCEGROUP ='SYS'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, deviceName);
            rs = ps.executeQuery();
            if(rs.next()){
                type = rs.getString("TYPE");
            }
        }catch(Exception e){e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return type;
    }
    
    /**
     * The query runs as given and must select CREDENTIALID, NAME, TYPE and CREDENTIALVALUES. On a
     * failure, the rows read so far are returned.
     */
    public ArrayList getCredentialDetailsAsListOfProperties(String query) {
        ArrayList credentialListWithProperties = new ArrayList();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            addCredentialDetails(rs, credentialListWithProperties);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return credentialListWithProperties;
    }

    /**
     * Each row's properties object goes into the caller's list and also into the per-type instance
     * list for WMI, CLI (TELNET/SSH) or SNMP. Both lists hold the same object. A CREDENTIALVALUES
     * value that is not a JSON array throws here and stops the remaining rows.
     */
    private void addCredentialDetails(ResultSet rs, ArrayList credentialListWithProperties) throws Exception {
            while (rs.next()) {
                String credentialName = rs.getString("NAME");
                Properties credentialProperties = getJSONArrayAsProperties(new JSONArray(rs.getString("CREDENTIALVALUES")));
                String credentialID = rs.getLong("CREDENTIALID") + "";
                credentialProperties.setProperty("CREDENTIALNAME", credentialName);
                credentialProperties.setProperty("CREDENTIALID", credentialID);
                String type = rs.getString("TYPE");
                credentialProperties.setProperty("CREDENTIALTYPE", type);
                if ("WMI".equalsIgnoreCase(type)) {
                    wmiCredListWithProperties.add(credentialProperties);
                }
                if ("TELNET".equalsIgnoreCase(type) || "SSH".equalsIgnoreCase(type)) {
                    cliCredListWithProperties.add(credentialProperties);
                }
                if ("SNMP v1v2".equalsIgnoreCase(type) || "SNMP v3".equalsIgnoreCase(type)) {
                    // SNMP credentials always get PORT 161. This overwrites any PORT value parsed
                    // from the credential JSON.
                    credentialProperties.setProperty("PORT", "161");
                    snmpCredListWithProperties.add(credentialProperties);
                }
                credentialListWithProperties.add(credentialProperties);
            }
    }


    public ArrayList getSnmpCredListWithProperties () {
        return snmpCredListWithProperties;
    }

    /**
     * Each row becomes one property named by rowName. A row that fails to parse is printed and
     * skipped, and the rest are still read. Password values are passed through
     * Coding.convertFromBase before being stored.
     */
    public Properties getJSONArrayAsProperties(JSONArray credentialValues) {
        Properties credentialProps = new Properties();
        for (int i = 0; i < credentialValues.length(); i++) {
            try {
                JSONObject jsonObjectValue = credentialValues.getJSONObject(i);
                String rowType = jsonObjectValue.getString("rowType");
                String rowName = "";
                String rowValue = "";
                if ("text".equalsIgnoreCase(rowType) || "password".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                    if ("password".equalsIgnoreCase(rowType)) {
                        rowValue = Coding.convertFromBase(rowValue);
                    }
                }
                if ("checkbox".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    // A checkbox is "true" only when its "checked" value is "checked", ignoring
                    // case. Any other value gives "false".
                    rowValue = jsonObjectValue.getString("checked").equalsIgnoreCase("checked") ? "true" : "false";
                }
                if ("radio".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("radioSelected");
                }
                if ("dropdown".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("dropDownSelected");
                }
                if ("textarea".equalsIgnoreCase(rowType)) {
                    rowName = jsonObjectValue.getString("rowName");
                    rowValue = jsonObjectValue.getString("valueToShow");
                }
                credentialProps.setProperty(rowName, rowValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return credentialProps;
    }
    
    public Map<String, ArrayList> storePortsInMapAndGetMap(JSONObject portsList) {
        Map<String, ArrayList> portsMap = new HashMap<String, ArrayList>();
        try {
            Iterator individualPorts = portsList.keys();
            while (individualPorts.hasNext()) {
                String typeName = (String) individualPorts.next();
                Object portsValue = portsList.get(typeName);
                // The value's string form is split on commas without trimming. For example
                // {"SSH":"22,2222"} gives SSH -> ["22","2222"], and a bare number 22 gives ["22"].
                ArrayList portListForType = new ArrayList<String>(Arrays.asList(portsValue.toString().split(",")));
                portsMap.put(typeName, portListForType);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return portsMap;

    }
    
    public boolean addDefaultInterface(String deviceName, String ipAddress, String netMask) {
        String psForIPAddress = new String("insert into IpAddress  values (?,?,?,?)");
        PreparedStatement ps = null;
        boolean retValue  = true;
        try {
            ps = AMConnectionPool.getPreparedStatement(psForIPAddress);
            // Only a SQLException from binding or executing sets the result to false. Other
            // exceptions reach the outer catch and leave it true.
            try {
                // The interface id is "IF-" plus the address, e.g. IF-192.168.1.10.
                ps.setString(1, "IF-"+ipAddress);
                ps.setString(2, ipAddress);
                ps.setString(3, getParentNetwork(ipAddress, netMask));
                // This stores the four-letter text "NULL", not an SQL NULL.
                ps.setString(4, "NULL");
                ps.executeUpdate();
            }catch(SQLException sqle){
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception setting preparedStatement for IpAddress:")+sqle,sqle);
                retValue = false;
            } finally {
                try {
                if (ps != null) {
                    ps.close();
                }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        }       
        return retValue;        
    }
    
    public String getParentNetwork(String ipAddress, String netmask){
        String[] ipBits=ipAddress.split("\\.");
        String[] netmaskBits=netmask.split("\\.");
        int[] parentNetBits=new int[4];
        for (int i=0; i<4; i++) {
            parentNetBits[i] = Integer.parseInt(ipBits[i]) & Integer.parseInt(netmaskBits[i]);
        }
        return parentNetBits[0]+"."+parentNetBits[1]+"."+parentNetBits[2]+"."+parentNetBits[3];
    }

    public Properties getDcProps(Node addedNode, String deviceName){
        Properties dcProps = new Properties();
        String displayName = addedNode.getDisplayName();
        return getDcProps(displayName, deviceName);    
    }

    /**
     * The display name is stored under three key spellings, so a lookup by any of them finds it.
     * The device name is stored as HOST, name and givenhost.
     */
    public Properties getDcProps(String displayName, String deviceName){
        Properties dcProps = new Properties();
        dcProps.setProperty("DISPLAYNAME", displayName);
        dcProps.setProperty("displayname", displayName);
        dcProps.setProperty("displayName", displayName);
        dcProps.setProperty("HOST", deviceName);
        dcProps.setProperty("name", deviceName);
        dcProps.setProperty("givenhost", deviceName);
        dcProps.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");
        return dcProps;
    }

    /**
     * The node properties must hold name, type and snmpport, plus userName and contextName for v3.
     * Properties rejects null values, so a missing key throws NullPointerException. Defaults are
     * version "v2", community "public", and displayName falling back to name.
     */
    public Properties getPropertiesAsRequiredForHostDataCollection(Node node, long resourceID) {
        Properties nodeProperties = node.getProperties();
        Properties dcProps = new Properties();
        String name = nodeProperties.getProperty("name");
        String type = nodeProperties.getProperty("type");
        String displayName = nodeProperties.getProperty("displayName", name);
        dcProps.setProperty("name", name);
        dcProps.setProperty("DISPLAYNAME", displayName);
        String snmpVersion = nodeProperties.getProperty("version", "v2");
        dcProps.setProperty("id", resourceID + "");
        dcProps.setProperty("MODE", "SNMP");
        dcProps.setProperty("SNMPVERSION", snmpVersion);
        dcProps.setProperty("SNMPPORT", nodeProperties.getProperty("snmpport"));
        dcProps.setProperty("os", type);
        if (!"v3".equalsIgnoreCase(snmpVersion)) {
            dcProps.setProperty("SNMPCOMMUNITY", nodeProperties.getProperty("community", "public"));
        } else {
            // The version is rewritten in upper case for v3, e.g. "v3" becomes "V3".
            dcProps.setProperty("SNMPVERSION", "V3");
            dcProps.setProperty("SNMPUserName", nodeProperties.getProperty("userName"));
            dcProps.setProperty("contextName", nodeProperties.getProperty("contextName"));
            dcProps.putAll(dcProps);
        }
        return dcProps;
    }

    public String getMessageForThisDiscoveryID(String discoveryID){
        String msg = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select SCANSUMMARY from discoveryscandetails where discoveryid=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // The id is trimmed before parsing. A non-numeric id or no matching row gives "".
            ps.setLong(1, Long.parseLong(discoveryID.trim()));
            rs = ps.executeQuery();
            if(rs.next()){
                msg = rs.getString("SCANSUMMARY");
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Get discoveryName for discoveryId
     */
    public String getDiscoveryNameForDiscId(String discoveryId){
        String discoveryName = ""; String query=null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            query = "select DISCOVERYNAME from DISCOVERYINFO where DISCOVERYID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            // The id is trimmed before parsing. A non-numeric id or no matching row gives "".
            ps.setLong(1, Long.parseLong(discoveryId.trim()));
            rs = ps.executeQuery();
            if(rs.next()){
                discoveryName = rs.getString("DISCOVERYNAME");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return discoveryName;
    }

    
    public Map getDiscoveredDevicesDetailsFromDB(String discoveryId){
        Map toReturn = new HashMap();
        Map<String,List> esxVsVMMap ;
        Map<String, String> vmVsParentMap;
        List esxDetailsList=null; esxVsVMMap = new HashMap<String,List>(); vmVsParentMap=new HashMap();
        
        Map<String,List> devicesMap = new HashMap<String,List>(); List<String> servicesList = new ArrayList<String>();
        Set devicesSet = new HashSet();
        String query=null;
        ResultSet rs = null;
        String discoveryName = "";String discoveryType = "";String discoveryCateg = "";
        int count = 0;int devsAdded=0;
        // This parse is outside any try and is not trimmed, so a non-numeric id throws
        // NumberFormatException to the caller.
        Map<String,String> discoveryDetails = getDetailsForDiscID(Long.valueOf(discoveryId));
        discoveryName = discoveryDetails.get("discoveryName");
        String discDetStr = discoveryDetails.get("discoveryDetails");
        JSONObject discDetJson;
        try {
            // The discovery details must be JSON holding discoveryType and discoveryCateg. If
            // either is missing, both branches are skipped and an empty devicesMap is returned.
            discDetJson = new JSONObject(discDetStr);
            discoveryType = discDetJson.getString("discoveryType");
            discoveryCateg = discDetJson.getString("discoveryCateg");
            if("virtual".equalsIgnoreCase(discoveryType)){
                Map<String,List<String>> parentVsChild = new HashMap<String,List<String>>();
                List<String> childList ;
                String esxImgPath = Constants.getImagesForServers("'VIR'").getProperty("VMWare ESX/ESXi");
                Map<String, List> esxVmServicesMap = new HashMap();
                
                try{
                // ISNULL on MSSQL and COALESCE elsewhere both turn unmatched join columns into
                // 'none'.
                if(DBQueryUtil.isMssql()){
                    query = "select ddi.IPADDRESS,ISNULL(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,ISNULL(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH from DISCOVEREDDEVICESINFO ddi " +
                            "left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID " +
                            "left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID "+
                            " where ddi.DISCOVERYID="+discoveryId;
                }else{
                    query = "select ddi.IPADDRESS,COALESCE(dev.IPADDRESS,'none') as CHILDVMS,ddi.DEVICENAME,s.SERVICE_RESID,COALESCE(s.SERVICENAME,'none') as SERVICENAME,ddi.IMAGEPATH from DISCOVEREDDEVICESINFO ddi " +
                            "left join DISCOVEREDSERVICESINFO s on ddi.IPADDRESS=s.IPADDRESS and ddi.DISCOVERYID=s.DISCOVERYID " +
                            "left join DISCOVEREDDEVICESINFO dev on dev.RESOURCEID=s.SERVICE_RESID "+
                            " where ddi.DISCOVERYID="+discoveryId;
                }
                rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String ipAddress  = rs.getString("IPADDRESS");
                    String childIpAddress = rs.getString("CHILDVMS");
                    String deviceName = rs.getString("DEVICENAME");
                    int resId = rs.getInt("SERVICE_RESID");
                    String serviceName = rs.getString("SERVICENAME");
                    String imagePath = rs.getString("IMAGEPATH");
                    // A row becomes an ESX entry when its service is VirtualMachine or its image
                    // matches the ESX image path. The entry list is [imagePath, deviceName,
                    // "false", map of VM to services]. A later row for the same device replaces
                    // the entry with a fresh list and an empty map.
                    if("VirtualMachine".equalsIgnoreCase(serviceName)||imagePath.equalsIgnoreCase(esxImgPath)){
                        esxDetailsList = new ArrayList();
                        esxDetailsList.add(imagePath);
                        esxDetailsList.add(deviceName);
                        esxDetailsList.add("false");
                        Map<String, List<String>> vmVsServicesMap = new HashMap<String, List<String>>();
                        esxDetailsList.add(vmVsServicesMap);
                        esxVsVMMap.put(deviceName, esxDetailsList);
                        // CHILDVMS is 'none' when the left joins found no VM device. Otherwise the
                        // VM's IP is mapped to its ESX device name. devsAdded counts such rows,
                        // not distinct VMs.
                        if (!"none".equalsIgnoreCase(childIpAddress)) {
                            vmVsParentMap.put(childIpAddress, deviceName);
                            devsAdded = devsAdded+1;
                        }
                        continue;
                    }
                    // Every other row is grouped by IP as [imagePath, deviceName, service...]. The
                    // first two slots are only filled when the IP is first seen, and 'none' marks
                    // a host with no service.
                    if(parentVsChild.get(ipAddress)!=null){
                        childList = parentVsChild.get(ipAddress);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                    }else{
                        childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        parentVsChild.put(ipAddress, childList);
                    }
                }
                AMLog.logDiscoveryInfo("VCenter Discovery esxVsVMMap "+esxVsVMMap);
                AMLog.logDiscoveryInfo("VCenter Discovery vmVsParentMap "+vmVsParentMap);
                AMLog.logDiscoveryInfo("VCenter Discovery devicesMap "+parentVsChild);
                
                // For virtual discovery, devicesMap is the map built by getEsxVmServicesMap, not
                // the IP map of other discoveries.
                esxVsVMMap= getEsxVmServicesMap(vmVsParentMap, esxVsVMMap ,parentVsChild);
                devicesMap = esxVsVMMap;
                
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else{
                try{
                List<String> childList;
                if(DBQueryUtil.isMssql()){
                    query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,ISNULL(s.SERVICENAME,'none') as SERVICENAME from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID="+discoveryId;
                }else{
                    query = "select d.IPADDRESS,d.DEVICENAME,d.RESOURCEID,d.IMAGEPATH,COALESCE(s.SERVICENAME,'none') as SERVICENAME from DISCOVEREDDEVICESINFO d left join DISCOVEREDSERVICESINFO s on d.IPADDRESS=s.IPADDRESS and d.DISCOVERYID=s.DISCOVERYID where d.DEVICENAME!='none' and d.DISCOVERYID="+discoveryId;
                }
                rs=AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    String deviceName = rs.getString("DEVICENAME");
                    String imagePath = rs.getString("IMAGEPATH");
                    String ipAddress  = rs.getString("IPADDRESS");
                    String serviceName = rs.getString("SERVICENAME");
                    int resId = rs.getInt("RESOURCEID");
                    // devicesMap maps IP to [imagePath, deviceName, service...], and a service may
                    // repeat. 'none' comes from a device with no matching service row.
                    if(devicesMap.get(ipAddress)!=null){
                        childList = devicesMap.get(ipAddress);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                    }else{
                        childList = new ArrayList<String>();
                        childList.add(imagePath);
                        childList.add(deviceName);
                        if(!"none".equalsIgnoreCase(serviceName)){
                            childList.add(serviceName);
                        }
                        devicesMap.put(ipAddress, childList);
                    }
                }
                // For non-virtual discovery, devsAdded is the number of distinct IPs.
                devsAdded= devicesMap.size();
                AMLog.logDiscoveryInfo("DiscoveryUtil :: discoveredDeviecsMapppp:::"+devicesMap);
                AMLog.logDiscoveryInfo("DiscoveryUtil :: ServicesList::"+servicesList);
                    
                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        try{
            // This runs only when some device was found. The result is distinct service names plus
            // the summed row count, excluding VirtualMachine and devices named 'none'. For
            // example, two hosts with MySQL and one with Tomcat give [MySQL, Tomcat] and a count
            // of 3.
            if(!devicesMap.isEmpty()){
                query = "select SERVICENAME,COUNT(*) as count from DISCOVEREDSERVICESINFO services " +
                    "join DISCOVEREDDEVICESINFO devices on devices.IPADDRESS=services.IPADDRESS and devices.DISCOVERYID=services.DISCOVERYID " +
                    "where services.DISCOVERYID="+discoveryId+" and devices.DEVICENAME!='none' and services.SERVICENAME!='VirtualMachine' group by SERVICENAME";
                rs = AMConnectionPool.executeQueryStmt(query);
                while(rs.next()){
                    servicesList.add(rs.getString("SERVICENAME"));
                    count += rs.getInt("count");
                }
                AMLog.logDiscoveryInfo("Services Count:"+count+" for discovery :"+discoveryId);
            }
        }catch(Exception e){e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Callers read the result by these keys. applicationCount and devsAdded are boxed
        // Integers.
        toReturn.put("devicesMap", devicesMap);
        toReturn.put("servicesList", servicesList);
        toReturn.put("applicationCount", count);
        toReturn.put("discoveryName", discoveryName);
        toReturn.put("discoveryType", discoveryType);
        toReturn.put("discoveryCateg", discoveryCateg);
        toReturn.put("devsAdded", devsAdded);
        return toReturn;
    }
    
    public void setSchedulersForDiscoveryId(Map<Long, List<Scheduler>> scheduleMap){
        // Through the static map, putAll replaces the scheduler list of any discovery id that is
        // already present.
        this.schedulerMap.putAll(scheduleMap);
        AMLog.logDiscoveryInfo("Scheduler Map in DiscoveryUtil:"+this.schedulerMap);
    }

}
