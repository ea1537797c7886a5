package com.calvodex.appmanager.vservers.poll.vmware;

import java.net.URL;
import java.util.Hashtable;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;

/** One logged-in vSphere API session (yavijava ServiceInstance) per vCenter/ESX host, reused by the pollers. */
public class VMWareSessionHandler {

    public static final ManagedObjectReference SERVICE_INSTANCE_MOR = new ManagedObjectReference();
    private static final VMWareSessionHandler instance = new VMWareSessionHandler();
    private final Hashtable<String, ServiceInstance> sessions = new Hashtable<String, ServiceInstance>();

    static {
        SERVICE_INSTANCE_MOR.setType("ServiceInstance");
        SERVICE_INSTANCE_MOR.set_value("ServiceInstance");
    }

    public static VMWareSessionHandler getInstance() {
        return instance;
    }

    public VimPortType getVimService(String host, String port, String user, String password, boolean newSession) throws Exception {
        return getVimService(host, port, user, password, null, newSession);
    }

    /**
     * The API port of the host's session, logging in at https://host:port/sdk when there is none
     * or when newSession is set. sslVersion, when given, limits the TLS protocols used.
     */
    public synchronized VimPortType getVimService(String host, String port, String user, String password, String sslVersion, boolean newSession) throws Exception {
        ServiceInstance si = sessions.get(host);
        if (si == null || newSession) {
            if (sslVersion != null && sslVersion.length() > 0) {
                System.setProperty("https.protocols", sslVersion);
            }
            String h = host.indexOf(':') != -1 ? "[" + host + "]" : host;
            ServiceInstance old = si;
            si = new ServiceInstance(new URL("https://" + h + ":" + port + "/sdk"), user, password, true);
            sessions.put(host, si);
            if (old != null) {
                try {
                    old.getServerConnection().logout();
                } catch (Exception e) {
                    // the old session may already be gone on the server
                }
            }
        }
        return si.getServerConnection().getVimService();
    }

    public ServerConnection getServerConnection(String host) {
        ServiceInstance si = sessions.get(host);
        return si == null ? null : si.getServerConnection();
    }

    public ServiceInstance getServiceInstance(String host) {
        return sessions.get(host);
    }
}
