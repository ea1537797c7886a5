package com.adventnet.appmanager.server.framework.comm;

import java.util.Properties;

/**
 * One task of SynchTask.xml, run by CommunicationTaskManager against one managed server; true when
 * the task is done.
 */
public interface SynchTask {
    public boolean executeTask(Properties taskProps);
}
