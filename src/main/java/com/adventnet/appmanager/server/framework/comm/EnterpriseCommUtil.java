/*
 * Handles customer-management requests that arrive as a module name plus a URL-encoded JSON
 * parameter. The dispatcher routes known subModule values to handlers that write customer, site,
 * reseller and rebranding rows, mirror some inserts into a second database, pull logo images from
 * the admin server and reply with a small XML success document. Handlers return either the text
 * built by MessageXML or a plain error string, and the dispatcher tells them apart by looking for
 * the response-code attribute. Image and form requests go to the admin host first and retry once
 * against a standby host, but only when the connection itself fails. A separate helper forwards
 * site deletions to another service through a shared HTTP client and reads the reply as
 * properties.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.console.util.IT360IntegDBUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Apart from a lazily created instance, every member is a static helper.
 */
public class EnterpriseCommUtil {
	/**
	 * Set only by getInstance; no other member reads it.
	 */
	private static EnterpriseCommUtil commUtil = null;


	/**
	 * Creates the instance on the first call and hands back that same object on later calls.
	 */
	public static EnterpriseCommUtil getInstance() {
		if (commUtil == null) {
			commUtil = new EnterpriseCommUtil();
		}
		return commUtil;
	}

	/**
	 * Returns whatever the chosen handler returned. It returns "" when module is not
	 * CustomerManagement or subModule matches no branch. It also returns "" when an exception is
	 * thrown before any handler runs, for example when module is absent and module.equals throws.
	 */
	public static String getCustomSiteHandlerResponse(HttpServletRequest request, HttpServletResponse response) {
		String errorCode = "";
		try {
			String module = request.getParameter("module");
			String param = request.getParameter("parameterss");
			try{
				// If decoding fails, the raw parameter is kept and parsed as JSON unchanged.
				param=URLDecoder.decode(param,"UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(param);
			// getString throws when subModule is missing, and the outer catch then returns the
			// empty errorCode.
			String subModule = json.getString("subModule");
			AMLog.debug("subModule "+subModule);
			if(module.equals("CustomerManagement")) {
				if(subModule.equals("updateMSPRebrandInfo")) {
					errorCode = updateMSPRebrandInfo(request, response);
					// Success is recognised by the exact attribute text that MessageXML writes.
					// Handler error strings such as "Not able to update RebrandInfo..." lack it,
					// so the reflective call below is skipped for them.
					if(!errorCode.equals("") && errorCode.indexOf("response-code=\"4000\"") != -1){//Success
						String isRebrandingCustomized = json.getString("isRebrandingCustomized");
						String className = "com.adventnet.console.common.util.ConsoleRemoteUtil";
						String methodName="setRebrandingCustomizationStatus";
						// The class is looked up by name at runtime. If lookup or invocation
						// throws, the outer catch still returns the XML already stored in
						// errorCode, so the caller sees success.
						Class conClass=Class.forName(className);
						Class[] parameters={String.class};
				        Method myMethod=conClass.getMethod(methodName,parameters);
				        Object[] arguments={isRebrandingCustomized};
				        // The target is null because the method is invoked as a static method
				        // taking one String.
				        myMethod.invoke(null,arguments);
					}
				} else if((subModule.equals("addSite")) || ((subModule.equals("addCustomer")))) {
					// Both subModules go to the same handler, which picks its branch from appType
					// in the JSON rather than from subModule.
					errorCode = addCustomerAndSiteInfo(request, response);
				}else if(subModule.equals("deleteSite")){
					// The delete handlers take the JSON already parsed here, while the add and
					// update handlers re-read and re-decode the request parameter themselves.
					errorCode = deleteSite(request, response, json);
				}else if(subModule.equals("deleteCustomer")){
					errorCode = deleteCustomer(request, response, json);
				}else if(subModule.equals("addReseller")){
					errorCode= addResellerInfo(request, response);
				}else if(subModule.equals("updateResellerRebrandInfo") || subModule.equals("updateCustomerRebrandInfo")){
					errorCode = updateRebrandInfo(request, response);
 				}else if(subModule.equals("deleteReseller")){
 					errorCode = deleteReseller(request,response,json);
 				}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;

	}

	/**
	 * appType "AddCustomer" or "AddSite" selects an extra insert block, and any other appType goes
	 * straight to the managed-object and holistic rows. All seventeen common keys must be present
	 * because getString throws for a missing key, which ends in the outer "Not able process
	 * addCustomerSite Request." string. On success it returns the MessageXML reply.
	 */
	public static String addCustomerAndSiteInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String taskId = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			try{
				param=URLDecoder.decode(param,"UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(param);
			//First PArams Are from Holisitcaap and Manaed Objects tables
			String appType=json.getString("appType");
			String resourceId=json.getString("resourceId");
			String resourceName=json.getString("resourcename");
			String type=json.getString("type");
			String displayName=json.getString("displayName");
			String ddescription=json.getString("ddescription");
			String dcStarted=json.getString("dcStarted");
			String actionStatus=json.getString("actionStatus");
			String haid=json.getString("haid");
			String owner=json.getString("owner");
			String creationDate=json.getString("creationDate");
			String creationTime=json.getString("creationTime");
			String modifiedDate=json.getString("modifiedDate");
			String TYPE=json.getString("TYPE");
			String customerID=json.getString("customerID");
			String contactPerson=json.getString("contactPerson");
			String contactEMail=json.getString("contactEMail");
			if(appType.equals("AddCustomer")) {
				try {
					// An existing customer ends the method here, before any insert, with a plain
					// string that carries no response-code attribute.
					boolean isCustomerAlreadyAdded = CustomerManagementAPI.isCustomerId(customerID);
					if(isCustomerAlreadyAdded) {
						AMLog.debug("CUSTOMER ALREADY ADDED..");
						return "Customet Already Exists. Hence going to add only site..";
					}
					// toNumber rejects a non-numeric customerID with NumberFormatException before
					// any SQL runs, while the text fields go through addEscapeSequence. Later
					// inserts that use customerID raw therefore see a value that has already
					// parsed as a long.
					String customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES("+toNumber(customerID)+",'"+DBQueryUtil.addEscapeSequence(resourceName)+"','"+DBQueryUtil.addEscapeSequence(contactPerson)+"','"+DBQueryUtil.addEscapeSequence(contactEMail)+"')";
					executeQuery(customerQuery);
					String customerTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+customerID+",'CUSTOMER')";
					executeQuery(customerTypeQuery);
					try{
						AMLog.debug("Goging to add a customer "+resourceName+"in consoledb");
						// The config path is webnms.rootdir, two levels up, then
						// conf/database_params.conf. The same customer INSERT text is replayed
						// there, and a failure is only printed, so it never stops the add.
						String apmHome = System.getProperty("webnms.rootdir");
						String dbParams = apmHome + File.separator+".." +File.separator+".."+File.separator+"conf"+File.separator+"database_params.conf";
						IT360IntegDBUtil.getInstance(dbParams).updateDataInDB(customerQuery);
					}catch (Exception e) {
						e.printStackTrace();
					}

					// ISREBRANDED must exist; a missing key throws into the catch below after the
					// customer inserts have already run.
					String isRebranded = json.getString("ISREBRANDED");
					if(isRebranded != null && isRebranded.equals("true")) {
						String companyName = json.getString("COMPANYNAME");
						String productName= json.getString("PRODUCTNAME");
						String copyrightText = json.getString("COPYRIGHTTEXT");
						String description=json.getString("DESCRIPTION");
						String loginUrl=json.getString("LOGINURL");
						String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION) VALUES("+toNumber(customerID)+",'"+DBQueryUtil.addEscapeSequence(companyName)+"','"+DBQueryUtil.addEscapeSequence(productName)+"','"+DBQueryUtil.addEscapeSequence(copyrightText)+"','"+DBQueryUtil.addEscapeSequence(loginUrl)+"','"+DBQueryUtil.addEscapeSequence(description)+"')";
						executeQuery(rebrandInfoQuery);
						// Image names are keyed by id. For customerID 12 the code fetches
						// Custom_HeadLogo_12.gif, Custom_LoginLogo_12.gif and
						// Custom_FaviconLogo_12.ico from the admin server into the rebranding
						// directory. A failed fetch throws into the catch below.
						String imageName ="Custom_HeadLogo_"+customerID+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_LoginLogo_"+customerID+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_FaviconLogo_"+customerID+".ico";
						saveCustomImage(imageName);
					}
					// Overrides any TYPE sent in the JSON. This value becomes the fifth column of
					// the holistic row.
					TYPE = "0";
				}catch (Exception ex) {
						return "Not able add the CustomerInfo. May be Already Exists in Database."+ex.getMessage();
				}

			}else if(appType.equals("AddSite")) {
				try {
					String siteName =json.getString("siteName");
					// resourceId is used as the site id and customerID as its parent, both checked
					// by toNumber.
					String siteQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES("+toNumber(resourceId)+",'"+DBQueryUtil.addEscapeSequence(siteName)+"',"+toNumber(customerID)+",'"+DBQueryUtil.addEscapeSequence(contactPerson)+"','"+DBQueryUtil.addEscapeSequence(contactEMail)+"')";
					executeQuery(siteQuery);
					String siteTypeQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES("+resourceId+",'SITE')";
					executeQuery(siteTypeQuery);
					// Integer.parseInt is narrower than the long check in toNumber. An id of
					// 3000000000 passes toNumber but throws here, into the catch below.
					DBUtil.insertParentChildMapper(Integer.parseInt(customerID), Integer.parseInt(resourceId));
					TYPE = "1";
					try{
						AMLog.debug("Goging to add a site "+siteName+"in consoledb");
						String apmHome = System.getProperty("webnms.rootdir");
						String dbParams = apmHome + File.separator+".." +File.separator+".."+File.separator+"conf"+File.separator+"database_params.conf";
						// The site INSERT is mirrored into the second database, and errors there
						// are only printed.
						IT360IntegDBUtil.getInstance(dbParams).updateDataInDB(siteQuery);
					}catch (Exception e) {
						e.printStackTrace();
					}					
				}catch (Exception ex) {
					return "Not able add the SiteInfo. May be Already Exists in Database."+ex.getMessage();				
				}
			}
			
			try{
				// These inserts have no column list, so the order of values must match the column
				// order of each table. The managed-object row is written before the holistic row.
				String queryForAMTable = "insert into AM_ManagedObject values('"+DBQueryUtil.addEscapeSequence(resourceId)+"','"+DBQueryUtil.addEscapeSequence(resourceName)+"','"+DBQueryUtil.addEscapeSequence(type)+"','"+DBQueryUtil.addEscapeSequence(displayName)+"','"+DBQueryUtil.addEscapeSequence(ddescription)+"','"+DBQueryUtil.addEscapeSequence(dcStarted)+"','"+DBQueryUtil.addEscapeSequence(actionStatus)+"','"+DBQueryUtil.addEscapeSequence(creationTime)+"')";
				String queryForHolisticApplication = "insert into am_holisticapplication values('"+DBQueryUtil.addEscapeSequence(haid)+"','"+DBQueryUtil.addEscapeSequence(owner)+"','"+DBQueryUtil.addEscapeSequence(creationDate)+"','"+DBQueryUtil.addEscapeSequence(modifiedDate)+"','"+DBQueryUtil.addEscapeSequence(TYPE)+"','1')";
				executeQuery(queryForAMTable);
				executeQuery(queryForHolisticApplication);
			}catch (Exception ex1) {
				return "Not able add the CustomerMG. May be Already Exists in Database."+ex1.getMessage();
			}
			// Every handler uses this same success message key.
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}
		catch(Exception exp) {
			exp.printStackTrace();
			return "Not able process addCustomerSite Request."+exp.getMessage();

		}
	}

	/**
	 * Only appType "AddReseller" writes anything; other values still return the success XML.
	 * Missing keys read above throw into the outer "Not able process addResellerInfo Request."
	 * string.
	 */
	public static String addResellerInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String taskId = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			try{
				param=URLDecoder.decode(param,"UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(param);
			String appType=json.getString("appType");
			String customerId=json.getString("CUSTOMERID");
			String resellerId=json.getString("RESELLERID");
			String resellerName=json.getString("RESELLERNAME");
			String contactPerson = json.getString("CONTACTPERSON");
			String contactEmail = json.getString("CONTACTEMAIL");
			String isRebranded = json.getString("ISREBRANDED");
			if(appType.equals("AddReseller")) {
				try {
					// The customer-to-reseller mapping is inserted before the existence check, so
					// an already known reseller still gains the new customer link before the early
					// return below.
					String customerToResellerMappingQuery = "INSERT INTO CUSTOMERTORESELLERMAPPING(CUSTOMERID,RESELLERID) VALUES("+toNumber(customerId)+","+toNumber(resellerId)+")";
					executeQuery(customerToResellerMappingQuery);
					// parseInt limits resellerId to int range even though toNumber accepted a
					// long.
					boolean isResellerAlreadyAdded = CustomerManagementAPI.isResellerExists(Integer.parseInt(resellerId));
					if(isResellerAlreadyAdded) {
						AMLog.debug("RESELLER ALREADY ADDED..");
						return "Reseller Already Exists. Hence going to add only customer..";
					}
					
					String resellerInfoQuery = "INSERT INTO RESELLERINFO(RESELLERID,RESELLERNAME,CONTACTPERSON,CONTACTEMAIL) VALUES("+toNumber(resellerId)+",'"+DBQueryUtil.addEscapeSequence(resellerName)+"','"+DBQueryUtil.addEscapeSequence(contactPerson)+"','"+DBQueryUtil.addEscapeSequence(contactEmail)+"')";
					executeQuery(resellerInfoQuery);
					if(isRebranded != null && isRebranded.equals("true")) {
						String companyName = json.getString("COMPANYNAME");
						String productName= json.getString("PRODUCTNAME");
						String copyrightText = json.getString("COPYRIGHTTEXT");
						String description=json.getString("DESCRIPTION");
						String loginUrl=json.getString("LOGINURL");
						String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION) VALUES("+toNumber(resellerId)+",'"+DBQueryUtil.addEscapeSequence(companyName)+"','"+DBQueryUtil.addEscapeSequence(productName)+"','"+DBQueryUtil.addEscapeSequence(copyrightText)+"','"+DBQueryUtil.addEscapeSequence(loginUrl)+"','"+DBQueryUtil.addEscapeSequence(description)+"')";
						executeQuery(rebrandInfoQuery);
						// Image names use the reseller id in the same pattern as for customers,
						// for example Custom_HeadLogo_7.gif for reseller 7.
						String imageName ="Custom_HeadLogo_"+resellerId+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_LoginLogo_"+resellerId+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_FaviconLogo_"+resellerId+".ico";
						saveCustomImage(imageName);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					return "Not able add the ResellerInfo. May be Already Exists in Database."+ex.getMessage();
				}

			}
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}
		catch(Exception exp) {
			exp.printStackTrace();
			return "Not able process addResellerInfo Request."+exp.getMessage();

		}
	}
	/**
	 * The TYPE value "RESELLER" checks the reseller table, and any other TYPE, including null, is
	 * checked as a customer. When ISREBRANDED is "true" the row is added or updated and the images
	 * are fetched. Otherwise an existing row is deleted and the local images are removed.
	 */
	public static String updateRebrandInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String taskId = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			try{
				param=URLDecoder.decode(param,"UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(param);
			String appType=json.getString("appType");
			String type = json.getString("TYPE");
			String id = json.getString("ID");
			String isRebranded = json.getString("ISREBRANDED");
			if(appType.equals("UpdateRebrandInfo")) {
				try {
					if(type != null && type.equals("RESELLER")) {
						boolean isResellerAlreadyAdded = CustomerManagementAPI.isResellerExists(Integer.parseInt(id));
						if(!isResellerAlreadyAdded) {
							AMLog.debug("RESELLER DOES NOT EXISTS..");
							return "Reseller does not Exists. Hence cannot modify ..";
						}
					}else {
						boolean isCustomerAlreadyAdded = CustomerManagementAPI.isCustomerId(id);
						if(!isCustomerAlreadyAdded) {
							AMLog.debug("CUSTOMER DOES NOT EXISTS..");
							return "Customer does not Exists. Hence cannot modify ..";
						}
					}
					// An empty result means no rebrand row exists for id, which selects add
					// instead of update below.
					Properties rebrandProp = CustomerManagementAPI.getRebrandInfo(id);
					if(isRebranded != null && isRebranded.equals("true")) {
						String companyName = json.getString("COMPANYNAME");
						String productName= json.getString("PRODUCTNAME");
						String copyrightText = json.getString("COPYRIGHTTEXT");
						String description=json.getString("DESCRIPTION");
						String loginUrl=json.getString("LOGINURL");
						Properties rebrandInfo = new Properties();
						rebrandInfo.setProperty("COMPANYNAME", companyName);
						rebrandInfo.setProperty("PRODUCTNAME", productName);
						rebrandInfo.setProperty("COPYRIGHTTEXT", copyrightText);
						rebrandInfo.setProperty("DESCRIPTION", description);
						rebrandInfo.setProperty("LOGINURL", loginUrl);
						rebrandInfo.setProperty("ID", id);
						if(!rebrandProp.isEmpty()) {//Update Rebrandinfo
							CustomerManagementAPI.updateRebrandInfo(rebrandInfo);
						}else {//Add Rebrandinfo
							CustomerManagementAPI.addRebrandInfo(rebrandInfo);
						}
						// The images are fetched again whether the row was added or updated,
						// overwriting the local copies.
						String imageName ="Custom_HeadLogo_"+id+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_LoginLogo_"+id+".gif";
						saveCustomImage(imageName);
						imageName = "Custom_FaviconLogo_"+id+".ico";
						saveCustomImage(imageName);
					}else {
						if(!rebrandProp.isEmpty()) {// Delete Rebrand info
							CustomerManagementAPI.deleteRebrandInfo(id);
						}
						// deleteCustomImage skips absent files, so this is harmless for an id that
						// was never rebranded.
						String imageName ="Custom_HeadLogo_"+id+".gif";
						deleteCustomImage(imageName);
						imageName = "Custom_LoginLogo_"+id+".gif";
						deleteCustomImage(imageName);
						imageName = "Custom_FaviconLogo_"+id+".ico";
						deleteCustomImage(imageName);
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					return "Not able to update RebrandInfo"+ex.getMessage();
				}

			}
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}catch(Exception exp) {
			exp.printStackTrace();
			return "Not able process UpdateRebrandInfo Request."+exp.getMessage();

		}
	}

	/**
	 * Any failure, including a missing resellerId key, becomes a plain message without the
	 * response-code attribute, so the dispatcher treats it as failure.
	 */
	public static String deleteReseller(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws Exception {
		try {
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String resellerId = json.getString("resellerId");
			AMLog.debug("[RESELLER DELETION] Delete request received for "+resellerId);
			CustomerManagementAPI.getInstance().deleteReseller(resellerId);
			xmlString = MessageXML(request,response,"deleteReseller",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}catch (Exception ex1) {
			return "Not able delete the Reseller. "+ex1.getMessage();
		}
	}
	/**
	 * Stores the same branding twice: once through RebrandUtil under camel-case keys, and once in
	 * the rebrand table under upper-case keys with ID "-1". It then syncs the three images and
	 * reloads OEM properties. loginUrl is always sent as "".
	 */
	public static String updateMSPRebrandInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try{
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String taskId = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			try{
				param=URLDecoder.decode(param,"UTF-8");
			}catch(Exception e){
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(param);
			String appType=json.getString("appType");
			if(appType.equals("UpdateMSPRebrandInfo")) {
				try {
					
					RebrandUtil rbUtil = RebrandUtil.getInstance();

					String companyName = json.getString("companyName");
					String productName= json.getString("productName");
					String copyRight = json.getString("copyRight");
					String description=json.getString("description");
					String loginUrl="";
					copyRight = copyRight.replaceAll("&quot;","\"");
					String isRebrandingCustomized = json.getString("isRebrandingCustomized");
					Properties brandProps = new Properties();
					brandProps.setProperty("companyName", companyName);
					brandProps.setProperty("productName", productName);
					brandProps.setProperty("copyRight", copyRight);
					brandProps.setProperty("description", description);
					brandProps.setProperty("loginUrl", loginUrl);
					brandProps.setProperty("isRebrandingCustomized", isRebrandingCustomized);
					rbUtil.updateBrandProps(brandProps);
					
					Properties mspBrandProps = new Properties();
					mspBrandProps.setProperty("COMPANYNAME", companyName);
					mspBrandProps.setProperty("PRODUCTNAME", productName);
					mspBrandProps.setProperty("COPYRIGHTTEXT", copyRight);
					mspBrandProps.setProperty("DESCRIPTION", description);
					mspBrandProps.setProperty("LOGINURL", loginUrl);
					mspBrandProps.setProperty("ID", "-1");
					mspBrandProps.setProperty("isRebrandingCustomized", isRebrandingCustomized);
					// The same add-or-update choice as in updateRebrandInfo, keyed on "-1".
					Properties rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
					if(!rebrandInfo.isEmpty()) {//Update Rebrandinfo
						CustomerManagementAPI.updateRebrandInfo(mspBrandProps);
					}else {//Add Rebrandinfo
						CustomerManagementAPI.addRebrandInfo(mspBrandProps);
					}					
					// The order matters for failures. If the header sync throws, the login and
					// favicon syncs and the OEM reload are skipped, and the catch returns an error
					// string.
					syncMSPHeaderImage();
					syncMSPLoginImage();
					syncMSPFaviconImage();
					try {
						// A failed reload is only logged and does not change the success reply.
						OEMUtil.initializeProperties();						
					} catch (Exception e) {
						AMLog.debug("Exception:"+e.getMessage());
					}
				}catch (Exception ex) {
					ex.printStackTrace();
					return "Not able to update RebrandInfo"+ex.getMessage();
				}

			}
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}catch(Exception exp) {
			exp.printStackTrace();
			return "Not able process UpdateRebrandInfo Request."+exp.getMessage();
		}
	}

	/**
	 * Delegates the whole deletion, and any exception becomes a plain message that the dispatcher
	 * reads as failure.
	 */
	public static String deleteSite(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws Exception {
		try {
			AMLog.debug("[SITE DELETION] Delete request received");
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String siteId = json.getString("siteId");
			AMLog.debug("[SITE DELETION] Delete request received for "+ siteId);
			CustomerManagementAPI.getInstance().deleteSite(siteId);
			xmlString = MessageXML(request,response,"deleteSite",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}catch (Exception ex1) {
			return "Not able delete the SiteMG. "+ex1.getMessage();
		}
	}

	/**
	 * Posts OPERATION_TYPE=DeleteSite and SITE_ID to the other service's URL with
	 * /servlet/APMBVHandler appended. The reply properties are ignored, and every error is only
	 * printed. The finally block releases the connection whether or not the post succeeded.
	 */
	public static void sendSiteDeleteRequestToOPM(String siteId) {
		PostMethod method = null;
		try {
			AMLog.debug("[SITE DELETION] Request is being forwarded to OPM "+ siteId);
			StringBuffer opmUrl = new StringBuffer(ExtProdUtil.getServiceUrl("OpManager"));
			AMLog.debug("opmUrl - "+opmUrl);
			opmUrl.append("/servlet/APMBVHandler");
			AMLog.debug("opm site Delete url - "+opmUrl);
			method = new PostMethod(opmUrl.toString());
			method.addParameter("OPERATION_TYPE","DeleteSite");
			method.addParameter("SITE_ID",siteId);
			try {
				postToService(method);
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if(method != null) {
				method.releaseConnection();
			}
		}
	}

	/**
	 * Runs the method on the shared client using the method's own host configuration. Only status
	 * 200 parses the body as key=value properties; any other status, or any exception, returns
	 * null. For example, 500 gives null, and 200 with body "status=ok" gives {status=ok}.
	 */
	public static Properties postToService(PostMethod method){
		AMLog.debug("[SITE DELETION] postToService called... ");
		Properties resultProps=null;
		try{
			HostConfiguration hostConfig = method.getHostConfiguration();
			int respCode = -1;

			try{
				respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
				AMLog.debug("[SITE DELETION] [postToService] - respCode ::: "+respCode);
				if(respCode == 200) {
					HttpMethodBase httpBase=(HttpMethodBase)method;
					InputStream ic = httpBase.getResponseBodyAsStream();
					resultProps=new Properties();
					// Properties.load reads the stream as ISO 8859-1 text, one entry per line.
					resultProps.load(ic);
					AMLog.debug("[SITE DELETION] [postToService] - resultProps ::: --->"+resultProps);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultProps;
	}

	/**
	 * Replies with the same success XML as site deletion. A missing customerId key or a failed
	 * deletion returns a plain message instead.
	 */
	public static String deleteCustomer(HttpServletRequest request, HttpServletResponse response, JSONObject json) throws Exception {
		try {
			String message = "";
			String errorCode = "";
			String xmlString = "";
			String customerId = json.getString("customerId");
			AMLog.debug("[CUSTOMER DELETION] Delete request received for "+customerId);
			CustomerManagementAPI.getInstance().deleteCustomer(customerId);
			xmlString = MessageXML(request,response,"deleteSite",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
		}catch (Exception ex1) {
			return "Not able delete the CustomerMG. "+ex1.getMessage();
		}
	}

	/**
	 * Logs the failing SQL at debug level and rethrows the same SQLException, so callers' catch
	 * blocks can build their error strings. Other runtime exceptions pass through without this
	 * log.
	 */
	public static void executeQuery(String query) throws SQLException {
		try{
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException sql) {
		AMLog.debug("Exception while executing the SQL Query "+query);
		throw sql;
		}
	}

	private static String toNumber(String value) {
		// Trims, parses as a long and prints it back, so " 0042 " becomes "42". An empty or
		// non-numeric value throws NumberFormatException, and null throws NullPointerException.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Builds a root element carrying the request URI, a result child, a response child with a
	 * fixed code and a message child holding the text. It serialises the tree with indentation
	 * into a string.
	 */
	public static String MessageXML(HttpServletRequest request, HttpServletResponse response, String method, String message) throws Exception {

		String xmlString = "";
		String errorCode ="";
		String uri = request.getRequestURI();
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();

		Element rootNode = doc.createElement("AppManager-response");

		rootNode.setAttribute("uri",uri);
		doc.appendChild(rootNode);


		Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);

		Element responseNode = doc.createElement("response");
		// The dispatcher's success test searches for this exact attribute text, including the
		// double quotes, so changing the code or how attributes are quoted would break that test.
		responseNode.setAttribute("response-code", "4000");
		resultNode.appendChild(responseNode);

		Element nodeMonitor = doc.createElement("message");
		Text textMSS = doc.createTextNode(message);
		nodeMonitor.appendChild(textMSS);

		responseNode.appendChild(nodeMonitor);

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		xmlString = sw.toString();
		
		 return xmlString;

	}
	

	/**
	 * Sends a GET to https host:port taken from EnterpriseUtil. Only a ConnectException triggers
	 * one retry on the standby host, and when the standby host reads N.A the original exception is
	 * rethrown. Other errors, and a failure on the standby, propagate to the caller.
	 */
	public static HTTPResponse getResonpseFromActiveAdminServer(String uriStr) throws Exception  {
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":" + EnterpriseUtil.getAdminServerPort();
        URI uri = new URI(hp);
        HTTPConnection con = null;
		HTTPResponse rsp = null;
		try{
			con = new HTTPConnection(uri);
			rsp = con.Get(uriStr);
		}catch(ConnectException e){
			AMLog.debug("Error in connecting with primary server() "+e.getMessage());
			String standbyAdminServerHost = EnterpriseUtil.getStandbyAdminServerHost();
			String standbyAdminServerPort = EnterpriseUtil.getStandbyAdminServerPort();
			if(!standbyAdminServerHost.equals("N.A")) {
				hp = "https://" + standbyAdminServerHost+ ":" + standbyAdminServerPort;
		        uri = new URI(hp);
		        con = new HTTPConnection(uri);
				rsp = con.Get(uriStr);
			} else {
				throw e;
			}
		}
	   return rsp;
	}
	
	/**
	 * Downloads /custom/customimages/ plus imageName from the active admin server, reads the whole
	 * body with getData, and overwrites the file of the same name in the rebranding directory.
	 */
	public static void saveCustomImage(String imageName) throws Exception {
		String URI = "/custom/customimages/"+imageName;
		HTTPResponse rsp = getResonpseFromActiveAdminServer(URI);
		byte[] data = rsp.getData();
		String destIamgeDirPath = RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath();
		String destIamgeFilePath = destIamgeDirPath+File.separator+imageName;
		File dir = new File(destIamgeDirPath);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		}
		File destIamgeFile = new File(destIamgeFilePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destIamgeFile);
			out.write(data);
		}
		catch (Exception ex) {
			AMLog.debug("Exception:"+ex.getMessage());
			throw ex;
		}
		finally {
			if (out != null) {
				// Runs on both paths, and an IOException from close propagates to the caller.
				out.close();
			}
		}
	}
	
	/**
	 * Does nothing when the file is absent in the rebranding directory.
	 */
	public static void deleteCustomImage(String imageName) throws Exception {
		String tempIamgeFilePath = RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath()+File.separator+imageName;
		File descFile = new File(tempIamgeFilePath);
		if(descFile.exists()) {
			descFile.delete();
		}
	}
	
	/**
	 * Fetches the server's header logo even when the target list is empty. It writes the logo to
	 * the first path in RebrandUtil.headerImages and then copies that file to each remaining path.
	 * Failures are logged and rethrown.
	 */
	public static void syncMSPHeaderImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String firtImage = null;
		if(RebrandUtil.headerImages != null && !RebrandUtil.headerImages.isEmpty()) {
			firtImage = RebrandUtil.headerImages.get(0);
		}
		String URI = "/images/am_logo.png";
		HTTPResponse rsp = getResonpseFromActiveAdminServer(URI);
		try {
			InputStream srcStream = rsp.getInputStream();
			if(firtImage != null) {
				rbUtil.changeImage(srcStream, firtImage);
			}
			// For targets [a, b, c], a is written from the server stream and b and c are read back
			// from a, so a must be fully written first.
			if(RebrandUtil.headerImages != null && !RebrandUtil.headerImages.isEmpty() && RebrandUtil.headerImages.size() > 1) {
				// The remaining header images are copied from the first one
				for(int i=1 ;i<RebrandUtil.headerImages.size();i++) {
					File file = new File(firtImage);
					// A new stream is opened for each target so every copy starts from the
					// beginning of the first file.
					srcStream = new FileInputStream(file);
					rbUtil.changeImage(srcStream, RebrandUtil.headerImages.get(i));
				}
			}
		}catch (Exception e) {
			AMLog.debug("Error in syncMSPHeaderImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Follows the header-image pattern, using /favicon.ico and RebrandUtil.faviconImages.
	 */
	public static void syncMSPFaviconImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String firtImage = null;
		if(RebrandUtil.faviconImages != null && !RebrandUtil.faviconImages.isEmpty()) {
			firtImage = RebrandUtil.faviconImages.get(0);
		}
		String URI = "/favicon.ico";
		HTTPResponse rsp = getResonpseFromActiveAdminServer(URI);
		try {
			InputStream srcStream = rsp.getInputStream();
			if(firtImage != null) {
				rbUtil.changeImage(srcStream, firtImage);
			}
			if(RebrandUtil.faviconImages != null && !RebrandUtil.faviconImages.isEmpty() && RebrandUtil.faviconImages.size() > 1) {
				// Each extra favicon target is filled from the first favicon file written above.
				for(int i=1 ;i<RebrandUtil.faviconImages.size();i++) {
					File file = new File(firtImage);
					srcStream = new FileInputStream(file);
					rbUtil.changeImage(srcStream, RebrandUtil.faviconImages.get(i));
				}
			}
		}catch (Exception e) {
			AMLog.debug("Error in syncMSPHeaderImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * The login image has one target, RebrandUtil.loginImage, and it is skipped when that is null.
	 * The fetch still runs first, so a connection failure is thrown either way.
	 */
	public static void syncMSPLoginImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String URI = "/consoleloginimage/login_prod.gif";
		HTTPResponse rsp = getResonpseFromActiveAdminServer(URI);
		try {
			InputStream srcStream = rsp.getInputStream();
			if(RebrandUtil.loginImage != null) {
				rbUtil.changeImage(srcStream, RebrandUtil.loginImage);
			}
		}catch (Exception e) {
			AMLog.debug("Error in syncMSPLoginImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Turns each map entry into a form pair using toString on the key and the value, then POSTs to
	 * the admin host. It retries on the standby host only after a ConnectException. Unlike the GET
	 * variant, a standby host of N.A makes it return null instead of throwing.
	 */
	public static HTTPResponse getResponseFromAdminUsingPostMethod(String uriStr, Map paramsAndValues) throws Exception  {
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":" + EnterpriseUtil.getAdminServerPort();
        URI uri = new URI(hp);
        HTTPConnection con = null;
		HTTPResponse rsp = null;
		NVPair formData[] = null;
		try {
			// An empty map leaves formData null, so the POST is sent without form pairs.
			if(!paramsAndValues.isEmpty()){
				int noOfParams = paramsAndValues.size();
				Iterator iterator = paramsAndValues.entrySet().iterator(); 
				formData = new NVPair[noOfParams];
				int i=0;
				while(iterator.hasNext()){
					Map.Entry mapEntry = (Map.Entry) iterator.next(); 
					// A null key or value throws here. The catch prints it, and the request still
					// goes out with the pairs filled so far and null slots after them.
					formData[i] = new NVPair(mapEntry.getKey().toString(), mapEntry.getValue().toString());
					i++;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			con = new HTTPConnection(uri);
			rsp = con.Post(uriStr,formData);
		}catch(ConnectException e){
			AMLog.debug("Error in connecting with primary server() "+e.getMessage());
			String standbyAdminServerHost = EnterpriseUtil.getStandbyAdminServerHost();
			String standbyAdminServerPort = EnterpriseUtil.getStandbyAdminServerPort();
			if(!standbyAdminServerHost.equals("N.A")) {
				hp = "https://" + standbyAdminServerHost+ ":" + standbyAdminServerPort;
		        uri = new URI(hp);
		        con = new HTTPConnection(uri);
				rsp = con.Post(uriStr,formData);
			}
		}
	   // rsp is null when the primary connect failed and no standby host is configured.
	   return rsp;
	}
	
}
