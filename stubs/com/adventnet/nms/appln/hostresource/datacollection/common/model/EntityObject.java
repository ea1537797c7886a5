// Stand-in for the framework's definition of one host entity to read from a command's output
// (an <Entity> of the host resource definitions): where its values stand (parse list of name,
// line and token, with ignore and exclude options), how the value is computed and which
// threshold applies.
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Vector;

public class EntityObject
{
    private String entityId;
    private String category;
    private String entityName;
    private int entityToken;
    private int linesToSkip;
    private boolean parseAll;
    private String storeValue;
    private String applyThresholdOver;
    private String thresholdName = "";
    private int severity = 1;
    private final Vector parseList = new Vector();

    public EntityObject(String entityId, String category)
    {
        this.entityId = entityId;
        this.category = category;
    }

    public String getEntityId() { return entityId; }
    public String getCategory() { return category; }
    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public int getEntityToken() { return entityToken; }
    public void setEntityToken(int entityToken) { this.entityToken = entityToken; }
    public int getLinesToSkip() { return linesToSkip; }
    public void setLinesToSkip(int linesToSkip) { this.linesToSkip = linesToSkip; }
    public boolean getParseAll() { return parseAll; }
    public void setParseAll(boolean parseAll) { this.parseAll = parseAll; }
    public String getStoreValue() { return storeValue; }
    public void setStoreValue(String storeValue) { this.storeValue = storeValue; }
    public String getApplyThresholdOver() { return applyThresholdOver; }
    public void setApplyThresholdOver(String applyThresholdOver) { this.applyThresholdOver = applyThresholdOver; }
    public String getThresholdName() { return thresholdName; }
    public void setThresholdName(String thresholdName) { this.thresholdName = thresholdName == null ? "" : thresholdName; }
    public int getSeverity() { return severity; }
    public void setSeverity(int severity) { this.severity = severity; }

    /** Adds a value to read: its name, output line and token, and its ignore and exclude options (may be null). */
    public void addParse(String name, int line, int token, String ignore, String exclude)
    {
        parseList.addElement(new Object[] {name, Integer.valueOf(line), Integer.valueOf(token), ignore, exclude});
    }

    public int getParseListCount()
    {
        return parseList.size();
    }

    public String getName(int i)
    {
        return (String) ((Object[]) parseList.elementAt(i))[0];
    }

    public int getLine(int i)
    {
        return ((Integer) ((Object[]) parseList.elementAt(i))[1]).intValue();
    }

    public int getToken(int i)
    {
        return ((Integer) ((Object[]) parseList.elementAt(i))[2]).intValue();
    }

    /** True when the named value has an ignore or exclude option. */
    public boolean doesOptionExist(String name)
    {
        return getParseOption(name, 0) != null || getParseOption(name, 1) != null;
    }

    /** The named value's ignore (0) or exclude (1) option, null if it has none. */
    public String getParseOption(String name, int which)
    {
        for (int i = 0; i < parseList.size(); i++)
        {
            Object[] p = (Object[]) parseList.elementAt(i);
            if (p[0].equals(name))
            {
                return (String) p[3 + which];
            }
        }
        return null;
    }
}
