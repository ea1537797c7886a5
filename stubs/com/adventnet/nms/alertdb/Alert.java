// Stand-in for the framework's alert: one row of the Alert table (ID, GROUPNAME, CATEGORY,
// SEVERITY, PREVIOUSSEVERITY, ENTITY, CREATETIME, MODTIME, MMESSAGE, SOURCE, OWNERNAME, WHO,
// WEBNMS) with its notes and user properties.
package com.adventnet.nms.alertdb;

import java.io.Serializable;
import java.util.Properties;

public class Alert implements Serializable
{
    private int id = -1;
    private String groupName;
    private String category;
    private int severity = -1;
    private int previousSeverity = -1;
    private String entity;
    private long createTime = -1;
    private long modTime = -1;
    private String message;
    private String source;
    private String ownerName;
    private String who;
    private String webNMS;
    private String notes;
    private final Properties userProperties = new Properties();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public int getPreviousSeverity() { return previousSeverity; }
    public void setPreviousSeverity(int previousSeverity) { this.previousSeverity = previousSeverity; }
    public String getEntity() { return entity; }
    public void setEntity(String entity) { this.entity = entity; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getModTime() { return modTime; }
    public void setModTime(long modTime) { this.modTime = modTime; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public String getWho() { return who; }
    public void setWho(String who) { this.who = who; }
    public String getWebNMS() { return webNMS; }
    public void setWebNMS(String webNMS) { this.webNMS = webNMS; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }

    public String getUserProperty(String key)
    {
        return userProperties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        userProperties.setProperty(key, value);
    }

    /** Removes the user property and gives its value, null if it was not set. */
    public String removeUserProperty(String key)
    {
        return (String) userProperties.remove(key);
    }

    /** The set fields under their Alert column names, then the user properties. */
    public Properties getProperties()
    {
        Properties p = new Properties();
        put(p, "ID", id == -1 ? null : String.valueOf(id));
        put(p, "GROUPNAME", groupName);
        put(p, "CATEGORY", category);
        put(p, "SEVERITY", severity == -1 ? null : String.valueOf(severity));
        put(p, "PREVIOUSSEVERITY", previousSeverity == -1 ? null : String.valueOf(previousSeverity));
        put(p, "ENTITY", entity);
        put(p, "CREATETIME", createTime == -1 ? null : String.valueOf(createTime));
        put(p, "MODTIME", modTime == -1 ? null : String.valueOf(modTime));
        put(p, "MMESSAGE", message);
        put(p, "SOURCE", source);
        put(p, "OWNERNAME", ownerName);
        put(p, "WHO", who);
        put(p, "WEBNMS", webNMS);
        put(p, "NOTES", notes);
        p.putAll(userProperties);
        return p;
    }

    private static void put(Properties p, String key, String value)
    {
        if (value != null)
        {
            p.setProperty(key, value);
        }
    }

    public String toString()
    {
        return "Alert" + getProperties();
    }
}
