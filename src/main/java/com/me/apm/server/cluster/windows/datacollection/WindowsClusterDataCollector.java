/*
 * Collects monitoring data for a Windows cluster and reconciles the cluster's nodes with monitored
 * Windows servers. CheckAuthentication and callMain each build a fresh WinClusterDCExecutor;
 * callMain runs the EUM collector through it and writes response time, collected attributes and
 * version as newline-separated key=value lines. When the executor reports collected data, callMain
 * looks up or adds a server monitor per node, removes associations for nodes no longer reported,
 * and optionally matches stored event log rows of associated nodes against the cluster's rules.
 * The instance fields are set in callMain and read by the private helpers, so those helpers depend
 * on callMain having set them first.
 */
package com.me.apm.server.cluster.windows.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.APIRequestHandler;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.calvodex.eum.windowscluster.datacollection.WindowsClusterConstants;
import com.calvodex.eum.windowscluster.datacollection.WindowsClusterEUMDataCollector;
import com.me.apm.cluster.windows.util.WindowsClusterUtil;
import com.me.apm.eventlog.util.EventLogUtil;

import java.io.StringReader;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The CustomDC to collect data for Windows Cluster.
 *
 */
public class WindowsClusterDataCollector implements CustomDCInf,
		DiscoveryInterface {
	/**
	 * Replaced on every CheckAuthentication and callMain; addNode later reads the OS, user name
	 * and password for new node monitors from it.
	 */
	private WinClusterDCExecutor clusterDCExecutor = null;
	/**
	 * Stays -1 until callMain parses the resourceid property; it scopes event queries, rule
	 * lookups, thresholds and association changes.
	 */
	private int clusterResId = -1;
	private String eventLogEnabled = "";
	/**
	 * Defaults to "1" but is overwritten from the DiscoverNodes property on each collection with
	 * data; it is compared against discoverNodes_yes before adding unknown nodes.
	 */
	private String discoverNodes = "1";
	/**
	 * Loaded with the stored associations before node discovery; discoverClusterNodes removes
	 * every node still reported, so what remains are nodes that left the cluster.
	 */
	private JsonObject prevAssociatedServers = new JsonObject();

	/**
	 * Runs ping discovery on the given config and converts its HashMap result to Properties.
	 */
	public Properties discover(Properties config) {
		HashMap discoveryResult = new PingDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(
				discoveryResult);
		return toreturn;
	}

	/**
	 * Result starts as passed and fails on an ErrorMsg entry, an empty node list or any exception.
	 * Error texts containing the known RPC or access-denied substrings map to localized messages;
	 * other texts are passed through raw. The returned Properties always hold authentication and
	 * error, and error carries the success text when passing.
	 */
	public Properties CheckAuthentication(Properties props) {
		Properties authResult = new Properties();
		String authMess = "Authentication Passed";
		String authentication = WindowsClusterConstants.auth_passed;
		try {
			clusterDCExecutor = new WinClusterDCExecutor(props);
			Hashtable output = clusterDCExecutor.checkAuthentication(props);
			if (output.get("ErrorMsg") != null) {
				authentication = WindowsClusterConstants.auth_failed;
				if (((String) output.get("ErrorMsg")).indexOf(WindowsClusterConstants.rpc_errorMsg) != -1) {
					authMess = FormatUtil.getString("am.webclient.cluster.windows.rpcerror.text");
				} else if (((String) output.get("ErrorMsg")).indexOf(WindowsClusterConstants.auth_errorMsg) != -1) {
					authMess = FormatUtil.getString("am.webclient.cluster.windows.accessdenied.text");
				} else {
					authMess = (String) output.get("ErrorMsg");
				}
			} else if (((Vector) output.get(WindowsClusterConstants.get_nodes)).size() == 0) {
				authentication = WindowsClusterConstants.auth_failed;
				authMess = FormatUtil.getString("am.webclient.cluster.windows.exception.text");
			}
		} catch (Exception ex) {
			authentication = WindowsClusterConstants.auth_failed;
			authMess = FormatUtil.getString("am.webclient.cluster.windows.exception.auth");
			ex.printStackTrace();
		}
		authResult.setProperty("authentication", authentication);
		authResult.setProperty("error", authMess);
		AMLog.debug("WindowsClusterDataCollector : Auth result for cluster "
				+ props.getProperty("HostName") + "is " + authentication);
		return authResult;
	}

	public String callMain(Properties props) {
		StringBuilder clusterData = new StringBuilder();
		long responseTime = -1;
		try {
			// A missing or non-numeric resourceid throws here, so the method returns an empty
			// string.
			clusterResId = Integer.parseInt(props.getProperty("resourceid"));
			WindowsClusterEUMDataCollector eumDC = new WindowsClusterEUMDataCollector();
			clusterDCExecutor = new WinClusterDCExecutor(props);
			eumDC.setDataCollectionExecutor(clusterDCExecutor);
			HashMap<String, String> eumResponse = eumDC.startDatacollection(props);
			// Read after startDatacollection, because the executor measures the response time
			// during that run.
			responseTime = clusterDCExecutor.getClusterResponseTime();
			clusterData.append("script_responsetime=" + String.valueOf(responseTime) + "\n");
			clusterData.append(AgentUtil.getInstance().getResultString(eumResponse));
			clusterData.append(WindowsClusterUtil.attr_clusterVersion + "="
					+ clusterDCExecutor.getClusterVersion() + "\n");
			// Without collected data the output ends after the version line and no node
			// reconciliation happens.
			if (clusterDCExecutor.isDataCollected()) {
				eventLogEnabled = props.getProperty("EventLog");
				discoverNodes = props.getProperty("DiscoverNodes");
				Vector<String> nodes = WindowsClusterUtil.getInstance().getClusterNodeNames(clusterDCExecutor.getNodes());
				// Must be loaded before discoverClusterNodes, which removes current nodes from
				// this snapshot.
				prevAssociatedServers = WindowsClusterUtil.getInstance().getAssociatedServerDetails(clusterResId + "");
				JsonObject currAssociatedServers = discoverClusterNodes(nodes);
				// Receives only the snapshot entries that discovery did not remove, that is nodes
				// no longer in the cluster.
				handleNodeExitFromCluster(prevAssociatedServers);
				Vector nodeResourceIds = WindowsClusterUtil.getInstance().getAssociatedServerResourceIds(currAssociatedServers);
				if (nodeResourceIds.size() > 0) {
					// Vector.toString gives "[101, 102]"; stripping the brackets leaves "101, 102"
					// for the SQL IN list in getEvents.
					String resIdsCondtion = nodeResourceIds.toString();
					resIdsCondtion = resIdsCondtion.substring(1, (resIdsCondtion.length() - 1));
					if (WindowsClusterConstants.eventlog_yes.equals(eventLogEnabled)) {
						performEventLogCollection(resIdsCondtion, getEventLogInterval());
					}
				}
				// Appended last and without a trailing newline.
				clusterData.append(WindowsClusterUtil.attr_associatedServers
						+ "=" + currAssociatedServers);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return clusterData.toString();
	}

	/**
	 * Returns a timestamp lower bound, not a duration: the last collection time if one exists,
	 * otherwise now minus 300000 ms (five minutes). The initial 1 is overwritten on both branches.
	 */
	private long getEventLogInterval() {
		long lastDCTime = ConfMonitorUtil.getInstance().getLastDCTime(
				String.valueOf(clusterResId));
		long currentTime = System.currentTimeMillis();
		long interval = 1;
		if (lastDCTime != 0) {
			interval = lastDCTime;
		} else {
			interval = currentTime - (5 * 60 * 1000);
		}
		return interval;
	}

	/**
	 * Element 0 of matchedRules maps log file names to rule lists, and element 1 holds configured
	 * rule counts. Each event whose log name has rules, and which is not excluded when exclusion
	 * is on, updates rulecount and rcaMessages. Thresholds are then applied once, even when no
	 * events were found.
	 */
	private void performEventLogCollection(String nodeResIds, long lastDCTime) {
		try {
			ArrayList matchedRules = EventLogUtil.getWindowsClusterRules(
					clusterResId);
			List<String[]> events = getEvents(nodeResIds, lastDCTime);
			HashMap checkForEvents = new HashMap();
			checkForEvents.put("lastDCTime", lastDCTime);
			checkForEvents.put("currentDCTime",
					System.currentTimeMillis());
			Hashtable<String, Integer> rulecount = new Hashtable<String, Integer>();
			Hashtable<String, StringBuffer> rcaMessages = new Hashtable<String, StringBuffer>();
			ArrayList<String[]> arraylist = new ArrayList<String[]>();
			Hashtable<HashMap, ArrayList<String[]>> hashMaptoStore = new Hashtable<HashMap, ArrayList<String[]>>();
			HashMap<String, ArrayList> mappedRules = (HashMap<String, ArrayList>) matchedRules.get(0);
			HashMap<String, Integer> configuredrulecounts = (HashMap<String, Integer>) matchedRules.get(1);
			EventLogUtil logUtil = new EventLogUtil();
			try {
				if (events != null && events.size() > 0) {
					Iterator eventsitr = events.iterator();
					while (eventsitr.hasNext()) {
						String[] eventdetail = (String[]) eventsitr.next();
						// Index 0 holds the RULETYPE column from getEvents; it is lowercased and
						// trimmed to match the keys of mappedRules.
						String logfilename = eventdetail[0].toLowerCase().trim();
						// A row whose collection time is the text "null" fails here; the inner
						// catch then skips the remaining events and the threshold step.
						long collectionTime = Long.parseLong(eventdetail[8]);
						if (mappedRules.containsKey(logfilename)) {
							ArrayList rules = mappedRules.get(logfilename);
							if (DBUtil.ExcludeEvents) {
								boolean toexclude = DBUtil.checkandExclude(eventdetail);
								if (!toexclude) {
									logUtil.compareEventwithLogrules(eventdetail, rules, rulecount, null, clusterResId, collectionTime, rcaMessages,
											configuredrulecounts, checkForEvents);
								}
							} else {
								logUtil.compareEventwithLogrules(eventdetail, rules, rulecount, null, clusterResId, collectionTime, rcaMessages,
										configuredrulecounts, checkForEvents);
							}
						}
					}
				}
				logUtil.applyThresholdForEventLogs(rcaMessages, rulecount, clusterResId, matchedRules,
						System.currentTimeMillis());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			AMLog.info("WindowsClusterDataCollector : Exception when applying the threshold for collected eventlog for cluster id  " + clusterResId, ex);
		}
	}

	/**
	 * For each rule id that maps to a cluster attribute, applies the value 5 with the localized
	 * no-event message built from the rule name (rule info index 8) and the rule details. Ids
	 * without a mapped attribute (-1) are skipped.
	 */
	private void clearAlarmForEventLogRules(HashMap ruleIdVsRule) {
		try {
			Set ruleIds = ruleIdVsRule.keySet();
			Iterator iterator = ruleIds.iterator();
			AMThresholdApplier threshApply = new AMThresholdApplier();
			while (iterator.hasNext()) {
				String id = (String) iterator.next();
				int attributeid = getRuleAttributeId(id);
				if (attributeid > -1) {
					ArrayList ruleInfo = (ArrayList) ruleIdVsRule.get(id);
					String ruleName = (String) ruleInfo.get(8);
					String ruleDetails = getRuleDetails(ruleInfo);
					threshApply.applyThreshold(clusterResId, attributeid, 5L,
							System.currentTimeMillis(),
							FormatUtil.getString(
									"am.eventlog.rca.noevent.txt",
									new String[] { FormatUtil.getString(ruleName), ruleDetails }));
				}
			}
		} catch (Exception ex) {
			AMLog.info("WindowsClusterDataCollector : Exception when clearing alarms for eventlog rule for " + clusterResId, ex);
		}
	}

	/**
	 * Builds a localized description from rule info indices 0 to 6. The log file id is resolved
	 * through the AM_RULETYPE map, which is re-queried on every call, and an unknown event type
	 * falls back to "Error". On any exception it returns an empty string.
	 */
	private String getRuleDetails(ArrayList ruleInfo) {
		String ruleDetails = "";
		try {
			HashMap logFileTypes = getEventLogFileTypes();
			String logFileId = (String) ruleInfo.get(0);
			String logFileName = (String) logFileTypes.get(logFileId);
			String eventId = (String) ruleInfo.get(1);
			String source = (String) ruleInfo.get(2);
			String category = (String) ruleInfo.get(3);
			String user = (String) ruleInfo.get(4);
			String eventType = (String) ruleInfo.get(5);
			String message = (String) ruleInfo.get(6);
			String tempEventType = EventLogUtil.getEventType(eventType) != null
					? EventLogUtil.getEventType(eventType)
					: "Error";
			ruleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",
					new String[] { FormatUtil.getString(logFileName), FormatUtil.getString(tempEventType), EventLogUtil.anyIfUnset(eventId),
							EventLogUtil.anyIfUnset(source), EventLogUtil.anyIfUnset(category), EventLogUtil.anyIfUnset(user), EventLogUtil.anyIfUnset(message) });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ruleDetails;
	}

	/**
	 * Returns the first attribute id of the cluster resource type mapped to the rule, or -1 when
	 * no row matches or the query fails. The rule id is concatenated into the SQL text.
	 */
	private int getRuleAttributeId(String ruleId) {
		ResultSet rs = null;
		int attributeid = -1;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING " + " where "
					+ "AM_ATTRIBUTES.RESOURCETYPE='"+ WindowsClusterUtil.getResourceTypeName() +"' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid=" + ruleId + " and  AM_ATTRIBUTES.ATTRIBUTEID=" + "AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");
			if (rs != null && rs.next()) {
				attributeid = rs.getInt("ATTRIBUTEID");
			}
		} catch (Exception e) {
			return attributeid;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return attributeid;
	}

	/**
	 * Returns rows for the given node ids under this cluster that were collected after lastDCTime,
	 * newest collection first. On an error it returns the rows read so far.
	 */
	private List<String[]> getEvents(String resourceids, long lastDCTime) {
		ResultSet rs = null;
		ArrayList<String[]> events = new ArrayList<String[]>();
		try {
			String query = "select * from AM_EVENTLOGMONITORDATA"
					+ " where " + "AM_EVENTLOGMONITORDATA.RESOURCEID in (" + resourceids + ")"
					+ " and  AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=" + clusterResId
					+ " and AM_EVENTLOGMONITORDATA.COLLECTIONTIME > "
					+ lastDCTime + " order by AM_EVENTLOGMONITORDATA.COLLECTIONTIME desc,"
					+ "AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME desc";
			int ruleId = -1;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// Array layout: log type, event id, source, category, user, event type, generated
				// time, description, collection time.
				String[] event = new String[9];
				event[0] = rs.getString("RULETYPE");
				event[1] = rs.getString("EVENTID");
				event[2] = rs.getString("SOURCE");
				event[3] = rs.getString("CATEGORY");
				event[4] = rs.getString("USERNAME");
				// getInt returns 0 for an SQL NULL, so a missing event type becomes "0".
				event[5] = String.valueOf(rs.getInt("EVENTTYPE"));
				event[6] = String.valueOf(rs.getLong("EVENTGENERATEDTIME"));
				event[7] = rs.getString("DESCRIPTIONSTRING");
				// A NULL collection time becomes the text "null" through String.valueOf.
				event[8] = String.valueOf(rs.getString("COLLECTIONTIME"));
				events.add(event);
			}
		} catch (Exception ex) {
			AMLog.info("WindowsClusterDataCollector : Exception when getting the cluster events for " + clusterResId, ex);
			return events;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return events;
	}

	/**
	 * Gets the eventlog file types.
	 *
	 * @return the event log file types
	 */
	private HashMap getEventLogFileTypes() {
		ResultSet rs = null;
		// Keys are the RULETYPE integers as strings so they match the string ids in rule info; if
		// the query fails, a partly filled map is returned.
		HashMap<String, String> logFileType = new HashMap<String, String>();
		try {
			String query1 = "select RULETYPE,DESCRIPTION from AM_RULETYPE";
			rs = AMConnectionPool.executeQueryStmt(query1);
			if (rs != null) {
				while (rs.next()) {
					logFileType.put(String.valueOf(rs.getInt("RULETYPE")),
							rs.getString("DESCRIPTION"));
				}
			}
		} catch (Exception e) {
			return logFileType;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return logFileType;
	}

	/**
	 * Returns a JSON object keyed by node name with ResourceId and DiscoveryStatus. Unknown nodes
	 * are added only when discovery is enabled, otherwise they are left out of the result
	 * entirely. Known nodes are reported as newly or already associated. An exception stops the
	 * loop and returns the nodes handled so far.
	 */
	private JsonObject discoverClusterNodes(Vector<String> nodes) {
		JsonObject discNodes = new JsonObject();
		try {
			for (int i = 0; i < nodes.size(); i++) {
				JsonObject nodeProps = new JsonObject();
				String value = nodes.elementAt(i);
				if (value != null && !"".equals(value)) {
					int nodeResId = isNodeExists(value);
					if (nodeResId == -1) {
						if (WindowsClusterConstants.discoverNodes_yes.equals(discoverNodes)) {
							nodeResId = addNode(value);
							// Written before success is known; on -1 the else branch overwrites
							// both keys, since addProperty replaces an existing member.
							nodeProps.addProperty("ResourceId", nodeResId);
							nodeProps.addProperty("DiscoveryStatus", "Added Successfully Now");
							if (nodeResId != -1) {
								if (WindowsClusterConstants.eventlog_yes.equals(eventLogEnabled)) {
									// Each newly added node delays discovery by 1.5 seconds before
									// its event log is switched on.
									Thread.sleep(1500);
									WindowsClusterUtil.getInstance().updateEventLogForNode(nodeResId, 1);
								}
							} else {
								nodeProps.addProperty("ResourceId", nodeResId);
								nodeProps.addProperty("DiscoveryStatus", "Failure in Addition");
							}
							discNodes.add(value, nodeProps);
						}
					} else {
						// The stored associations are re-read for every existing node, so each one
						// costs a separate lookup.
						Vector<String> serverResIds = WindowsClusterUtil.getInstance().getAssociatedServerResourceIds(WindowsClusterUtil.getInstance().getAssociatedServerDetails(clusterResId + ""));
						nodeProps.addProperty("ResourceId", nodeResId);
						// Association is judged by whether the id is one of the stored
						// associated server resource ids.
						if (!serverResIds.contains(String.valueOf(nodeResId))) {
							int nodeEventStatus = WindowsClusterUtil.getInstance().getEventLogStatusForNode(nodeResId);
							// Event log is enabled for the node only when the cluster has it on
							// and the node's current status is 0.
							if (WindowsClusterConstants.eventlog_yes.equals(eventLogEnabled) && (nodeEventStatus == 0)) {
								WindowsClusterUtil.getInstance().updateEventLogForNode(nodeResId, 1);
							}
							// Removing the node from the snapshot keeps handleNodeExitFromCluster
							// from dropping its association.
							prevAssociatedServers.remove(value);
							nodeProps.addProperty("DiscoveryStatus", "Node exists Already but Associated now");
						} else {
							prevAssociatedServers.remove(value);
							nodeProps.addProperty("DiscoveryStatus", "Node exists and Associated already");
						}
						discNodes.add(value, nodeProps);
					}
				}
			}
		} catch (Exception ex) {
			AMLog.debug("WindowsClusterDataCollector : Exception while dicovring the nodes in cluster ", ex);
		}
		return discNodes;
	}

	/**
	 * Calls the AddMonitor JSON API with type servers, mode WMI, the admin API key, and OS and
	 * credentials taken from the cluster executor. It returns -1 on a non-200 code, a null body, a
	 * body without the success text, or any exception. If the resource id cannot be parsed,
	 * getAddedNodeResId returns "", parseInt throws, and -1 is returned.
	 */
	private int addNode(String nodeName) {
		int resId = -1;
		try {
			String apmUrl = EnterpriseUtil.getApmUrl();
			String osName = clusterDCExecutor.getOS();
			String userName = clusterDCExecutor.getUserName();
			String password = clusterDCExecutor.getPassword();
			String apiKey = APIRequestHandler.getInstance().getapiKey("admin");
			String url = apmUrl + "/AppManager/json/AddMonitor";
			GetMethod get = new GetMethod(url);
			NameValuePair api = new NameValuePair("apikey", apiKey);
			NameValuePair type = new NameValuePair("type", "servers");
			NameValuePair host = new NameValuePair("host", nodeName);
			NameValuePair dispName = new NameValuePair("displayname", nodeName);
			NameValuePair mode = new NameValuePair("mode", "WMI");
			NameValuePair os = new NameValuePair("os", osName);
			NameValuePair user = new NameValuePair("username", userName);
			NameValuePair pass = new NameValuePair("password", password);
			NameValuePair[] params = { api, type, host, dispName, mode, os,user, pass };
			get.setQueryString(params);
			int rspCode = ConcurrentHttpClient.getHttpClient().executeMethod(get);
			if (rspCode != 200) {
				return resId;
			}

			String response = get.getResponseBodyAsString();
			if (response == null) {
				return resId;
			}
			if (response.indexOf(FormatUtil.getString("am.webclient.api.addmonitor.succmessage")) != -1) {
				AMLog.info("WindowsClusterDataCollector : Node " + nodeName + " added successfully.");
				resId = Integer.parseInt(getAddedNodeResId(response));
				return resId;
			} else {
				AMLog.debug("WindowsClusterDataCollector : Error in adding the node : " + response);
				return resId;
			}

		} catch (Exception ex) {
			AMLog.debug("WindowsClusterDataCollector : Exception in adding the node " + nodeName, ex);
			ex.printStackTrace();
			return resId;
		}

	}
	/**
	 * Reads the resourceid attribute of the first response element; any failure, including a
	 * missing element or attribute, yields an empty string.
	 */
	private String getAddedNodeResId(String response) {
		String resourceId = "";
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(response)));
			NodeList repsonseNode = doc.getElementsByTagName("response");
			Node resp = repsonseNode.item(0);
			Node resId = resp.getAttributes().getNamedItem("resourceid");
			resourceId = resId.getNodeValue();
		} catch (Exception ex) {
			AMLog.debug("Exception when getting resourceid of added Cluster node",ex);
		}
		return resourceId;
	}	
	private int isNodeExists(String nodeName) {
		int resId = -1;
		String nodeIP = nodeName;
		try {
			InetAddress nodeAddress = InetAddress.getByName(nodeName);
			nodeIP = nodeAddress.getHostAddress();
			if (!nodeName.equalsIgnoreCase(nodeIP)) {
				nodeName = nodeAddress.getCanonicalHostName();
			}
			AMLog.debug("The Host Ip for the Node name " + nodeName + " is " + nodeIP);
		} catch (Exception e) {

		}
		String nodeQry = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject, CollectData where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.TYPE like 'Windows %' and CollectData.RESOURCETYPE like 'Windows %' and (CollectData.TARGETADDRESS=? or CollectData.RESOURCENAME=?)";
		// On PostgreSQL both sides are lowercased so the match ignores case, as it does on
		// databases with case-insensitive comparison.
		if(DBQueryUtil.isPgsql()){
			nodeName = nodeName.toLowerCase();
			nodeIP = nodeIP.toLowerCase();
			nodeQry = "select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject, CollectData where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.TYPE like 'Windows %' and CollectData.RESOURCETYPE like 'Windows %' and (lower(CollectData.TARGETADDRESS)=? or lower(CollectData.RESOURCENAME)=?)";
		}
		ResultSet rs = null;
		try {
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(nodeQry);
			ps.setString(1, nodeIP);
			ps.setString(2, nodeName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				resId = ((Number) rs.getObject(1)).intValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return resId;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMLog.debug("The Cluster Node exists check for node name " + nodeName + " . The resource id " + resId);
		return resId;
	}

	/**
	 * Removes the cluster association for every resource id in the given entries; an id that fails
	 * to parse or remove is skipped without stopping the others.
	 */
	private void handleNodeExitFromCluster(JsonObject associatedNodes) {
		try {
			AMLog.info("Handle Nodes exit/Evict from cluster for : "+ associatedNodes);
			Vector<String> resrcIds = WindowsClusterUtil.getInstance().getAssociatedServerResourceIds(associatedNodes);
			for (int i = 0; i < resrcIds.size(); i++) {
				try{
					int serResId = Integer.parseInt(resrcIds.elementAt(i));			
					WindowsClusterUtil.getInstance().removeAssociation(clusterResId, serResId);
				}catch (Exception e){
				}
			}	
		} catch (Exception ex) {
			AMLog.debug("Exception while handling node exit case from cluster ", ex);
		}
	}

}
