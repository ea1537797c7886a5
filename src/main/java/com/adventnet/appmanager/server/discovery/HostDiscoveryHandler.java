/* Adds the applications found on hosts as monitors: each application service gets its AM_ManagedObject row
 * (named <interface>_<type>_<port>, as the discovery looks them up) and its service in the topology, which makes its
 * collect data, and its data collection is scheduled through its data collection class. */
package com.adventnet.appmanager.server.discovery;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class HostDiscoveryHandler {

    public boolean discoverHost(Hashtable disc, Properties dcprop) {
        return discoverHost(disc, dcprop, false);
    }

    /**
     * disc holds HOST_CONFIG: "host:port" to the properties HOST_IP, SERVER_TYPE, PORT of each application to add.
     * With testAvailability an application whose port does not answer is skipped. The id of the last monitor added
     * goes to dcprop "id"; true when any was added or already present.
     */
    public boolean discoverHost(Hashtable disc, Properties dcprop, boolean testAvailability) {
        Hashtable hostConfig = (Hashtable) disc.get("HOST_CONFIG");
        boolean added = false;
        for (Iterator it = hostConfig == null ? null : hostConfig.values().iterator(); it != null && it.hasNext();) {
            Properties p = (Properties) it.next();
            String ip = p.getProperty("HOST_IP");
            String port = p.getProperty("PORT", dcprop.getProperty("PORT", "-1"));
            String serverType = p.getProperty("SERVER_TYPE");
            if (testAvailability && !isListening(ip, port)) {
                AMLog.logDiscoveryInfo("HostDiscoveryHandler : " + ip + ":" + port + " does not answer, " + serverType + " not added");
                continue;
            }
            Properties props = new Properties();
            props.putAll(dcprop);
            props.setProperty("PORT", port);
            String dcclass = (String) new CredentialManagerUtil().populateClassMap().get(new ADMUtil().getResourceTypeForPreConf(serverType));
            if (dcclass == null && ("Port-Test".equals(serverType) || "TELNET".equals(serverType))) {
                dcclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
            }
            if (dcclass != null) {
                props.setProperty("dcclass", dcclass);
            }
            String host = dcprop.getProperty("HOST", ip);
            props.setProperty("HOST", host);
            String resourceType = new DiscoveryUtil().getResourceTypeAsPerReqFormat(serverType);
            if (addInetService(null, "IF-" + host.toLowerCase(), resourceType, port, null, props)) {
                added = true;
                dcprop.setProperty("id", props.getProperty("id"));
            }
        }
        return added;
    }

    /**
     * Adds the application service of the interface as a monitor and schedules its data collection with dcProp
     * (dcclass names the class); the monitor's id goes to dcProp "id". An existing monitor of the same name is kept.
     */
    public boolean addInetService(DiscoveryInfo discInfo, String interfaceName, String resourceType, String port, String userTestClass, Properties dcProp) {
        String resourceName = interfaceName + "_" + resourceType + "_" + port;
        int createdId = -1;
        try {
            int id = findResource(resourceName, resourceType);
            if (id != -1) {
                dcProp.setProperty("id", String.valueOf(id));
                return true;
            }
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourceName);
            ammo.setType(resourceType);
            ammo.setDISPLAYNAME(dcProp.getProperty("displayname", dcProp.getProperty("DISPLAYNAME", resourceName)));
            ammo.setDESCRIPTION(resourceType + " on " + interfaceName + " port " + port);
            AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
            createdId = ammo.getRESOURCEID();
            new AMAttributesDependencyAdder().addInterDependentAttributes(ammo.getRESOURCEID());
            dcProp.setProperty("id", String.valueOf(ammo.getRESOURCEID()));
            // its settings row, which the schedulers update with the credentials
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_RESOURCECONFIG (RESOURCEID) values (?)");
            try {
                ps.setInt(1, ammo.getRESOURCEID());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            dcProp.setProperty("resourcename", resourceName);
            // the schedulers read the monitor's name as "name" and its type as "resourceType"
            dcProp.setProperty("name", resourceName);
            if (dcProp.getProperty("resourceType") == null) {
                dcProp.setProperty("resourceType", resourceType);
            }
            InetService service = new InetService();
            service.setName(resourceName);
            service.setType(resourceType);
            service.setTargetAddress(discInfo != null ? discInfo.getTargetAddress() : dcProp.getProperty("HOST"));
            service.setTargetName(service.getTargetAddress());
            service.setPortNo(Integer.parseInt(port.trim()));
            // the version discovery found, or the one the caller gives, which the Tomcat and WebLogic collection read
            service.setProtocolVersion(discInfo != null && discInfo.getUserProperty("protocolVersion") != null
                    ? discInfo.getUserProperty("protocolVersion") : dcProp.getProperty("version"));
            // its type's attribute ids, which the WebLogic and JBoss collector reads from it
            service.setUserProperty("AVAILABILITYID", AMAttributesCache.getAvailabilityId(resourceType));
            service.setUserProperty("HEALTHID", AMAttributesCache.getHealthId(resourceType));
            service.setUserProperty("RESPONSETIMEID", AMAttributesCache.getResponseTimeId(resourceType));
            ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(service, false, false);
            String dcclass = dcProp.getProperty("dcclass");
            if (dcclass != null) {
                new CredentialManagerUtil().scheduleDataCollectionAsPerType(dcclass, dcProp, ammo.getRESOURCEID());
            }
            return true;
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("HostDiscoveryHandler : " + resourceName + " not added : " + e.getMessage());
            if (createdId != -1) {
                removeResource(createdId);
            }
            return false;
        }
    }

    private static int findResource(String resourceName, String type) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?");
        ResultSet rs = null;
        try {
            ps.setString(1, resourceName);
            ps.setString(2, type);
            rs = ps.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            if (rs != null) {
                rs.close();
            }
            ps.close();
        }
    }

    private static void removeResource(int id) {
        String[] tables = {"AM_RESOURCECONFIG", "AM_ManagedObject"};
        for (int i = 0; i < tables.length; i++) {
            try {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("delete from " + tables[i] + " where RESOURCEID=?");
                try {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                } finally {
                    ps.close();
                }
            } catch (Exception e) {
                AMLog.logDiscoveryInfo("HostDiscoveryHandler : " + id + " not removed from " + tables[i] + " : " + e.getMessage());
            }
        }
    }

    private static boolean isListening(String ip, String port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 5000);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // nothing left to release
            }
        }
    }
}
