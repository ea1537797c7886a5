// Stand-in for the framework's collection settings of a monitored host (row of the HostDetails
// table, with the CollectData fields): its category and display name besides.
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

public class HostDetails extends CollectData
{
    private String category;
    private String displayName;

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
}
