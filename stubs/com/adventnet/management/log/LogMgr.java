// Stand-in for the framework's log manager: hands out one LogUser per name; the folder is the
// system property am.log.dir, else ../logs as the product's settings default to.
package com.adventnet.management.log;

import java.util.Hashtable;

public class LogMgr
{
    private static final Hashtable users = new Hashtable();

    public static synchronized LogUser getLogUser(String name)
    {
        LogUser user = (LogUser) users.get(name);
        if (user == null)
        {
            user = new LogUser(name);
            users.put(name, user);
        }
        return user;
    }

    static String getLogDirectory()
    {
        return System.getProperty("am.log.dir", "../logs/");
    }
}
