package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/** An event of the event database: one row of the Event table, plus user properties that are not stored. */
public class Event implements Serializable
{
    private int id = -1;
    private String text;
    private String category;
    private String domain;
    private String network;
    private String node;
    private String entity;
    private int severity;
    private long time;
    private String source;
    private String helpURL;
    private String webNMS;
    private String groupName;
    private String ownerName;
    private Properties userProperties = new Properties();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getNetwork() { return network; }
    public void setNetwork(String network) { this.network = network; }
    public String getNode() { return node; }
    public void setNode(String node) { this.node = node; }
    public String getEntity() { return entity; }
    public void setEntity(String entity) { this.entity = entity; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getHelpURL() { return helpURL; }
    public void setHelpURL(String helpURL) { this.helpURL = helpURL; }
    public String getWebNMS() { return webNMS; }
    public void setWebNMS(String webNMS) { this.webNMS = webNMS; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

    public String getUserProperty(String key) { return userProperties.getProperty(key); }
    public void setUserProperty(String key, String value)
    {
        if (key != null && value != null) userProperties.setProperty(key, value);
    }
    public String removeUserProperty(String key) { return (String) userProperties.remove(key); }

    /** Sets the fields from the keys id, text, category, domain, network, node, entity, severity, time, source, helpURL, webNMS, groupName, ownerName; other keys become user properties. */
    public void setProperties(Properties p)
    {
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            String value = p.getProperty(key);
            if (value == null) continue;
            if (key.equals("id")) id = Integer.parseInt(value.trim());
            else if (key.equals("text")) text = value;
            else if (key.equals("category")) category = value;
            else if (key.equals("domain")) domain = value;
            else if (key.equals("network")) network = value;
            else if (key.equals("node")) node = value;
            else if (key.equals("entity")) entity = value;
            else if (key.equals("severity")) severity = Integer.parseInt(value.trim());
            else if (key.equals("time")) time = Long.parseLong(value.trim());
            else if (key.equals("source")) source = value;
            else if (key.equals("helpURL")) helpURL = value;
            else if (key.equals("webNMS")) webNMS = value;
            else if (key.equals("groupName")) groupName = value;
            else if (key.equals("ownerName")) ownerName = value;
            else userProperties.setProperty(key, value);
        }
    }

    /** The fields that are set, under the keys setProperties reads, and the user properties. */
    public Properties getProperties()
    {
        Properties p = new Properties();
        p.putAll(userProperties);
        if (id != -1) p.setProperty("id", String.valueOf(id));
        put(p, "text", text);
        put(p, "category", category);
        put(p, "domain", domain);
        put(p, "network", network);
        put(p, "node", node);
        put(p, "entity", entity);
        p.setProperty("severity", String.valueOf(severity));
        p.setProperty("time", String.valueOf(time));
        put(p, "source", source);
        put(p, "helpURL", helpURL);
        put(p, "webNMS", webNMS);
        put(p, "groupName", groupName);
        put(p, "ownerName", ownerName);
        return p;
    }

    private static void put(Properties p, String key, String value)
    {
        if (value != null) p.setProperty(key, value);
    }

    public String toString()
    {
        return "Event[id=" + id + ", entity=" + entity + ", severity=" + severity + ", time=" + time + ", text=" + text + "]";
    }
}
