/*
 * Lists a vCenter's datacenters, clusters, resource pools and hosts, in that order. It makes sure
 * the session for the host exists through VMWareSessionHandler, takes its ServiceInstance, and
 * searches from the root folder. Each entity becomes a Hashtable of NAME, TYPE, PARENT, PARENTTYPE
 * and, for hosts with hardware info, UUID.
 */
package com.calvodex.appmanager.vservers.vmware;

import java.util.ArrayList;
import java.util.Hashtable;

import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * The inventory of a vCenter: every datacenter, cluster, resource pool and host, each as NAME,
 * TYPE, PARENT and PARENTTYPE (the nearest datacenter/cluster/pool above it) and, for hosts, UUID.
 */
public class VCenterDataCollector {

    private final String host;
    private final String port;
    private final String user;
    private final String password;
    private final String sslVersion;

    public VCenterDataCollector(String host, String port, String user, String password, String sslVersion) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.sslVersion = sslVersion;
    }

    public ArrayList fetchInventory() throws Exception {
        VMWareSessionHandler sessions = VMWareSessionHandler.getInstance();
        // Called only so that the session exists; newSession is false, so a stored session is
        // reused and the returned port is ignored.
        sessions.getVimService(host, port, user, password, sslVersion, false);
        // Looks the session up under the same host key that getVimService stored it under.
        ServiceInstance si = sessions.getServiceInstance(host);
        ArrayList inventory = new ArrayList();
        InventoryNavigator nav = new InventoryNavigator(si.getRootFolder());
        for (String type : new String[]{"Datacenter", "ClusterComputeResource", "ResourcePool", "HostSystem"}) {
            ManagedEntity[] entities = nav.searchManagedEntities(type);
            if (entities == null) {
                continue;
            }
            for (ManagedEntity e : entities) {
                Hashtable element = new Hashtable();
                element.put("NAME", e.getName());
                element.put("TYPE", type);
                ManagedEntity parent = e.getParent();
                // Climbs past folders and plain compute resources to the nearest datacenter,
                // cluster or resource pool. A host in a cluster gets the cluster; a stand-alone
                // host gets its datacenter.
                while (parent != null && !(parent.getMOR().getType().equals("Datacenter") || parent.getMOR().getType().equals("ClusterComputeResource")
                        || parent.getMOR().getType().equals("ResourcePool"))) {
                    parent = parent.getParent();
                }
                // With no such ancestor, as for a datacenter under the root folder, PARENT and
                // PARENTTYPE are empty strings.
                element.put("PARENT", parent == null ? "" : parent.getName());
                element.put("PARENTTYPE", parent == null ? "" : parent.getMOR().getType());
                // Hosts whose summary has no hardware info get no UUID key.
                if (e instanceof HostSystem && ((HostSystem) e).getSummary().getHardware() != null) {
                    element.put("UUID", ((HostSystem) e).getSummary().getHardware().getUuid());
                }
                inventory.add(element);
            }
        }
        return inventory;
    }
}
