package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * Data collection controller for URL monitors and URL sequences. Scheduling
 * and authentication checks are not needed; it handles the deletion of the
 * monitors together with their child monitors and collected data.
 */
public class UrlDataCollectionController implements AMDCInf
{
	/**
	 * Scheduling is not necessary for URL monitors.
	 * @param props Properties of the resource (not used)
	 * @return always true
	 */
	public boolean ScheduleDataCollection(Properties props)
	{
            AMLog.debug("URLMonitor : Data Collection Schedule not necessary");
            return true;
        }

	/**
	 * No authentication check is done for a URL resource.
	 * @param props The Properties of the URL resource (not used)
	 * @return Properties an empty Properties
	 */
	public Properties CheckAuthentication(Properties props)
	{
            AMLog.debug("URLMonitor : Returning empty properties for authentication check");
            return new Properties();
	}

	/**
	 * This method is used to delete a URL monitor or URL sequence, its child
	 * monitors and their collected data.
	 * @param resourceid indicates the corresponding resource of the monitor.
	 * @param props Properties of the resource (not used)
	 * @return boolean value indicating the successful execution
	 */
	public boolean deleteDataCollection(int resourceid, Properties props)
	{
		try
		{
			Vector monitorNames= new Vector(5);
			AMDataCollectionHandler dcHandler = AMDataCollectionHandler.getInstance();

			// The type is read once, before any row is removed, and the same answer decides how
			// the parent and every child are stopped.
			boolean isUrlSeq = checkUrlSequence(resourceid);
			if(isUrlSeq)
            {
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlSequence.getSequences());
				UrlSequence.stopMonitoringForSequence(resourceid);
            }
			else
            {
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlMonitor.getUrlmonitors());
				UrlMonitor.stopMonitoring(resourceid);
            }
			// monitorNames holds the parent id first and then each child id, and this whole list
			// is handed to deleteMO.
			monitorNames.add(String.valueOf(resourceid));
			ArrayList tables = dcHandler.getRows("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=" + resourceid);
			// Each row carries CHILDID in column 0 as a String. Children are stopped and their
			// data removed before the parent's own rows.
			for (int i = 0; i < tables.size(); i++)
			{
				ArrayList al = (ArrayList) tables.get(i);
				String childid = (String) al.get(0);
				monitorNames.add(childid);
				if(isUrlSeq)
					UrlSequence.stopMonitoringForSequence(Integer.parseInt(childid));
            	else
            		UrlMonitor.stopMonitoring(Integer.parseInt(childid));
				dcHandler.executeUpdateStmt("delete from AM_URLData where URLID=" + childid);
				dcHandler.executeUpdateStmt("delete from AM_URL where URLID=" + childid);
			}
			dcHandler.executeUpdateStmt("delete from AM_URLData where URLID=" + resourceid);
			dcHandler.executeUpdateStmt("delete from AM_URL where URLID=" + resourceid);
			// Runs for plain URL monitors too; when no row has this URLSEQID it removes nothing.
			dcHandler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID=" + resourceid);
			if(isUrlSeq) // its a sequence
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlSequence.getSequences());
			else
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlMonitor.getUrlmonitors());
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), monitorNames, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any exception, including a CHILDID that Integer.parseInt rejects, is printed, and
		// the method returns false. Only a run that reaches deleteMO returns that call's
		// result.
		return false;
	}
	
   /**
     * Checks whether the resource is a URL sequence, i.e. its type is not "UrlMonitor".
     * @param resourceid the resource to check
     * @return true if the resource is a URL sequence
     */
    public boolean checkUrlSequence(int resourceid) {
        AMConnectionPool connPool =  AMConnectionPool.getInstance();
        java.sql.ResultSet rs = null;
        // With this default, a missing row or a failed query is reported as a plain URL monitor,
        // that is false.
        String resourcetype = "UrlMonitor";
        boolean urlseqChk = false;  
        try {
            String query = "select type from AM_ManagedObject where Resourceid="+resourceid;
            rs = connPool.executeQueryStmt(query);
            if(rs.next())
                resourcetype = rs.getString("type");
            connPool.closeStatement(rs);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Any type other than "UrlMonitor" counts as a sequence.
        if(!resourcetype.equals("UrlMonitor"))
            urlseqChk = true;
        return urlseqChk;
    }
	
}
