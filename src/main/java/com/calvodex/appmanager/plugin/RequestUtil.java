package com.calvodex.appmanager.plugin;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.server.framework.StartUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestUtil {

	/**
	 * Lazy cache for getProperty; null means not loaded yet. Once loaded it holds WEBSERVER_PORT
	 * (or the whole Ports.properties) plus OPM_PROTOCOL, and it is never reloaded.
	 */
	private static Properties confProps = null;
	/**
	 * Startup properties, read once by isOpManHttpsEnabled and kept for the life of the JVM, so
	 * later edits to the startup file are not seen.
	 */
	private static Properties startUpProps = null;
	private static final String ENCODING = "ISO-8859-1";
	public static final String FS = File.separator;
	/**
	 * Parent of the webnms.rootdir system property; OPMAN_HOME is one level above it. If the
	 * property is unset, the path begins with the text "null".
	 */
	public static final String SERVER_HOME = System.getProperty("webnms.rootdir") + FS + "..";
	public static final String OPMAN_HOME = SERVER_HOME +FS + "..";
	
	/**
	 * Preferred startup file location; getOpManagerStartUpProps falls back to
	 * OLD_OPMAN_STARTUP_FILE only when this one is not found.
	 */
	public static final String OPMAN_STARTUP_FILE = OPMAN_HOME + FS + "conf" + FS + "OpManager" + FS +"OpManagerStartUp.properties";
	public static final String OLD_OPMAN_STARTUP_FILE = OPMAN_HOME + FS + "conf" + FS +"OpManagerStartUp.properties";
	public static final String OPMAN_KEYSTORE_FILE = OPMAN_HOME + FS + "conf" + FS + "OPMTrans.key";
	public static final String OPMAN_TRUSTSTORE_FILE = OPMAN_HOME + FS + "conf" + FS + "OpManager.truststore";
	public static final String APM_TRUSTSTORE_FILE = SERVER_HOME + FS + "working" + FS + "conf" + FS + "Truststore.truststore";
	public static final String APM_KEYSTORE_FILE = SERVER_HOME + FS + "working" + FS + "apache" + FS + "tomcat" + FS + "appmanager.keystore";
	public static final String OPM_IFRAME_RESIZE_SCRIPT = OPMAN_HOME + FS + "webclientcommon" + FS + "jsIframeResize-parent.js";
	public static final String APM_IFRAME_RESIZE_PARENT_SCRIPT = SERVER_HOME + FS + "working" + FS + "template" + FS + "IframeResize-parent.js";
	public static final String OPM_DB_PARAMS_FILE = OPMAN_HOME + FS + "conf" + FS + "database_params.conf";
	public static final String OPM_SYSTEM_PROPERTIES_FILE = OPMAN_HOME + FS + "conf" + FS + "system_properties.conf";
	public static final String APM_SERVER_XML_FILE = SERVER_HOME +FS+"working"+FS+"apache"+FS+"tomcat"+FS+"conf"+FS+"server.xml";
	public static final String APM_BACKUP_SERVER_XML_FILE = SERVER_HOME + FS+"working"+FS+"apache"+FS+"tomcat"+FS+"conf"+FS+"backup"+FS+"server.xml";
	public static final String SERVLET_CONNECTION_URL = "/AppManagerServlet";
	
	/**
	 * Applied to HTTPS connections in requestOpmServer only when non-null; otherwise the
	 * connection keeps its default socket factory.
	 */
	private static SSLSocketFactory opManSSLSocketFactory = null;
	
	public static String opm_apikey = null;
	/**
	 * Host used by getURL when the caller passes no hostname; if this is null too, "localhost" is
	 * used.
	 */
	public static String servername = null;
	
	/**
	 * Opens a connection with no Content-Type, input enabled and output disabled, which suits a
	 * plain read of the response.
	 */
	public static URLConnection requestOpmServer(String urlString,String serverName) {
		return requestOpmServer(urlString, serverName, null,true,false);
	}
	
	/**
	 * Decides HTTPS or plain with isOpmSslEnabled. The URL's own scheme comes from the cached
	 * OPM_PROTOCOL, and both come from the same cached startup properties, so they agree. Only
	 * opens the connection; it does not connect. Returns null on any failure, for example when
	 * getURL yields null and new URL rejects it.
	 */
	public static URLConnection requestOpmServer(String urlString,String serverName,String contentType, boolean doInput,boolean doOutput) {
		URL u;
		try {
			if(isOpmSslEnabled()) {
				u = getStringAsURL(urlString,serverName);
				HttpsURLConnection uc = (HttpsURLConnection)u.openConnection();
				if (contentType != null) {
					uc.setRequestProperty("Content-Type", contentType);
				}
				// A custom socket factory replaces the connection's default only when one has been
				// set.
				if(opManSSLSocketFactory != null) {
					uc.setSSLSocketFactory(opManSSLSocketFactory);
				}
				uc.setDoOutput(doOutput);
				uc.setDoInput(doInput);
				return uc;
	        } else {
				u = getStringAsURL(urlString,serverName);
				URLConnection uc = u.openConnection();
				if (contentType != null) {
					uc.setRequestProperty("Content-Type", contentType);
				}
				uc.setDoOutput(doOutput);
				uc.setDoInput(doInput);
				return uc;
        	}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("Exception Occured while connecting to remote Server.");
		}
		return null;
	}
	
	/**
	 * Throws MalformedURLException when getURL returns null, which happens when the plugin check
	 * fails.
	 */
	public static URL getStringAsURL(String urlString, String serverName) throws Exception {
		URL url = new URL(getURL(urlString, serverName));
        return url;
    }
		
	/**
	 * Reads the response body as a properties file and returns true only when its RESULT key is
	 * "true" in any letter case. A missing key, a null connection or any exception gives false.
	 */
	public static boolean sendRequest(String url) throws Exception {
		boolean result = false;
		InputStream ic = null;
		try {
			URLConnection uc=requestOpmServer(url,null);
			ic=uc.getInputStream();
			Properties p = new Properties();
			p.load(ic);
			ic.close();
			// Clearing the reference stops the finally block from closing the stream a second
			// time; the finally close then only runs when the try failed after the stream was
			// opened.
			ic = null;
			result = Boolean.valueOf(p.getProperty("RESULT")).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.info("RequestUtil :: Exception Occurred in sendRequest : "+e.getMessage());
		} finally {
			if (ic != null) {
				ic.close();
				ic = null;
			}
		}
		return result;
	}
	
	public static Properties getRequestResult(String urlString) throws Exception
    {
        return getRequestResult(urlString, null);
    }
	
	/**
	 * Sends an empty-form POST with no-cache and gzip headers and parses the body as properties.
	 * Returns an empty Properties object on any failure, including a null URL, which makes
	 * getHostPort throw inside the try.
	 */
	public static Properties getRequestResult(String urlString, String hostName) throws Exception
    {
        Properties p = new Properties();
        String url = getURL(urlString,hostName);
        try{
    		AMLog.debug("Plugin: RequestUtil getRequestResult: url : " + url);
    		URI uri = new URI(getHostPort(url));
    		HTTPResponse rsp = null;
    		HTTPConnection con = new HTTPConnection(uri);
    		// Gives each connection its own context value, taken from the current time in
    		// milliseconds.
    		con.setContext( System.currentTimeMillis() +"" );
			// The request timeout comes from Constants.getApiTimeOut for this and every HTTPClient
			// call in this class.
			con.setTimeout(Constants.getApiTimeOut());
    		NVPair nvpair1 = new NVPair("Pragma","no-cache");
            NVPair nvpair2 = new NVPair("Accept-Encoding","gzip");
            NVPair[] headers = {nvpair1, nvpair2};
            NVPair[] formelements = {};

    		rsp = con.Post(getURI(url),formelements,headers);
    		byte[] apiResponse = rsp.getData();
			String result = new String(apiResponse);
    		// The body is decoded with the platform charset and re-encoded the same way;
    		// Properties.load then reads those bytes as ISO-8859-1.
    		p.load(new ByteArrayInputStream(result.getBytes()));
    		AMLog.debug( "Plugin : RequestUtil : getRequestResult" + p + " \n Actual response:" + new String(apiResponse) );
    	} catch(Exception e)
    	{
    		e.printStackTrace();
		}
        return p;
    }
	/**
	 * Sends a GET and returns the HTTP status under respCode and the raw body under response,
	 * without parsing the body. Both keys are missing when the request fails.
	 */
	public static Properties getRequestResponse(String urlString, String hostName) throws Exception
    {
        Properties p = new Properties();
        String url = getURL(urlString,hostName);
        try{
        	AMLog.debug("Plugin: RequestUtil getRequestResponse : url : " + url);
        	HTTPResponse rsp = null;
        	URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
    		con.setContext( System.currentTimeMillis() +"" );
    		con.setTimeout(Constants.getApiTimeOut());
			rsp = con.Get(getURI(url));
			
			byte[] apiResponse = rsp.getData();
			String result = new String(apiResponse);
    		p.setProperty("respCode",String.valueOf(rsp.getStatusCode()));
    		p.setProperty("response",result);
    		AMLog.debug( "Plugin : RequestUtil : getRequestResponse" + p + " \n Actual response:" + new String(apiResponse) );
    	} catch(Exception e)
    	{
    		e.printStackTrace();
    		AMLog.debug("Plugin: RequestUtil getRequestResponse : Exception while accessing this url : " + url + ", Error Message:" + e.getMessage());
		}
        return p;
    }
	
	/**
	 * Form-encodes with ISO-8859-1; for example "a b&c" becomes "a+b%26c". On any exception the
	 * input comes back unchanged, so a null input returns null.
	 */
	public static String encode(String s){
		try {
			return URLEncoder.encode(s,ENCODING);
		} catch (Exception ex) {
			AMLog.debug("encode() : Exception while encoding : "+ex.getMessage());
		}
		return s;
	}
	
	/**
	 * Prefers OPMAN_HOME/conf/server.xml and stores only its connector port as WEBSERVER_PORT,
	 * which is -1 when no port is found. Loads Ports.properties whole only when server.xml does
	 * not exist. getProperty ignores the return value and checks confProps, which may be partly
	 * filled if loading Ports.properties failed.
	 */
	private static Properties init() {
		String fs = File.separator;
		FileInputStream fis = null;
		
		String fileName = OPMAN_HOME + fs + "conf" + fs + "server.xml";
		AMLog.info("fileName :"+fileName);
		File file = new File(fileName);
		if (file.exists()) {
			try {
				confProps = new Properties();
				int webServerPort = getOpmWebPort(fileName);
				confProps.setProperty("WEBSERVER_PORT", webServerPort+"");
				AMLog.info("server.xml file loaded successfully.");
				return confProps;
			} catch (Exception ex) {
				AMLog.debug("Exception Occured while reading server.xml file :", ex);
			} finally {
				try {
					if (fis!=null) {
						fis.close();
					}
				} catch (Exception e) {
				}
			}
		} else {
			fileName = OPMAN_HOME + fs + "conf"  + fs + "Ports.properties";
			file = new File(fileName);
			if (file.exists()) {
				try {
					fis = new FileInputStream(fileName);
					confProps = new Properties();
					confProps.load(fis);
					AMLog.debug("APMPlugin Ports.properties file loaded successfully.");
					return confProps;
				} catch (Exception ex) {
					AMLog.debug("Exception Occured while reading Ports.properties file :", ex);
				} finally {
					try {
						if (fis!=null) {
							fis.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans Connector elements in order. The first one carrying a scheme attribute with a
	 * non-empty port wins at once; otherwise the last non-scheme port seen is kept. For example,
	 * port 8080 without scheme followed by 8443 with scheme returns 8443, and 8080 alone returns
	 * 8080. Parse errors stop the scan and return the value found so far, or -1.
	 */
	private static int getOpmWebPort(String filePath) {
		int portValue = -1;
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// External entities are turned off before parsing the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = factory.newDocumentBuilder().parse(new File(filePath));
			Element rootElement = document.getDocumentElement();
			
			if (rootElement == null) {
				return portValue; 
			}
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			if (connSize > 0) {
				for (int i = 0; i < connSize; i++) {
					Element connEle = (Element) nlist.item(i);
					if (connEle.hasAttribute("scheme")) { // HTTPS connector carries the scheme attribute
						String httpsPort = connEle.getAttribute("port");
						if (httpsPort != null && !httpsPort.equals("")) {
							portValue = Integer.parseInt(httpsPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: https port - "+portValue);
							return portValue;
						}
					} else { // Extracting HTTP port
						String httpPort = connEle.getAttribute("port");
						if (httpPort != null && !httpPort.equals("")) {
							portValue = Integer.parseInt(httpPort);
							AMLog.debug("Plugin : RequestUtil : getOpmWebPort: http port - "+portValue);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			AMLog.debug("Exception Occured while reading Server.xml file :", ex);
		}
		return portValue;
	}
	
	/**
	 * Uses the cached OPM_PROTOCOL, so every URL built this way shares the scheme chosen on the
	 * first getProperty call.
	 */
	public static String getURL(String urlString, String hostname) {
		return getURL(urlString, hostname, getProperty("OPM_PROTOCOL"));
	}
	
	public static String getURL(String urlString, String hostname, String protocol) {
		if(!PluginUtil.isPlugin()){
			return null;
		}
		String port = getProperty("WEBSERVER_PORT");
		
		if(protocol.equalsIgnoreCase("https")){
			// For HTTPS, this resets JVM-wide SSL settings each time a URL is built.
			setHostnameVerifier();
		}
		
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(protocol);
		urlBuffer.append("://");
		AMLog.info("serverName : "+hostname);
		if(hostname != null) {
			urlBuffer.append(hostname);
		}
		else if(servername != null){
			urlBuffer.append(servername);
		} else {
			// hostname is always null at this point, so this always falls back to localhost.
			hostname = hostname != null && hostname.length() > 0?hostname:"localhost";
			urlBuffer.append(hostname);
		}
		
		urlBuffer.append(":");
		urlBuffer.append(port);
		urlBuffer.append(urlString);
		String url = urlBuffer.toString();
		AMLog.info("URL  :"+url);
		return url;
	}
	
	/**
	 * Sets the JVM-wide trustStore system property to the APM truststore, and installs a default
	 * hostname verifier that accepts every host name. This affects every HttpsURLConnection
	 * created in the JVM afterwards, not just this class's connections.
	 */
	private static void setHostnameVerifier() {
        System.setProperty("javax.net.ssl.trustStore", APM_TRUSTSTORE_FILE);
        HostnameVerifier hv =
            new HostnameVerifier() {
        		public boolean verify(String urlHostName, SSLSession session) {
					return true;
            	}
            };
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }
	
	/**
	 * Loads the cache on first use and always adds OPM_PROTOCOL, even when init found no file.
	 * Keys missing from the cache fall back to JVM system properties, and then to null.
	 */
	public static String getProperty(String key) {
		if(confProps==null){
			init();
			if(confProps==null){
				confProps = new Properties();
			}
			String protocol = getOPMProtocol();
			confProps.setProperty("OPM_PROTOCOL", protocol);
		}
		String retVal = confProps.getProperty(key);
		return retVal!=null?retVal:System.getProperty(key);
	}
	
	/**
	 * Logs the chosen protocol on every call, and isOpmSslEnabled calls it for each connection
	 * opened.
	 */
	public static String getOPMProtocol(){
		String protocol = isOpManHttpsEnabled()?"https":"http";
		StartUtil.printStr("OPMNAGER PROTOCOL : "+protocol);
		return protocol;	
	}
	
	public static boolean isOpmSslEnabled(){
		return getOPMProtocol().equals("https");
	}
	
	/**
	 * A browser deletes a cookie only when name and path match, so this reuses path "/" with max
	 * age 0. The value "removed" is never read back.
	 */
	public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name){
		Cookie cookie = new Cookie(name, "removed");	
		cookie.setMaxAge(0);
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie( cookie );
	}
	
	/**
	 * No max age is set, so the cookie lasts only for the browser session. The secure flag follows
	 * the scheme of the incoming request.
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value){
		Cookie cookie = new Cookie(name, value);
		cookie.setSecure(request.getScheme().equals("https"));
		cookie.setPath("/");
		response.addCookie( cookie );
	}
	
	/**
	 * A "ticket" request parameter takes precedence over any cookie. Otherwise the value of the
	 * first cookie with the given name is returned, or null when none matches.
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		AMLog.info("RequestUtil : Calling getCookie");
		String ticket=request.getParameter("ticket");
		if( ticket != null )
        {
            AMLog.info("RequestUtil : Inside getCookie : request ticket found");
            return ticket;
        }
		
		Cookie[] cookies=request.getCookies();
		if(cookies!=null)
		{
			for( int i = 0; i < cookies.length; i++ )
			{
				AMLog.info("Cookie name : "+cookies[i].getName());
				if(cookies[i].getName().equals( name ))
				{
					AMLog.info(name+" present in Cookie.");
					ticket=cookies[i].getValue();
					return ticket;
				}
			}
		}
		return ticket;
	}
	
	/**
	 * Never returns null: if both locations are missing, an empty Properties object comes back.
	 * When the new file is not found, PluginUtil.opmPropsLoc is pointed at the old location before
	 * the old file is tried. Other read errors may leave the returned properties partly loaded.
	 */
	public static Properties getOpManagerStartUpProps()
	{
		Properties prop = null;
		FileInputStream fis = null;
		try
		{
			prop=new Properties();
			fis=new FileInputStream(OPMAN_STARTUP_FILE);
			prop.load(fis);

		}
		catch(Exception ex)
		{
			if (ex instanceof FileNotFoundException) {
				prop=new Properties();
			
				try {
					PluginUtil.opmPropsLoc = OLD_OPMAN_STARTUP_FILE;
					fis = new FileInputStream(OLD_OPMAN_STARTUP_FILE);
					StartUtil.printStr("APMPlugin: OpManagerStartUp.properties is found in old location");
					prop.load(fis);
				} catch(FileNotFoundException e) {
					StartUtil.printStr("APMPlugin: OpManagerStartUp.properties is not found in old as well as new locations");
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else {
				ex.printStackTrace();
				StartUtil.printStr("Error while parsing file OpManagerStartUp.properties"+ex.getMessage());
			}
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				StartUtil.printStr("Exception in closing the stream when reading OpManagerStartUp.properties file."+e.getMessage());
			}
		}
		return prop;
	}

	/**
	 * True only when the trimmed "https" value is exactly "Enable"; a value such as "enable", an
	 * absent key or any other text gives false.
	 */
	public static boolean isOpManHttpsEnabled()
	{
		if(startUpProps==null)
		{
			startUpProps = getOpManagerStartUpProps();
		}
		if(startUpProps.getProperty("https")!=null)
		{
			String httpsStr=startUpProps.getProperty("https").trim();
			if(httpsStr!=null)
			{
				if(httpsStr.equals("Enable"))
				{
					return true;
				}
				else if(httpsStr.equals("Disable"))
				{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Posts an event as form fields taken from props, with the message prefixed by "APM Plugin: ".
	 * The three headers are set both as connection defaults and on the request itself. Returns the
	 * body as text, or null on any failure.
	 */
	public static String getURLResponse(String urlString,Properties props){
		String url = RequestUtil.getURL(urlString,null);
			AMLog.debug("PLUGIN: REQUEST URL: "+url);
		try{
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			con.setTimeout(Constants.getApiTimeOut());
    		HTTPResponse rsp = null;
    		con.setContext( System.currentTimeMillis() +"" );
    		NVPair nvpair1 = new NVPair("Pragma","no-cache");
            NVPair nvpair2 = new NVPair("Accept-Encoding","gzip");
            NVPair nvpair3 = new NVPair("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            NVPair[] headers = {nvpair1, nvpair2, nvpair3};
            con.setDefaultHeaders(headers);
            String message = "APM Plugin: "+props.getProperty("message");
            NVPair nvpair4 = new NVPair("source",props.getProperty("source"));
    		NVPair nvpair5 = new NVPair("severity",props.getProperty("severity"));
    		NVPair nvpair6 = new NVPair("message", message);
    		NVPair nvpair7 = new NVPair("entity",props.getProperty("entity"));
    		NVPair nvpair8 = new NVPair("alarmCode",props.getProperty("alarmCode"));
    		NVPair nvpair9 = new NVPair("eventType",props.getProperty("eventType"));
    		NVPair[] formelements = {nvpair4,nvpair5,nvpair6,nvpair7,nvpair8,nvpair9};
    		rsp = con.Post(getURI(url),formelements,headers);
    		byte[] apiResponse = rsp.getData();
			AMLog.debug("PLUGIN: RESPONSE:"+new String(apiResponse));
			return new String(apiResponse);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;    
	}
	
	private static String getHostPort(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return http+"//"+hostport+"/";
	}
	
	private static String getURI(String url){
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i=0;
		for(i=0;tokens.hasMoreTokens();i++){
			if(i<2){
				tokens.nextToken();
				continue;
			}
			uri.append("/");
			uri.append(tokens.nextToken());
		}
		if(i<2){
			uri = new StringBuffer("/");
		}
		return uri.toString();
	}	 
	
	/**
	 * Posts entity and notes from props as form fields and returns the response body, or null on
	 * any failure.
	 */
	public static String annotateOpmAlarms(String urlString,Properties props) {
		String url = getURL(urlString, null);
		try {
			HTTPResponse rsp = null;
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			con.setTimeout(Constants.getApiTimeOut());
			con.setContext( System.currentTimeMillis() +"" );
			NVPair nvpair1 = new NVPair("Pragma","no-cache");
    	    NVPair nvpair2 = new NVPair("Accept-Encoding","gzip");
			NVPair[] headers = {nvpair1, nvpair2};
			NVPair nvpair4 = new NVPair("entity",props.getProperty("entity"));
			NVPair nvpair5 = new NVPair("notes",props.getProperty("notes"));
			NVPair[] formelements = {nvpair4,nvpair5};
			rsp = con.Post(getURI(url),formelements,headers);
			byte[] apiResponse = rsp.getData();
			return new String(apiResponse);
		} catch(Exception e) {
			e.printStackTrace();	
			return null;
			}
		}

	/**
	 * Reads keystore and truststore paths and passwords from system_properties.conf, puts
	 * OPMAN_HOME in front of both paths, and passes all four values to
	 * overWriteSSLConfigurationInServer_xml. A missing path key leaves a path ending in "null".
	 */
	public static void changeSSLConfiguration(){
		
		String keyStoreFile = null;
		String keyStorePass = null;
		String trustStoreFile  = null;
		String trustStorePass = null;
		FileInputStream fis = null;
		Properties prop = null;
		try {
			prop=new Properties();
			fis=new FileInputStream(OPM_SYSTEM_PROPERTIES_FILE);
			prop.load(fis);
			
			keyStoreFile = OPMAN_HOME+FS+prop.getProperty("javax.net.ssl.keyStore");
			keyStorePass = prop.getProperty("javax.net.ssl.keyStorePassword");
			trustStoreFile = OPMAN_HOME+FS+prop.getProperty("javax.net.ssl.trustStore");
			trustStorePass = prop.getProperty("javax.net.ssl.trustStorePassword");
			
			overWriteSSLConfigurationInServer_xml(keyStoreFile, keyStorePass, trustStoreFile, trustStorePass);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
		}
	}
	}
	
	/**
	 * Replaces all four SSL attributes on each Connector that already has keystoreFile, then
	 * writes the whole document back over APM_SERVER_XML_FILE. The file is rewritten even when no
	 * connector matched. A parse failure leaves the file untouched, since writing only happens
	 * after parsing succeeds.
	 */
	public static void overWriteSSLConfigurationInServer_xml(String keyStoreFile, String keyStorePass, String trustStoreFile, String trustStorePass){
		Document document;
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = factory.newDocumentBuilder().parse(new File(APM_SERVER_XML_FILE));
			Element rootElement = document.getDocumentElement();
			NodeList nlist = rootElement.getElementsByTagName("Connector");
			int connSize = nlist.getLength();
			if (connSize > 0) 
			{
				for (int i = 0; i < connSize; i++) 
				{
					Element connEle = (Element) nlist.item(i);
					if (connEle.hasAttribute("keystoreFile")) {
						
						connEle.setAttribute("keystoreFile", keyStoreFile);
						connEle.setAttribute("keystorePass", keyStorePass);
						connEle.setAttribute("truststoreFile", trustStoreFile);
						connEle.setAttribute("truststorePass", trustStorePass);
					}
				}
			}
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			// The File is turned into a URI path string, which StreamResult takes as its target
			// location.
			StreamResult result = new StreamResult(new File (APM_SERVER_XML_FILE).toURI().getPath());
			transformer.transform(source, result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
