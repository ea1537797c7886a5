/*
 * Prepares the HTTP client used for URL monitoring and starts its scheduler. callMain installs the
 * optional security provider named by the SecurityProvider system property, registers NTLM and
 * default authorization prompters and a cookie policy, adds the CONTENTLENGTH column to AM_URLData
 * when the probe reports it unknown, applies proxy settings from the database and installs a
 * default SSL socket factory. Unless the DEMOUSER property is true, it starts the URLMonitor
 * scheduler, hands it to UrlMonitor and, off the admin server, starts a data-collection thread. If
 * any Throwable escapes, initialized stays false and the whole server is shut down.
 */
package com.adventnet.appmanager.server.framework;

import HTTPClient.AuthorizationHandler;
import HTTPClient.AuthorizationInfo;
import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.NTLMAuthorizationHandler;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.sql.ResultSet;

import javax.net.ssl.SSLContext;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used as server side service provider for url monitoring.
 */

public class AMUrlMonitorProcess implements RunProcessInterface{
	
	private Log log = LogFactory.getLog("UrlDataCollector");
	private boolean initialized = false;
	public static HashMap instances = new HashMap();
	/**
	 * Created with each instance, but started only from callMain.
	 */
	Scheduler schedular = Scheduler.createScheduler("URLMonitor");

  public void callMain(String[] args) {
	  try {
		  
		  	String securityProviderClassName = System.getProperty("SecurityProvider");
		  	
		  	// A provider class that fails to load only logs a warning, and startup continues.
		  	try
			{
				if(securityProviderClassName != null)
				{
					Class securityProvider = Class.forName(securityProviderClassName);
					Security.addProvider((Provider)securityProvider.newInstance());	
				}
			}
			catch (Exception e)
			{
				AMLog.warning("Unable to load "+securityProviderClassName);

			}

		  AuthorizationHandler ntlm = new NTLMAuthorizationHandler();
		  NTLMAuthorizationHandler.setAuthorizationPrompter (new AMAuthorizationPrompter());

		  // The NTLM handler becomes the global authorization handler.
		  AuthorizationInfo.setAuthHandler (ntlm);

			alterAmurldata();
			DefaultAuthHandler.setAuthorizationPrompter(new AMAuthorizationPrompter());

			CookieModule.setCookiePolicyHandler(new AMCookiePolicyHandler());
		    
			AMDataCollectionHandler handler2 = AMDataCollectionHandler.getInstance();
			intProxyServer(handler2);
			
			initSSLFactory();
			// DEMOUSER=true skips scheduling and data collection yet still marks the process
			// initialized.
			if(!("true".equalsIgnoreCase(System.getProperty("DEMOUSER")))){
				schedular.start();
				UrlMonitor.setSchedular(schedular);
				if(!EnterpriseUtil.isAdminServer()){
			        Thread dcthread = new Thread(new StartDataCollection());
			        dcthread.start();
				}
			}
			initialized = true;
			startPing();
	  }
	  catch (Throwable ex){
		  ex.printStackTrace();
		  initialized = false;
	  }
	  // A failure anywhere above takes the whole server down rather than letting it run without
	  // URL monitoring.
	  if(!initialized)
	  {
		  try
		  {
			  ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		  }
		  catch (Exception e)
		  {
			  AMLog.fatal("Error occured when trying to shut down Applications Manager. " + e.getMessage());
			  e.printStackTrace();
		  }
	  }
  }

  public boolean isInitialized(){
	  return initialized;
  }

  public void shutDown(){
      
  }
  /**
   * Reads settings through getRows, where each row is an ArrayList of column strings. A useproxy
   * value of exactly "false" stops here, while a missing useproxy row still goes on to the proxy
   * table. Only the first AM_ProxyServerConfig row is used, and a non-numeric port throws and is
   * caught below, so no proxy is set.
   */
  private void intProxyServer(AMDataCollectionHandler handler) {
	  try {
		  ArrayList rows = handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='useproxy'");
		  if( 0 < rows.size() ){
			  ArrayList row = (ArrayList)rows.get(0);
			  String value = (String)row.get(0);
			  if(value.equals("false"))
				  return;
		  }
		  rows = handler.getRows("select  PROXYHOST,PROXYPORT from AM_ProxyServerConfig");
		  if( 0 < rows.size() ){
			  ArrayList row = (ArrayList)rows.get(0);
			  String host = (String)row.get(0);
			  String port = (String)row.get(1);
			  initProxyServer(host, Integer.parseInt(port));
			  rows = handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyforlocal'");
			  if( 0 < rows.size() ){
				  row = (ArrayList)rows.get(0);
				  String value = (String)row.get(0);
				  if(value.equals("true")){ 
					  print("Bypassing proxy for local host");
					  // Exempts every 192.168.x.x address from the proxy.
					  HTTPConnection.dontProxyFor("192.168.0.0/255.255.0.0");
				  }
			  }
			  //Bypassing the proxy based on the address
			  rows = handler.getRows("select VALUE from AM_GLOBALCONFIG where NAME='bypassproxyaddress'");
			  if( 0 < rows.size() ){
				  row = (ArrayList)rows.get(0);
				  String value = (String)row.get(0);
				  ProxyUtil.doByPassProxy(value);
			  }
			  
		  }
	  }
	  catch (Exception ee) {
		  ee.printStackTrace();
	  }
  }

  /**
   * String overload: a null port does nothing, and a non-numeric port is caught and printed.
   */
  public static void initProxyServer(String host, String port) {
	  try {
		  if (port != null) {
			  initProxyServer(host, Integer.parseInt(port));
		  }
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  public static void initProxyServer(String host, int port) {
	  AMLog.info("setting proxy: host:"+ host +" , port:"+port);
	  HTTPConnection.setProxyServer(host, port);
  }
  
  private static void initSSLFactory() {
	  try {
		  SSLContext sc = SSLContext.getInstance("SSL");
		  // Null key and trust managers make the context use the platform's default managers.
		  sc.init(null, null, new SecureRandom());
		  HTTPConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	  }
	  catch(Exception e) {
	  	  e.printStackTrace();
	  }
  }
  
  	
  	private void print(Object obj) {
		System.out.println(obj);
	}
  	/**
  	 * Probes AM_URLData with a one-row query built by DBQueryUtil.getTopNValues; when the error
  	 * message contains "Unknown column", the CONTENTLENGTH BIGINT NOT NULL column is added. Other
  	 * errors are only printed. getInstance runs first so the pool exists before the static query
  	 * helpers are used.
  	 */
  	private void alterAmurldata(){
  		AMConnectionPool.getInstance();
		ResultSet set = null;
		String query = "select CONTENTLENGTH from AM_URLData";
		query = DBQueryUtil.getTopNValues(query,"1");
		String alter ;
		String name = null;

		try{
			set = AMConnectionPool.executeQueryStmt(query);
		}catch(Exception e){
  			e.printStackTrace();
  			if(e.getMessage().indexOf("Unknown column") != -1){
  				try{
  					alter = "ALTER TABLE AM_URLData ADD CONTENTLENGTH BIGINT NOT NULL";
  					AMConnectionPool.executeUpdateStmt(alter);
  				}catch(Exception ce){
  					ce.printStackTrace();
  					
  				}
  			}
  		}finally{
  			try {
  				if (set != null) {
  					set.close();
  				}
  			} catch (Exception ex) {
  				ex.printStackTrace();
  			}
  		}
  	}
  	
  	
  	public void startPing() {
	}
}
