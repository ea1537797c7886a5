package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import com.calvodex.appmanager.comm.HTTPResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends changes made on the admin server to the managed servers: each task is a REST call
 * (path, parameters, method) for one or more managed servers (AM_MAS_SERVER ids, comma
 * separated, or "-1" for all). Tasks wait in a queue until executeTask runs them; a task that
 * fails is kept for the number of attempts it was given.
 */
public class MASSyncUtil
{
    private static final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<Task>();

    static class Task
    {
        Map params;
        String body;
        String path;
        String serverIds;
        String method;
        int attempts;
        int taskType;
    }

    public static void addTasktoSync(HashMap params, String path, String serverIds, String method, int attempts, int taskType)
    {
        Task t = new Task();
        t.params = params;
        t.path = path;
        t.serverIds = serverIds;
        t.method = method;
        t.attempts = Math.max(1, attempts);
        t.taskType = taskType;
        tasks.add(t);
    }

    /** A task whose body is a JSON text. */
    public static void addTasktoSync(String jsonBody, String path, String serverIds, String method, int attempts, int taskType)
    {
        HashMap params = new HashMap();
        params.put("data", jsonBody);
        addTasktoSync(params, path, serverIds, method, attempts, taskType);
    }

    /** Runs the call now, once, without queueing it. */
    public static void executeRESTAPI(HashMap<String, String> params, String path, String serverIds, String method, int attempts, int taskType)
    {
        Task t = new Task();
        t.params = params;
        t.path = path;
        t.serverIds = serverIds;
        t.method = method;
        t.attempts = 1;
        t.taskType = taskType;
        send(t);
    }

    /** Runs the queued tasks; those that fail are queued again while they have attempts left. */
    public void executeTask()
    {
        List<Task> retry = new ArrayList<Task>();
        Task t;
        while ((t = tasks.poll()) != null)
        {
            if (!send(t) && --t.attempts > 0)
            {
                retry.add(t);
            }
        }
        tasks.addAll(retry);
    }

    private static boolean send(Task t)
    {
        Properties form = new Properties();
        for (Iterator it = t.params.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() != null && e.getValue() != null) form.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        if (Constants.getSyncKey() != null) form.setProperty("SYNCKEY", Constants.getSyncKey());
        List<String> urls = serverUrls(t.serverIds);
        if (urls == null) return false;
        boolean ok = true;
        for (String url : urls)
        {
            try
            {
                HTTPResponse res = EnterpriseUtil.sendAsynchRequestToProbe(url + t.path, t.method, form, null, 0);
                if (res == null || res.getStatusCode() >= 300) ok = false;
                if (res != null) res.releaseConnection();
            }
            catch (Exception e)
            {
                AMLog.logSyncDebug("MASSyncUtil : " + url + t.path + " failed : " + e.getMessage());
                ok = false;
            }
        }
        return ok;
    }

    /** "https://host:port" of each managed server in the list ("-1" or null: all running ones). */
    private static List<String> serverUrls(String serverIds)
    {
        List<String> urls = new ArrayList<String>();
        boolean all = serverIds == null || serverIds.trim().equals("-1") || serverIds.trim().length() == 0;
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select ID, HOST, PORT from AM_MAS_SERVER where SERVERSTATUS=1");
            List<String> wanted = new ArrayList<String>();
            if (!all)
            {
                String[] ids = serverIds.split(",");
                for (int i = 0; i < ids.length; i++) wanted.add(ids[i].trim());
            }
            while (rs.next())
            {
                if (all || wanted.contains(rs.getString(1)))
                {
                    urls.add("https://" + rs.getString(2) + ":" + rs.getString(3));
                }
            }
        }
        catch (Exception e)
        {
            AMLog.logSyncDebug("MASSyncUtil : unable to read the managed servers : " + e.getMessage());
            return null;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return urls;
    }

    /** Queues the e-mail actions for a managed server. */
    public static boolean pushAllEmailActionToMAS(String serverId, int taskType)
    {
        HashMap params = new HashMap();
        params.put("actiontype", "email");
        addTasktoSync(params, "/AppManager/xml/SyncEmailActions", serverId, "Post", 3, taskType);
        return true;
    }

    /** Queues the domain details (operation "add" / "update") for all managed servers. */
    public static void pushDomainDetailsToMAS(Map details, String operation)
    {
        pushDomainDetailsToMAS(details, operation, "-1");
    }

    public static void pushDomainDetailsToMAS(Map details, String operation, String serverIds)
    {
        HashMap params = new HashMap(details);
        params.put("operation", operation);
        addTasktoSync(params, "/AppManager/xml/SyncDomainDetails", serverIds, "Post", 3, 0);
    }

    public static void pushUserDetailsToMAS(Properties user, String operation, String serverIds)
    {
        HashMap params = new HashMap(user);
        params.put("operation", operation);
        addTasktoSync(params, "/AppManager/xml/SyncUserDetails", serverIds, "Post", 3, 0);
    }

    public static void pushUserGroupDetailsToMAS(HashMap<String, String> group, String operation, String serverIds)
    {
        HashMap params = new HashMap(group);
        params.put("operation", operation);
        addTasktoSync(params, "/AppManager/xml/SyncUserGroupDetails", serverIds, "Post", 3, 0);
    }
}
