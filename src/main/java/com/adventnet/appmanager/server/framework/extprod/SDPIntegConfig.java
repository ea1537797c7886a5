/*
 * Holds the ServiceDesk Plus integration settings in static fields and loads them from the
 * FEED_URL, SERVICEDESK_RESTAPI and FEED_LOGIN_PARAMS tables. init runs updateSdpConfig first, so
 * the flags and cached host info are ready before the ticket-mode check. setSdpTicketMode then
 * posts a sample request to the request servlet and deletes it again, switching the mode from mail
 * to http when the status is Success. Getters cache lazily: a value is read from the database only
 * while its field is null. UpdateSDPAPIKey stores the REST key together with the cached host info,
 * and removeSdpConfigurationWithTickets clears the tables and resets the caches.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All fields are static, so every instance, whether it comes from getInstance or new, reads and
 * writes the same configuration.
 */
public class SDPIntegConfig {

	private static final Logger LOGGER = Logger.getLogger("CONSOLE-AGENT");
	/**
	 * Starts as "mail"; only setSdpTicketMode changes it, and only to "http".
	 */
	private static String sdpTicketMode = "mail";
	private static boolean isSDPConfigured = false;
	/**
	 * Holds the keys protocol, host and port. It is filled from SERVICEDESK_RESTAPI when a REST
	 * row exists, otherwise from FEED_LOGIN_PARAMS.
	 */
	private static java.util.Properties sdInfo;
	private static String sdpUrl = null;
	private static boolean isRestApiEnabled = false;
	private static String sdpRestApiKey = null;
	private static String adminApiKey = null;
	private static SDPIntegConfig sdpIntegConfig = null;
	
	public static SDPIntegConfig getInstance() 
	{
		// Returns a new object whenever the field is null. Because all state is static, no
		// settings are lost. In the shown code the field is only ever assigned null.
		return(sdpIntegConfig != null) ? sdpIntegConfig: new SDPIntegConfig();
	}
	
	public void init() 
	{
		// Must run before the ticket-mode check, because that check is gated on the
		// isSDPConfigured flag set here.
		updateSdpConfig();
		
		// Warms the admin key cache; the returned value is ignored.
		getAdminRestApiKey();
		
		// The probe creates and deletes a real request, so it runs only for the IT360 product and
		// only once a configuration was found.
		if(isSDPConfigured && OEMUtil.getOEMString("product.name").equals("IT360"))
		{
			setSdpTicketMode();
		}
		
		if(!Constants.isIt360) 
		{
			SDPIntegUtil.createDefaultCloseAction();
		}
		
		LOGGER.log(Level.FINE, "SDPIntegConfig initialised");
	}
	
