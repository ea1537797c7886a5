/*
 * Checks once a minute for report schedules that are due in the current hour and minute, and
 * starts a ScheduleReportThread for each one. run calls getScheduleTime, which loads the schedule
 * rows for the current hour and keeps the enabled rows whose minute matches. It then asks
 * getValueForSchedulePeriod whether today fits each schedule's period before it starts that
 * schedule's thread with the current month name. Polling continues only because run reschedules
 * this same object on the "main" Scheduler after every pass.
 */
package com.adventnet.appmanager.server.framework.reporting;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

public class AMScheduleReports extends Thread
{
    @Override
    public void run(){
    	// The time is read before the pass so that the pass's length can be judged by its minute.
    	Calendar timenow=Calendar.getInstance();
        	getScheduleTime();
        	Calendar timenowagain=Calendar.getInstance();
        	// If the pass ends in the minute it began, the next run is a minute after the start: a
        	// start at 10:14:20 gives 10:15:20. If the pass spills into a later minute, the next
        	// run is ten seconds after the end: a start at 10:14:55 and an end at 10:15:05 give
        	// 10:15:15.
        	if(timenow.get(Calendar.MINUTE)==timenowagain.get(Calendar.MINUTE)){
           		Scheduler.getScheduler("main").scheduleTask(this , timenow.getTimeInMillis()+60000 );
        	}
        	else{
        		Scheduler.getScheduler("main").scheduleTask ( this , timenowagain.getTimeInMillis()+10000 );
        	}
    }

