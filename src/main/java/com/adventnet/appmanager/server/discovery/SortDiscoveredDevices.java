/* Orders the discovered devices of a discovery's table view: by device name (index 1 of each device's entry:
 * image, name, isNew, services...), case ignored, then by address, so no two devices collapse into one. */
package com.adventnet.appmanager.server.discovery;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SortDiscoveredDevices implements Comparator<String> {
    private Map<String, List<String>> devices;

    public SortDiscoveredDevices(Map<String, List<String>> devices) {
        this.devices = devices;
    }

    public int compare(String a, String b) {
        int byName = name(a).compareToIgnoreCase(name(b));
        return byName != 0 ? byName : a.compareTo(b);
    }

    private String name(String key) {
        List entry = devices == null ? null : devices.get(key);
        return entry != null && entry.size() > 1 && entry.get(1) != null ? String.valueOf(entry.get(1)) : key;
    }
}
