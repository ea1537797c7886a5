/* A monitored resource, one row of AM_ManagedObject: its id, name, type, display name and description.
 * AMManagedObjectDao.create gives it its RESOURCEID. */
package com.adventnet.appmanager.server.dao;

public class AMManagedObject {
    /**
     * Stays 0 until AMManagedObjectDao.create inserts the row and sets it, so reading it before
     * then gives 0.
     */
    private int RESOURCEID;
    private String RESOURCENAME;
    /**
     * Written to the TYPE column; HostDiscoveryHandler finds an existing resource by this value
     * together with its name.
     */
    private String type;
    private String DISPLAYNAME;
    private String DESCRIPTION;

    public int getRESOURCEID() {
        return RESOURCEID;
    }

    /**
     * Package-private, so only code in this package sets the id, as AMManagedObjectDao.create does
     * once its insert has changed exactly one row.
     */
    void setRESOURCEID(int resourceId) {
        this.RESOURCEID = resourceId;
    }

    public String getRESOURCENAME() {
        return RESOURCENAME;
    }

    public void setRESOURCENAME(String resourceName) {
        this.RESOURCENAME = resourceName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDISPLAYNAME() {
        return DISPLAYNAME;
    }

    public void setDISPLAYNAME(String displayName) {
        this.DISPLAYNAME = displayName;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String description) {
        this.DESCRIPTION = description;
    }
}
