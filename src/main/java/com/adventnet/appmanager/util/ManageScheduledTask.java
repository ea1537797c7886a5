package com.adventnet.appmanager.util;

import java.util.HashMap;

/** Manages the scheduled tasks of the admin server on the managed servers. */
public class ManageScheduledTask
{
    /** Queues the scheduled task for the managed server. */
    public static void synchAllTasktoManagedServer(String serverId, String taskId)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taskid", taskId);
        
        MASSyncUtil.addTasktoSync(params, "/AppManager/xml/SyncScheduledTask", serverId, "Post", 3, 0);
    }
}
