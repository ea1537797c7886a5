/*
 * Raises an application event when a subscribed JMX notification arrives. The handback given at
 * registration is used as a notification profile ID to read that profile joined with its managed
 * object. For each matching row whose status is 1, the code builds an Event, adds it through
 * FaultUtil, runs root-cause analysis on the profile's MBean resource and, if actions are globally
 * enabled, runs the configured actions. Failures are printed, and the result set is closed in
 * finally.
 */
package com.adventnet.appmanager.cam.jmx12;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;

public class JMXNotificationListener implements NotificationListener
{
	private AMConnectionPool cp = AMConnectionPool.getInstance();
	
	@Override
	public void handleNotification(Notification notification, Object handback) 
	{
		AMLog.debug("JMXNOTIFICATION : Listener Handback object is called for " +handback);
		ResultSet rs=null;
		try
		{
			String text;
			// The fixed value 3300 serves as the event category, as the second half of the entity
			// key (for example resource 12 gives "12_3300") and as the attribute passed to
			// actions.
			int attributeID=3300;
			// One timestamp is shared by the message text, both event time properties and the RCA
			// call, so they all agree.
			long dataCollectionTime =System.currentTimeMillis(); 
			// The getInt and getString indexes below depend on this column order: 2 RESOURCEID, 3
			// MBEANRESOURCEID, 4 DISPLAYNAME, 6 STATUS, 7 SEVERITY.
			String query="select AM_JMXNOTIFICATION_PROFILES.NAME,AM_JMXNOTIFICATION_PROFILES.RESOURCEID,AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID,AM_ManagedObject.DISPLAYNAME,AM_JMXNOTIFICATION_PROFILES.OBJECTNAME,AM_JMXNOTIFICATION_PROFILES.STATUS,AM_JMXNOTIFICATION_PROFILES.SEVERITY from AM_JMXNOTIFICATION_PROFILES,AM_ManagedObject where AM_JMXNOTIFICATION_PROFILES.MBEANRESOURCEID=AM_ManagedObject.RESOURCEID and AM_JMXNOTIFICATION_PROFILES.ID="+handback;
			rs=AMConnectionPool.executeQueryStmt(query);
			// If no profile row matches the handback, the loop body never runs and no event is
			// raised.
			text="";
			while(rs.next())
			{
			text=FaultUtil.getString("am.fault.jmxnotification.message",new Object[]{rs.getString(4),FormatUtil.formatDT(dataCollectionTime+""),notification.getSource(),notification.getType(),notification.getMessage()});
			int resourceID=rs.getInt(2);
			int severity1=rs.getInt(7);
			int status1=rs.getInt(6);
			AMLog.debug("JMXNOTIFICATION : Listener enabled for " +handback+" "+((status1==1)?1:0));
			// Rows whose status is anything other than 1 are only logged.
			if(status1 == 1)
			{
				Properties eventProp = new Properties();
				Event event = new Event();
				eventProp.put("node", "");
				eventProp.put("source", ""+resourceID);
				eventProp.put("category", ""+attributeID);
				eventProp.put("groupName", "AppManager");
				eventProp.put("entity", resourceID+"_"+attributeID);
				eventProp.put("time", String.valueOf(dataCollectionTime));
				eventProp.put("statusChangedTime", String.valueOf(dataCollectionTime));
				eventProp.put("severity", String.valueOf(severity1));
				eventProp.put("text", text);
				event.setProperties(eventProp);
				// The previous severity is fixed at "-1" for every event raised here, because no
				// earlier state is looked up.
				event.setUserProperty("previousSeverity","-1");
				FaultUtil.addEvent(event);
				AMRCAnalyser rca = new AMRCAnalyser();
                // Analysis targets the MBean's resource (column 3), not the profile's RESOURCEID
                // used for the event source.
                rca.applyRCA(rs.getInt(3), 1861, dataCollectionTime);
				if(FaultUtil.ACTIONS_ENABLED) 
		   		{
		   			AMActionExecuter.executeAction(resourceID,attributeID,severity1,text); 		
		   		}
			}
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Reached on both the normal path and the exception path, so the query's statement is
			// released either way.
			AMConnectionPool.closeStatement(rs);
		}
	}
}