    /**
     * Its only result is the threads it starts. Exceptions are printed and not rethrown, so run
     * still goes on to reschedule.
     */
    public void getScheduleTime(){
    	AMConnectionPool cp=AMConnectionPool.getInstance();
    	ResultSet rs=null;
        try {
            Calendar cal       = Calendar.getInstance();
            int hour=cal.get(Calendar.HOUR_OF_DAY);
            int min=cal.get(Calendar.MINUTE);
            int day=cal.get(Calendar.DAY_OF_MONTH);
            int nextmin=0;
            // The window smt>=min && smt<nextmin admits only the current minute.
            // At min 14, nextmin is 15, so only minute 14 matches; at min 59 it is 60.
            if(min==59)
                nextmin=60;
            else
            	nextmin=min+1;
            int month=cal.get(Calendar.MONTH);
            String thismonth=retrunMonth(month);
            String query="SELECT SCHEDULEID,SCHEDULEHOUR,SCHEDULEMINUTE,SCHEDULEPERIOD,STATUS FROM AM_SCHEDULERTIME,AM_SCHEDULEDETAILS WHERE AM_SCHEDULERTIME.SCHEDULEID=AM_SCHEDULEDETAILS.ID AND AM_SCHEDULERTIME.SCHEDULEHOUR='"+hour+"'";
            // SCHEDULEHOUR is compared as text, so an hour below 10 must match both forms, for
            // example '7' and '07'.
            if(hour<10){
            	AMLog.debug("[AMScheduleReports] hour less than 10");
                query="SELECT SCHEDULEID,SCHEDULEHOUR,SCHEDULEMINUTE,SCHEDULEPERIOD,STATUS FROM AM_SCHEDULERTIME,AM_SCHEDULEDETAILS WHERE AM_SCHEDULERTIME.SCHEDULEID=AM_SCHEDULEDETAILS.ID AND (AM_SCHEDULERTIME.SCHEDULEHOUR='"+hour+"' or AM_SCHEDULERTIME.SCHEDULEHOUR='0"+hour+"')";
            }
            AMLog.debug("AMScheduleReports  query to select schedule ids for particular hour: "+ query);
            rs=AMConnectionPool.executeQueryStmt(query);
            String sid=null;
            String shour=null; String smin=null; String scheduleperiod=null; String status=null;
            ArrayList monitorlist=new ArrayList();
            while(rs.next()){
                sid=rs.getString("SCHEDULEID");
                shour=rs.getString("SCHEDULEHOUR"); smin=rs.getString("SCHEDULEMINUTE");
                scheduleperiod=rs.getString("SCHEDULEPERIOD"); status=rs.getString("STATUS");
                // A non-numeric hour or minute throws here, and the catch below ends the pass for
                // all remaining rows.
                int shr=Integer.parseInt(shour);
                int smt=Integer.parseInt(smin);
                // shr==hour holds for both '7' and '07' once they are parsed. A null status skips
                // the row, and the status text is matched regardless of case.
                if(status!=null && status.equalsIgnoreCase("enable") && shr==hour && smt>=min && smt<nextmin){
                    boolean isschedule=getValueForSchedulePeriod(scheduleperiod,sid);
                    if(isschedule){
                    // Each due schedule gets its own thread. currentmonth is set before start so
                    // that the thread sees it from the beginning.
                    ScheduleReportThread sthread=new ScheduleReportThread(sid);
                    sthread.currentmonth=thismonth;
                    AMLog.debug("AMScheduleReports  sid sent to another thread @"+System.currentTimeMillis()+": "+sid);
                    sthread.start();
                    }
                }
            }
            cp.closeStatement(rs);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        finally{
        	if(rs!=null)
        		cp.closeStatement(rs);
        }
    }

    /**
     * A null period gives false. Weekly needs today's weekday among the DAYSTOSCHEDULE rows.
     * Monthly needs the current month among the rows and today's day of the month. Any other
     * period gives true.
     */
    public boolean getValueForSchedulePeriod(String scheduleperiod, String sid){
        AMConnectionPool cp=AMConnectionPool.getInstance();
        ResultSet rs=null;
        try{
            Calendar cal       = Calendar.getInstance();
            int dayofmonth=cal.get(Calendar.DAY_OF_MONTH);
            int dayofweek=cal.get(Calendar.DAY_OF_WEEK);
            int month=cal.get(Calendar.MONTH);
            String today=retrunDay(dayofweek);
            String thismonth=retrunMonth(month);
            ArrayList alldays=new ArrayList();
            ArrayList allmonths=new ArrayList();
            if(scheduleperiod==null)
                return false;
            if(scheduleperiod.equalsIgnoreCase("Weekly")){
                String query1="SELECT DAYSTOSCHEDULE FROM AM_WEEKLYTIME WHERE SCHEDULEID='"+sid+"'";
                rs=AMConnectionPool.executeQueryStmt(query1);
                while(rs.next()){
                    String day=rs.getString("DAYSTOSCHEDULE");
                    alldays.add(day);
                }
                boolean istoday=checkString(alldays,today);
                if(istoday)
                    return true;
                else
                    return false;
            }
            if(scheduleperiod.equalsIgnoreCase("Monthly")){
                String query1="SELECT DAYSTOSCHEDULE,MONTHTOSCHEDULE FROM AM_MONTHLYTIME WHERE SCHEDULEID='"+sid+"'";
                rs=AMConnectionPool.executeQueryStmt(query1);
                // When there are no rows, the month check fails before day is parsed. When there
                // are rows, day holds the last row's value: rows (15, March) and (15, April) read
                // on 15 April give true.
                String day=" ";
                while(rs.next()){
                    day=rs.getString("DAYSTOSCHEDULE");
                    String smonth=rs.getString("MONTHTOSCHEDULE");
                    allmonths.add(smonth);
                }
                cp.closeStatement(rs);
                rs=null;
                boolean ismonth=checkString(allmonths, thismonth);
                if(!ismonth)
                    return false;
                if(dayofmonth!=Integer.parseInt(day))
                    return false;
                return true;
            }
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            // Any exception, such as a non-numeric DAYSTOSCHEDULE, makes the schedule count as
            // due.
            return true;
        }
        finally{
        	if(rs!=null)
        		cp.closeStatement(rs);
        }

    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday, to a lowercase name, and returns null outside
     * 1..7. checkString ignores case, so the case does not matter there.
     */
    public String retrunDay(int day){
        if(day==1) return "sunday";
        if(day==2) return "monday";
        if(day==3) return "tuesday";
        if(day==4) return "wednesday";
        if(day==5) return "thursday";
        if(day==6) return "friday";
        if(day==7) return "saturday";
        return null;
    }
    //Calendar java gives month returns 0 for January etc..
    public String retrunMonth(int month){
        // The capitalised name is matched against MONTHTOSCHEDULE and also handed to the report
        // thread. A value outside 0..11 gives null.
        if(month==0) return "January";
        if(month==1) return "February";
        if(month==2) return "March";
        if(month==3) return "April";
        if(month==4) return "May";
        if(month==5) return "June";
        if(month==6) return "July";
        if(month==7) return "August";
        if(month==8) return "September";
        if(month==9) return "October";
        if(month==10) return "November";
        if(month==11) return "December";
        return null;
    }

    /**
     * Returns true if any element's text equals the target regardless of case. An empty list or a
     * null target gives false.
     */
    public boolean checkString(ArrayList daysAndmonths, String today){
        boolean equalcheck=false;
        for(int i=0;i<daysAndmonths.size();i++){
            String day=daysAndmonths.get(i).toString();
            if(day.equalsIgnoreCase(today))
                equalcheck=true;
        }
        return equalcheck;
    }
}
