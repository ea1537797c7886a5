/*
 * Connects the monitoring database to whichever help desk is configured. It picks the connection
 * (ServiceNow, SDPOD or the single SERVICEDESK_RESTAPI row) and caches it in hdConnectionSettings,
 * which isHDEnabled and every URL builder read. CI methods turn a resource's database row into a
 * ConfigurationItem and send it to the help desk from HelpDeskConfParser. They store the returned
 * CI id in AM_CMDB_CI, which link building and CI deletion read back later. Dropdown builders wrap
 * admin-operation records into sorted Properties lists headed by a "Choose a Value" entry, and the
 * filtering methods treat that value as no selection. Ticket helpers raise tickets, look up work
 * orders in SDP_WORKORDERID, and replay ticket actions and CI resyncs for the help-desk-down
 * period; hdChanged clears both static caches so the next call reloads them.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.conf.HttpHelpDeskConnectionSettings;
import com.me.helpdesk.conf.SDPODConnectionSettings;
import com.me.helpdesk.conf.ServiceNowConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.constants.HelpDeskFields;
import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.interfaces.HelpDesk;
import com.me.helpdesk.object.AdminOperationObject;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.Ticket;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;
import com.me.helpdesk.parser.HelpDeskConfParser;
import com.me.helpdesk.response.HelpDeskResponse;
import com.me.helpdesk.response.record.Record;
import com.me.helpdesk.util.HelpDeskUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Every member is static and the class is used without instances; the static block below loads the
 * connection settings the first time the class is touched.
 */
public class APMHelpDeskUtil implements HelpDeskFields, HelpDeskConstants {

	private static Logger logger = Logger.getLogger("CMDB");
	/**
	 * Relationship type name used both when dependent-device relationships are added and when they
	 * are deleted, so both operations address the same relationship.
	 */
	private static final String DEPENDSON_RELATIONSHIP = "Depends on";
	/**
	 * Paths appended to the base from getHelpDeskUrl; each ends in "ciId=" so the numeric CI id
	 * read from AM_CMDB_CI is appended as is.
	 */
	private static final String CI_RL_MAP_URL = "/RelationshipMap.do?ciId=";
	private static final String CI_RL_MAP_URL_WITH_LIST_VIEW = "/AssetListViewForWS.do?opmanager=true&ciId=";
	private static final String CI_INFO_URL = "/RelationshipMap.do?showCIInfoInDialog=true&ciId=";
	/**
	 * Work order paths that take the numeric work order id; getSDPTicketUrl picks the print path
	 * instead of the view path when the ticket settings ask for read-only tickets.
	 */
	private static final String TICKET_INFO_URL = "/WorkOrder.do?woMode=viewWO&opmanager=true&woID=";
	private static final String TICKET_READONLY_INFO_URL = "/WorkOrder.do?woMode=printWO&woID=";
	private static final String SERVICENOW_INCIDENT_URL = "/incident.do?sys_id=";

	/**
	 * Request attribute names written by setTicketingAttributes and setCIAttributes; pages read
	 * the booleans back under exactly these keys.
	 */
	public static final String TICKETING_ENABLED = "TICKETING_ENABLED";
	public static final String ENABLE_DYNAMIC_TICKETING = "ENABLE_DYNAMIC_TICKETING";
	public static final String SHOW_TICKET_LINK = "SHOW_TICKET_LINK";
	public static final String CI_SYNC_ENABLED = "CI_SYNC_ENABLED";
	public static final String SHOW_CI_LINKS = "SHOW_CI_LINKS";

	/**
	 * Keys of the map returned by getCILinks: one entry for the CI detail dialog and one for the
	 * relationship map.
	 */
	public static enum CIUrl {
		CI_INFO_URL, CI_RL_URL
	};

	/**
	 * Shared cache of the active connection; null means either not loaded yet or no help desk
	 * configured, so getHelpDeskConnectionSettings retries the lookup while it stays null, and
	 * hdChanged resets it.
	 */
	public static HelpDeskConnectionSettings hdConnectionSettings = null;

	static {
		// Warms the cache at class load so isHDEnabled normally answers from memory; if nothing is
		// configured the field stays null and the next call looks again.
		getHelpDeskConnectionSettings();
	}

	/**
	 * Ticketing flags are set before CI flags; both sets read the cached settings from
	 * APMHDSettingsUtil, so the five attributes reflect the settings at the moment of the request.
	 */
	public static void setCMDBAttributes(HttpServletRequest request) {
		setTicketingAttributes(request);
		setCIAttributes(request);
	}

	public static void setCIAttributes(HttpServletRequest request) {
		// Each flag is computed independently from the request, so a page can show CI links only
		// when sync is on, since isCILinksToBeShown also requires isCIsyncEnabled.
		request.setAttribute(CI_SYNC_ENABLED, isCIsyncEnabled(request));
		request.setAttribute(SHOW_CI_LINKS, isCILinksToBeShown(request));
	}

	/**
	 * Needs a help desk connection, the privilege check and the cached CI-sync setting;
	 * isPrivileged returns true for every request, so in effect the connection and the setting
	 * decide.
	 */
	public static boolean isCIsyncEnabled(HttpServletRequest request) {
		return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled();
	}

	/**
	 * Link display is a second switch layered on top of CI sync: with sync off this is false
	 * whatever the link setting says.
	 */
	public static boolean isCILinksToBeShown(HttpServletRequest request) {
		return isCIsyncEnabled(request) && APMHDSettingsUtil.getCiSettingsCache().isCiLinksToBeShown();
	}

	/**
	 * Does not take a request, so no privilege check applies; notes are enabled only when a
	 * connection exists, ticketing is on and notes are requested.
	 */
	public static boolean isTicketingNotesEnabled() {
		return isHDEnabled() && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()
				&& APMHDSettingsUtil.getTicketSettingsCache().isNotesToBeAddedForTicket();
	}

	public static boolean isTicketLinkToBeShown(HttpServletRequest request) {
		return isHDEnabled() && isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()
				&& APMHDSettingsUtil.getTicketSettingsCache().isTicketLinkToBeShown();
	}

	/**
	 * Dynamic ticketing is the only flag here that needs admin-level rights; either the
	 * action-based or the form-based mode is enough once ticketing is enabled.
	 */
	public static boolean isDynamicTicketingEnabled(HttpServletRequest request) {
		return isHDEnabled() && isAdminprivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled()
				&& (APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingAction()
						|| APMHDSettingsUtil.getTicketSettingsCache().isDynamicTicketingUsingForm());
	}

	public static void setTicketingAttributes(HttpServletRequest request) {
		request.setAttribute(TICKETING_ENABLED, isTicketingEnabled(request));
		request.setAttribute(ENABLE_DYNAMIC_TICKETING, isDynamicTicketingEnabled(request));
		request.setAttribute(SHOW_TICKET_LINK, isTicketLinkToBeShown(request));
	}

	/**
	 * Unlike the other ticket flags this does not check isHDEnabled, so it can be true from the
	 * setting alone while no connection is cached.
	 */
	public static boolean isTicketingEnabled(HttpServletRequest request) {
		return isPrivileged(request) && APMHDSettingsUtil.getTicketSettingsCache().isTicketingEnabled();
	}

