package com.calvodex.appmanager.vservers.vmware;

import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;

/** References of a host's open session (VMWareSessionHandler): root folder, property collector, performance manager, API type. */
public class VMWareAPIUtil {

    private static ServiceContent content(String host) {
        return VMWareSessionHandler.getInstance().getServiceInstance(host).getServiceContent();
    }

    public static ManagedObjectReference getRootFolderRef(String host) {
        return content(host).getRootFolder();
    }

    /** The folder with the given id. */
    public static ManagedObjectReference getRootFolderRef(String host, String rootFolder) {
        ManagedObjectReference mor = new ManagedObjectReference();
        mor.setType("Folder");
        mor.set_value(rootFolder);
        return mor;
    }

    public static ManagedObjectReference getPropCollectorRef(String host) {
        return content(host).getPropertyCollector();
    }

    public static ManagedObjectReference getPerfMgr(String host) {
        return content(host).getPerfManager();
    }

    /** True when the host is a vCenter server. */
    public static boolean isVCAPI(String host) {
        return "VirtualCenter".equals(content(host).getAbout().getApiType());
    }

    /** True when the host is a stand-alone ESX/ESXi. */
    public static boolean isESXAPI(String host) {
        return "HostAgent".equals(content(host).getAbout().getApiType());
    }
}
