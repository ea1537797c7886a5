/*
 * Schedules a recurring usage-statistics upload through the METrack library and stops it on
 * shutdown. callMain starts a thread that installs a Timer, and the Timer's task runs dataUpload
 * only while the "usagestatistics" global config value is "true" on an admin, cloud or
 * professional edition server. dataUpload starts a METrack thread, waits, then sends user details,
 * monitor counts gathered by SQL, and add-on license status. The trackerTimer field is shared
 * between the starter thread and shutDown under the instance lock.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements RunProcessInterface, so callMain, isInitialized and shutDown are the entry points the
 * process framework calls.
 */
public class APMTracker implements RunProcessInterface {
	private boolean isInitialized =false;
	/**
	 * Holds the live scheduler so that shutDown, or a later start, can cancel it; guarded by the
	 * APMTracker instance lock.
	 */
	private Timer trackerTimer;
	public void callMain(String args[]) {
		try {

			// A canonical host name containing the fixed substring skips scheduling entirely, and
			// no timer is created.
			String domainName = InetAddress.getLocalHost().getCanonicalHostName();
			if (!domainName.contains("internal.corp.example")) {
				Thread t = new Thread(new TrackerStarter(), "APMTrackerStarter");
				t.start();
				AMLog.debug("APM metrack Thread is initialized ......");
			} else {
				AMLog.debug("APM metrack will not be initialized ......");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Set after the try block, so it becomes true even when the host lookup throws and nothing
		// was scheduled.
		isInitialized=true;
	}

	class TrackerStarter implements Runnable {
		public void run() {
			try {

				// Worked values: the first run comes 1,800,000 ms (30 minutes) after start, then
				// every 604,800,000 ms (7 days), or every 86,400,000 ms (1 day) when the user type
				// is "T".
				long delay = 30 * 60 * 1000l;
				long timeperiod = 7 * 24 * 60 * 60 * 1000l;
				if ("T".equals(FreeEditionDetails.getFreeEditionDetails().getUserType())) {
					timeperiod = 24 * 60 * 60 * 1000l;
				}
				Timer time = new Timer();
				// Locks the same monitor as shutDown's synchronized(this), so swapping in the new
				// timer and cancelling the old one cannot interleave with a shutdown; a repeated
				// start cancels the earlier timer.
				synchronized (APMTracker.this) {
					if (trackerTimer != null) {
						trackerTimer.cancel();
					}
					trackerTimer = time;
				}
				time.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						try {
							// The flag and edition are checked on every run, so turning usage
							// statistics off takes effect at the next period without rescheduling.
							String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
							if (isupload != null
									&& isupload.equalsIgnoreCase("true")
									&& (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isCloudEdition() || EnterpriseUtil.isProfEdition())) {
								dataUpload();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, delay, timeperiod);
				AMLog.debug("The tracker scheduler is initialized at >>>>>" + System.currentTimeMillis());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the timer thread; exceptions propagate to the task, which prints them and lets later
	 * periods run.
	 */
	private void dataUpload() throws Exception {
		boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
		String productHome = System.getProperty("webnms.rootdir");
		String confdir = productHome + File.separator + "conf";
		Thread metrack;
		METrack me;
		if (isProxyConnection) {
			Properties proxyProp = ProxyUtil.getProxyProps();
			// The final METrack argument is chosen by database type: 3 for PostgreSQL, 2 for SQL
			// Server, otherwise 1; the only difference between the two branches is whether proxy
			// properties are passed.
			if (DBQueryUtil.isPgsql()) {
				me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 3);
			} else if (DBQueryUtil.isMssql()) {
				me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 2);
			} else {
				me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 1);
			}
			metrack = new Thread(me);
			metrack.start();

			// Blocks the timer thread for 120,000 ms after starting the METrack thread and before
			// the three sends, so with fixed-rate scheduling a later run can only start once this
			// one finishes.
			Thread.sleep(2 * 60 * 1000l);
			updateDetails(proxyProp);
			sendMonitorDetails(proxyProp);
			sendLicenceDetails(proxyProp);
		} else {
			if (DBQueryUtil.isPgsql()) {
				me = new METrack(confdir, productHome, null, null, null, false, null, null, 3);
			} else if (DBQueryUtil.isMssql()) {
				me = new METrack(confdir, productHome, null, null, null, false, null, null, 2);
			} else {
				me = new METrack(confdir, productHome, null, null, null, false, null, null, 1);
			}
			metrack = new Thread(me);
			metrack.start();

			Thread.sleep(2 * 60 * 1000l);
			updateDetails(null);
			sendMonitorDetails(null);
			sendLicenceDetails(null);
		}
		AMLog.debug("APMtracker has updated the data at -------->" + System.currentTimeMillis());
	}

	private void updateDetails(Properties proxyprop) {
		METrack.updateUserDetails(proxyprop);
	}

	/**
	 * Runs each query that METrack returns under "All", plus "POSTGRESQL" on PostgreSQL, and
	 * gathers the counts into one Properties, which goes out as the "inputload" record together
	 * with build, plugin, METRACK table and install-date values.
	 */
	private void sendMonitorDetails(Properties proxyProps) {
		ResultSet querySet = null;
		ResultSet pgsqlSet = null;
		Properties prop = new Properties();
		try {

			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("All");
			if (DBQueryUtil.isPgsql()) {
				keyList.add("POSTGRESQL");
			}
			HashMap<String, Properties> queriesList = METrack.getQueries(keyList, proxyProps);
			Properties queries = queriesList.get("All");
			Enumeration primaryValues = queries.propertyNames();
			while (primaryValues.hasMoreElements()) {
				String key = (String) primaryValues.nextElement();
				// Only one query result set stays open at a time; the previous one is closed
				// before the next query runs, and the finally block closes the last.
				if (querySet != null) {
					AMConnectionPool.closeStatement(querySet);
					querySet = null;
				}
				// The "monitortype" query yields one row per type; off PostgreSQL each row is
				// stored under its type name, while on PostgreSQL it is skipped here and the
				// POSTGRESQL queries supply the per-type rows instead.
				if (key.equals("monitortype") && (!DBQueryUtil.isPgsql())) {
					String query = queries.getProperty(key);
					querySet = AMConnectionPool.executeQueryStmt(query);
					// Strips whitespace, hyphens, slashes and dots from the type name used as a
					// key, e.g. "Apache Server-2.x" becomes "ApacheServer2x"; a later row that
					// reduces to the same key overwrites the earlier one.
					Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
					while (querySet.next()) {
						String type = querySet.getString(key);
						Matcher mat = pattern.matcher(type);
						prop.setProperty(mat.replaceAll(""), querySet.getString("count"));
					}
				} else if (!key.equalsIgnoreCase("monitortype")) {
					String query = queries.getProperty(key);
					querySet = AMConnectionPool.executeQueryStmt(query);
					// Single-value queries read only the first row, from a column named like the
					// property key; an empty result adds nothing.
					if (querySet.next()) {
						prop.setProperty(key, querySet.getString(key));
					}
				}
			}
			if (DBQueryUtil.isPgsql()) {
				Properties pgsqlQueries = queriesList.get("POSTGRESQL");
				Enumeration pgsqlValues = pgsqlQueries.propertyNames();
				while (pgsqlValues.hasMoreElements()) {
					String key = (String) pgsqlValues.nextElement();
					String query = pgsqlQueries.getProperty(key);
					if (pgsqlSet != null) {
						AMConnectionPool.closeStatement(pgsqlSet);
						pgsqlSet = null;
					}
					pgsqlSet = AMConnectionPool.executeQueryStmt(query);
					Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
					while (pgsqlSet.next()) {
						String type = pgsqlSet.getString(key);
						Matcher mat = pattern.matcher(type);
						prop.setProperty(mat.replaceAll(""), pgsqlSet.getString("count"));
					}
				}

			}
			prop.setProperty("BuildNumber", AppManagerUtil.getString("product.build.number"));
			// Failures in these extra fields are caught here, so the query counts gathered above
			// are still sent at the end.
			try {
				if(DBUtil.hasGlobalConfigValue("did")) {
					prop.setProperty("did", DBUtil.getGlobalConfigValue("did"));
				}		
				String isPlugin = "false";
				if(PluginUtil.isPlugin()){
					isPlugin = "true";
				}
				prop.setProperty("IsPlugin", isPlugin);
				ResultSet rs = null;
				try {					
					rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from METRACK");
					while(rs.next()){
						String name=rs.getString("NAME");
						String value=rs.getString("VALUE");
						// Rows with a null VALUE are skipped because Properties rejects null
						// values.
						if (value != null) {
							prop.setProperty(name,value);
						}
					}					
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					if(rs !=null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				try {
					String productHome = System.getProperty("webnms.rootdir");
					File f = new File(productHome+File.separator+"blog"+File.separator+"customerInfo.txt");
					// If customerInfo.txt does not exist, lastModified returns 0, so the reported
					// date is the epoch.
					long lastModifiledTime = f.lastModified();
					prop.setProperty("InstalledDate", new Date(lastModifiledTime)+ "");
					
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			METrack.updateRecord(prop, "inputload", proxyProps);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (querySet != null) {
				AMConnectionPool.closeStatement(querySet);
			}
			if (pgsqlSet != null) {
				AMConnectionPool.closeStatement(pgsqlSet);
			}
		}
	}

	/**
	 * Sends the add-on status map from FreeEditionDetails unchanged as the "inputlicense" record.
	 */
	private void sendLicenceDetails(Properties proxyProp) {
		Properties addontypes = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
		METrack.updateRecord(addontypes, "inputlicense", proxyProp);
	}
	public boolean isInitialized() {
	    	
	    return isInitialized;
	  }
	
	/**
	 * Cancels the timer under the instance lock first, so no further upload is scheduled, then
	 * writes admin-server software info and, under the same flag and edition conditions as the
	 * upload task, notifies METrack, passing proxy properties only when a proxy is configured.
	 */
	public void shutDown() {
		try {
			synchronized (this) {
				if (trackerTimer != null) {
					trackerTimer.cancel();
					trackerTimer = null;
				}
			}

			if (EnterpriseUtil.isAdminServer()) {
				SWMgmtUtil.writeDownMASSWInfo();
			}
			String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
			if (isupload != null
					&& isupload.equalsIgnoreCase("true")
					&& (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
				boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
				if (isProxyConnection) {
					Properties proxyProp = ProxyUtil.getProxyProps();
					METrack.shutdown(proxyProp);
				} else {
					METrack.shutdown();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