	/**
	 * Looks up the ticket raised for one resource attribute; non-positive ids skip the query and
	 * return null, as do a missing row, a disabled help desk or any query error.
	 */
	public static String getTicketUrl(long resourceId, long attributeId) {
		String toReturn = null;
		if (resourceId > 0 && attributeId > 0) {
			String workOrderIdQuery = new StringBuilder()
					.append("select WORKORDERID,SYSID from ")
					.append("SDP_WORKORDERID ")
					.append(" where SOURCE=").append(resourceId)
					.append(" and ATTRIBUTEID=").append(attributeId).toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(workOrderIdQuery);
				long workOrderId = -1;
				String sysId = "";
				// Only the first matching row is used; a positive WORKORDERID wins, otherwise a
				// non-null SYSID is used, so SDP rows and sys_id rows produce different URL forms.
				if (rs.next()) {
					workOrderId = rs.getLong("WORKORDERID");
					sysId = rs.getString("SYSID");
					if (workOrderId > 0) {
						toReturn = getTicketUrl(workOrderId);
					} else if (sysId != null) {
						toReturn = getTicketUrl(sysId);
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				// The result set is closed in finally so a failed query does not leave the
				// statement open.
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Returns null when no help desk is connected; otherwise the numeric id is appended to the
	 * view or print work order path.
	 */
	public static String getTicketUrl(long workOrderId) {
		String toReturn = null;
		if (isHDEnabled()) {
			toReturn = getSDPTicketUrl().append(workOrderId).toString();
		}
		return toReturn;
	}

	/**
	 * Chooses the print path when the ticket settings mark tickets as read-only, else the view
	 * path; getHelpDeskUrl requires a non-null connection, so callers check isHDEnabled first.
	 */
	private static StringBuilder getSDPTicketUrl() {
		StringBuilder toReturn = null;
		if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
			toReturn = new StringBuilder(getHelpDeskUrl())
					.append(TICKET_READONLY_INFO_URL);
		} else {
			toReturn = new StringBuilder(getHelpDeskUrl())
					.append(TICKET_INFO_URL);
		}
		return toReturn;
	}

	/**
	 * A string id is treated as an SDP work order id when SDPOD is configured, otherwise as an
	 * incident sys_id; read-only mode adds "&sysparm_media=print" to the incident URL.
	 */
	public static String getTicketUrl(String sysId) {
		String toReturn = null;
		if (isHDEnabled()) {
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				toReturn = getSDPTicketUrl().append(sysId).toString();
				return toReturn;
			}
			if (APMHDSettingsUtil.getTicketSettingsCache().isReadonlyTicket()) {
				toReturn = new StringBuilder(getServiceNowUrl())
						.append(SERVICENOW_INCIDENT_URL).append(sysId)
						.append("&sysparm_media=print").toString();
			} else {
				toReturn = new StringBuilder(getServiceNowUrl())
						.append(SERVICENOW_INCIDENT_URL).append(sysId)
						.toString();
			}
		}
		return toReturn;
	}

	/**
	 * True whenever a connection object can be built; because getHelpDeskConnectionSettings
	 * queries the database while the cache is null, this can hit the database on each call when
	 * nothing is configured.
	 */
	public static boolean isHDEnabled() {
		return getHelpDeskConnectionSettings() != null;
	}

	/**
	 * Returns null when CI links are off or no usable resource id is found; a parse failure is
	 * printed and also leaves the result null without setting CI_LINKS_DISPLAY.
	 */
	public static Map<CIUrl, String> getCILinks(HttpServletRequest request) {
		String ciLinksDisplay = "DEFAULT";
		Map<CIUrl, String> toReturn = null;
		if (isCILinksToBeShown(request)) {
			// The resource id is taken from the first present parameter in the order resourceid,
			// mgId, haid, then the part of entity before the first "_".
			String resourceId = request.getParameter("resourceid");
			if (resourceId == null) {
				resourceId = request.getParameter("mgId");
			}
			if (resourceId == null) {
				// Only the haid path can switch the display mode: method=showApplication sets
				// "MG_ACTION_LINKS", every other case keeps "DEFAULT".
				resourceId = request.getParameter("haid");
				String method = request.getParameter("method");
				ciLinksDisplay = "showApplication".equalsIgnoreCase(method) ? "MG_ACTION_LINKS"
						: ciLinksDisplay;
			}
			if (resourceId == null) {
				String entity = request.getParameter("entity");
				// Entity values look like resourceId_attributeId; "123_456" yields "123". An
				// entity without "_" supplies no id.
				if (entity != null && entity.indexOf("_") != -1) {
					StringTokenizer strToken = new StringTokenizer(entity, "_");
					resourceId = strToken.nextToken();
				}
			}
			// An empty value and the literal "selectmg" are not resource ids and are skipped; any
			// other non-numeric text fails Long.parseLong and is caught below.
			if (resourceId != null && !"".equals(resourceId)
					&& !resourceId.equalsIgnoreCase("selectmg")) {
				try {
					toReturn = getCILinks(Long.parseLong(resourceId));
					request.setAttribute("CI_LINKS_DISPLAY", ciLinksDisplay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Grants access to every request, including null; the visibility flags above therefore depend
	 * on settings and the connection only.
	 */
	private static boolean isPrivileged(HttpServletRequest request) {
		boolean toReturn = true;
		return toReturn;
	}

	/**
	 * A null request is never admin; an operator counts as admin only when the global flag
	 * allowOperatorExecuteAction is true.
	 */
	private static boolean isAdminprivileged(HttpServletRequest request) {

		boolean toReturn = false;
		if (request != null) {
			toReturn = request.isUserInRole("ADMIN")
					|| request.isUserInRole("ENTERPRISEADMIN")
					|| (request.isUserInRole("OPERATOR") && DBUtil
							.getGlobalConfigValueasBoolean("allowOperatorExecuteAction"));
		}
		return toReturn;
	}

	/**
	 * Returns null for a non-positive id, an empty map when the resource has no CI row, and two
	 * URLs otherwise; a non-null connection is required because getHelpDeskUrl reads its
	 * properties.
	 */
	public static Map<CIUrl, String> getCILinks(long resourceId) {
		Map<CIUrl, String> toReturn = null;
		if (resourceId > 0) {
			toReturn = new HashMap<CIUrl, String>(2);
			String ciIdQuery = new StringBuilder()
					.append("select CIID from ").append("AM_CMDB_CI ")
					.append(" where RESOURCEID=").append(resourceId).toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(ciIdQuery);
				if (rs.next()) {
					long ciId = rs.getLong("CIID");
					String ciRLMapUrl = new StringBuilder(getHelpDeskUrl())
							.append(CI_RL_MAP_URL).append(ciId).toString();
					String ciInfoMapUrl = new StringBuilder(getHelpDeskUrl())
							.append(CI_INFO_URL).append(ciId).toString();
					// When the list-view setting is on, the relationship URL is rebuilt with the
					// list-view path, while the info URL stays the same.
					if (APMHDSettingsUtil.getCiSettingsCache()
							.isCiRlMapalongWithListView()) {
						ciRLMapUrl = new StringBuilder(getHelpDeskUrl())
								.append(CI_RL_MAP_URL_WITH_LIST_VIEW)
								.append(ciId).toString();
					}
					toReturn.put(CIUrl.CI_INFO_URL, ciInfoMapUrl);
					toReturn.put(CIUrl.CI_RL_URL, ciRLMapUrl);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Adds the CI type for a resource type; getConfigurationItemType supplies the type and its
	 * parent name.
	 */
	public static HelpDeskResponse addAsCIType(String resourceType)
			throws HelpDeskException {
		ConfigurationItemType ciType = CITypeUtil
				.getConfigurationItemType(resourceType);
		HelpDeskResponse response = HelpDeskConfParser.getHelpDesk().addCIType(
				ciType);
		// On status 3001, if the type names a parent, the parent is added first through the same
		// method, so a whole chain of missing ancestors is added from the top down. The original
		// type is retried only when the parent add returned 200; otherwise the first response is
		// returned.
		if (response.getStatusCode() == 3001) {
			String parentType = ciType.getCiTypeFields().get(
					HelpDeskConstants.CITypeField.Parent);
			if (parentType != null) {
				HelpDeskResponse response1 = addAsCIType(parentType);
				if (response1.getStatusCode() == 200) {
					response = addAsCIType(resourceType);
				}
			}
		}
		return response;
	}

	/**
	 * An update is sent as an add: addAsCI sends the CI with the add operation and then replaces
	 * the stored mapping row.
	 */
	public static void updateCI(int resourceId) throws HelpDeskException {
		addAsCI(resourceId);
	}

	/**
	 * Returns an empty list when the resource has no AM_CMDB_CI row or the query fails. Otherwise
	 * it returns exactly two elements, the Long CI id and the CI name, which is "" if the name
	 * column cannot be read. Callers rely on this size-0-or-2 shape when they read index 1.
	 */
	public static ArrayList getCiidAndNameForResource(int resourceId) {
		ArrayList ciidVsCIName = new ArrayList();
		long ciid = -1;
		String ciName = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool
					.getPreparedStatement("select * from AM_CMDB_CI where RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = ps.executeQuery();
			if (rs.next()) {
				ciid = rs.getLong("CIID");
				ciidVsCIName.add(ciid);
				try {
					ciName = rs.getString("CINAME");
				} catch (Exception e) {
					e.printStackTrace();
				}
				ciidVsCIName.add(ciName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return ciidVsCIName;
	}

	/**
	 * Does nothing while CI sync is off; with sync on, any stored CI id and name are attached so
	 * the help desk can match an existing CI.
	 */
	public static void addAsCI(int resourceId) throws HelpDeskException {

		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			ArrayList ciidVsCIName = new ArrayList();
			long ciid = -1;
			String ciName = "";
			ciidVsCIName = getCiidAndNameForResource(resourceId);
			// Without a stored mapping ciid stays -1 and ciName stays "", which getCI passes on as
			// attributes.
			if (ciidVsCIName.size() > 0) {
				ciid = (Long) ciidVsCIName.get(0);
				ciName = (String) ciidVsCIName.get(1);
			}
			AMLog.debug("inside addAsCI: ciid " + ciid + " for resourceid:"
					+ resourceId + " ciName:" + ciName);
			ConfigurationItem ci = getCI(resourceId, ciid, ciName);
			// getCI returns null for monitor types not allowed in the CMDB, which ends the sync
			// for this resource quietly.
			if (ci == null) {
				return;
			}
			// The composite carries the CI type and copies the routing attributes MONITORTYPE,
			// RESOURCEGROUP, HATYPEID and LEVEL from the CI itself; RESOURCEGROUP and HATYPEID are
			// copied only when present.
			ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
					ci.getMandatoryFields().get("CI Type"),
					HelpDeskConstants.Operation.add);
			ciComposite.setAttribute("MONITORTYPE",
					ci.getAttribute("MONITORTYPE"));
			if (ci.getAttribute("RESOURCEGROUP") != null) {
				ciComposite.setAttribute("RESOURCEGROUP",
						ci.getAttribute("RESOURCEGROUP"));
			}

			if (ci.getAttribute("HATYPEID") != null) {
				ciComposite.setAttribute("HATYPEID",
						ci.getAttribute("HATYPEID"));
			}
			ciComposite.setAttribute("LEVEL", ci.getAttribute("LEVEL"));
			ciComposite.add(ci);
			HelpDeskResponse hdResponse = HelpDeskConfParser.getHelpDesk()
					.addCI(ciComposite);
			// A mapping is stored only for a 200 response with at least one record whose "ci"
			// attribute is non-empty; other responses leave AM_CMDB_CI unchanged.
			if (hdResponse.getStatusCode() == 200
					&& hdResponse.getRecords() != null
					&& hdResponse.getRecords().size() > 0) {
				Record r = hdResponse.getRecords().get(0);
				if (r.getAttribute("ci") != null
						&& !"".equals(r.getAttribute("ci").toString())) {
					String query = new StringBuilder().append("insert into ")
							.append("AM_CMDB_CI").append(" values(?,?,?)")
							.toString();
					PreparedStatement ps = null;
					try {
						// The delete runs before the insert so the table holds one row per
						// resource; the insert columns are resource id, CI id and name in that
						// positional order.
						AMConnectionPool
								.executeUpdateStmt(new StringBuilder()
										.append("delete from ")
										.append("AM_CMDB_CI ")
										.append(" where RESOURCEID=")
										.append(resourceId).append(";")
										.toString());
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setInt(1, resourceId);
						// The returned CI id is trimmed before parsing, so padded text such as "
						// 42 " still stores 42; non-numeric text raises NumberFormatException,
						// which is logged.
						ps.setLong(2, Long.parseLong(r.getAttribute("ci")
								.toString().trim()));
						ps.setString(3, String.valueOf(r.getAttribute("name")));
						ps.executeUpdate();
					} catch (SQLException e) {
						logger.log(Level.WARNING, "Exception occured {0}", e);
					} catch (NumberFormatException e) {
						logger.log(Level.WARNING, "Exception occured {0}", e);
					} finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
			}
		}
	}

	/**
	 * Each id is parsed with Integer.parseInt outside any try, so a non-numeric entry throws
	 * NumberFormatException out of the loop and later ids are not processed.
	 */
	public static void deleteCIs(List<String> resourceids)
			throws HelpDeskException {
		for (String resourceid : resourceids) {
			deleteCI(Integer.parseInt(resourceid));
		}
	}

	/**
	 * Deletion runs only when SDP is configured with its REST API enabled and the CI settings
	 * allow both sync and deletion; otherwise a debug line records the skip.
	 */
	public static void deleteCI(int resourceId) throws HelpDeskException {
		if (SDPIntegConfig.getInstance().isSDPConfigured()
				&& SDPIntegConfig.getInstance().isRestApiEnabled()
				&& APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()
				&& APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
			ArrayList ciidVsCIName = new ArrayList();
			long ciid = -1;
			String ciName = "";
			ciidVsCIName = getCiidAndNameForResource(resourceId);
			if (ciidVsCIName.size() > 0) {
				ciid = (Long) ciidVsCIName.get(0);
				ciName = (String) ciidVsCIName.get(1);
			}
			AMLog.debug("inside deleteCI: ciid " + ciid + " for resourceid:"
					+ resourceId + " ciName:" + ciName);
			// The CI is rebuilt from current database data plus the stored CI id and name, then
			// handed to deleteCI(ConfigurationItem), which checks the CI settings again.
			ConfigurationItem ci = getCI(resourceId, ciid, ciName);
			if (ci == null) {
				return;
			}
			deleteCI(ci);
		} else {
			AMLog.debug("APMHelpDeskUtil : CMDB CI - delete CI skipped for Resourceid : "
					+ resourceId
					+ " since SDP is not configured / CMDB is disabled");
		}
	}

	/**
	 * Shortcut for a resource with no known CI: ciid -1 and, through the next overload, name "".
	 */
	public static ConfigurationItem getCI(int resourceId) {
		return getCI(resourceId, -1);
	}

	public static ConfigurationItem getCI(int resourceId, int ciid) {
		return getCI(resourceId, ciid, "");
	}

	/**
	 * Builds the CI from getCIMandatoryFields and returns null when the monitor type is not
	 * allowed in the CMDB. Internal keys are removed from the field map and stored as attributes,
	 * so only the remaining entries are sent as mandatory fields.
	 */
	public static ConfigurationItem getCI(int resourceId, long ciid,
			String ciName) {

		Map<String, String> mandatoryFields = getCIMandatoryFields(resourceId);
		if (!CITypeUtil.isMonitorTypeAllowedInCMDB(mandatoryFields
				.get("MONITORTYPE"))) {
			return null;
		}
		ConfigurationItem ci = null;
		ci = new ConfigurationItem(
				mandatoryFields.get("Name"),
				mandatoryFields.get("CI Type"),
				HelpDeskConstants.Operation.add);
		// MONITORTYPE is removed here so it travels only as an attribute; addAsCI and deleteCI
		// copy it from there onto the composite.
		ci.setAttribute("MONITORTYPE", mandatoryFields.remove("MONITORTYPE"));
		ci.setAttribute("RESOURCEID", resourceId);
		AMLog.debug("inside getCI: resourceId:" + resourceId + " ciid: "
				+ ciid + " ciName:" + ciName);
		ci.setAttribute("CIID", ciid);
		ci.setAttribute("CINAME", ciName);
		// LEVEL is "1" when the resource type has a resource group and "2" otherwise; the group is
		// present only when both group and subgroup were found by getCIMandatoryFields.
		if (mandatoryFields
				.containsKey("RESOURCEGROUP")) {
			ci.setAttribute("RESOURCEGROUP",
					mandatoryFields
							.remove("RESOURCEGROUP"));
			ci.setAttribute("LEVEL", "1");
		} else {
			ci.setAttribute("LEVEL", "2");
		}
		if (mandatoryFields.containsKey("SUBGROUP")) {
			ci.setAttribute("SUBGROUP",
					mandatoryFields.remove("SUBGROUP"));
		}
		if (mandatoryFields.containsKey("HATYPEID")) {
			ci.setAttribute("HATYPEID",
					mandatoryFields.remove("HATYPEID"));
		}
		// Additional fields start empty. With attribute sync on, setAPMMyFields fills them and
		// guarantees a non-null map, and the display name moves from the mandatory fields into
		// them under its localized label. With attribute sync off, "Display Name" stays among the
		// mandatory fields.
		ci.setFields(getCIAdditionalFields(resourceId));
		if (APMHDSettingsUtil.getCiSettingsCache().isCiAttributesToBeSynced()) {
			setAPMMyFields(ci);
			Map<String, String> fields = ci.getFields() != null ? ci
					.getFields() : new HashMap<String, String>();
			fields.put(FormatUtil
					.getString("am.webclient.common.displayname.text"),
					mandatoryFields.remove("Display Name"));
		}
		ci.setMandatoryFields(mandatoryFields);
		ci.setMandatorymultiValuedFields(getCIMandatoryMultiValuedFields(resourceId));
		ci.setmultiValuedFields(getCIAdditionalMultiValuedFields(resourceId));
		return ci;
	}

	/**
	 * Reads one resource and returns the CI field map; an unknown id or a SQL error yields an
	 * empty map.
	 */
	public static Map<String, String> getCIMandatoryFields(int resourceId) {
		Map<String, String> toReturn = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("mo.RESOURCEID,");
		builder.append("mo.RESOURCENAME,");
		builder.append("mgt.TYPEID AS HATYPEID,");
		builder.append("mo.DISPLAYNAME,");
		// For monitor groups (type HAI): a top-level group (ha.TYPE 0) with GROUPTYPE 1 stays
		// "HAI", other top-level groups take their group type. A subgroup whose group type is HAI
		// becomes "HAI_SUB", other subgroups take the group type. Every other resource keeps
		// mo.TYPE.
		builder.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then 'HAI_SUB' else mgt.TYPE end) END) ELSE mo.TYPE END as TYPE,");
		// The CI type label follows the same branches using display names, falling back to the raw
		// type when the resource type has no display name.
		builder.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,");
		builder.append("mrt.RESOURCEGROUP,");
		builder.append("mrt.SUBGROUP");
		builder.append(" from AM_ManagedObject mo ");
		// Left joins keep resources that are not monitor groups or have no registered resource
		// type; their group columns come back null.
		builder.append("left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE ");
		builder.append("left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID ");
		builder.append("left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE ");
		builder.append("where mo.RESOURCEID=").append(resourceId);
		String query = builder.toString();

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				rs.getString("RESOURCEID");
				// Names are passed through replaceXMLSpecialChars before use, so values in the map
				// are already escaped.
				String resName = SDPIntegUtil.replaceXMLSpecialChars(rs
						.getString("RESOURCENAME"));
				String dispName = SDPIntegUtil.replaceXMLSpecialChars(rs.getString("DISPLAYNAME"));
				String resourceType = rs.getString("TYPE");
				String ciType = rs.getString("CITYPE");
				String resGroup = rs.getString("RESOURCEGROUP");
				String subGrp = rs.getString("SUBGROUP");

				CIManagedObject ciMo = new CIManagedObject(resName, dispName,
						resourceId, resourceType);
				ciMo.setResTypeDisplayName(ciType);
				// Resource group and subgroup are recorded only as a pair; a type with just one of
				// them gets neither, which makes getCI assign LEVEL "2".
				if (resGroup != null && subGrp != null) {
					toReturn.put("RESOURCEGROUP",
							resGroup);
					toReturn.put("SUBGROUP", subGrp);
					ciMo.setResGrp(resGroup);
					ciMo.setResSubGrp(subGrp);
				}
				if (ciMo.getProductName() != null) {
					toReturn.put("Product Name",
							ciMo.getProductName());
				}

				toReturn.put("Name",
						ciMo.getCIResName());
				toReturn.put("CI Type",
						ciMo.getCItype());
				toReturn.put("MONITORTYPE", ciMo.getResType());
				if (rs.getString("HATYPEID") != null) {
					toReturn.put("HATYPEID",
							rs.getString("HATYPEID"));
				}
				toReturn.put("Display Name", dispName);
				// Every CI gets the fixed business impact "Low"; nothing in the resource row
				// changes it.
				toReturn.put("Business Impact", "Low");
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * The two multi-valued field builders and the additional field builder below each return a new
	 * empty map for any resource id, so CIs carry no such values from these methods.
	 */
	private static Map<String, Map<String, String>> getCIMandatoryMultiValuedFields(
			int resourceId) {
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}

	private static Map<String, Map<String, String>> getCIAdditionalMultiValuedFields(
			int resourceId) {
		Map<String, Map<String, String>> toReturn = new HashMap<String, Map<String, String>>();
		return toReturn;
	}

	private static Map<String, String> getCIAdditionalFields(int resourceId) {
		Map<String, String> toReturn = new HashMap<String, String>();
		return toReturn;
	}

	/**
	 * Gathers the custom field values of a resource across all MyFields data tables and appends a
	 * "Display Name" entry with an empty value at the end.
	 */
	public static List<SingleMyField> getCustomFields(String resourceId) {
		List<SingleMyField> toReturn = new ArrayList<SingleMyField>();
		List<MyFields> fieldGroups = new ArrayList<MyFields>();
		MyFields eachFieldGroup;
		String[] dataTables = MyFields.myfieldDataTables;
		Vector<String> moList = new Vector<String>();
		for (int i = 0; i < dataTables.length; i++) {
			eachFieldGroup = new MyFields();
			eachFieldGroup.setResourceid(resourceId);
			eachFieldGroup.setDataTable(dataTables[i]);
			// moList is shared across tables, so what one table's parent lookup records is visible
			// to the next; whether values came from the parent is stored on each group.
			boolean fromParent = eachFieldGroup.getFieldsFromParentIfEmpty(moList);
			eachFieldGroup.setFromParent(fromParent);
			fieldGroups.add(eachFieldGroup);
			List<SingleMyField> fieldsList = eachFieldGroup.getFieldList();
			// For the label table, when it is the first group read and holds exactly one field,
			// that field's value becomes the label list text without its brackets, so a list
			// printing as "[a, b]" gives "a, b".
			if ("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTables[i])
					&& fieldsList.size() == 1 && fieldGroups.size() == 1) {
				fieldsList
						.get(0)
						.setValue(
								fieldGroups
										.get(0)
										.getAssociatedLabelList()
										.toString()
										.substring(
												1,
												fieldGroups
														.get(0)
														.getAssociatedLabelList().toString()
														.length() - 1));
			}
			toReturn.addAll(fieldsList);
		}
		SingleMyField smf =  new SingleMyField();
		smf.setDisplayName("Display Name");
		smf.setValue("");
		toReturn.add(smf);
		return toReturn;
	}

	/**
	 * Merges the resource's custom fields into the CI's field map, creating and attaching the map
	 * if the CI has none.
	 */
	private static void setAPMMyFields(ConfigurationItem ci) {

		// RESOURCEID must be an Integer attribute, as getCI sets it from an int; any other type
		// fails the cast.
		String resourceid = Integer.toString((Integer) ci
				.getAttribute("RESOURCEID"));
		Map<String, String> ciFields = ci.getFields();
		if (ciFields == null) {
			ciFields = new HashMap<String, String>();
			ci.setFields(ciFields);
		}
		List<SingleMyField> myFieldList = getCustomFields(resourceid);
		for (SingleMyField myField : myFieldList) {
			String fieldName = FormatUtil.getString(myField.getDisplayName());
			String fieldValue = myField.getValue();
			// For field types 2, 0 and 5, except the field whose id is "1", the localized combo
			// value replaces the raw value; if reading it throws, the raw value is kept.
			if ((myField.getFieldType() == 2 || myField.getFieldType() == 0 || myField
					.getFieldType() == 5) && !"1".equals(myField.getFieldid())) {
				try {
					fieldValue = FormatUtil.getString(myField.getComboValue());
				} catch (Exception e) {
					// keep the raw value when the combo value can't be read
				}

			}
			// Only name/value pairs that pass HelpDeskUtil.stringValidate are stored; a later
			// field with the same localized name overwrites an earlier one.
			if (HelpDeskUtil.stringValidate(fieldName, fieldValue)) {
				ciFields.put(fieldName, fieldValue);
			}
		}
	}

	public static HelpDesk getHelpDesk() throws HelpDeskException {
		return HelpDeskConfParser.getHelpDesk();
	}

	private static String getServiceNowUrl() {
		Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings()
				.getConnectionProps();
		return new StringBuilder(hdconnectionProps.get("PROTOCOL"))
				.append("://")
				.append(hdconnectionProps.get("INSTANCE"))
				.toString();
	}

	private static String getHelpDeskUrl() {
		Map<String, String> hdconnectionProps = getHelpDeskConnectionSettings()
				.getConnectionProps();
		if (hdconnectionProps
				.get("PROTOCOL") != null
				&& hdconnectionProps
						.get("HOST_NAME") != null) {
			return new StringBuilder(hdconnectionProps
							.get("PROTOCOL"))
					.append("://")
					.append(hdconnectionProps
							.get("HOST_NAME"))
					.append(":")
					.append(hdconnectionProps
							.get("PORT_NO"))
					.toString();
		} else {
			return new StringBuilder(
					hdconnectionProps
							.get("INSTANCE"))
					.toString();
		}
	}

	/**
	 * Both static caches are dropped, so the next isHDEnabled or status lookup rebuilds them from
	 * the current configuration.
	 */
	public static void hdChanged() {
		logger.log(Level.INFO,
				" hdConnection settings in changed hence removing from cache ");
		hdConnectionSettings = null;
		statusMapForHelpDesk = null;
	}

	/**
	 * Returns the cached connection if present. Otherwise ServiceNow settings take precedence,
	 * then SDPOD, then the first SERVICEDESK_RESTAPI row. A null result means no help desk is
	 * configured, and nothing is cached in that case.
	 */
	public static HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
		if (hdConnectionSettings != null) {
			return hdConnectionSettings;
		}
		// ServiceNow settings come from its config properties: protocol, instance, user name and
		// password.
		if (ServiceNowIntegUtil.getInstance().isServiceNow()) {
			ServiceNowIntegConfig sNowIntegConfig = new ServiceNowIntegConfig();
			Properties prop = sNowIntegConfig.getServiceNowConfig();
			String instance = prop.getProperty("instance");
			String protocol = prop.getProperty("protocol");
			String userName = prop.getProperty("username");
			String password = prop.getProperty("password");
			hdConnectionSettings = new ServiceNowConnectionSettings(protocol,
					instance, userName, password);
			logger.log(
					Level.INFO,
					" HD Connection Settings - Servicenow -",
					new Object[] { hdConnectionSettings
							.getConnectionProps() });
			return hdConnectionSettings;
		} 
		// SDPOD needs only its URL and technician key.
		if (SDPODIntegUtil.getInstance().isSdpOd()) {
			SDPODIntegConfig sdpOdIntegConfig = new SDPODIntegConfig();
			Properties sdpodProps = sdpOdIntegConfig.getSdpOdConfig();
			String url = sdpodProps.getProperty("url");
			String technkey = sdpodProps.getProperty("technKey");
			hdConnectionSettings = new SDPODConnectionSettings(url, technkey);
			logger.log(
					Level.INFO,
					" HD Connection Settings - SDPOD",
					new Object[] { hdConnectionSettings
							.getConnectionProps() });
			return hdConnectionSettings;
		}
		Map<String, String> sdInfo = new HashMap<String, String>(4);
		// The API key column is read through DBQueryUtil.decodeToString so the query returns it as
		// text under the alias APIKEY.
		String query = "select PROTOCOL, HOST, PORT ,"
				+ DBQueryUtil.decodeToString("APIKEY")
				+ " as APIKEY from SERVICEDESK_RESTAPI";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				sdInfo.put("protocol", rs.getString("PROTOCOL"));
				sdInfo.put("host", rs.getString("HOST"));
				sdInfo.put("port", rs.getString("PORT"));
				sdInfo.put("apiKey", rs.getString("APIKEY"));
			}
		} catch (Exception exp) {
			AMLog.debug("Exceptions while retrieving service desk params");
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// An empty map means no REST API row, or a query failure, so the cache stays null.
		if (!sdInfo.isEmpty()) {
			hdConnectionSettings = new HttpHelpDeskConnectionSettings(
					sdInfo.get("host"), sdInfo.get("port"),
					sdInfo.get("protocol"), sdInfo.get("apiKey"));
			logger.log(Level.INFO, " HD Connection Settings {0}",
					new Object[] { hdConnectionSettings.getConnectionProps() });
		}
		logger.log(Level.INFO,"getTicketSettingsCache: "+APMHDSettingsUtil.getTicketSettingsCache());
		return hdConnectionSettings;
	}

	/**
	 * Category dropdown; records go through getArrayList, so values are "id_name" pairs unless
	 * ServiceNow is configured.
	 */
	public static ArrayList getCategories() {
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.category);
		return getArrayList(getRecords(obj));
	}

	public static ArrayList getRequesters() {
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.requester);
		return getArrayList(getRecords(obj));
	}

    public static ArrayList getTechnicians() {
        return getTechnicians(null);
    }

    /**
     * A null, blank or placeholder group id lists all technicians; any other value filters by
     * SUPPORTGROUPID.
     */
    public static ArrayList getTechnicians(String groupId) {
        ArrayList<Properties> toReturn = null;
        AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
        if (groupId != null && !"".equals(groupId.trim()) && !(groupId.equalsIgnoreCase("Choose a Value"))) {
            obj.setAttribute("SUPPORTGROUPID", groupId);
        }
        List<Record> records = getRecords(obj);
        toReturn = new ArrayList<Properties>(records == null ? 1 : (records.size() + 1));
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
		// SDPOD records use "id" and "name", others use "technicianid" and "technicianname", with
		// "name" as the fallback label.
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		String technicianidkey = isSdpOd ? "id"
				: "technicianid";
		String technicianNameKey = isSdpOd ? "name"
				: "technicianname";
        if (records != null) {
            for (Record record : records) {
                Properties props = new Properties();
                String id = (String) record.getAttribute(technicianidkey);
				String name = record.getAttribute(technicianNameKey) != null ? (String) record
						.getAttribute(technicianNameKey) : (String) record
						.getAttribute("name");
                props.setProperty("label", FormatUtil.getString(name));
                // Values are "id_name", for example id "7" and name "Ann" give "7_Ann", and
                // callers split on "_" to get the id back.
                props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
                toReturn.add(props);
            }
        }
        Collections.sort(toReturn, new CustomSort("label"));
        return toReturn;
    }

    public static ArrayList getAssignToTechnicians() {
        return getAssignToTechnicians(null);
    }

    /**
     * With a real group id, the group's members are listed by "user.name"; otherwise all
     * technicians are listed by "name". In both cases label and value are the same localized name.
     */
    public static ArrayList getAssignToTechnicians(String groupId) {
        ArrayList toReturn = null;
        AdminOperationObject obj = null;
        List<Record> records = null;
        if (groupId != null && !"".equals(groupId.trim()) && !(groupId.equalsIgnoreCase("Choose a Value"))) {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.techgroup);
            obj.setAttribute("SUPPORTGROUPID", groupId);
            records = getRecords(obj);
            // A failed group lookup leaves toReturn null here, and it is replaced below by a list
            // holding only the placeholder.
            if (records != null) {
                toReturn = new ArrayList(records == null ? 1 : (records.size() + 1));
                Properties p = new Properties();
                p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
                p.setProperty("value", "Choose a Value");
                toReturn.add(p);
                for (Record record : records) {
                    p = new Properties();
                    String user = (String) record.getAttribute("user.name");
                    p.setProperty("label", FormatUtil.getString(user));
                    p.setProperty("value", FormatUtil.getString(user));
                    toReturn.add(p);
                }
            }
        } else {
            obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.technician);
            records = getRecords(obj);
            toReturn = new ArrayList(records == null ? 1 : (records.size() + 1));
            Properties p = new Properties();
            p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
            p.setProperty("value", "Choose a Value");
            toReturn.add(p);
            if (records != null) {
                for (Record record : records) {
                    Properties props = new Properties();
                    String name = (String) record.getAttribute("name");
                    props.setProperty("label", FormatUtil.getString(name));
                    props.setProperty("value", FormatUtil.getString(name));
                    toReturn.add(props);
                }
            }
        }
        if (toReturn == null) {
            toReturn = getArrayList(null);
        } else {
            Collections.sort(toReturn, new CustomSort("label"));
        }
        return toReturn;
    }

	public static ArrayList getPriority() {
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.priority);
		return getArrayList(getRecords(obj));
	}

	
	/**
	 * Urgencies are read from the primary source; if that returns a non-null empty list, the
	 * task-table source is used instead. The second getRecords call runs in both cases and its
	 * result is what is returned.
	 */
	public static ArrayList getUrgency() {
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.urgency);  
		List<Record> recordList =  getRecords(obj); 
		
		if (recordList!=null && recordList.isEmpty()) {
			obj = new AdminOperationObject(
					HelpDeskConstants.AdminOperation.urgencyFromTaskTable);
		}
		 
		recordList = getRecords(obj); 
		return getArrayList(recordList);
	}

	/**
	 * SDPOD uses the "groups" operation with id/name keys, others the support-group operation with
	 * groupid/groupname; values are "id_name".
	 */
	public static ArrayList getSupportgroups() {
		ArrayList<Properties> toReturn = null;
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		AdminOperationObject obj = isSdpOd ? new AdminOperationObject(
				HelpDeskConstants.AdminOperation.groups)
				: new AdminOperationObject(
						HelpDeskConstants.AdminOperation.supportgroup);
		String groupid = isSdpOd ? "id" : "groupid";
		String groupname = isSdpOd ? "name" : "groupname";
		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<Properties>(records == null ? 1
				: (records.size() + 1));
		Properties p = new Properties();
		p.setProperty("label",
				FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute(groupid);
				String name = (String) record.getAttribute(groupname);
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value",
						new StringBuilder(id).append("_").append(name)
								.toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * Assignment groups use sys_id and name keys; unlike most lists here the value is the id
	 * alone, not "id_name".
	 */
	public static ArrayList getAssignmentGroups() {
		ArrayList<Properties> toReturn = null;
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.supportgroup);
		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<Properties>(records == null ? 1
				: (records.size() + 1));
		Properties p = new Properties();
		p.setProperty("label",
				FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute("sys_id");
				String name = (String) record.getAttribute("name");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", FormatUtil.getString(id));
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * Returns the first template record for the id, or null when none is found or the lookup
	 * fails.
	 */
	public static Record getRequestTemplateInformation(String templateId) {
		Record toReturn = null;
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		AdminOperationObject obj = isSdpOd ? new AdminOperationObject(
				HelpDeskConstants.AdminOperation.template)
				: new AdminOperationObject(
						HelpDeskConstants.AdminOperation.request_template);
		obj.setAttribute("REQUEST_TEMPLATE_ID", templateId);
		List<Record> records = getRecords(obj);
		if (records != null && !records.isEmpty()) {
			toReturn = records.get(0);
		}
		return toReturn;
	}

	/**
	 * Accounts are read with lower-case keys first and capitalized keys as fallback, so both
	 * record styles give an "id_name" value.
	 */
	public static ArrayList getAccountNames() {
		ArrayList<Properties> toReturn = null;
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.account);
		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<Properties>(records == null ? 1
				: (records.size() + 1));
		Properties p = new Properties();
		p.setProperty("label",
				FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = record.getAttribute("accountid") != null ? (String) record
						.getAttribute("accountid")
						: (String) record.getAttribute("AccountId");
				String name = record.getAttribute("accountname") != null ? (String) record
						.getAttribute("accountname")
						: (String) record.getAttribute("AccountName");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value",
						new StringBuilder(id).append("_").append(name)
								.toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

    /**
     * A null or placeholder account skips the lookup, giving just the placeholder entry.
     */
    public static ArrayList getSiteNames(String accountId) {
        ArrayList<Properties> toReturn = null;
        List<Record> records = null;
        if (accountId != null && !(accountId.equalsIgnoreCase("Choose a Value"))) {
            AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.site);
            obj.setAttribute("ACCOUNTID", accountId);
            records = getRecords(obj);
        }
        toReturn = new ArrayList<Properties>(records == null ? 1 : (records.size() + 1));
        Properties p = new Properties();
        p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
        p.setProperty("value", "Choose a Value");
        toReturn.add(p);
        if (records != null) {
            String id = null;
            String name = null;
            for (Record record : records) {
                Properties props = new Properties();
                // A record with account keys (either casing) is read as an account, otherwise as a
                // site with siteid and sitename.
                if (record.getAttributes().containsKey("accountid") || record.getAttributes().containsKey("accountname")) {
                    id = (String) record.getAttribute("accountid");
                    name = (String) record.getAttribute("accountname");
                } else if (record.getAttributes().containsKey("AccountId") || record.getAttributes().containsKey("AccountName")) {
                    id = (String) record.getAttribute("AccountId");
                    name = (String) record.getAttribute("AccountName");
                } else {
                    id = (String) record.getAttribute("siteid");
                    name = (String) record.getAttribute("sitename");
                }
                props.setProperty("label", FormatUtil.getString(name));
                props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
                toReturn.add(props);
            }
        }
        Collections.sort(toReturn, new CustomSort("label"));
        return toReturn;
    }

	/**
	 * Template ids and names come from "id"/"name" under SDPOD and "templateid"/"templatename"
	 * otherwise, joined as "id_name".
	 */
	public static ArrayList getRequestTemplates() {
		ArrayList<Properties> toReturn = null;
		boolean isSdpOd = SDPODIntegConfig.getInstance().isSdpOdConfigured();
		String templateid = isSdpOd ? "id" : "templateid";
		String templatename = isSdpOd ? "name" : "templatename";
		AdminOperationObject obj = isSdpOd ? new AdminOperationObject(
				HelpDeskConstants.AdminOperation.template)
				: new AdminOperationObject(
						HelpDeskConstants.AdminOperation.request_template);
		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<Properties>(records == null ? 1
				: (records.size() + 1));
		Properties p = new Properties();
		p.setProperty("label",
				FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute(templateid);
				String name = (String) record.getAttribute(templatename);
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value",
						new StringBuilder(id).append("_").append(name)
								.toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	public static ArrayList getSubCategories() {
		List<Record> records = null;
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.subcategory);
		records = getRecords(obj);
		return getArrayList(records);
	}

	/**
	 * A null or placeholder category gives a list holding only the placeholder; otherwise the
	 * subcategories are filtered by CATEGORYID.
	 */
	public static ArrayList getSubCategories(String categoryId) {
		List<Record> records = null;
		if (categoryId != null
				&& !(categoryId.equalsIgnoreCase("Choose a Value"))) {
			AdminOperationObject obj = new AdminOperationObject(
					HelpDeskConstants.AdminOperation.subcategory);
			obj.setAttribute("CATEGORYID", categoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);
	}
	
	/**
	 * Returns the "id" of the first matching site, or null for a null or empty name, no match, or
	 * a failed lookup.
	 */
	public static String getSiteIDForSiteName(String siteName) {
		List<Record> records = null;
		if(siteName != null && !("".equals(siteName)) ) {
			AdminOperationObject obj = new AdminOperationObject(
					HelpDeskConstants.AdminOperation.site);
			obj.setAttribute("SITENAME", siteName);
			records = getRecords(obj);
		}
		if(records != null && records.size() > 0) {
			return (String)records.get(0).getAttribute("id");
		} else {
			return null;
		}
	}

	/**
	 * Items are filtered by subcategory; a null or placeholder id returns just the placeholder.
	 */
	public static ArrayList getItems(String subCategoryId) {
		List<Record> records = null;
		if (subCategoryId != null
				&& !(subCategoryId.equalsIgnoreCase("Choose a Value"))) {
			AdminOperationObject obj = new AdminOperationObject(
					HelpDeskConstants.AdminOperation.item);
			obj.setAttribute("SUBCATEGORYID", subCategoryId);
			records = getRecords(obj);
		}
		return getArrayList(records);
	}

	/**
	 * Lazily built status-name-to-id cache; hdChanged resets it so a help desk change reloads it.
	 */
	private static HashMap<String, String> statusMapForHelpDesk = null;

	/**
	 * With SDPOD configured, the map is built from the help desk's statuses. Otherwise it maps
	 * each of the four fixed names to itself. If the SDPOD lookup returns null the map stays
	 * empty, not the default one.
	 */
	public static HashMap<String, String> getStatusListFromHelpDesk() {
		if (statusMapForHelpDesk == null) {
			if (SDPODIntegConfig.getInstance().isSdpOdConfigured()) {
				statusMapForHelpDesk = new HashMap<String, String>();
				AdminOperationObject obj = new AdminOperationObject(
						HelpDeskConstants.AdminOperation.status);

				List<Record> records = getRecords(obj);

				if (records != null) {
					for (int i = 0; i < records.size(); i++) {
						Record record = records.get(i);
						String id = (String) record.getAttribute("id");
						// Spaces are removed from names so lookups use compact keys; "On Hold" is
						// stored as "OnHold" with its id.
						String name = ((String) record.getAttribute("name"))
								.replace(" ", "");
						statusMapForHelpDesk.put(name, id);

					}
				}
				AMLog.debug("inside statusMapForSDPOD: static map: "
						+ statusMapForHelpDesk);

			}
		}
		if (statusMapForHelpDesk == null) {
			statusMapForHelpDesk = new HashMap<String, String>();
			statusMapForHelpDesk.put("OnHold", "OnHold");
			statusMapForHelpDesk.put("Open", "Open");
			statusMapForHelpDesk.put("Closed", "Closed");
			statusMapForHelpDesk.put("Resolved", "Resolved");

		}
		return statusMapForHelpDesk;
	}

	/**
	 * Every matching asset overwrites id, so the last record's id is returned; null when nothing
	 * matches or the lookup fails.
	 */
	public static String getAssetIdForName(String resourceName) {
		String id = null;
		AdminOperationObject adminOperationObject = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.assets);
		adminOperationObject.setAttribute("ASSET_NAME",
				resourceName);
		List<Record> records = getRecords(adminOperationObject);
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				Record record = records.get(i);
				id = (String) record.getAttribute("id");
			}
		}

		return id;
	}

	/**
	 * Any exception, including a missing help desk, is logged and turned into null, so callers
	 * must treat null as a failed lookup, distinct from an empty list.
	 */
	private static List<Record> getRecords(AdminOperationObject obj) {
		try {
			return HelpDeskConfParser.getHelpDesk()
					.getAdminOperationResponse(obj).getRecords();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		return null;
	}

	/**
	 * Builds the standard dropdown list: the placeholder first, then one entry per record from
	 * getProps, sorted by label.
	 */
	private static ArrayList getArrayList(List<Record> records) {
		ArrayList<Properties> toReturn = new ArrayList<Properties>();
		Properties p = new Properties();
		p.setProperty("label",
				FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				toReturn.add(getProps(record));
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * Returns null for a null record. Under ServiceNow, label and value come from label/value with
	 * fallbacks, plus an optional category. Otherwise, id and name come from the first present key
	 * of fixed lists and form an "id_name" value.
	 */
	private static Properties getProps(Record record) {
		Properties toReturn = null;
		if (record != null) {
			toReturn = new Properties();
			if (ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) {
				String label = (String) record.getAttribute("label");
				String value = (String) record.getAttribute("value");
				// Text before the first " - " is dropped from the label, so "1 - High" becomes
				// "High".
				if (label != null && label.indexOf(" - ") != -1) {
					label = label.substring(label.indexOf(" - ") + 3);
				}
				if (label == null) {
					label = (String) record.getAttribute("name");
				}
				// The value falls back to sys_id and then to the label itself, so a record with
				// only a name still gets a usable value.
				if (value == null) {
					value = (String) record.getAttribute("sys_id");
				}
				if (value == null) {
					value = label;
				}
				// A non-empty dependent_value is kept as "category" so the page can filter entries
				// by their parent choice.
				String category = (String) record.getAttribute("dependent_value");
				if (category != null && !"".equals(category)) {
					toReturn.setProperty("category", category);
				}
				toReturn.setProperty("label", label);
				toReturn.setProperty("value", value);

			} else {
				// Defaults apply when no key matches: an empty id and the placeholder text as
				// name, so such a record becomes "_Choose a Value".
				String id = new String("");
				String name = new String("Choose a Value");

				if (record.getAttribute("id") != null) {
					id = (String) record.getAttribute("id");
				} else if (record.getAttribute("itemid") != null) {
					id = (String) record.getAttribute("itemid");
				} else if (record.getAttribute("priorityid") != null) {
					id = (String) record.getAttribute("priorityid");
				} else if (record.getAttribute("subcategoryid") != null) {
					id = (String) record.getAttribute("subcategoryid");
				} else if (record.getAttribute("categoryid") != null) {
					id = (String) record.getAttribute("categoryid");
				} else if (record.getAttribute("groupid") != null) {
					id = (String) record.getAttribute("groupid");
				} else if (record.getAttribute("technicianid") != null) {
					id = (String) record.getAttribute("technicianid");
				}

				if (record.getAttribute("name") != null) {
					name = (String) record.getAttribute("name");
				} else if (record.getAttribute("itemname") != null) {
					name = (String) record.getAttribute("itemname");
				} else if (record.getAttribute("priorityname") != null) {
					name = (String) record.getAttribute("priorityname");
				} else if (record.getAttribute("categoryname") != null) {
					name = (String) record.getAttribute("categoryname");
				} else if (record.getAttribute("groupname") != null) {
					name = (String) record.getAttribute("groupname");
				}

				toReturn.setProperty("label", FormatUtil.getString(name));
				toReturn.setProperty("value", new StringBuilder(id).append("_")
						.append(name).toString());

			}
		}
		return toReturn;
	}

	/**
	 * Maps each entity to its work order id; null or empty input returns null. A query failure
	 * returns the map filled so far, and if an entity appears twice, the later row wins.
	 */
	public static Map<String, Long> getEntitiesVsTicketsMap(
			List<String> entities) {
		Map<String, Long> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, Long>(entities.size());
			// The IN list is the list's printed form without brackets, so ["'a'", "'b'"] becomes
			// 'a', 'b'; entries are inserted as given, so they must already be quoted SQL
			// literals.
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			String query = new StringBuilder().append("select ENTITY,WORKORDERID from ").append("SDP_WORKORDERID").append(" ")
					.append(" where ENTITY in (").append(temp).append(")")
					.toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"),
							rs.getLong("WORKORDERID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}
	
	/**
	 * Same lookup as getEntitiesVsTicketsMap but returns the SYSID column as text, as used for
	 * incident links.
	 */
	public static Map<String, String> getEntitiesVsTicketsMapSNow(
			List<String> entities) {
		Map<String, String> toReturn = null;
		if (entities != null && entities.size() > 0) {
			toReturn = new HashMap<String, String>(entities.size());
			String temp = entities.toString();
			temp = temp.substring(1, temp.length() - 1);
			String query = new StringBuilder()
					.append("select ENTITY, SYSID from ")
					.append("SDP_WORKORDERID")
					.append(" ")
					.append(" where ENTITY in (").append(temp).append(")")
					.toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					toReturn.put(rs.getString("ENTITY"),
							rs.getString("SYSID"));
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	/**
	 * Wraps each entry in single quotes inside parentheses: ["a","b"] gives ('a','b'); null or
	 * empty input gives null.
	 */
	public static String getQueryString(List<String> list) {
		String toReturn = null;
		if (list != null && !list.isEmpty()) {
			StringBuilder temp = new StringBuilder("(");
			for (int i = 0; i < list.size(); i++) {
				temp.append("'").append(list.get(i)).append("'");
				if (i < list.size() - 1) {
					temp.append(",");
				}
			}
			temp.append(")");
			toReturn = temp.toString();
		}
		return toReturn;
	}

	/**
	 * Raises a ticket from form parameters and returns the table passed to the ticket action.
	 * RESOURCEID must be numeric, because Integer.parseInt throws otherwise.
	 */
	public static Hashtable raiseATicket(HttpServletRequest request) {

		String requestTemplate = request.getParameter("reqTemplate") != null ? request
				.getParameter("reqTemplate") : "";
		String subject = request.getParameter("subject");
		String message = request.getParameter("message");
		String resourceId = request.getParameter("RESOURCEID");
		String attrId = request.getParameter("ATTRIBUTEID");
		String severity = request.getParameter("SEVERITY");
		String accountName = request.getParameter("accName") != null ? request.getParameter("accName") : "";
		String siteName = request.getParameter("siteName") != null ? request.getParameter("siteName") : "";
		String requesterName = request.getParameter("reqName") != null ? request.getParameter("reqName") : "";

		// Template, account and site arrive as "id_name"; the second token is kept, so
		// "12_Default" becomes "Default".
		if (requestTemplate.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(requestTemplate,
					"_");
			strToken.nextToken();
			requestTemplate = strToken.nextToken();
		}

		if (accountName.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(accountName,
					"_");
			strToken.nextToken();
			accountName = strToken.nextToken();
		}
		
		if (siteName.indexOf("_") != -1) {
			StringTokenizer strToken = new StringTokenizer(siteName,
					"_");
			strToken.nextToken();
			siteName = strToken.nextToken();
		}

		Hashtable postprops = new Hashtable();
		postprops.put("description", message);
		postprops.put("subject", subject);
		postprops.put("ticketTemplate", requestTemplate);
		postprops.put("ticketAccount", accountName);
		postprops.put("ticketSite", siteName);
		postprops.put("ticketRequester", requesterName);

		// The replace-values map carries the attribute id and numeric severity for the ticket
		// action; it is stored in the table before being filled, and the filled map is what the
		// action sees.
		Hashtable hashtable = new Hashtable<String, Object>();
		HashMap hashmap = new HashMap();
		hashtable.put("replacevalues", hashmap);
		hashmap.put("attributeID", attrId);
		hashmap.put("SEVERITYASNUMBER", severity);
		// The action id is passed as -1 and the same table is returned, so the caller sees
		// whatever the call leaves in it.
		ExecuteSDPTicketAction.logTicketUsingRestApi(-1, hashtable,
				Integer.parseInt(resourceId), postprops);
		return hashtable;
	}

	/**
	 * Adds a request with the given template, title and description; the template's "id_" prefix
	 * is removed as in the form variant, and any failure, including a null template, is only
	 * logged.
	 */
	public static void raiseATicket(String requestTemplate,
			String requestTitle, String requestDescription) {

		try {
			Ticket t = new Ticket(HelpDeskConstants.TicketOperation.ADD_REQUEST);
			if (requestTemplate.indexOf("_") != -1) {
				StringTokenizer strToken = new StringTokenizer(requestTemplate,
						"_");
				strToken.nextToken();
				requestTemplate = strToken.nextToken();
			}
			t.setRequesttemplate(requestTemplate);
			t.setSubject(requestTitle);
			t.setDescription(requestDescription);
			HelpDeskConfParser.getHelpDesk().addTicket(t);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
	}

	/**
	 * parentId must be a parenthesized id list such as "(5,7)", because it is placed after SQL
	 * "in".
	 */
	public static void deleteDependentDeviceCIRelationShips(int childId,
			StringBuilder parentId) {
		if (isHDEnabled()) {
			CIRelationShip relationShip = null;
			relationShip = getRelationshipObject(childId, parentId,
					DEPENDSON_RELATIONSHIP, "delete");
			try {
				HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(
						relationShip);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Removes the "Depends on" relationships between a resource and all its parents recorded in
	 * AM_DEPENDENTMONITOR.
	 */
	public static void deleteDependentDeviceCIRelationShips(int childResId) {
		if (isHDEnabled()) {

			StringBuilder parentID = new StringBuilder();
			// The list is seeded with -1 so it stays valid with no parents: none gives "(-1,",
			// which trims to "(-1)"; parents 5 and 7 give "(-1,5,7)".
			parentID.append("(-1,");
			ResultSet rs = null;
			CIRelationShip relationShip = null;
			String query = "select PARENTID from " + "AM_DEPENDENTMONITOR"
					+ " where CHILDID = " + childResId;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			parentID.deleteCharAt(parentID.length() - 1).append(")");
			relationShip = getRelationshipObject(childResId, parentID,
					DEPENDSON_RELATIONSHIP, "delete");
			try {
				// getRelationshipObject returns null when only the child row exists, so nothing is
				// sent for a resource without parents.
				if (relationShip != null) {
					HelpDeskConfParser.getHelpDesk().deleteCIRelationShip(
							relationShip);
				}
			} catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} catch (Exception e) {
				AMLog.debug("Exceptions(Other than HelpDeskException)"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the child and its parents in one query, then builds a relationship named after the
	 * child. The parents are grouped under RelatedCIs by CI type name. Fewer than two rows give
	 * null, and any exception is logged and the relationship built so far is returned.
	 */
	private static CIRelationShip getRelationshipObject(int childResId,
			StringBuilder parentID, String relationShipType, String operation) {

		CIRelationShip relationShip = null;
		Map<Integer, Map<String, String>> resourceDetails = new HashMap<Integer, Map<String, String>>();
		ResultSet nrs1 = null;
		RelatedCIs rci = null;
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("mo.RESOURCEID,");
		builder.append("mo.RESOURCENAME,");
		builder.append("mo.DISPLAYNAME,");
		// Unlike getCIMandatoryFields, a subgroup here maps straight to its group type with no
		// "HAI_SUB" case.
		builder.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else mgt.TYPE END) ELSE mo.TYPE END as TYPE,");
		builder.append("case mo.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(mrt.DISPLAYNAME,mo.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(mrt.DISPLAYNAME,mo.TYPE) END as CITYPE,");
		builder.append("mrt.RESOURCEGROUP,");
		builder.append("mrt.SUBGROUP");
		builder.append(" from AM_ManagedObject mo ");
		builder.append("left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE ");
		builder.append("left join AM_HOLISTICAPPLICATION ha on ha.HAID=mo.RESOURCEID ");
		builder.append("left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE ");
		builder.append("where mo.RESOURCEID=").append(childResId).append(" or mo.RESOURCEID in ").append(parentID.toString());
		String childNameQuery = builder.toString();

		try {
			nrs1 = AMConnectionPool.executeQueryStmt(childNameQuery);
			while (nrs1.next()) {
				Map<String, String> resourceInfo = new HashMap<String, String>();
				String resName = nrs1.getString("RESOURCENAME");
				String resDispName = nrs1.getString("DISPLAYNAME");
				String resId = nrs1.getString("RESOURCEID");
				String resourceType = nrs1.getString("TYPE");
				String resGroup = nrs1.getString("RESOURCEGROUP");
				String confItemType = nrs1.getString("CITYPE");

				CIManagedObject ciMo = new CIManagedObject(resName, resDispName,
						Integer.parseInt(resId), resourceType);

				ciMo.setResTypeDisplayName(confItemType);
				ciMo.setResGrp(resGroup);
				ciMo.setResSubGrp(nrs1.getString("SUBGROUP"));
				resName = ciMo.getCIResName();
				confItemType = ciMo.getCItype();

				resourceInfo.put("RESOURCENAME", resName);
				resourceInfo.put("TYPE", resourceType);
				resourceInfo.put("RESOURCEGROUP", resGroup);
				resourceInfo.put("SUBGROUP", nrs1.getString("SUBGROUP"));
				resourceInfo.put("CITYPE", confItemType);
				// Details are keyed by resource id, so the child can be taken out by its id and
				// every remaining entry is a parent.
				resourceDetails.put((Integer) nrs1.getInt("RESOURCEID"),
						resourceInfo);
			}

			if (resourceDetails != null && resourceDetails.size() > 1)
			{
				Map<String, String> childMap = resourceDetails.get(childResId);
				resourceDetails.remove(childResId);

				// The operation string picks delete or add; any value other than "delete",
				// ignoring case, means add.
				if (operation.equalsIgnoreCase("delete")) {
					relationShip = new CIRelationShip(
							childMap.get("RESOURCENAME"), relationShipType,
							HelpDeskConstants.Operation.delete);
				} else {
					relationShip = new CIRelationShip(
							childMap.get("RESOURCENAME"), relationShipType,
							HelpDeskConstants.Operation.add);
				}

				// the remaining entries are the parents of the child resource
				for (Map<String, String> parentDetails : resourceDetails.values()) {
					MonitorType temp = new MonitorType(parentDetails.get("TYPE"));
					temp.setMonitorTypeDisplayName(parentDetails.get("CITYPE"));
					temp.setResourceGroup(parentDetails.get("RESOURCEGROUP"));
					temp.setSubGroup(parentDetails.get("SUBGROUP"));
					// Parents of the same CI type share one RelatedCIs entry, so two servers of
					// one type appear under a single type group.
					String ciType = CITypeUtil.getCITypeName(temp);
					rci = relationShip.getRelatedCIs(ciType);
					if (rci == null) {
						rci = new RelatedCIs(ciType);
						relationShip.setRelatedCIs(ciType, rci);
					}
					rci.addRelatedCI(parentDetails.get("RESOURCENAME"), null);
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			AMConnectionPool.closeStatement(nrs1);
		}
		return relationShip;
	}

	/**
	 * Builds the add relationship for a resource's parents; returns null when CI sync is off, the
	 * resource has no parents, or the query fails.
	 */
	public static CIRelationShip getDependentDeviceCIRelationShipObject(
			int childResId) {
		CIRelationShip relationShip = null;
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			StringBuilder parentID = null;
			ResultSet rs = null;
			String query = "select PARENTID from " + "AM_DEPENDENTMONITOR"
					+ " where CHILDID = " + childResId;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					// Unlike the delete path, no -1 seed is used: the list is created only when a
					// parent row exists, so an empty parent set yields no relationship.
					if (parentID == null) {
						parentID = new StringBuilder("(");
					}
					parentID.append(rs.getString("PARENTID"));
					parentID.append(",");
				}
				if (parentID != null) {
					parentID.deleteCharAt(parentID.length() - 1).append(")");
					relationShip = getRelationshipObject(childResId, parentID,
							DEPENDSON_RELATIONSHIP, "add");
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return relationShip;
	}

	/**
	 * Sends the dependent-device relationship only when one could be built; help desk errors are
	 * logged and not thrown.
	 */
	public static void addDependentDeviceCIRelationShips(int childResId) {

		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
			try {
				CIRelationShip ciRelationShip = getDependentDeviceCIRelationShipObject(childResId);
				if (ciRelationShip != null) {
					HelpDeskConfParser.getHelpDesk().addCIRelationShip(
							ciRelationShip);
				}
			} catch (HelpDeskException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}

	/**
	 * Deletes the CI only when sync and deletion are both enabled. The mapping row in AM_CMDB_CI
	 * is removed only after a 200 response that carries at least one record.
	 */
	public static void deleteCI(ConfigurationItem ci) {
		if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()
				&& APMHDSettingsUtil.getCiSettingsCache().isCiToBeDeleted()) {
			ConfigurationItemComposite ciComposite = new ConfigurationItemComposite(
					ci.getMandatoryFields().get("CI Type"),
					HelpDeskConstants.Operation.delete);
			ciComposite.setAttribute("MONITORTYPE",
					ci.getAttribute("MONITORTYPE"));
			HelpDeskResponse hdResponse;
			try {
				// When a stored name exists, it replaces the CI name and "Name" field so the
				// delete targets the name the help desk received; an empty stored name keeps the
				// current resource name.
				String ciNameInProduct = (String) (ci.getAttribute("CINAME") == null ? ""
						: ci.getAttribute("CINAME"));
				if (!"".equals(ciNameInProduct)) {
					ci.setCiName(ciNameInProduct);
					ci.addMandatoryField("Name",
							ciNameInProduct);
				}
				ciComposite.add(ci);
				hdResponse = HelpDeskConfParser.getHelpDesk()
						.deleteCI(ciComposite);
				if (hdResponse.getStatusCode() == 200
						&& hdResponse.getRecords() != null
						&& hdResponse.getRecords().size() > 0) {
					if (ci.getAttribute("RESOURCEID") != null) {
						String resourceId = String.valueOf(ci
								.getAttribute("RESOURCEID"));
						if (!"".equals(resourceId)) {
							String query = new StringBuilder()
									.append("delete from ")
									.append("AM_CMDB_CI ")
									.append(" where RESOURCEID=")
									.append(resourceId).toString();
							try {
								AMConnectionPool.executeUpdateStmt(query);
							} catch (SQLException e) {
								logger.log(Level.WARNING,
										"Exception occured {0}", e);
							}
						}
					}
				}
			} catch (HelpDeskException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Prepares subject and message for the raise-a-ticket form from the latest event for an
	 * entity. The map returned by getLatestAlertDetails is changed in place and returned, and
	 * SUBJECT and MESSAGE are added only when a severity and attribute type were found.
	 */
	public static Map<String, String> getLatestEventPropsToShowInRATForm(
			String entity, HttpServletRequest request) {
		Map<String, String> eventMap = getLatestAlertDetails(entity);

		if (eventMap != null && eventMap.get("ATTRIBUTETYPE") != null
				&& eventMap.get("SEVERITY") != null) {
			String shortMessage = AMActionExecuter.getShortMessage(
					eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
					Integer.parseInt(eventMap.get("ATTRIBUTETYPE")),
					Integer.parseInt(eventMap.get("SEVERITY")));
			String description = eventMap.get("MESSAGE");

			// The message is rendered through the default mail template; if that fails, the raw
			// event text is kept.
			try {
				description = AMActionExecuter.getMessage( FaultUtil.getDefaultMailTemplate(),
						String.valueOf(eventMap.get("RESOURCENAME")),
						eventMap.get("DISPLAYNAME"), eventMap.get("ATTRIBUTE"),
						AMActionExecuter.replaceBr(description), 1);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
			String templateSubject = "";
			String templateDescription = "";
			if (request != null) {
				String templateId = request.getParameter("reqTemplateId");
				// reqTemplateId arrives as "id_name"; only the id part is used to fetch the
				// template, and an id without "_" leaves both template texts empty.
				if (templateId != null && templateId.indexOf("_") != -1) {

					StringTokenizer strtoken = new StringTokenizer(templateId,
							"_");
					Record record = getRequestTemplateInformation(strtoken
							.nextToken());
					if (record != null) {
						// Missing or "undefined" template texts become empty strings, so an empty
						// subject falls back to the default and the description placeholder is
						// cleared.
						if(record.getAttribute("Subject")==null || "undefined".equalsIgnoreCase(record.getAttribute("Subject").toString())){
							record.setAttribute("Subject","");
						}
						if(record.getAttribute("Description")==null || "undefined".equalsIgnoreCase(record.getAttribute("Description").toString())){
							record.setAttribute("Description","");
						}
						templateSubject = record.getAttribute("Subject").toString();
						templateDescription = record.getAttribute("Description").toString();
					}
				}
			}
			// The default subject names the rebranded product when isIt360 is set and the OEM flag
			// isRebranded is "true"; otherwise it uses the regular product name.
			if("".equals(templateSubject)){
				if(Constants.isIt360 && OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
					templateSubject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[]{OEMUtil.getOEMString("rebrand.product.name") });
				}
				else{
					templateSubject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[]{OEMUtil.getOEMString("product.name") });
				}
			}
			String subject = new StringBuilder().append(templateSubject)
					.append(" - ").append(shortMessage).toString();
			// The template description replaces the "~userinfo~" marker inside the rendered
			// message; with no template that marker is replaced by an empty string.
			description = FormatUtil.findReplace(description, "~userinfo~",
					templateDescription);
			eventMap.put("SUBJECT", subject);
			eventMap.put("MESSAGE", description);

		}

		return eventMap;
	}

	/**
	 * Splits "resourceId_attributeId", for example "123_456", and returns null when the entity has
	 * no "_". The ids are always in the map, and event details are added only when a row is found.
	 */
	private static Map<String, String> getLatestAlertDetails(String entity) {
		Map<String, String> toReturn = null;
		if (entity != null && entity.indexOf("_") != -1) {
			toReturn = new HashMap<String, String>();
			StringTokenizer strToken = new StringTokenizer(entity, "_");
			String resourceId = strToken.nextToken();
			String attrId = strToken.nextToken();
			toReturn.put("RESOURCEID", resourceId);
			toReturn.put("ATTRIBUTEID", attrId);
			// the ids go into the query text, so only numeric ids are looked up
			if (!resourceId.matches("-?\\d+") || !attrId.matches("-?\\d+")) {
				return toReturn;
			}
			// The Event table is read first, newest row by ID and then time. The attribute id is
			// cast to text because the event CATEGORY column holds it as text.
			String query = new StringBuilder()
					.append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,TEXT as text,TTIME as time,CATEGORY,SOURCE  from Event event join AM_ManagedObject mo on mo.RESOURCEID=event.SOURCE join AM_ATTRIBUTES attr on ")
					.append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
					.append("=event.CATEGORY where event.SOURCE='")
					.append(resourceId)
					.append("' and attr.ATTRIBUTEID='").append(attrId)
					.append("' ORDER BY ID DESC,TTIME DESC").toString();
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					toReturn.put("SEVERITY", rs.getString("severity"));
					toReturn.put("MESSAGE", rs.getString("text"));
					toReturn.put("CATEGORY", rs.getString("CATEGORY"));
					toReturn.put("RESOURCE", rs.getString("SOURCE"));
					toReturn.put("TIME", rs.getString("time"));
					toReturn.put("RESOURCENAME", rs.getString("name"));
					toReturn.put("DISPLAYNAME", rs.getString("displayname"));
					toReturn.put("ATTRIBUTE", rs.getString("attribute"));
					toReturn.put("ATTRIBUTETYPE", rs.getString("attributetype"));
				} else {
					// With no event row, the same fields are read from the Alert table, using
					// MMESSAGE and MODTIME under the same aliases so the mapping code matches.
					query = new StringBuilder()
							.append("select mo.RESOURCENAME as name,mo.DISPLAYNAME as displayname ,attr.DISPLAYNAME as attribute,attr.TYPE as attributetype,SEVERITY severity,MMESSAGE as text,MODTIME  as time,CATEGORY,SOURCE  from Alert alert join AM_ManagedObject mo on mo.RESOURCEID=alert.SOURCE join AM_ATTRIBUTES attr on ")
							.append(DBQueryUtil.castasVarchar("attr.ATTRIBUTEID"))
							.append("=alert.CATEGORY where alert.SOURCE='")
							.append(resourceId).append("' and attr.ATTRIBUTEID='")
							.append(attrId)
							.append("' ORDER BY ID DESC,MODTIME DESC")
							.toString();
					// The first result set is closed before the variable is reused, since finally
					// closes only the last one.
					AMConnectionPool.closeStatement(rs);
					rs = AMConnectionPool.executeQueryStmt(query);
					if (rs.next()) {
						toReturn.put("SEVERITY", rs.getString("severity"));
						toReturn.put("MESSAGE", rs.getString("text"));
						toReturn.put("CATEGORY", rs.getString("CATEGORY"));
						toReturn.put("RESOURCE", rs.getString("SOURCE"));
						toReturn.put("TIME", rs.getString("time"));
						toReturn.put("RESOURCENAME", rs.getString("name"));
						toReturn.put("DISPLAYNAME", rs.getString("displayname"));
						toReturn.put("ATTRIBUTE", rs.getString("attribute"));
						toReturn.put("ATTRIBUTETYPE",
								rs.getString("attributetype"));
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	
	/**
	 * Deletes the ticket mappings of the resource attribute whose action
	 * mapping no longer exists.
	 * */
	public static void deleteTicketMappingForInvalidTickets(int resID, int attributeID, int severity) {
		// Only positive resource and attribute ids and a non-negative severity are processed;
		// anything else leaves the table untouched.
		if (resID > 0 && attributeID > 0 && severity >= 0) {
			
			StringBuilder deleteQuery = new StringBuilder();
			deleteQuery.append("delete from ").append("SDP_WORKORDERID").append(" where ID in ");
			// MySQL rejects a DELETE whose subquery reads the same table directly, so on MySQL the
			// inner select is wrapped in a derived table named temp.
			if (DBQueryUtil.isMysql()) {
				deleteQuery.append(" (select * from  ");
			}
			deleteQuery.append("(select wo.ID from ").append("SDP_WORKORDERID").append(" wo ")
			.append("left join AM_ATTRIBUTEACTIONMAPPER aam ")
			.append("on wo.SOURCE=aam.ID and wo.ATTRIBUTEID=aam.ATTRIBUTE and wo.ACTIONID=aam.ACTIONID ")
			.append("where aam.ATTRIBUTE is null and wo.SOURCE='").append(resID).append("' and wo.ATTRIBUTEID='").append(attributeID).append("'") ;
			// When tickets are updated only on status change, rows with the current severity are
			// kept and only rows for other severities are deleted.
			if (APMHDSettingsUtil.getTicketSettingsCache().isUpdateTicketForchangeInStatusAlone()) {
				deleteQuery.append(" and wo.WOSEVERITY!=").append(severity);
			}
			
			deleteQuery.append(")").toString();
			if (DBQueryUtil.isMysql()) {
				deleteQuery.append(" as temp ) ");
			}

			try {
				AMConnectionPool.executeUpdateStmt(deleteQuery.toString());
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			}
		}
	}
	
	/**
	 * Raises the ticket actions for the alerts that occurred while the help desk was down.
	 */
	public static void raiseTicketsForAlertsRaisedDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		if (hdDownMap != null && !hdDownMap.isEmpty()) {
			
			// Groups alerts by server slice (SOURCE divided by EnterpriseUtil.RANGE) and replays
			// ticket actions for each slice.
			String query = getMasVsAlertMaxModTimeQuery();
			ResultSet rs = null;
			ResultSet rs1 = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int masId = Integer.parseInt(rs.getString("MASID"));
					// Slices absent from hdDownMap use the fixed start 10001. Present slices use
					// the first stored time minus 5000, so a stored "20000" starts the scan at
					// 15000.
					long maxModTime = 10001;

					if (hdDownMap.containsKey(masId)) {
						maxModTime = Long.parseLong(hdDownMap.get(masId).get(0));
						maxModTime = maxModTime - 5000l;
					}

					// The previous result set is closed before each new slice query so only one
					// inner set is open at a time.
					String query1 = getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery(masId, maxModTime);
					AMConnectionPool.closeStatement(rs1);
					rs1 = AMConnectionPool.executeQueryStmt(query1);
					while (rs1.next()) {
						int source = Integer.parseInt(rs1.getString("SOURCE"));
						int severity = Integer.parseInt(rs1.getString("SEVERITY"));
						int attrId = Integer.parseInt(rs1.getString("CATEGORY"));
						String message = rs1.getString("MMESSAGE");
						long modTime = Long.parseLong(rs1.getString("MODTIME"));
						int actionId = Integer.parseInt(rs1.getString("ACTIONID"));
						List<Integer> actions = new ArrayList<Integer>(1);
						actions.add(actionId);
						// Each alert's action runs on its own, so a failure in one action is
						// logged and the rest still run, in ascending time order.
						try {
							AMActionExecuter.executeAction(source, attrId, severity, message, modTime, actions);
						} catch (Exception e) {
							logger.log(Level.WARNING, "Exception occured {0}", e);
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		}
	}
	
	/**
	 * Starts the CMDB resync for the CIs added while the help desk was down.
	 */
	public static void syncCIsDuringHDDown(Map<Integer,List<String>> hdDownMap) {
		if (hdDownMap != null && !hdDownMap.isEmpty()) {
			
			// Each slice from the creation-time query may start the shared resync thread with that
			// slice's start time, computed as in the ticket replay.
			String query = getMasVsMOMaxCreationTimeQuery();
			ResultSet rs = null;
			ResultSet rs1 = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int masId = Integer.parseInt(rs.getString("MASID"));
					long maxModTime = 10001;

					if (hdDownMap.containsKey(masId)) {
						maxModTime = Long.parseLong(hdDownMap.get(masId).get(0));
						maxModTime = maxModTime - 5000l;
					}
					
					// The thread is a single shared instance; it is configured and started only
					// when not already in progress.
					CMDBResyncThread thread = CMDBResyncThread.getInstance();
					if (thread.getSyncState() != CMDBResyncThread.SyncState.INPROGRESS) {
						try {
							CMDBResyncObject reSyncObj = new CMDBResyncObject(null);
							thread.setModTime(maxModTime);
							thread.setMasId(masId);							
							thread.setResyncObject(reSyncObj);
							
							thread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception occured {0}", e);
			} finally {
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closeStatement(rs1);
			}
		}
	}

	
	/**
	 * Returns per-slice maximum times from Event or Alert, chosen by a global flag, excluding
	 * category 10000000; a flag read failure falls back to Alert.
	 */
	public static String getMasVsAlertMaxModTimeQuery() {

		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try {
			event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}
		String tableName = event?"Event" : "Alert";
		String modtimeColumnName = event?"TTIME" : "MODTIME";
		
		// MySQL's "/" returns a decimal, so floor is applied there; other databases are assumed to
		// truncate when dividing integers. With RANGE r, SOURCE 3r+5 gives slice 3 either way.
		if (DBQueryUtil.isMysql()) {
			toReturn.append("select floor(SOURCE/").append(EnterpriseUtil.RANGE).append(")as MASID,max(").append(modtimeColumnName).append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' ")
			.append("group by floor(SOURCE/").append(EnterpriseUtil.RANGE).append(") ");
		} else {
			toReturn.append("select SOURCE/").append(EnterpriseUtil.RANGE).append(" as MASID,max(").append(modtimeColumnName).append(") MAX_MODTIME from ").append(tableName).append(" where CATEGORY!='10000000' ")
			.append("group by SOURCE/").append(EnterpriseUtil.RANGE);
		}
		return toReturn.toString();
	}
	
	/**
	 * Per-slice maximum creation time of resources that have a CI mapping; the query is logged at
	 * INFO before being returned.
	 */
	public static String getMasVsMOMaxCreationTimeQuery() {

		StringBuilder toReturn = new StringBuilder();
		if (DBQueryUtil.isMysql()) {
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , floor(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(") as MASID from ")
			.append("AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by floor(ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(")");
		} else {
			toReturn.append("select MAX(CREATIONTIME) as MAX_MODTIME , ci.RESOURCEID/").append(EnterpriseUtil.RANGE).append(" as MASID from ")
			.append("AM_CMDB_CI ci join AM_ManagedObject mo on ci.RESOURCEID=mo.RESOURCEID group by ci.RESOURCEID/").append(EnterpriseUtil.RANGE);
		}
		String returnQuery = toReturn.toString();
		logger.log(Level.INFO, "toReturn:{0}", new String[] { returnQuery });
		return returnQuery;
	}

	/**
	 * Builds the query for alerts mapped to ticket actions in one slice from a start time. Event
	 * rows are aliased "Alert" so the same WHERE and ORDER BY text fits both tables.
	 */
	private static String getExecuteTicketActionForAlertsGreaterThanTheModTimeQuery( int masId, long maxModTime) {
		StringBuilder toReturn = new StringBuilder("");
		boolean event = false;
		try {
			event = DBUtil.getGlobalConfigValueasBoolean("am.cmdb.hd.downtoup.raise.tickets.using.event");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		}

		// PostgreSQL does not compare an integer with text implicitly, so the mapper's ATTRIBUTE
		// is cast to varchar to match the text CATEGORY column.
		if (DBQueryUtil.isPgsql()) {
			if (event) {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME from Event Alert ")
						.append("join AM_ATTRIBUTEACTIONMAPPER aa ")
						.append("on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY ")
						.append("join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME from Alert ")
			.append("join AM_ATTRIBUTEACTIONMAPPER aa ")
			.append("on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and cast(aa.ATTRIBUTE as varchar)=Alert.CATEGORY ")
			.append("join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		} else {
			if (event) {
				toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.TEXT as MMESSAGE,Alert.TTIME as MODTIME from Event Alert ")
						.append("join AM_ATTRIBUTEACTIONMAPPER aa ")
						.append("on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY ")
						.append("join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			} else {
			toReturn.append("select aa.ACTIONID,Alert.SEVERITY,Alert.CATEGORY,Alert.SOURCE,Alert.MMESSAGE,Alert.MODTIME from Alert ")
			.append("join AM_ATTRIBUTEACTIONMAPPER aa ")
			.append("on aa.ID=Alert.SOURCE and aa.SEVERITY=Alert.SEVERITY and aa.ATTRIBUTE=Alert.CATEGORY ")
			.append("join AM_ACTIONPROFILE ap on ap.ID=aa.ACTIONID ");
			}
		}
		if (!"".equalsIgnoreCase(toReturn.toString())) {
			
			// For a positive slice, IDs must exceed RANGE and SOURCE must fall strictly between
			// slice*RANGE and (slice+1)*RANGE. Slice 0 instead needs IDs below RANGE and SOURCE in
			// (0, RANGE).
			if (masId > 0 ) {
				toReturn.append(" where Alert.ID>").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE>").append(masId* EnterpriseUtil.RANGE).append(" and Alert.SOURCE< ").append(( masId+1)* EnterpriseUtil.RANGE );
				if (event) {
					toReturn.append(" and Alert.TTIME>=");
				} else {
					toReturn.append(" and Alert.MODTIME>=");
				}
				toReturn.append(maxModTime);
			} else {
				toReturn.append(" where Alert.ID<").append(EnterpriseUtil.RANGE).append(" and Alert.SOURCE> 0 and Alert.SOURCE< ").append( EnterpriseUtil.RANGE );
				if (event) {
					toReturn.append(" and Alert.TTIME>=");
				} else {
					toReturn.append(" and Alert.MODTIME>=");
				}
				toReturn.append(maxModTime);
			}

			// Only action profiles of types 17 and 19 are replayed, ordered oldest first so
			// tickets follow alert order.
			toReturn.append(" and  ap.TYPE in (")
			.append(17).append(",").append(19).append(") ");
			if (event) {
			toReturn.append(" order by Alert.TTIME asc");
			} else {
				toReturn.append(" order by Alert.MODTIME asc");
			}
		}

		return toReturn.toString();
	}
	/**
	 * Categories optionally filtered by account; a null or placeholder account lists all of them.
	 */
	public static ArrayList getCategories(String accountId) {
		AdminOperationObject obj = new AdminOperationObject(
				HelpDeskConstants.AdminOperation.category);
		if (accountId != null && !(accountId.equalsIgnoreCase("Choose a Value"))) {
			obj.setAttribute("ACCOUNTID", accountId);
		}
		return getArrayList(getRecords(obj));
	}
	
	/**
	 * Technician groups filtered by account and, only when an account is given, also by site;
	 * values are "groupid_groupname".
	 */
	public static ArrayList getSupportgroups(String accountName, String siteName) {
		ArrayList<Properties> toReturn = null;
		AdminOperationObject obj = new AdminOperationObject(HelpDeskConstants.AdminOperation.techgroup);
		if (accountName != null && !(accountName.equalsIgnoreCase("Choose a Value"))) {
			obj.setAttribute("ACCOUNTID", accountName);
			if (siteName != null && !(siteName.equalsIgnoreCase("Choose a Value"))) {
				obj.setAttribute("SITEID", siteName);
			}
		}
		List<Record> records = getRecords(obj);
		toReturn = new ArrayList<Properties>(records == null ? 1 : (records.size() + 1));
		Properties p = new Properties();
		p.setProperty("label", FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue"));
		p.setProperty("value", "Choose a Value");
		toReturn.add(p);
		if (records != null) {
			for (Record record : records) {
				Properties props = new Properties();
				String id = (String) record.getAttribute("groupid");
				String name = (String) record.getAttribute("groupname");
				props.setProperty("label", FormatUtil.getString(name));
				props.setProperty("value", new StringBuilder(id).append("_").append(name).toString());
				toReturn.add(props);
			}
		}
		Collections.sort(toReturn, new CustomSort("label"));
		return toReturn;
	}

	/**
	 * Orders dropdown entries by the named property, trimmed and lower-cased. Pairs involving the
	 * placeholder label or a missing value compare as equal.
	 */
	static class CustomSort implements Comparator<Properties> {
		private final String key;

		public CustomSort(String key) {
			this.key = key;
		}

		@Override
		public int compare(Properties p1, Properties p2) {
			// Returning 0 for the placeholder means the comparator never ranks it against a record
			// label, so the sort does not order it by text.
			if (p1 != null && p1.getProperty(key) != null && p2 != null && p2.getProperty(key) != null) {
				if (!FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p1.getProperty(key))
						&& !FormatUtil.getString("am.webclient.admintab.servicedesk.choosevalue").equals(p2.getProperty(key))) {
					return p1.getProperty(key).trim().toLowerCase().compareTo(p2.getProperty(key).trim().toLowerCase());
				}
			}
			return 0;
		}
	}

	/**
	 * Reports the help desk as down when any AM_HD_SETTINGS row has TYPE above 2; no row or a
	 * query error gives false.
	 */
	public static boolean isHdDown() {
		String query = "select * from AM_HD_SETTINGS where TYPE > 2";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {

				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}

}
