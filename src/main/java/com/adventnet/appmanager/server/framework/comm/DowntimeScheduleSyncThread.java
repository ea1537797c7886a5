/*
 * Groups the queued downtime schedule tasks by managed server, posts each server's group in one
 * request, and marks that group synchronised only when the request succeeds. A failed read of the
 * queue ends the run before anything is sent. A server with no info, or whose request fails, keeps
 * its rows 'TOSYNCH'. Only the first info map of a server is used.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Pushes the downtime schedule changes queued in AM_MAS_SYNCHDETAILS (TASKTYPE 1, STATUS
 * 'TOSYNCH') to each managed server, then marks the rows sent to every server that answered 200
 * as 'SYNCHED'.
 */
public class DowntimeScheduleSyncThread extends Thread {

    public void run() {
        // A LinkedHashMap keeps the servers in the order they first appear in the query result.
        Map tasksByMas = new LinkedHashMap();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select MASID,TASKID,LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH'");
            while (rs.next()) {
                String masId = rs.getString("MASID");
                Properties tasks = (Properties) tasksByMas.get(masId);
                if (tasks == null) {
                    tasks = new Properties();
                    tasksByMas.put(masId, tasks);
                }
                // Keyed by TASKID, so if one server has two queued rows for the same task, the
                // action read last wins.
                tasks.setProperty(rs.getString("TASKID"), rs.getString("LASTTASKACTION"));
            }
        } catch (Exception e) {
            AMLog.debug("DowntimeScheduleSyncThread : cannot read AM_MAS_SYNCHDETAILS : " + e.getMessage());
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        for (Iterator it = tasksByMas.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String masId = (String) entry.getKey();
            ArrayList infos = DowntimeScheduleUtil.getMASInfo(masId);
            if (infos == null || infos.isEmpty()) {
                continue;
            }
            Map masInfo = (Map) infos.get(0);
            // Marks only the tasks that were in the request, and only after a 200 status.
            if (send(masInfo, (Properties) entry.getValue())) {
                markSynched(masId, (Properties) entry.getValue());
            }
        }
    }

    private boolean send(Map masInfo, Properties tasks) {
        // The address comes from the server's HOST and SSLPORT info values.
        String url = "https://" + masInfo.get("HOST") + ":" + masInfo.get("SSLPORT") + "/servlet/DowntimeScheduleSyncServlet";
        try {
            Properties form = new Properties();
            StringBuffer ids = new StringBuffer();
            StringBuffer actions = new StringBuffer();
            for (Iterator it = tasks.keySet().iterator(); it.hasNext();) {
                String taskId = (String) it.next();
                // Ids and actions are appended in the same pass over the keys, so the i-th action
                // belongs to the i-th id. For example, ids 5 and 7 with actions x and y give
                // TASKIDS "5,7" and TASKACTIONS "x,y".
                ids.append(ids.length() == 0 ? "" : ",").append(taskId);
                actions.append(actions.length() == 0 ? "" : ",").append(tasks.getProperty(taskId));
            }
            form.setProperty("TASKIDS", ids.toString());
            form.setProperty("TASKACTIONS", actions.toString());
            form.setProperty("SYNCKEY", URLEncoder.encode(Constants.getSyncKey(), "UTF-8"));
            // Any status other than 200, or any exception, makes the send count as failed.
            return EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", form, null, 60000).getStatusCode() == 200;
        } catch (Exception e) {
            AMLog.debug("DowntimeScheduleSyncThread : sync to " + url + " failed : " + e.getMessage());
            return false;
        }
    }

    private void markSynched(String masId, Properties tasks) {
        PreparedStatement ps = null;
        try {
            // LASTTASKACTION is matched as well, so a row whose action changed after it was read
            // stays 'TOSYNCH'.
            ps = AMConnectionPool.getConnection().prepareStatement("update AM_MAS_SYNCHDETAILS set STATUS='SYNCHED' where TASKTYPE=1 and STATUS='TOSYNCH' and MASID=? and TASKID=? and LASTTASKACTION=?");
            for (Iterator it = tasks.keySet().iterator(); it.hasNext();) {
                String taskId = (String) it.next();
                // Tasks are updated one at a time. If the id fails to parse or an update throws,
                // the catch ends the loop, and the remaining tasks stay 'TOSYNCH'.
                ps.setInt(1, Integer.parseInt(masId));
                ps.setInt(2, Integer.parseInt(taskId));
                ps.setString(3, tasks.getProperty(taskId));
                ps.executeUpdate();
            }
        } catch (Exception e) {
            AMLog.debug("DowntimeScheduleSyncThread : cannot update AM_MAS_SYNCHDETAILS : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
