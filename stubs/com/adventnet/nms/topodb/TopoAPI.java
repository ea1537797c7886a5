// Stand-in for the framework's topology service over the product's tables: ManagedObject
// (NAME, TYPE, DISPLAYNAME, CLASSNAME, MANAGED), TopoObject (NAME, IPADDRESS, NETMASK, ISNODE), Node (NAME),
// InetService (NAME, TARGETNAME, TARGETADDRESS, PORTNO, PROTOCOLVERSION), ManagedObjectProps (NAME, PROPNAME,
// PROPVALUE) for user properties, and Network (NAME, DISCOVERYSTATUS). An added node or service
// gets the collect data of its type (ApplnDataCollectionHandler.addCollectData).
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Keeps managed objects in SQL tables, taking one connection from the pool per call: ManagedObject
 * holds the common columns, TopoObject and Node add a node's address, InetService adds a service's
 * target and port, and ManagedObjectProps holds user properties, which each add or update deletes
 * and then rewrites. getByName rebuilds an object from whichever row exists, taking an InetService
 * row first, then a TopoObject row, and otherwise a Network or plain ManagedObject chosen by the
 * stored class name. addObject refuses a name already stored and, after storing a node or service,
 * registers its collect data with ApplnDataCollectionHandler. Adding, updating, deleting and
 * reading back are synchronized on the instance; the lookups are not.
 */
public class TopoAPI
{
    /** Stores the object; the answer holds "Successfully Added to Database" when it is new. */
    public synchronized String addObject(ManagedObject mo, boolean notify, boolean discover) throws Exception
    {
        if (getByName(mo.getName()) != null)
        {
            return NmsUtil.GetString("Object already exists") + " : " + mo.getName();
        }
        Connection c = ConnectionPool.getInstance().getConnection();
        update(c, "insert into ManagedObject (NAME, TYPE, DISPLAYNAME, CLASSNAME, MANAGED) values (?,?,?,?,?)",
               new Object[] {mo.getName(), mo.getType(), mo.getDisplayName(), mo.getClass().getName(), String.valueOf(mo.getManaged())});
        if (mo instanceof Node)
        {
            Node n = (Node) mo;
            update(c, "insert into TopoObject (NAME, IPADDRESS, NETMASK, ISNODE) values (?,?,?,?)",
                   new Object[] {n.getName(), n.getIpAddress(), n.getNetmask(), "true"});
            update(c, "insert into Node (NAME) values (?)", new Object[] {n.getName()});
        }
        else if (mo instanceof InetService)
        {
            InetService s = (InetService) mo;
            update(c, "insert into InetService (NAME, TARGETNAME, TARGETADDRESS, PORTNO, PROTOCOLVERSION) values (?,?,?,?,?)",
                   new Object[] {s.getName(), s.getTargetName(), s.getTargetAddress(), Integer.valueOf(s.getPortNo()), s.getProtocolVersion()});
        }
        saveUserProperties(c, mo);
        // as the framework's discovery did, the added resource gets the collect data of its type
        if (mo instanceof Node)
        {
            ApplnDataCollectionHandler.getInstance().addCollectData(mo.getName(), mo.getType(), ((Node) mo).getIpAddress(), -1);
        }
        else if (mo instanceof InetService)
        {
            InetService s = (InetService) mo;
            ApplnDataCollectionHandler.getInstance().addCollectData(s.getName(), s.getType(), s.getTargetAddress(), s.getPortNo());
        }
        return NmsUtil.GetString("Successfully Added to Database") + " : " + mo.getName();
    }

    /** Writes the object's type, address, managed state and user properties back. */
    public synchronized boolean updateObject(ManagedObject mo) throws Exception
    {
        Connection c = ConnectionPool.getInstance().getConnection();
        int rows = update(c, "update ManagedObject set TYPE=?, DISPLAYNAME=?, MANAGED=? where NAME=?",
                          new Object[] {mo.getType(), mo.getDisplayName(), String.valueOf(mo.getManaged()), mo.getName()});
        if (mo instanceof Node)
        {
            update(c, "update TopoObject set IPADDRESS=?, NETMASK=? where NAME=?",
                   new Object[] {((Node) mo).getIpAddress(), ((Node) mo).getNetmask(), mo.getName()});
        }
        else if (mo instanceof InetService)
        {
            InetService s = (InetService) mo;
            update(c, "update InetService set TARGETNAME=?, TARGETADDRESS=?, PORTNO=?, PROTOCOLVERSION=? where NAME=?",
                   new Object[] {s.getTargetName(), s.getTargetAddress(), Integer.valueOf(s.getPortNo()), s.getProtocolVersion(), s.getName()});
        }
        saveUserProperties(c, mo);
        return rows > 0;
    }

