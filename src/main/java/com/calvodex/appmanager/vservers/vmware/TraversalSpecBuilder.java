/*
 * Builds a PropertyFilterSpec from a map of entity types to property-path lists: one PropertySpec
 * per plain type, one ObjectSpec starting at the reference given to setObjectRef, and eight
 * traversal specs that refer to each other by name. setObjectRef must be called before
 * constructPropFilterSpec, or the object spec starts from null.
 */
package com.calvodex.appmanager.vservers.vmware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;

/**
 * Builds the property collector request that walks the inventory from a folder (folders,
 * datacenters, clusters/compute resources, hosts, resource pools) and reads, for each entity type
 * named in the properties map (type to list of property paths), those properties.
 */
public class TraversalSpecBuilder {

    private final Map entityProps;
    private ManagedObjectReference objectRef;

    public TraversalSpecBuilder(Map entityProps) {
        this.entityProps = entityProps;
    }

    public void setObjectRef(ManagedObjectReference objectRef) {
        this.objectRef = objectRef;
    }

    public PropertyFilterSpec constructPropFilterSpec() {
        List<PropertySpec> propSpecs = new ArrayList<PropertySpec>();
        for (Iterator it = entityProps.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String type = (String) e.getKey();
            // Keys containing an underscore, such as "Cluster_Perf", hold performance-counter
            // names rather than managed object types, so they are skipped, as are values that are
            // not lists.
            if (type.indexOf('_') != -1 || !(e.getValue() instanceof List)) {
                continue;
            }
            List paths = (List) e.getValue();
            PropertySpec ps = new PropertySpec();
            ps.setType(type);
            // All set to false means only the listed paths are fetched, not every property of the
            // type.
            ps.setAll(Boolean.FALSE);
            ps.setPathSet((String[]) paths.toArray(new String[paths.size()]));
            propSpecs.add(ps);
        }
        ObjectSpec os = new ObjectSpec();
        os.setObj(objectRef);
        // With skip false, the starting folder itself is reported if its type has a PropertySpec.
        os.setSkip(Boolean.FALSE);
        os.setSelectSet(traversal());
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setObjectSet(new ObjectSpec[]{os});
        spec.setPropSet(propSpecs.toArray(new PropertySpec[propSpecs.size()]));
        return spec;
    }

    private static SelectionSpec select(String name) {
        SelectionSpec s = new SelectionSpec();
        s.setName(name);
        return s;
    }

    private static TraversalSpec traverse(String name, String type, String path, SelectionSpec[] next) {
        TraversalSpec t = new TraversalSpec();
        t.setName(name);
        t.setType(type);
        t.setPath(path);
        // With skip false, each object reached along this path is also reported when its type has
        // a PropertySpec.
        t.setSkip(Boolean.FALSE);
        t.setSelectSet(next);
        return t;
    }

    private static SelectionSpec[] traversal() {
        // Selection specs point to traversal specs by name only. Giving every traversal the full
        // list lets the walk continue from any object it reaches along any path that applies to
        // that object, e.g. Folder, then childEntity Datacenter, then hostFolder, then
        // ComputeResource host, then HostSystem vm.
        SelectionSpec[] all = {select("folderTraversal"), select("dcHostTraversal"), select("dcVmTraversal"),
                select("crHostTraversal"), select("crRpTraversal"), select("rpRpTraversal"), select("rpVmTraversal"), select("hostVmTraversal")};
        // ClusterComputeResource is a subtype of ComputeResource, so the two ComputeResource
        // traversals also cover clusters.
        return new SelectionSpec[]{
            traverse("folderTraversal", "Folder", "childEntity", all),
            traverse("dcHostTraversal", "Datacenter", "hostFolder", all),
            traverse("dcVmTraversal", "Datacenter", "vmFolder", all),
            traverse("crHostTraversal", "ComputeResource", "host", all),
            traverse("crRpTraversal", "ComputeResource", "resourcePool", all),
            traverse("rpRpTraversal", "ResourcePool", "resourcePool", all),
            traverse("rpVmTraversal", "ResourcePool", "vm", all),
            traverse("hostVmTraversal", "HostSystem", "vm", all)
        };
    }
}