	// checks the ServiceDesk features that are configured
	private void updateSdpConfig() 
	{
		ResultSet result = null;
		
		try
		{	
			// A FEED_URL row with the ServiceDesk feed name is enough to mark the integration as
			// configured, even without a REST row.
			String query = "SELECT FEED_NAME from FEED_URL WHERE FEED_NAME='"+Constants.serviceDeskPlus+"'";
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()) {
				isSDPConfigured = true;
			}
			// The first result is closed here because the variable is reassigned next; the finally
			// block closes only the second result.
			AMConnectionPool.closeStatement(result);
			
			// The column is passed through DBQueryUtil.decodeToString and aliased back to APIKEY,
			// so getString("APIKEY") below finds it.
			query = "SELECT PROTOCOL,HOST,PORT,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from SERVICEDESK_RESTAPI";
			result = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read. A REST row sets both flags and replaces sdInfo with its
			// host, discarding any cached value.
			if(result.next()) 
			{
				isRestApiEnabled = true;
				isSDPConfigured = true;
				sdpRestApiKey = result.getString("APIKEY");
				sdInfo = new Properties();
				sdInfo.setProperty("protocol", result.getString("PROTOCOL"));
				sdInfo.setProperty("host", result.getString("HOST"));
				sdInfo.setProperty("port", result.getString("PORT"));
			}
			else 
			{
				// Without a REST row, host info comes from FEED_LOGIN_PARAMS, but only while
				// sdInfo is still null; an earlier cached object is kept.
				getSDeskInfo();
			}
		}
		catch(Exception e)
		{
			// Failures are only printed, so the flags keep whatever values they already had.
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(result);
		}
	}
	
	// checks the mode of SDP Ticket Integration
	public void setSdpTicketMode() {
		try {
			// checking for configuring using xml request servlet
			HTTPResponse rsp = invokeRequestServlet("AddRequest","Subject", "Sample Request");
			// A null response, a non-200 status or an unparsable body leaves the mode unchanged.
			if (rsp != null && rsp.getStatusCode() == 200) {
				Element respXMLElement = SDPIntegUtil.getHttpResponseXML(rsp);
				if (respXMLElement != null) {
					NodeList nl = respXMLElement.getElementsByTagName("operationstatus");
					String operationStatusValue = "";
					if (nl != null && nl.getLength() > 0) {
						Element el = (Element) nl.item(0);
						// Reads the text of the first operationstatus element and turns any double
						// quote into %22 before comparing.
						operationStatusValue = el.getFirstChild().getNodeValue();
						if (operationStatusValue.indexOf("\"") != -1) {
							operationStatusValue = operationStatusValue.replaceAll("\"", "%22");
						}
					}
					// An empty or non-Success status keeps the current mode; the mode is logged
					// either way.
					if (!operationStatusValue.equals("")) {
						if (operationStatusValue.equalsIgnoreCase("Success")) {
							sdpTicketMode = "http";
							// The sample request really exists in ServiceDesk, so it is deleted
							// using the work order id from the same response.
							boolean isDeleted = deleteSampleRequest(respXMLElement);
							if (!isDeleted) {
								LOGGER.log(Level.INFO,"Problem in deleting sample requests ");
							}
						}
					} 
					LOGGER.log(Level.INFO, "SDPIntegConfig: ServiceDesk mode is "+sdpTicketMode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// invoking Request Servlet
	private HTTPResponse invokeRequestServlet(String operation, String paramName, String paramValue) {
		HTTPResponse rsp = null;
		ResultSet result = null;
		try {
			String urlToContact = "";
			// If no credentials are stored, an empty user name and password are sent.
			Properties loginParams = Constants.getLoginCredentials("ServiceDeskPlus");
			String userName = "";
			String password ="";
			if(loginParams != null){
				userName = loginParams.getProperty("userName");
				password = loginParams.getProperty("password");
			}
			
			String query = "SELECT PROTOCOL, HOST, PORT FROM ADDONPRODUCTS_URL where PRODUCT_NAME = 'ServiceDesk'";
			
			result = AMConnectionPool.executeQueryStmt(query);
			if (result.next()) {
				urlToContact = result.getString("PROTOCOL");
				urlToContact = urlToContact + "://" + result.getString("HOST");
				urlToContact = urlToContact + ":" + result.getString("PORT");
				urlToContact = urlToContact + "/servlets/RequestServlet";
				URI uri = new URI(urlToContact);
				HTTPConnection con = new HTTPConnection(uri);
				NVPair nvpair1= new NVPair("Pragma","no-cache");
				NVPair nvpair2= new NVPair("username",userName);
				NVPair nvpair3= new NVPair("password",password);
				NVPair nvpair4= new NVPair("operation",operation);
				NVPair nvpair5= new NVPair(paramName,paramValue);
				NVPair nvpair6= new NVPair("requester","guest");

				// send the Request Params to SDP
				NVPair headers[] = { nvpair1,nvpair2,nvpair3,nvpair4,nvpair5,nvpair6};
				// For the IT360 MSP edition the array is replaced by one with four extra pairs
				// (account, site and two domain values), ten in all.
				if(EnterpriseUtil.isIt360MSPEdition()){
					NVPair nvpair7 = new NVPair("account","Sample Account");
					NVPair nvpair8 = new NVPair("site","Sample Site");
					NVPair nvpair9 = new NVPair("DOMAIN_NAME","-");
					NVPair nvpair10 = new NVPair("logonDomainName","Local Authentication");
					
					headers = new NVPair[] { nvpair1,nvpair2,nvpair3,nvpair4,nvpair5, nvpair6, nvpair7, nvpair8, nvpair9, nvpair10};
				}
				// The pairs are sent as the form data of the POST; callers check the status code
				// and body.
				rsp = con.Post(urlToContact, headers);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		return rsp;
	}
	
	// deletes the sample request added while checking the ticket mode
	private boolean deleteSampleRequest(Element respXMLElement) {

		try {
			// If no workorderid element exists, the delete is still sent, with an empty id.
			NodeList nl = respXMLElement.getElementsByTagName("workorderid");
			String workorderId = "";
			if (nl != null && nl.getLength() > 0) {
				Element el = (Element) nl.item(0);
				workorderId = el.getFirstChild().getNodeValue();
				if (workorderId.indexOf("\"") != -1) {
					workorderId = workorderId.replaceAll("\"", "%22");
				}
			}
			
			// Any 200 status counts as success; the response body is not checked.
			HTTPResponse rsp = invokeRequestServlet("DeleteRequest", "workOrderID", workorderId);
			if (rsp != null && rsp.getStatusCode() == 200) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public boolean isSDPConfigured() {
		return isSDPConfigured;
	}

	public boolean isRestApiEnabled() {
		return isRestApiEnabled;
	}
	
	public String getAdminRestApiKey() {
		// Cached after the first lookup; a null result from UserUtil is not cached, so it is
		// looked up again on the next call.
		if(adminApiKey != null) {
			return adminApiKey;
		}
		String apiKeyQuery = UserUtil.getAPIKeyForUser("admin");
		adminApiKey = apiKeyQuery;
		return adminApiKey;
	}
	
	public String getSdpTicketMode() {
		return sdpTicketMode;
	}
	
	public Properties getSDeskInfo(){
		// The cached object is returned even when empty. An empty result is cached too, because
		// sdInfo is assigned before the query runs.
		if (sdInfo != null) {
			return sdInfo;
		}
		sdInfo = new Properties();
		String query = "select PROTOCOL, HOST, PORT from FEED_LOGIN_PARAMS where PRODUCT_NAME = 'ServiceDeskPlus'";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				sdInfo.setProperty("protocol", rs.getString(1));
				sdInfo.setProperty("host", rs.getString(2));
				sdInfo.setProperty("port", rs.getString(3));
			}
		} catch (Exception exp) {
			AMLog.debug("Exceptions while retrieving service desk params");
			exp.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return sdInfo;
	}
	
	public String getSDPUrl() 
	{
		// Built once and reused; only removeSdpConfigurationWithTickets clears it.
		if (sdpUrl != null) {
			return sdpUrl;
		}
		
		try {
			Properties sdpHostInfo = getSDeskInfo();
			// An empty sdInfo triggers a reload. Because getSDeskInfo now returns the non-null
			// cached object, only a SERVICEDESK_RESTAPI row can refill it. If protocol is still
			// null, the StringBuilder constructor throws, the exception is caught, and null is
			// returned.
			if (sdpHostInfo.isEmpty()) {
				updateSdpConfig();
				sdpHostInfo = sdInfo;
			}
			StringBuilder sdpUrlBuilder = new StringBuilder(sdpHostInfo.getProperty("protocol"));
			sdpUrlBuilder.append("://").append(sdpHostInfo.getProperty("host")).append(":")
					.append(sdpHostInfo.getProperty("port"));

			sdpUrl = sdpUrlBuilder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdpUrl;
	}
	
	/**
	 * Sets only the cache; nothing is written to the database.
	 */
	public void setSdpRestApiKey(String apiKey) {
		sdpRestApiKey = apiKey;
	}
	
	public String getSdpRestApiKey() 
	{
		// A null result is not cached, so each call queries again until a row exists.
		if (sdpRestApiKey != null) {
			return sdpRestApiKey;
		}
		
		ResultSet apiRs = null;
		try {
			String apiKeyQuery = "SELECT "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from SERVICEDESK_RESTAPI";
			apiRs = AMConnectionPool.executeQueryStmt(apiKeyQuery);
			if (apiRs.next()) {
				sdpRestApiKey = apiRs.getString("APIKEY");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(apiRs);
		}

		return sdpRestApiKey;
	}
	
	public void UpdateSDPAPIKey(String restApiKey){
		// This first query only checks whether a row exists, to choose between update and insert.
		String insQuery = "select APIKEY from SERVICEDESK_RESTAPI";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(insQuery);
			// Host values come from the cached sdInfo; if it is empty, null is written for
			// protocol, host and port.
			java.util.Properties sdpHostInfo = getSDeskInfo();
			if (rs.next()) {
				// The key is built into the SQL text by DBQueryUtil.encode with
				// Constants.ENCODEKEY, while the host fields are bound parameters. The update has
				// no WHERE clause, so every row is changed.
				insQuery = "update SERVICEDESK_RESTAPI set APIKEY = " + DBQueryUtil.encode(restApiKey, Constants.ENCODEKEY) + ",PROTOCOL = ? ,HOST = ?, PORT = ?";
			}else {
				insQuery = "insert into SERVICEDESK_RESTAPI (APIKEY,PROTOCOL,HOST,PORT) values (" + DBQueryUtil.encode(restApiKey, Constants.ENCODEKEY) + ",?,?,?)";
			}
			// ps is closed in the finally block; the pooled connection is not closed here.
			ps = AMConnectionPool.getConnection().prepareStatement(insQuery);
			ps.setString(1, sdpHostInfo.getProperty("protocol"));
			ps.setString(2, sdpHostInfo.getProperty("host"));
			ps.setString(3, sdpHostInfo.getProperty("port"));
			ps.executeUpdate();
			// The flags are set only after executeUpdate succeeds.
			isRestApiEnabled = true;
			isSDPConfigured = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
	
	public static boolean removeSdpConfigurationWithTickets(String deleteSDPTickets){
		Statement s = null;
		boolean toReturn = true;
		try {
			s = AMConnectionPool.getConnection().createStatement();
			// All batched statements run together in executeBatch. An SQLException there skips the
			// audit entries and the cache reset, and the method returns false.
			s.addBatch("TRUNCATE TABLE SERVICEDESK_CONFIG");
			s.addBatch("TRUNCATE TABLE AM_CMDB_CI");
			s.addBatch("TRUNCATE TABLE SERVICEDESK_RESTAPI");
			s.addBatch("DELETE FROM FEED_URL WHERE FEED_NAME='ServiceDeskPlus'");
			s.addBatch("DELETE FROM FEED_LOGIN_PARAMS WHERE PRODUCT_NAME='ServiceDeskPlus'");
			s.addBatch("DELETE FROM ADDONPRODUCTS_URL WHERE PRODUCT_NAME='ServiceDesk'");
			
			// Only the exact string "true" also removes ticket actions; null or "TRUE" keeps them.
			if("true".equals(deleteSDPTickets))
			{
				// Rows that reference action profiles of types 17 and 6 are deleted here, before
				// those profiles are removed after the batch.
				s.addBatch("DELETE FROM AM_EMAILACTION WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");
				s.addBatch("DELETE FROM SDP_WORKORDERID WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");
				s.addBatch("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ACTIONID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");
				s.addBatch("DELETE FROM AM_SDESK_TICKET_DETAILS WHERE ID IN (SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6)");
			}
			

			s.executeBatch();
			s.clearBatch();
			AuditUtil au = new AuditUtil();
			// The audit message names the product chosen by the isMspDesk global flag, which is
			// read before that flag is deleted at the end.
			if(DBUtil.getGlobalConfigValueasBoolean("isMspDesk")) {
				au.addChangestoAudit(AuditUtil.ADDON_DELETION,0L,"am.webclient.addonDeletion.audit.deleteProduct.message",new String[]{FormatUtil.getString("am.extprod.mspdesk")},System.currentTimeMillis());
			}
			else {
				au.addChangestoAudit(AuditUtil.ADDON_DELETION,0L,"am.webclient.addonDeletion.audit.deleteProduct.message",new String[]{FormatUtil.getString("am.webclient.admin.consent.SDPTICKET.title")},System.currentTimeMillis());
			}
			if("true".equals(deleteSDPTickets)) {
				// Runs as a separate statement after the batch, once the rows that reference these
				// profiles are gone.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ACTIONPROFILE WHERE TYPE=17 OR TYPE=6");
				if(DBUtil.getGlobalConfigValueasBoolean("isMspDesk")) {
					au.addChangestoAudit(AuditUtil.MSPDESK_TICKET_DELETION,0L,"am.webclient.addonDeletion.audit.deleteTickectActions.message",new String[]{FormatUtil.getString("am.extprod.mspdesk")},System.currentTimeMillis());
				}
				else {
					au.addChangestoAudit(AuditUtil.SDPTICKET_DELETION,0L,"am.webclient.addonDeletion.audit.deleteTickectActions.message",new String[]{FormatUtil.getString("am.webclient.admin.consent.SDPTICKET.title")},System.currentTimeMillis());
				}
			}
			// The in-memory flags are reset only after the database work succeeds.
			// sdpTicketMode and adminApiKey keep their cached values.
			isSDPConfigured = false;
			sdInfo = null;
			sdpUrl = null;
			isRestApiEnabled = false;
			sdpRestApiKey = null;
			// Clearing this field makes the next getInstance call return a new object.
			sdpIntegConfig = null;
			// Deleting isMspDesk last keeps it readable for the audit choices above.
			DBUtil.deleteGlobalConfigValue("isMspDesk");
			
		}catch(SQLException e)
		{
			e.printStackTrace();
			AMLog.debug("Exception in executing queries:"+e.getMessage());
			toReturn = false;
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception in removing SDP:"+e.getMessage());
			toReturn = false;
		}finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// True only when every step above finished without an exception.
		return toReturn;
	}
	
}
