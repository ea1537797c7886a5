/*
 * Fetches the performance manager's perfCounter property through the property collector and
 * indexes each counter under two keys that share one VICounterInfo object.
 */
package com.calvodex.appmanager.vservers.vmware;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.vservers.util.VICounterInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.VimPortType;

/** Performance counter catalogue of a vSphere host. */
public class VMWareESXDataCollector {

    /** The performance manager's counters, each under its id (as text) and its group.name.rollup name; empty when they can't be read. */
    public static Map getPerfCounters(VimPortType vimService, ManagedObjectReference propCollector, ManagedObjectReference perfManager) {
        PropertySpec ps = new PropertySpec();
        ps.setType("PerformanceManager");
        ps.setPathSet(new String[]{"perfCounter"});
        ObjectSpec os = new ObjectSpec();
        os.setObj(perfManager);
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setPropSet(new PropertySpec[]{ps});
        spec.setObjectSet(new ObjectSpec[]{os});
        Map counters = new HashMap();
        ObjectContent[] oc;
        try {
            // A failed call is logged at debug level and gives an empty map.
            oc = vimService.retrieveProperties(propCollector, new PropertyFilterSpec[]{spec});
        } catch (Exception e) {
            AMLog.debug("VMWareESXDataCollector : cannot read the performance counters : " + e.getMessage());
            return counters;
        }
        // An empty map also results when nothing came back.
        if (oc == null || oc.length == 0 || oc[0].getPropSet() == null) {
            return counters;
        }
        // Only the first property of the first object is read, since the filter asks for a single
        // path on a single object.
        for (PerfCounterInfo pci : ((com.vmware.vim25.ArrayOfPerfCounterInfo) oc[0].getPropSet()[0].getVal()).getPerfCounterInfo()) {
            // String.valueOf turns a missing roll-up type into "null" rather than throwing.
            String rollup = String.valueOf(pci.getRollupType());
            // For example, group "cpu", name "usage" and roll-up "average" give
            // "cpu.usage.average", the form used in the performance lists of VMMonitorDBUtil.
            String name = pci.getGroupInfo().getKey() + "." + pci.getNameInfo().getKey() + "." + rollup;
            VICounterInfo info = new VICounterInfo(pci.getKey(), name, rollup);
            // Ids contain no dots and names always do, so the two keys never collide and the map
            // ends with two entries per counter.
            counters.put(String.valueOf(pci.getKey()), info);
            counters.put(name, info);
        }
        return counters;
    }
}
