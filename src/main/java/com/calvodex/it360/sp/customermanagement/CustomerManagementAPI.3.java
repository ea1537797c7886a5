package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MapViewServerUtil;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGActionNotifier;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Contains the methods which are used for managing customers and their sites,
 * deleting customers, getting customer/site details etc.
 *
 */
public class CustomerManagementAPI {

	public static Vector getSiteInfoObjectProps(String customerId, String userName) {
		Vector<Properties> sitePropsVect = new Vector<Properties>();
		ResultSet rs = null;
		CustomerInfo to_return = new CustomerInfo();
		try {
			// The id is trimmed and parsed before it goes into the query, so " 12 " becomes 12 and
			// a non-numeric id throws here, which leads to the error page below.
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + Long.parseLong(customerId.trim());

			// The comparison uses the untrimmed argument, so only exactly "1" drops the customer
			// filter and lists every customer's sites; " 1" still filters on customer 1.
			if (customerId.equals("1")) {
				sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";
			}

			// The per-user restriction is appended with AND to whichever query was chosen above;
			// an empty condition adds no restriction.
			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				sitePropsQuery += " AND " + condn;
			}

			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			Properties siteProps = null;
			while (rs.next()) {
				// Null columns are left out instead of stored, because Properties rejects null
				// values; callers get null from getProperty for those keys.
				siteProps = new Properties();
				String siteId = rs.getString("SITEID");
				if (siteId != null) {
					siteProps.setProperty("siteId", siteId);
				}
				String siteName = rs.getString("SITENAME");
				if (siteName != null) {
					siteProps.setProperty("siteName", siteName);
				}
				String customerID = rs.getString("CUSTOMERID");
				if (customerID != null) {
					siteProps.setProperty("customerId", customerID);
				}
				String contactPerson = rs.getString("CONTACTPERSON");
				if (contactPerson != null) {
					siteProps.setProperty("contactperson", contactPerson);
				}
				String contactMail = rs.getString("CONTACTEMAIL");
				if (contactMail != null) {
					siteProps.setProperty("contactEmail", contactMail);
				}
				sitePropsVect.add(siteProps);
			}
		} catch (Exception exx) {
			// The error page is sent, but the method still returns the list with any sites read
			// before the failure.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return sitePropsVect;
	}

	public static Vector<String> getAllCustomerNames() {
		return getAllCustomerNames(null);
	}

