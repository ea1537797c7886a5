/*
 * Copies each alert into the Alert_Marker table off the caller's thread. trigger reuses or creates
 * the scheduler named "AlertMarker" and queues one AlertMarker task per alert to run at once. Each
 * task prepares the insert in its constructor. run then looks up the source resource's display
 * name, type, host and IP, strips markup from the message, and works out duration, owning group
 * paths, server name and severity label before inserting one row. Group paths are cached in a
 * static map that all tasks share.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.alertdb.Alert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlertMarkerHandler {

    /**
     * The scheduler is found by name, so every call after the first reuses it; errors are logged
     * and swallowed, so the caller never sees a failure.
     */
    public static void trigger(Alert alert) {
    	try {
	         Scheduler s = Scheduler.getScheduler("AlertMarker");
	         if(s == null)
	        	 s = Scheduler.createScheduler("AlertMarker",10);
	         // Runs for a newly created scheduler and for one that is not running, so the task is
	         // queued on a live scheduler.
	         if(!s.isAlive())
	        	 s.start();
	         s.scheduleTask(new AlertMarker(alert), System.currentTimeMillis());
         } catch (Exception e) {
             AMLog.debug("AlertMarkerHandler : Unable to initiate Alert_Marker table due to error : "+e.getMessage()+". Alert properties : "+alert.getProperties());
             e.printStackTrace();
         }
    }
    
    /**
     * The thread name joins alert id, entity and modification time so log lines can be tied to one
     * alert.
     */
    static class AlertMarker extends Thread {
    	private Alert alert;
    	private PreparedStatement addAlertMarkerPs = null;
    	/**
    	 * Maps a group's resource id to its full path text, such as "A -> B"; it is static and
    	 * concurrent because every task reads and writes it.
    	 */
    	private static Map<Long, String> groupNameCache = new ConcurrentHashMap<Long, String>();
    	
    	public AlertMarker(Alert alert) {
    		this.alert = alert;
    		setName("AlertMarker-"+alert.getId()+"-"+alert.getEntity()+"-"+alert.getModTime());  
            
       	 // prepare preparedstatements
    	    try {
    	    	 // If preparing fails, the field stays null, and the insert in run then throws and
    	    	 // is logged by its catch.
    	    	 addAlertMarkerPs = AMConnectionPool.getPreparedStatement("INSERT INTO Alert_Marker (ID,CATEGORY,SOURCE,ENTITY,MODTIME,HOSTNAME,EVENTSUMMARY,FIRSTOCCURRENCE,DURATION,TARGETIPADDRESS,OWNERGROUP,APPMANAGER,SEVERITY,MONITORTYPE,URL) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    	    } catch(Exception e) {
    	    	e.printStackTrace();
    	    }
    	}
    	
    	@Override
    	public void run() {
    		
    		AMLog.info("AlertMarker : Adding Alert into Alert_Marker table with properties : "+alert.getProperties());
    		// Start time for the elapsed milliseconds logged after the insert.
    		long l = System.currentTimeMillis();
    		
    		ResultSet rs = null;
    		
    		// The empty defaults let the row still be inserted when the lookup finds nothing or
    		// fails.
    		String displayname = "";
    		String type = "";
    		String hostname = "";
    		String ip = "";

    		try {
    			
    			// Splits DISPLAYNAME at its last '-' or, failing that, its last '_', so
    			// "web01-Apache" gives TYPE "Apache" and HOSTNAME "web01". With neither character,
    			// the resource type's display name or raw TYPE and RESOURCENAME are used.
    			// CHARINDEX, REVERSE and LEN are SQL Server functions.
    			String query = "select AM_ManagedObject.DISPLAYNAME, CASE WHEN CHARINDEX('-', AM_ManagedObject.DISPLAYNAME) > 0 THEN RIGHT(AM_ManagedObject.DISPLAYNAME,CHARINDEX('-', REVERSE(AM_ManagedObject.DISPLAYNAME))-1) "
    					+ "WHEN CHARINDEX('_', AM_ManagedObject.DISPLAYNAME) > 0 THEN RIGHT(AM_ManagedObject.DISPLAYNAME,CHARINDEX('_', REVERSE(AM_ManagedObject.DISPLAYNAME))-1) "
    					+ "ELSE COALESCE(AM_ManagedResourceType.DISPLAYNAME, AM_ManagedObject.TYPE) END as 'TYPE', "
    					+ "CASE WHEN CHARINDEX('-', AM_ManagedObject.DISPLAYNAME) > 0 THEN LEFT(AM_ManagedObject.DISPLAYNAME,LEN(AM_ManagedObject.DISPLAYNAME)-CHARINDEX('-', REVERSE(AM_ManagedObject.DISPLAYNAME))) "
    					+ "WHEN CHARINDEX('_', AM_ManagedObject.DISPLAYNAME) > 0 THEN LEFT(AM_ManagedObject.DISPLAYNAME,LEN(AM_ManagedObject.DISPLAYNAME)-CHARINDEX('_', REVERSE(AM_ManagedObject.DISPLAYNAME))) "
    					+ "ELSE AM_ManagedObject.RESOURCENAME END as 'HOSTNAME', "
    					+ "COALESCE(CollectData.TARGETADDRESS,'') as 'IPADDRESS'"
    					+ " from AM_ManagedObject "
            			+ "left outer join AM_ManagedResourceType on AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "
            			+ "left outer join CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "
            			+ "where AM_ManagedObject.RESOURCEID="+alert.getSource();
    			// Categories 17 and 18 use a group query whose TYPE is "Sub Group" when the HAI
    			// type is nonzero, else "Monitor Group"; it has no HOSTNAME or IPADDRESS column.
    			if("18".equals(alert.getCategory()) || "17".equals(alert.getCategory())) {
    				query = "select AM_ManagedObject.DISPLAYNAME, CASE WHEN AM_HOLISTICAPPLICATION.TYPE!=0 THEN 'Sub Group' ELSE 'Monitor Group' END as TYPE "
    						+ "from AM_ManagedObject left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID "
    						+ "where AM_ManagedObject.RESOURCEID="+alert.getSource();
        		} 
    			
    			rs = AMConnectionPool.executeQueryStmt(query);
    			
                // When the outer joins yield several rows, the values from the last row are kept.
                while(rs.next()) {
                	displayname = rs.getString("DISPLAYNAME");
                	type = rs.getString("TYPE");
                	// Reading HOSTNAME or IPADDRESS from the group query would throw, because it
                	// lacks those columns.
                	if(!"18".equals(alert.getCategory())  && !"17".equals(alert.getCategory())) {
                		hostname = rs.getString("HOSTNAME");
						ip = rs.getString("IPADDRESS");
                	}
                }
                
    		} catch (Exception e) {
    		    e.printStackTrace();
    		} finally {
    			AMConnectionPool.closeResultSet(rs);
    		}

	        try {
	        	
	            addAlertMarkerPs.setLong(1, alert.getId());
	            // A non-numeric category or source throws NumberFormatException here, so the catch
	            // logs it and no row is inserted.
	            addAlertMarkerPs.setLong(2, Long.valueOf(alert.getCategory()));
	            addAlertMarkerPs.setLong(3, Long.valueOf(alert.getSource()));
	            addAlertMarkerPs.setString(4, alert.getEntity());
	            addAlertMarkerPs.setLong(5, alert.getModTime());
	            addAlertMarkerPs.setString(6, hostname);
	            
	            StringBuilder rca = new StringBuilder(alert.getMessage());
	            // clean up rca
	            String url = "https://"+Constants.getAppHostName() + ":" + System.getProperty("ssl.port")+"/showresource.do?method=showResourceForResourceID&resourceid="+alert.getSource();
	            if("17".equals(alert.getCategory()) || "18".equals(alert.getCategory())) {
	            	// Drops everything up to and including the root-cause marker, trying the
	            	// longer form first, so "Down<br>Root Cause : <br>X" becomes "X".
	            	if(rca.indexOf("<br>Root Cause : <br><ol><li>")!=-1)
	            		rca.delete(0, rca.indexOf("<br>Root Cause : <br><ol><li>")+"<br>Root Cause : <br><ol><li>".length());
	            	else if(rca.indexOf("<br>Root Cause : <br>")!=-1)
	            		rca.delete(0, rca.indexOf("<br>Root Cause : <br>")+"<br>Root Cause : <br>".length());
	            	url = "https://"+Constants.getAppHostName() + ":" + System.getProperty("ssl.port")+"/showapplication.do?&method=showApplication&haid="+alert.getSource();
	            }
							            
	            // Only these exact tags are removed; other markup stays. The patterns contain no
	            // regex metacharacters, so replaceAll matches them literally.
	            addAlertMarkerPs.setString(7, rca.toString().replaceAll("<br>", "").replaceAll("</br>", "").replaceAll("<ol>", "").replaceAll("</ol>", "").replaceAll("<li>", "").replaceAll("</li>", "").replaceAll("<span>", "").replaceAll("</span>", ""));
	            addAlertMarkerPs.setTimestamp(8, new Timestamp(alert.getCreateTime()));
	            // Duration is in whole seconds since creation and is clamped to 0 when creation is
	            // not in the past; 90500 ms gives 90.
	            if(System.currentTimeMillis()-alert.getCreateTime()>0)
	            	addAlertMarkerPs.setLong(9, (System.currentTimeMillis()-alert.getCreateTime())/1000);
	            else
	            	addAlertMarkerPs.setLong(9, 0);
	            addAlertMarkerPs.setString(10, ip);
	            addAlertMarkerPs.setString(11, getParentMGNames(Long.valueOf(alert.getSource())));
	            String appmanager = Constants.getAppHostName();
	            // Ids above RANGE are rounded down to a multiple of RANGE to pick the managed
	            // server; for example, id 3042 with a RANGE of 1000 gives "3000".
	            if(alert.getId()>EnterpriseUtil.RANGE)
	            	appmanager = EnterpriseUtil.getMangagedServerDisplayName( String.valueOf( (EnterpriseUtil.RANGE)*((alert.getId())/(EnterpriseUtil.RANGE))));
	            addAlertMarkerPs.setString(12, appmanager);
	            // Severity 1 maps to Critical, 4 to Warning, and any other value to Clear.
	            String severity = FormatUtil.getString("Clear");
	            if(alert.getSeverity()==1)
	                severity = FormatUtil.getString("Critical");
	            else if (alert.getSeverity()==4)
	                severity = FormatUtil.getString("Warning");
	            addAlertMarkerPs.setString(13, severity);
	            addAlertMarkerPs.setString(14,type);
	            addAlertMarkerPs.setString(15,url);
	            
	            addAlertMarkerPs.execute();
	            
	            AMLog.info("AlertMarker : Alert inserted into Alert_Marker table with properties : "+alert.getProperties()+" after "+(System.currentTimeMillis()-l)+" ms");
	            
	        } catch (Exception e) {
	        	AMLog.debug("AlertMarker : Unable to add Alert in Alert_Marker table due to error : "+e.getMessage()+". Alert properties : "+alert.getProperties());
	            e.printStackTrace();
	        }
    		
    	}
    	
    	/**
    	 * Returns the direct parents of type HAI, keyed by resource id; the map is empty when
    	 * there is no parent or the query fails, and HashMap gives no fixed order.
    	 */
    	public Map<Long, String> getParentGroupDetails(long childId) {
    	    Map<Long, String> parentsList = new HashMap<>();
    	    ResultSet rs = null;
    	    try {

    	        rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="+childId);
    	        while (rs.next()) {
    	            parentsList.put(rs.getLong("RESOURCEID"), rs.getString("DISPLAYNAME"));
    	        }
    	    } catch (Exception ex) {
    	        ex.printStackTrace();
    	    } finally {
    	    	AMConnectionPool.closeStatement(rs);
    	    }

    	    return parentsList;
    	}
    	
    	/**
    	 * Returns the full path of each direct parent group, joined by ", ", or an empty string
    	 * when there is none.
    	 */
    	public String getParentMGNames(long childId) {
    	    StringBuilder groupName = new StringBuilder("");
    	    for (Map.Entry<Long, String> entry : getParentGroupDetails(childId).entrySet()) {
    	        //Getting parent names for a childs
    	        try {
    	            Long id = entry.getKey();
    	            if (!groupNameCache.containsKey(id)) {
    	            	StringBuilder name = new StringBuilder(entry.getValue());
    	                int i = 0;                      //The loop makes sure the recursion doesn't goes in recursion infinitely 
    	                long tempid = id;
    	                 //No code will work infinitely so writing a condition to not run infintely 
    	                while (i<10) {
    	                	i++;
    	                    Map<Long, String> parents = getParentGroupDetails(tempid);
    	                    if(parents.size()<=0)
    	                    	break;
    	                    for (Map.Entry<Long, String> value : parents.entrySet()) {
    	                        tempid = value.getKey();
    	                        name.insert(0, " -> ").insert(0, value.getValue());
    	                    }
    	                    // Once an ancestor with a cached path is reached, that path
    	                    // replaces the ancestor's name and the walk ends.
    	                    if (groupNameCache.containsKey(tempid)) {
        						// The ancestor's name was the last thing prepended, so it is cut
        						// from the front and its cached path put in its place: cached "A
        						// -> B" turns "B -> C" into "A -> B -> C".
        						name.delete(0, parents.get(tempid).length()).insert(0, groupNameCache.get(tempid));
        						break;
    	                 	}
    	                }
    	                // Cached under the direct parent's id, so later alerts in the same group
    	                // skip the walk.
    	                groupNameCache.put(id, name.toString());
    	                groupName.append(name).append(", ");
    	            } else {
    	                groupName.append(groupNameCache.get(id)).append(", ");
    	            }
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	    }
    	    // Removes the trailing ", " left by the last append.
    	    if(groupName.length()>0)
    	    	groupName.delete(groupName.length() - 2, groupName.length());

    	    return groupName.toString();
    	}
    	
    }
    
 
}