    public synchronized boolean deleteObject(ManagedObject mo, boolean notify, boolean deleteChildren) throws Exception
    {
        Connection c = ConnectionPool.getInstance().getConnection();
        Object[] name = new Object[] {mo.getName()};
        update(c, "delete from ManagedObjectProps where NAME=?", name);
        update(c, "delete from TopoObject where NAME=?", name);
        update(c, "delete from Node where NAME=?", name);
        update(c, "delete from InetService where NAME=?", name);
        return update(c, "delete from ManagedObject where NAME=?", name) > 0;
    }

    /** The stored object of that name, as a Node, InetService or plain ManagedObject; null if none. */
    public ManagedObject getByName(String name) throws Exception
    {
        Connection c = ConnectionPool.getInstance().getConnection();
        ArrayList rows = query(c, "select TYPE, CLASSNAME, MANAGED, DISPLAYNAME from ManagedObject where NAME=?", name);
        if (rows.isEmpty())
        {
            return null;
        }
        String[] row = (String[]) rows.get(0);
        ManagedObject mo;
        ArrayList topo = query(c, "select IPADDRESS, NETMASK from TopoObject where NAME=?", name);
        ArrayList service = query(c, "select TARGETNAME, TARGETADDRESS, PORTNO, PROTOCOLVERSION from InetService where NAME=?", name);
        if (!service.isEmpty())
        {
            String[] s = (String[]) service.get(0);
            InetService is = new InetService();
            is.setTargetName(s[0]);
            is.setTargetAddress(s[1]);
            is.setPortNo(s[2] == null ? -1 : Integer.parseInt(s[2].trim()));
            is.setProtocolVersion(s[3]);
            mo = is;
        }
        else if (!topo.isEmpty())
        {
            String[] t = (String[]) topo.get(0);
            Node n = SnmpNode.class.getName().equals(row[1]) ? new SnmpNode(t[0], t[1]) : new Node(name, t[1]);
            n.setIpAddress(t[0]);
            mo = n;
        }
        else
        {
            mo = Network.class.getName().equals(row[1]) ? new Network() : new ManagedObject();
        }
        mo.setName(name);
        mo.setType(row[0]);
        mo.setManaged(!"false".equalsIgnoreCase(row[2]));
        mo.setDisplayName(row[3]);
        ArrayList props = query(c, "select PROPNAME, PROPVALUE from ManagedObjectProps where NAME=?", name);
        for (int i = 0; i < props.size(); i++)
        {
            String[] p = (String[]) props.get(i);
            mo.setUserProperty(p[0], p[1]);
        }
        return mo;
    }

    public Node getNode(String name) throws Exception
    {
        ManagedObject mo = getByName(name);
        return mo instanceof Node ? (Node) mo : null;
    }

    /** The name of the node with that address, null if none. */
    public String getNodeNameByIP(String ipAddress) throws Exception
    {
        ArrayList rows = query(ConnectionPool.getInstance().getConnection(),
                               "select NAME from TopoObject where IPADDRESS=? and ISNODE='true'", ipAddress);
        return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
    }

    /** Starts (1) or stops (0) the discovery of the network: its DISCOVERYSTATUS. */
    public boolean setDiscover(String network, boolean discover)
    {
        try
        {
            return update(ConnectionPool.getInstance().getConnection(), "update Network set DISCOVERYSTATUS=? where NAME=?",
                          new Object[] {discover ? "1" : "0", network}) > 0;
        }
        catch (Exception e)
        {
            NmsLogMgr.TOPOERR.fail("Cannot set the discovery of " + network, e);
            return false;
        }
    }

    private static void saveUserProperties(Connection c, ManagedObject mo) throws Exception
    {
        update(c, "delete from ManagedObjectProps where NAME=?", new Object[] {mo.getName()});
        for (Enumeration e = mo.getUserProperties().propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            update(c, "insert into ManagedObjectProps (NAME, PROPNAME, PROPVALUE) values (?,?,?)",
                   new Object[] {mo.getName(), key, mo.getUserProperty(key)});
        }
    }

    private static int update(Connection c, String sql, Object[] values) throws Exception
    {
        PreparedStatement ps = c.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    private static ArrayList query(Connection c, String sql, String key) throws Exception
    {
        ArrayList rows = new ArrayList();
        PreparedStatement ps = c.prepareStatement(sql);
        try
        {
            ps.setString(1, key);
            ResultSet rs = ps.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                String[] row = new String[n];
                for (int i = 0; i < n; i++)
                {
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
        }
        finally
        {
            ps.close();
        }
        return rows;
    }
}
