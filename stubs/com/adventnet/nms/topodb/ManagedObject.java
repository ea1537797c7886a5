// Stand-in for the framework's managed object: a row of the ManagedObject table (NAME, TYPE,
// DISPLAYNAME, CLASSNAME, MANAGED) with user properties kept in ManagedObjectProps (NAME, PROPNAME, PROPVALUE).
package com.adventnet.nms.topodb;

import java.io.Serializable;
import java.util.Properties;

public class ManagedObject implements Serializable, Cloneable
{
    protected String name;
    protected String type;
    protected String displayName;
    protected boolean managed = true;
    protected Properties userProperties = new Properties();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** The display name: as set, else the displayName user property, else the name. */
    public String getDisplayName()
    {
        if (displayName != null)
        {
            return displayName;
        }
        return userProperties.getProperty("displayName", name);
    }

    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean getManaged() { return managed; }
    public void setManaged(boolean managed) { this.managed = managed; }

    public String getUserProperty(String key)
    {
        return userProperties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        if (value == null)
        {
            userProperties.remove(key);
        }
        else
        {
            userProperties.setProperty(key, value);
        }
    }

    public Properties getUserProperties()
    {
        return userProperties;
    }

    /** The fields under their names (name, type, displayName, managed, ...), then the user properties. */
    public Properties getProperties()
    {
        Properties p = new Properties();
        p.putAll(userProperties);
        putField(p, "name", name);
        putField(p, "type", type);
        putField(p, "displayName", getDisplayName());
        p.setProperty("managed", String.valueOf(managed));
        return p;
    }

    protected static void putField(Properties p, String key, String value)
    {
        if (value != null)
        {
            p.setProperty(key, value);
        }
    }

    /** Sets the fields from name, type and managed keys; other keys become user properties. */
    public void setProperties(Properties p)
    {
        for (java.util.Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            if (!setField(key, p.getProperty(key)))
            {
                setUserProperty(key, p.getProperty(key));
            }
        }
    }

    protected boolean setField(String key, String value)
    {
        if (key.equals("name"))
        {
            name = value;
        }
        else if (key.equals("type"))
        {
            type = value;
        }
        else if (key.equals("displayName"))
        {
            displayName = value;
        }
        else if (key.equals("managed"))
        {
            managed = !"false".equalsIgnoreCase(value);
        }
        else
        {
            return false;
        }
        return true;
    }

    /** A copy with its own user properties. */
    public Object clone()
    {
        try
        {
            ManagedObject copy = (ManagedObject) super.clone();
            copy.userProperties = (Properties) userProperties.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    public String toString()
    {
        return getClass().getName() + "[" + name + "]";
    }
}
