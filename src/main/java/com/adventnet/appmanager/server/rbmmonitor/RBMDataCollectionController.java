/*
 * Controller for RBM monitors: scheduling and the authentication check do nothing, and deletion
 * does all the work. Deletion first resolves the EUM parent/child mapping. If the id is a parent,
 * its children are gathered. If it is a child, it alone is gathered, and its parent becomes the id
 * to delete once no other children remain. For each gathered id, agent mappings, schedule rows,
 * the in-memory scheduler entry, URL rows and RBM data are removed. Then deleteMO gets the
 * resolved parent id and every id collected along the way. Mapping and RBM-data deletes are also
 * passed to EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.rbmmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class RBMDataCollectionController implements AMDCInf {
	public boolean ScheduleDataCollection(Properties p) {
		// Returns true without scheduling anything.
		AMLog.debug("Data Collection Schedule not necessary");
		return true;
	}

	public Properties CheckAuthentication(Properties p) {
		AMLog.debug(" Returning empty properties for authentication check");
		// Ignores the input and returns a new empty Properties with no authentication key set.
		return new Properties();
	}

	public boolean deleteDataCollection(int resourceid, Properties p) {
		/*
		 * Get values from Configuration Delete Parent from Configuration Delete
		 * values from Tables
		 */
		ResultSet eump_rst = null;
		ResultSet eumc_rst = null;
		try {
			Vector v = new Vector(5);
			AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
			// eum_parent is the first entry of v and the id passed to deleteMO. It changes only
			// when the deleted child was its parent's last child.
			int eum_parent = resourceid;
			System.out.println("RBMDataCollectionController : resid : " + resourceid);
			Vector eum_child = new Vector();
			// Stays true only when no row lists resourceid as PARENTID; any child row turns it
			// false and skips the child branch.
			boolean isEUMChild = true;
			AMConnectionPool.getInstance();
			ResultSet eum_rst = AMConnectionPool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + resourceid);
			int eumcid = 0;
			while (eum_rst.next()) {
				eumcid = eum_rst.getInt(1);
				eum_child.addElement("" + eumcid);
				isEUMChild = false;
			}
			eum_rst.close();
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + resourceid);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + resourceid);
			if (isEUMChild)
			{
				AMConnectionPool.getInstance();
				eump_rst = AMConnectionPool.executeQueryStmt("select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID=" + resourceid);
				int eumpid = 0;
				if (eump_rst.next())
				{
					isEUMChild = true;
					eumpid = eump_rst.getInt(1);
				}
				eump_rst.close();
				// eumpid 0 means no parent row was found. eum_child then stays empty, the loop is
				// skipped, and only the id itself reaches deleteMO.
				if (eumpid != 0)
				{
					eum_child.addElement("" + resourceid);
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID=" + resourceid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID=" + resourceid);

					AMConnectionPool.getInstance();
					eumc_rst = AMConnectionPool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + eumpid);
					eumcid = 0;
					Vector tempeum_child = new Vector();
					while (eumc_rst.next())
					{
						eumcid = eumc_rst.getInt(1);
						tempeum_child.addElement("" + eumcid);
					}
					eumc_rst.close();

					// Example: parent 10 has children 11 and 12. Deleting 11 leaves 12, so
					// eum_parent stays 11. Deleting 12 afterwards finds no children left, so
					// eum_parent becomes 10.
					if (tempeum_child.size() <= 0)
					{
						eum_parent = eumpid;
						AMConnectionPool.getInstance();
						AMConnectionPool.executeUpdateStmt("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + eumpid);
						EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID=" + eumpid);
					}
				}
			}
			v.add(String.valueOf(eum_parent));
			System.out.println("EUM PARENT : " + resourceid);
			for (int j = 0; j < eum_child.size(); j++) {
				// resourceid is reused as the loop variable from here on; the original id survives
				// only in eum_parent and v.
				resourceid = Integer.parseInt("" + eum_child.elementAt(j));
				System.out.println("EUM CHILD : " + resourceid);
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid);
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resourceid);
				// Scheduler entries are keyed by the id as a String. When a child has none,
				// resourceid is replaced by its AM_PARENTCHILDMAPPER parent, so the lookups and
				// deletes that follow use that parent id.
				if (RBMMonitor.rIdVsScheduler.containsKey("" + resourceid)) {
					System.out.println("RBMDataCollectionController : IF 1 removed for " + resourceid);
					RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get("" + resourceid);
					rbm = null;
					RBMMonitor.rIdVsScheduler.remove("" + resourceid);
				} else {
					System.out.println("RBMDataCollectionController : IF 2 ::::::: " + resourceid);
					AMConnectionPool.getInstance();
					java.sql.ResultSet rs = AMConnectionPool.executeQueryStmt("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + resourceid);
					if (rs.next()) {
						resourceid = rs.getInt(1);
					}
					AMConnectionPool.closeStatement(rs);
					System.out.println("RBMDataCollectionController IF2 : "+resourceid);
					if (RBMMonitor.rIdVsScheduler.containsKey("" + resourceid)) {
						System.out.println("RBMDataCollectionController : IF 2 removed for " + resourceid );
						RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get("" + resourceid);
						rbm = null;
						RBMMonitor.rIdVsScheduler.remove("" + resourceid);
					} else {
						System.out.println("[ Unable to get the RBM Monitor] - [ " + resourceid + " ]");
					}
				}
				v.add(String.valueOf(resourceid));
				// Each mapped child URL id is added to v, and its AM_URLData and AM_URL rows are
				// deleted.
				ArrayList rows = handler.getRows("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=" + resourceid);
				System.out.println("RBMDataCollectionController : select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=" + resourceid);
				for (int i = 0; i < rows.size(); i++) {
					ArrayList row = (ArrayList) rows.get(i);
					String childid = (String) row.get(0);
					v.add(childid);
					System.out.println("delete from AM_URLData where URLID=" + childid);
					System.out.println("delete from AM_URL where URLID=" + childid);
					handler.executeUpdateStmt("delete from AM_URLData where URLID=" + childid);
					handler.executeUpdateStmt("delete from AM_URL where URLID=" + childid);

				}
				// Only this RBM-data delete is logged to file; the URL and URL-sequence deletes
				// are not.
				handler.executeUpdateStmt("delete from AM_RBMDATA where RESOURCEID=" + resourceid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMDATA where RESOURCEID=" + resourceid);

				handler.executeUpdateStmt("delete from AM_URLData where URLID=" + resourceid);
				handler.executeUpdateStmt("delete from AM_URL where URLID=" + resourceid);
				handler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID=" + resourceid);
			}
			// Any exception before this point returns false, even if some rows were already
			// deleted.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(eum_parent), v, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// The child-branch result sets are closed again here, so they are also released when
			// an exception cuts that branch short.
			try {
				if (eump_rst != null) { eump_rst.close(); }
				if (eumc_rst != null) { eumc_rst.close(); }
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}
}
