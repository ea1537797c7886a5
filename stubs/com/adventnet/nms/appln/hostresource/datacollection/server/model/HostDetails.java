// Stand-in for the framework's collection settings of a monitored host (row of the HostDetails
// table, with the CollectData settings): its category ("category", comma separated when it
// lists the categories to collect) and display name ("displayName").
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Vector;

public class HostDetails extends CollectData
{
    /** The category; "" when unset. */
    public String getCategory()
    {
        return getProperties().getProperty("category", "");
    }

    public Vector getCategorysAsVector()
    {
        Vector v = new Vector();
        String[] parts = getCategory().split(",");
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i].trim().length() > 0)
            {
                v.addElement(parts[i].trim());
            }
        }
        return v;
    }

    /** The display name; the resource name when unset. */
    public String getDisplayName()
    {
        return getProperties().getProperty("displayName", getResourceName());
    }
}