	public static Vector<String> getAllCustomerNames(String userName) {
		Vector<String> custVect = new Vector<String>();
		ResultSet rs = null;
		try {
			String customerName = "SELECT CUSTOMERNAME FROM CUSTOMERINFO";
			String condn = getCustCondnForUser(userName);
			if (!condn.equals("")) {
				// The base query has no WHERE clause, so the user condition starts one here.
				customerName += " WHERE " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(customerName);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				custVect.add(custName);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return custVect;
	}

	public static CustomerInfo getCustomerInfoWithSites(String customerId) {
		CustomerInfo customerInfo = null;
		try {
			customerInfo = getCustomerInfoObject(customerId);
			Vector<Properties> siteProps = getSiteInfoObjectProps(customerId);
			int vectSize = siteProps.size();
			for (int i = 0; i < vectSize; i++) {
				SiteInfo siteInfo = new SiteInfo();
				Properties props = siteProps.get(i);
				// Site and customer ids must parse as int; a missing id throws, and the catch
				// below returns the customer with only the sites added so far. The result is null
				// if the customer lookup itself fails.
				int siteId = Integer.parseInt(props.getProperty("siteId"));
				String siteName = props.getProperty("siteName");
				int customerID = Integer.parseInt(props.getProperty("customerId"));
				String contactPerson = props.getProperty("contactperson");
				String contactEmail = props.getProperty("contactEmail");
				siteInfo.setSiteID(siteId);
				siteInfo.setSiteName(siteName);
				siteInfo.setCustomerID(customerID);
				siteInfo.setContactPerson(contactPerson);
				siteInfo.setContactEmail(contactEmail);
				customerInfo.addSite(siteInfo);
				customerInfo.addSiteName(siteName);
			}
		} catch (Exception e) {
		}
		return customerInfo;
	}

	public boolean deleteCustomer(String customerId) throws Exception {
		// The name is read before anything is deleted because the service desk deletion below
		// matches the account by name. A non-numeric id throws here, before any change is made.
		String customerName = getCustomerName(Integer.parseInt(customerId));
		boolean isAccDeletedInSDP = false;
		boolean sdpEnabled = false;
		try {
			sdpEnabled = SDPIntegConfig.getInstance().isSDPConfigured();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A managed server never deletes the account in the service desk.
		if (EnterpriseUtil.isManagedServer()) {
			sdpEnabled = false;
		}
		try {
			// Map views under the customer's child groups are removed first; a failure here is
			// logged and does not stop the deletion.
			Vector bsgIdsUnderCustomer = new Vector();
			getChildIDs(bsgIdsUnderCustomer, customerId);
			String[] bsgIds = Constants.convertVectorToArray(bsgIdsUnderCustomer);
			for (String haid : bsgIds) {
				AMLog.debug("Deleting the mapview under the customer " + customerName);
				MapViewServerUtil.deleteMapView(bsgIds);
				AMLog.debug("Deleted !!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (sdpEnabled && isValidString(customerName)) {
				isAccDeletedInSDP = SDPAccountSiteHandler.getInstance().deleteAccountInServicedesk(customerName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Without the service desk, local deletion always goes ahead. With it, nothing is deleted
		// locally unless the account was removed there, and false is returned.
		if (!sdpEnabled) {
			isAccDeletedInSDP = true;
		}
		if (isAccDeletedInSDP) {
			// Sites are deleted before the customer's reseller mapping, rebrand data, monitor
			// group and application entry are removed.
			Vector allSites = getAllSiteIdForCustomer(customerId);
			AMLog.debug("[CUSTOMER-DELETION] for  " + customerId);
			AMLog.debug("[CUSTOMER-DELETION] all sites  " + allSites);
			int siteSize = allSites.size();
			for (int i = 0; i < siteSize; i++) {
				deleteSite((String) allSites.get(i));
			}
			boolean isResellerCustomer = isResellerCustomer(Integer.parseInt(customerId));
			if (isResellerCustomer) {
				removeCustomerResellerMapping(customerId, "CUSTOMER");
			}
			deleteRebrandInfo(customerId);
			// Only the admin server queues a deleteCustomer sync task; a failure to queue it is
			// logged and the local deletion continues.
			if (EnterpriseUtil.isAdminServer()) {
				CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
				Properties customerProps = new Properties();
				customerProps.setProperty("subModule", "deleteCustomer");
				customerProps.setProperty("customerId", customerId);
				try {
					AMLog.debug("[CUSTOMER-DELETION] props to  " + customerProps);
					AMLog.debug("Going to call createTask############ ");
					CommunicationTaskManager.createTask("3", "synchCustomer", customerProps, customerId, null);
					taskManager.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			deleteMonitorGroup(customerId);
			// The customer id itself is passed as the single application id to delete.
			String[] temphaids = new String[1];
			temphaids[0] = customerId;
			deleteApplications(temphaids);
			deleteMonitorGroupReferenceInOPMandNFA(customerId);
		}
		return isAccDeletedInSDP;
	}

	public void deleteMonitorGroupReferenceInOPMandNFA(String mgID) {
		AMLog.debug("[CUSTOMER-DELETION] deleteMonitorGroupReferenceInOPMandNFA for  " + mgID);
		MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
		Hashtable toNotifier = new Hashtable();
		try {
			// The notifier is a shared instance: its properties are set before the thread starts,
			// and the method returns without waiting for the notification to finish. The user is
			// always "admin".
			String[] MGIDs = { mgID };
			boolean isSubGroup = false;
			toNotifier.put("MGIDs", MGIDs);
			toNotifier.put("action", "Delete");
			toNotifier.put("userName", "admin");
			toNotifier.put("EventType", "Deleted");
			notifyConsole.setProperties(toNotifier);
			Thread t = new Thread(notifyConsole);
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * It will return a vector containing the id and server name of all the probes associated with the given customerId
	 *
	 * @param customerId
	 * @return Vector
	 */
	public Vector getAllAssociatedProbes(int customerId) {
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		try {
			// DISTINCT is needed because the mapping holds one row per site, so a probe mapped to
			// several sites of one customer would otherwise appear more than once.
			String query = "SELECT DISTINCT ID,SERVERNAME FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and "
					+ "SITETOMANAGEDSERVERMAPPING.CUSTOMERID=" + customerId;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get all associated probes
	 *
	 * @param siteId - site id
	 * @return ids of the probes associated with the site
	 */
	public Vector getAllAssociatedProbesForSite(String siteId) {
		Vector props = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT DISTINCT ID FROM  AM_MAS_SERVER,SITETOMANAGEDSERVERMAPPING WHERE AM_MAS_SERVER.ID=SITETOMANAGEDSERVERMAPPING.PROBEID and "
					+ "SITETOMANAGEDSERVERMAPPING.SITEID=" + Long.parseLong(siteId.trim());
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("ID");
				props.add(id);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * gets all the site ids of the customer
	 *
	 * @param customerId - customer id
	 * @return Vector
	 */
	public Vector getAllSiteIdForCustomer(String customerId) {
		return getAllSiteIdForCustomer(customerId, (String) null);
	}

	public Vector getAllSiteIdForCustomer(String customerId, HttpServletRequest request) {
		String userName = getLoggedInUserName(request);
		return getAllSiteIdForCustomer(customerId, userName);
	}

	public Vector getAllSiteIdForCustomer(String customerId, String userName) {
		Vector props = new Vector();
		ResultSet rs = null;
		try {
			String query = "SELECT SITEID FROM  SITEINFO WHERE CUSTOMERID=" + Long.parseLong(customerId.trim());
			String condn = getSiteCondnForUser(customerId, userName);
			if (!condn.equals("")) {
				query += " AND " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String id = rs.getString("SITEID");
				props.add(id);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * checks whether the site is mapped to any probe
	 *
	 * @param siteId - site id
	 * @return boolean
	 */
	public boolean isSiteAssociated(int siteId) {
		AMLog.debug("isSiteAssociated called for site: " + siteId);
		ResultSet rs = null;
		Properties probeProps = null;
		Vector<Properties> props = new Vector<Properties>();
		try {
			// Any mapping row counts as associated; a query error also yields false.
			String query = "SELECT * FROM  SITETOMANAGEDSERVERMAPPING WHERE SITETOMANAGEDSERVERMAPPING.SITEID=" + siteId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public boolean associateProbeServer(int customerId, int siteId, int probeID) throws Exception {
		// The values are positional, so their order (site, customer, probe) must match the column
		// order of SITETOMANAGEDSERVERMAPPING. Only this insert can make the method throw.
		String customerQuery = "INSERT INTO SITETOMANAGEDSERVERMAPPING VALUES(" + siteId + "," + customerId + "," + probeID + ")";
		executeQuery(customerQuery);
		CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
		Properties customerMonitorGroup = getMonitorGroupProps(customerId, true);
		customerMonitorGroup.setProperty("subModule", "addCustomer");
		Properties rebrandInfo = getRebrandInfo("" + customerId);
		// Rebrand fields are copied only when rebrand data exists; otherwise only
		// ISREBRANDED=false is sent.
		if (!rebrandInfo.isEmpty()) {
			customerMonitorGroup.setProperty("ISREBRANDED", "true");
			customerMonitorGroup.setProperty("COMPANYNAME", rebrandInfo.getProperty("COMPANYNAME"));
			customerMonitorGroup.setProperty("PRODUCTNAME", rebrandInfo.getProperty("PRODUCTNAME"));
			customerMonitorGroup.setProperty("COPYRIGHTTEXT", rebrandInfo.getProperty("COPYRIGHTTEXT"));
			customerMonitorGroup.setProperty("DESCRIPTION", rebrandInfo.getProperty("DESCRIPTION"));
			customerMonitorGroup.setProperty("LOGINURL", rebrandInfo.getProperty("LOGINURL"));
		} else {
			customerMonitorGroup.setProperty("ISREBRANDED", "false");
		}
		Properties siteMonitorGroup = getMonitorGroupProps(siteId, false);
		siteMonitorGroup.setProperty("subModule", "addSite");
		Vector probeList = new Vector();
		// Every task below is queued for this one probe only.
		probeList.add(String.valueOf(probeID));
		try {
			AMLog.debug("Going to call createTask############");
			// The customer, site and (if any) reseller tasks are queued before the task manager
			// starts. Failures are only logged, and the method still returns true because the
			// mapping row is already inserted.
			CommunicationTaskManager.createTask("3", "synchCustomer", customerMonitorGroup, String.valueOf(customerId), probeList);
			CommunicationTaskManager.createTask("3", "synchCustomer", siteMonitorGroup, String.valueOf(siteId), probeList);
			boolean isResellerCustomer = isResellerCustomer(customerId);
			if (isResellerCustomer) {
				int resellerId = getResellerId(customerId);
				// A reseller id of -1 means none was found, so no reseller task is sent.
				if (resellerId != -1) {
					Properties resellerInfo = getResellerInfo(resellerId);
					resellerInfo.setProperty("subModule", "addReseller");
					resellerInfo.setProperty("CUSTOMERID", "" + customerId);
					resellerInfo.setProperty("RESELLERID", "" + resellerId);
					resellerInfo.setProperty("appType", "AddReseller");
					CommunicationTaskManager.createTask("3", "synchCustomer", resellerInfo, String.valueOf(resellerId), probeList);
				}
			}
			taskManager.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * deletes all the probe mappings of the given site
	 * from SITETOMANAGEDSERVERMAPPING table
	 *
	 * @param siteID site id
	 */
	public static void deleteProbeAssociation(String siteID) throws Exception {
		AMLog.debug("[SITE DELETION] delete asscoation to all probes for " + siteID);
		// This removes the site's mappings to all probes, not to a single one.
		String deleteProbeAssociationQuery = "DELETE FROM SITETOMANAGEDSERVERMAPPING WHERE SITEID=" + Long.parseLong(siteID.trim());
		AMLog.debug("[SITE DELETION]" + deleteProbeAssociationQuery);
		executeQuery(deleteProbeAssociationQuery);
	}

	public Vector getAllProbeProps() {
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get All UnAssociated Probe
	 *
	 * @param siteId - site id
	 * @return list of probe
	 */
	public Vector getAllUnassociatedProbeProps(String siteId) {
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			// A null or blank site id returns an empty list without querying.
			if (siteId == null || (siteId != null && siteId.trim().equals(""))) {
				return new Vector();
			}
			// This lists probes not mapped to this site, including probes mapped to other sites.
			String query = "SELECT ID,SERVERNAME FROM AM_MAS_SERVER s1 " + "where s1.ID not in " + "(select PROBEID from SITETOMANAGEDSERVERMAPPING " + "where SITEID=" + Long.parseLong(siteId.trim()) + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * get All associated Probe
	 *
	 * @param siteId - site id
	 * @return list of probe
	 */
	public Vector getAllAssociatedProbeProps(String siteId) {
		Vector<Properties> props = new Vector<Properties>();
		ResultSet rs = null;
		Properties probeProps = null;
		try {
			if (siteId == null || (siteId != null && siteId.trim().equals(""))) {
				return new Vector();
			}
			String query = "SELECT DISTINCT ID,SERVERNAME FROM AM_MAS_SERVER s1 " + "where s1.ID in " + "(select PROBEID from SITETOMANAGEDSERVERMAPPING " + "where SITEID=" + Long.parseLong(siteId.trim()) + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				probeProps = new Properties();
				String id = rs.getString("ID");
				String serverName = rs.getString("SERVERNAME");
				probeProps.setProperty("id", id);
				probeProps.setProperty("serverName", serverName);
				props.add(probeProps);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
		}
		return props;
	}

	public boolean deleteSite(String customerName, String siteName) throws Exception {
		boolean toReturn = false;
		// The site is resolved from the customer and site names, and its id is passed on as a
		// string.
		String siteId = String.valueOf(getSiteID(customerName, siteName));
		toReturn = deleteSite(siteId);
		return toReturn;
	}
}
