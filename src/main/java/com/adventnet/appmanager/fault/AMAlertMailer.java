/*
 * Mails a digest of unattended critical alerts at the interval of one alert rule, then schedules
 * itself again. Each run reads the rule's TIMEINTERVAL in minutes. It collects Alert rows of
 * severity 1 that have no WHO and whose MODTIME is older than that interval, and mails them as one
 * body of "entity : message" lines. It then puts this same instance back on the "main" scheduler
 * one interval later. A stopped instance, a missing rule or an interval of zero or less ends the
 * chain, because nothing is rescheduled.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Alert escalation: every TIMEINTERVAL minutes of its rule (AM_ALERTRULE), mails the alarms
 * that stayed unattended (Alert rows of the rule's severity not picked up, older than the
 * interval) and schedules itself again.
 */
public class AMAlertMailer implements Runnable
{
    private final String ruleId;
    private final boolean stopped;

    public AMAlertMailer(String ruleId, String stopped)
    {
        this.ruleId = ruleId;
        // Boolean.valueOf gives true only for "true" in any letter case, so null or any other text
        // leaves the mailer running.
        this.stopped = Boolean.valueOf(stopped).booleanValue();
    }

    public void run()
    {
        if (stopped) return;
        long interval = 0;
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select TIMEINTERVAL from AM_ALERTRULE where RULEID=?");
            try
            {
                // A rule id that is not a number throws here, before the interval is read, so the
                // catch block sees interval 0 and does not reschedule.
                ps.setInt(1, Integer.parseInt(ruleId.trim()));
                ResultSet rs = ps.executeQuery();
                if (rs.next()) interval = rs.getLong(1);
                rs.close();
            }
            finally
            {
                ps.close();
            }
            if (interval <= 0) return;
            // For example, an interval of 15 puts the cutoff 900000 ms before now.
            long since = System.currentTimeMillis() - interval * 60000L;
            StringBuffer body = new StringBuffer();
            ps = AMConnectionPool.getConnection().prepareStatement("select ENTITY, MMESSAGE from Alert where SEVERITY=1 and (WHO is null or WHO='') and MODTIME<?");
            try
            {
                ps.setLong(1, since);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    body.append(rs.getString(1)).append(" : ").append(rs.getString(2)).append('\n');
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
            // An empty digest sends no mail, but the task is still rescheduled below.
            if (body.length() > 0)
            {
                Constants.sendMonitorErrorMail(FaultUtil.getString("am.fault.alertescalation.mail.subject"), 0, null, null, body.toString());
            }
            Scheduler.getScheduler("main").scheduleTask(this, System.currentTimeMillis() + interval * 60000L);
        }
        catch (Exception e)
        {
            AMLog.debug("AMAlertMailer : rule " + ruleId + " : " + e.getMessage());
            // A failure after a positive interval was read keeps the chain alive.
            if (interval > 0) Scheduler.getScheduler("main").scheduleTask(this, System.currentTimeMillis() + interval * 60000L);
        }
    }
}
