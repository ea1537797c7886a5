/*
 * Connects this application to an external help-desk product over HTTP and looks up
 * monitored-resource details in the local database. getInstance builds the singleton, which sets
 * up a pooled HTTP client and then reads the product's protocol, host and port into a shared base
 * URL. postData and postDataAndGetResponseStream add stored login credentials to a prepared POST,
 * and isActionSuccess or getResponseXMLDataAsHash read the XML reply through getRootElement.
 * sendGetRequest fetches a URL as text or Properties, while the static query helpers return
 * resource, customer, site, category and type details.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IT360IntegUtil {
	
	/**
	 * Singleton created lazily by getInstance; the constructor is private, so getInstance is the
	 * usual entry point.
	 */
	private static IT360IntegUtil it360IntegUtil = null;
	/**
	 * Holds protocol, host and port once getSDPInfo finds a configuration row; stays null
	 * otherwise, and setSDPBaseUrl reads it.
	 */
	Properties sdpProps = null;
	/**
	 * Static and public, so every caller shares it; getInstance re-runs the database lookup while
	 * it is still null.
	 */
	public static StringBuffer sdpBaseUrl = null;
	
	/**
	 * Replaced on every sendGetRequest call; the POST path uses ConcurrentHttpClient instead of
	 * this client.
	 */
	private static HttpClient httpClient;
	private  static MultiThreadedHttpConnectionManager httpConnectionManager;
	private  static HttpConnectionManagerParams connParams;
	private  static HttpClientParams clientParams;
	
	/**
	 * The two values sendGetRequest accepts for getResponseAs; any other value gives a null
	 * response even on HTTP 200.
	 */
	public static final String GET_AS_STRING = "STRING";
	public static final String GET_AS_PROPERTIES = "PROPERTIES";
	
	/**
	 * Kept as strings and parsed with Integer.parseInt in init; the timeout is in milliseconds.
	 */
	private static final String HTTP_CONNECT_TIMEOUT = "1000";
	private static final String DEFAULT_MAX_CONN_PER_HOST = "10"; 
	private static final String CORE_POOL_SIZE = "75";
	
	private static final String ENCODE_SCHEME = "UTF-8";
	
	private IT360IntegUtil() {
		init();
	}
	
	/**
	 * Rebuilds the connection manager and client each time it is called, allowing up to 10
	 * connections per host and 75 in total. The retry handler is given a count of 0, so a failed
	 * request is not retried.
	 */
	public static void init(){
		httpConnectionManager = new MultiThreadedHttpConnectionManager();
		connParams = httpConnectionManager.getParams();
		int connectTimeout = Integer.parseInt(HTTP_CONNECT_TIMEOUT);
		
		connParams.setDefaultMaxConnectionsPerHost(Integer.parseInt(DEFAULT_MAX_CONN_PER_HOST));
		connParams.setMaxTotalConnections(Integer.parseInt(CORE_POOL_SIZE));
		connParams.setConnectionTimeout(connectTimeout);
		
		httpConnectionManager.setParams(connParams);
		
		clientParams = new HttpClientParams();
		clientParams.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, true));
		
		httpClient = new HttpClient(clientParams, httpConnectionManager);
	}
	
	/**
	 * Not synchronized. Once the singleton exists, each call repeats getSDPInfo until a
	 * configuration row has been found, because only setSDPBaseUrl makes sdpBaseUrl non-null.
	 * Exceptions are printed, and the instance is still returned.
	 */
	public static IT360IntegUtil getInstance () {
		try {
			if(it360IntegUtil == null) {
				it360IntegUtil = new IT360IntegUtil();
			}
			if(sdpBaseUrl == null) {
				it360IntegUtil.getSDPInfo();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return it360IntegUtil;
	}
	
	/**
	 * Only the first matching row is used. When no row exists, sdpProps and sdpBaseUrl keep their
	 * old values, and the next getInstance call queries again.
	 */
	private void getSDPInfo() {
		ResultSet result = null;
		String query = "SELECT PROTOCOL, HOST, PORT FROM ADDONPRODUCTS_URL where PRODUCT_NAME = 'ServiceDesk'";
		
		try {
			AMConnectionPool.getInstance();
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()) {
				sdpProps = new Properties();
				sdpProps.setProperty("protocol", result.getString("PROTOCOL"));
				sdpProps.setProperty("host", result.getString("HOST"));
				sdpProps.setProperty("port", result.getString("PORT"));
				// Called only after all three properties are set, so the key check in
				// setSDPBaseUrl passes on this path.
				setSDPBaseUrl();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
		AMLog.debug("IT360IntegUtil sdpProps : "+ sdpProps);
	}
	
	public StringBuffer setSDPBaseUrl() {
		try {
			sdpBaseUrl = new StringBuffer();
			if(sdpProps.containsKey("protocol") && sdpProps.containsKey("host") && sdpProps.containsKey("port")) {
				sdpBaseUrl.append(sdpProps.getProperty("protocol")).append("://").append(sdpProps.getProperty("host")).append(":").append(sdpProps.getProperty("port"));
				AMLog.debug("it360integutil-sdp url:"+sdpBaseUrl);
				return sdpBaseUrl;
			}
		} catch(Exception ex) {
			AMLog.debug("Exception in getting SDP base url");
		   ex.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the POST returned HTTP 200 with a body whose operationstatus element reads
	 * Success, ignoring case. Any failure gives false.
	 */
	public boolean postData(PostMethod method) {
		try {
			InputStream respInStream = postDataAndGetResponseStream(method);
			if(respInStream != null && isActionSuccess(respInStream)) {
				return true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null on a non-200 code, an empty body or any exception. The body is copied into a
	 * byte array before the finally block releases the connection, so the returned stream can
	 * still be read after the release.
	 */
	public InputStream postDataAndGetResponseStream(PostMethod method) {
		
		InputStream responseStream = null;
		try {
			Properties sdpLoginCredentials = Constants.getLoginCredentials("ServiceDeskPlus");
			AMLog.debug("(postData) Incoming action Info : "+method.getParameter("operation")+", "+method.getParameter("accountName"));
			// Credentials are added only when present under these keys, so a POST may go out
			// without username or password.
			if(sdpLoginCredentials.containsKey("userName")) {
				method.addParameter("username", sdpLoginCredentials.getProperty("userName"));
			}
			if(sdpLoginCredentials.containsKey("password")) {
				method.addParameter("password", sdpLoginCredentials.getProperty("password"));
			}
			HostConfiguration hostConfig = method.getHostConfiguration();
			int respCode = -1;
			
			respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
			AMLog.debug("(postData) respCode = "+respCode);
			
			if(respCode == 200) {
				byte[] responseBody = method.getResponseBody();
				if(responseBody != null) {
					responseStream = new ByteArrayInputStream(responseBody);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(method != null) {
				method.releaseConnection();
			}
		}
		return responseStream;
	}
	
	/**
	 * Reads only the direct element children of the root element, mapping each tag name to the
	 * text of its first child, with double quotes rewritten as %22. A repeated tag keeps its last
	 * value. An element with no child makes getFirstChild null, and the exception stops the loop,
	 * so the entries gathered so far are returned.
	 */
	public Hashtable getResponseXMLDataAsHash(InputStream respStr) {
		
		Hashtable respHash = new Hashtable();
		try {
			Element respXMLElement = getRootElement(respStr);
			AMLog.debug("(getResponseXMLDataAsHash)respXMLElement - "+respXMLElement);
			String rootTagName = "";
			if(respXMLElement != null) {
				NodeList childNodes = respXMLElement.getChildNodes();
				AMLog.debug(childNodes);
				String nodeName = new String();
				String nodeValue = null;
				Element node = null;
				for(int i = 0; i < childNodes.getLength(); i++) {
					if(!(childNodes.item(i) instanceof Element)) {
						continue;
					}
					node = (Element) childNodes.item(i);
					nodeName = node.getNodeName();
					nodeValue = node.getFirstChild().getNodeValue();
					if(nodeValue.indexOf("\"") != -1) {
						nodeValue = nodeValue.replaceAll("\"", "%22");
					}
					AMLog.debug(nodeName+"="+nodeValue);
					if(nodeName == null || nodeValue == null) {
						continue;
					}
					respHash.put(nodeName, nodeValue);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return respHash;
	}
	
	/**
	 * Searches every descendant of the root element and checks only the first operationstatus
	 * element. A missing element leaves the value empty, which gives false.
	 */
	public boolean isActionSuccess(InputStream respStr) {
		try {
			Element respXMLElement = getRootElement(respStr);
			AMLog.debug("(isActionSuccess)respXMLElement - "+respXMLElement);
			String rootTagName = "";
			if(respXMLElement == null) {
				return false;
			}
			NodeList nl = respXMLElement.getElementsByTagName("operationstatus");
			String operationStatusValue = "";
			if(nl != null && nl.getLength() > 0) {
				Element el = (Element) nl.item(0);
				operationStatusValue = el.getFirstChild().getNodeValue();	
				if(operationStatusValue.indexOf("\"") != -1) {
					operationStatusValue = operationStatusValue.replaceAll("\"", "%22");
				}
			}
			if(!operationStatusValue.equals("") && operationStatusValue.equalsIgnoreCase("Success")) {
				return true;
			}
				
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the stream to its end, so it cannot be parsed a second time. Returns null on any parse
	 * or configuration error, and the callers check for that.
	 */
	public Element getRootElement(InputStream inStream) {
		
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parsed response
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(inStream);
			Element root = doc.getDocumentElement();
			return root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null for an empty vector. Otherwise the map is keyed by each id string, and ids with
	 * no details are left out. A non-numeric id in admin mode throws during Integer.parseInt,
	 * which ends the loop and returns the entries built so far.
	 */
	public HashMap<String,Properties> getResourceInfo(Vector resIds) {
		
		HashMap<String,Properties> resultMap = null;
		try {
			if(!resIds.isEmpty()) {
				resultMap = new HashMap<String,Properties>();
				for(int i = 0; i < resIds.size(); i++) {
					String tempResId = (String) resIds.get(i);
					Properties tempProps = null;
					if(EnterpriseUtil.isIt360MSPAdminServer) {
						tempProps = getCustomerSiteInfo(Integer.parseInt(tempResId));
					} else {
						String resName = Constants.getResName(tempResId);
						// The string "-1" marks a name that was not found, so that id gets no
						// entry.
						if(!resName.equals("-1")) {
							tempProps = new Properties();
							tempProps.setProperty("RESOURCENAME", resName);
						}
					}
					if(tempProps != null) {
						resultMap.put(tempResId, tempProps);
					}
				}
			}		
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		AMLog.debug(" resIds - "+resIds+" ::: resProps - "+resultMap);
		return resultMap;
	}
	
	/**
	 * Joins the resource to its parent site and to that site's customer, and uses only the first
	 * row. Returns null unless both the customer and site names are non-null.
	 */
	public static Properties getCustomerSiteInfo(int resId) {
		Properties resDetails = null;
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		try {
			stmt = AMConnectionPool.getConnection().createStatement(); 
			String qry = "select ammo.RESOURCENAME, cust.CUSTOMERNAME, st.SITENAME FROM AM_ManagedObject ammo "
					+ "Inner Join AM_PARENTCHILDMAPPER ampcm on ampcm.CHILDID=ammo.RESOURCEID "
					+ "Inner Join SITEINFO st on st.SITEID=ampcm.PARENTID Inner Join CUSTOMERINFO cust on cust.CUSTOMERID=st.CUSTOMERID "
					+ "WHERE ammo.RESOURCEID='"+resId+"'";
			AMLog.debug("getCustomerSiteInfo qry: "+qry);
			rs = stmt.executeQuery(qry);
			if(rs.next()) {
				String customerName = rs.getString("CUSTOMERNAME");
				String siteName = rs.getString("SITENAME");
				if(customerName != null && siteName != null) {
					resDetails = new Properties();
					resDetails.setProperty("RESOURCENAME", rs.getString("RESOURCENAME"));
					resDetails.setProperty("CUSTOMERNAME", rs.getString("CUSTOMERNAME"));
					resDetails.setProperty("SITENAME", rs.getString("SITENAME"));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			try {
				if(stmt != null) {
					// Closed separately, because closeStatement is passed only the result set
					// here.
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return resDetails;
	}
	
	/**
	 * Always returns a Properties object, which is empty when neither query finds a row. The first
	 * query reads the category from the resource group description.
	 */
	public static Properties getAMMOCategoryAndType(int ammoResID) {
		
		Properties resProps = new Properties(); 
		String ammoCategory = "";
		java.sql.ResultSet rs = null;
		String qry = "";
		try {
			qry = "select amResDesc.DESCRIPTION, ammo.TYPE from AM_ManagedObject ammo inner join AM_ManagedResourceType amres on amres.RESOURCETYPE=ammo.TYPE "
					+ "inner join AM_RESOURCEGROUP_DESCRIPTION amResDesc on amResDesc.RESOURCEGROUP=amres.RESOURCEGROUP where ammo.RESOURCEID="+ammoResID;
			AMLog.debug("getAMMOCategoryAndType qry : "+qry);
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()) {
				ammoCategory = rs.getString("DESCRIPTION");
				resProps.setProperty("ammoCategory", ammoCategory);
				resProps.setProperty("ammoType", rs.getString("TYPE"));
			}
		} catch( Exception ex) {
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("getAMMOCategoryAndType ammoCategory : "+ammoCategory);
		// When no category was found, or it is "Network Devices", the external device table is
		// looked up by resource name, and a row there overwrites both the category and the type.
		if(ammoCategory.equals("") || ammoCategory.equals("Network Devices")) {
			qry = "select ext.CATEGORY, ext.TYPE from ExternalDeviceDetails ext inner join AM_ManagedObject ammo on ammo.RESOURCENAME=ext.NAME where ammo.RESOURCEID="+ammoResID;
			try{
				rs = AMConnectionPool.executeQueryStmt(qry);
				if(rs.next()) {
					resProps.setProperty("ammoCategory", rs.getString("CATEGORY"));
					resProps.setProperty("ammoType", rs.getString("TYPE"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
			
		}
		
		return resProps;
	}
	
	/**
	 * Returns null when the reply code is not 200. The cast matches the PROPERTIES branch of
	 * sendGetRequest.
	 */
	public Properties getResponseAsProperties(String url) throws Exception {
		Properties props = (Properties) sendGetRequest(url, GET_AS_PROPERTIES);
		AMLog.debug("The response received is {0}"+props);
		return props;
	}
	/**
	 * Unlike the POST helpers, it lets exceptions reach the caller, and the connection is still
	 * released in finally.
	 */
	public Object sendGetRequest(String url, String getResponseAs) throws Exception{
		Object response = null;
		HttpMethod method = null;
		try {
			method = new GetMethod(url);
			// Every GET creates a new client on the shared connection manager and overwrites the
			// shared static client that init built.
			httpClient = new HttpClient(clientParams, httpConnectionManager);
			
			int respCode = httpClient.executeMethod(method);
			if(respCode == 200) {
				if(getResponseAs.equals(GET_AS_STRING)) {
					response = new String();
					BufferedReader reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
					String line = "";
					// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
					while ((line = reader.readLine())!= null) {
						response = (String)response+line;
					}
				}else if(getResponseAs.equals(GET_AS_PROPERTIES)) {
					response = new Properties();
					((Properties)response).load(method.getResponseBodyAsStream());
				}
				
			}
			AMLog.debug("The response is {0}"+response);
		}finally {
			if(method != null) {
				method.releaseConnection();
			}
		}
		return response;
	}
	
	/**
	 * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c". If the charset cannot be used, the
	 * input is returned unchanged.
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s,ENCODE_SCHEME);
		}catch(UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return s;
	}
}
