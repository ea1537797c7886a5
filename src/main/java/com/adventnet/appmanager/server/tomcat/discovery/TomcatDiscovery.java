/*
 * Decides whether a host and port run a Tomcat server by sending HTTP or HTTPS requests to it.
 * checkResourceType walks a comma-separated port list. For each port it starts a DiscoveryThread,
 * which reads the outer target and portNo fields, and waits up to the timeout before reading the
 * thread's result, serverVersion and error fields. The thread first reads the Server header of the
 * root page. If that does not identify Tomcat, it chooses a follow-up request by version: either a
 * DataServlet path or the manager status page. Manager credentials reach the HTTP client through
 * AMAuthorizationPrompter.authinfo under the key target#port, and the first port that passes is
 * written back into the DiscoveryInfo.
 */
package com.adventnet.appmanager.server.tomcat.discovery;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.urlmonitor.AMAuthorizationPrompter;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Per-call state lives in instance fields that checkResourceType overwrites, so two overlapping
 * checks on one instance would share target and portNo.
 */
public class TomcatDiscovery implements ResourceTypeIfc
{
	/**
	 * Socket closed when a discovery thread is stopped
	 */
	transient Socket sock;
	
	/**
	 * Holds the discovery target address
	 */
	String target = "";
	
	/**
	 * Holds the port number of the target
	 */
	int portNo = -1;
	
	/**
	 * Holds the list of port to check for discovery
	 */
	String portList;	
	
	/**
	 * Holds the DISCOVERY TIMEOUT in milliseconds
	 */
	int tout = -1;
	
	private boolean isTomcatPresent = true;
    private Properties moduleProps = null;


   public void setmoduleProps(Properties props){
	   moduleProps=props;
   }

	/**
	 * Thread that performs the discovery
	 */

	class DiscoveryThread extends Thread
	{
		/**
		 * User properties from the DiscoveryInfo. When they contain a username, the whole set is
		 * registered as credentials for the manager status request; otherwise a built-in default
		 * username and password pair is registered instead.
		 */
		public Properties props = null;

		/**
		 * boolean representing the result of the checking
		 */
		boolean result = false;
		/**
		 * serverVersion starts empty and may be preset by checkResourceType from protocolVersion.
		 * The Server header checks can overwrite it. Values "3" to "7" select the follow-up
		 * request, and on success checkResourceType copies this value back as protocolVersion.
		 */
		String serverVersion = "";
		/**
		 * Only the exact string "true" selects the HTTPS path in run; any other value, including
		 * "TRUE", uses plain HTTP.
		 */
		String sslenabled = "false";
		/**
		 * error receives a user-facing message only when a follow-up request returns 400, 403, 404
		 * or 500. sslError receives the IOException message on the HTTPS path. checkResourceType
		 * copies non-empty values into the DiscoveryInfo when result is false.
		 */
		String error="";
		String sslError="";
		
		/** IPv6 addresses are enclosed in brackets */
        String hostStr = target.indexOf(":")!=-1?("["+target+"]"):target;
        /**
         * Path prefix of the manager application; checkResourceType may replace it, and "/status"
         * is appended for the status request.
         */
        String tomcatmanagerurl = "/manager";
		
		/**
		 * run() method
		 * Covers discovering steps
		 */
		public void run()
		{
			// run reads portNo from the outer instance only after start, so it probes the port
			// parsed just before start, not the one current when this object was built. result
			// stays false unless one of the checks below sets it.
			long t1 = System.currentTimeMillis();
			
			if(!sslenabled.equals("true")){
			HttpURLConnection con = null;
			try{
				
				AMLog.debug("Tomcat: DISCOVERY Target ="+target+" PORT ="+portNo);
			  String s = null;
			 boolean check = true;
			 boolean isWebServer = false;
			 boolean isTomcat = false;
			 // The first request fetches the root page of the port so its Server header can be
			 // inspected.
			 URI uri = new URI("http://"+hostStr+":"+portNo+"");
			 HTTPResponse rsp = null;
			 int statuscode = -1;
			 try{
			 HTTPConnection conn = new HTTPConnection(uri);
			 rsp = conn.Get(uri.getPathAndQuery());
			 s = rsp.getHeader("Server");
			 // Each match below can overwrite a version set by an earlier match or by the caller.
			 // For "Apache-Coyote/1.1" the first two checks hold, giving a web server at version
			 // "5". For "Apache/2.4" only the web-server flag is set; the caller's version is kept
			 // and isTomcat stays false.
			 if(s.indexOf("Apache")>=0 || s.indexOf("Tomcat") >=0){
			 	isWebServer = true;
			 }
			 if(s.indexOf("Apache-Coyote")>=0){
			 	serverVersion = "5";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Apache Coyote")>=0){
			 	serverVersion = "4";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Apache Tomcat") >= 0){
			 	serverVersion = "4";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Tomcat Web Server") >= 0){
			 	serverVersion = "3";
			 	isTomcat = true;
			 }	 
			 // A 200 status on the root page also counts as a web server, even when the header
			 // matched nothing.
			 if(rsp != null){
			 	statuscode = rsp.getStatusCode();
			 	if(statuscode == 200){
			 		isWebServer = true;
			 	}
			 }
		  }catch (Exception ex){
		   ex.printStackTrace();
		   isWebServer = true;
		  }
		  
		  // Reached only when the header did not identify Tomcat but a version of 5, 6 or 7 is
		  // known. Because every header match sets isTomcat together with the version, that
		  // version can only be the caller's protocolVersion.
		  if(!isTomcat && !serverVersion.equals("") && (serverVersion.equals("5") || serverVersion.equals("6") || serverVersion.equals("7")) ){
		   
		   String s1 = null;
		   int statuscode1 = -1;
		   URI uri1 = new URI("http://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
		   if (props != null && props.getProperty("username") != null) {
		   AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , props);
		   }else {
		   Properties p = new Properties();
		   p.setProperty("username","tomcat");
		   p.setProperty("password","tomcat");
		   AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , p);
		   }
		   HTTPResponse rsp1;
		   try {
		   HTTPConnection conn1 = new HTTPConnection(uri1);
		   // An exception from this Get is not caught here. It skips the remaining checks and
		   // reaches the outer handlers, which set result to false.
		   rsp1 = conn1.Get(uri1.getPathAndQuery());
		   s1 = rsp1.getHeader("Server");
		   } finally {
		   AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		   }
		   
		   statuscode1 = rsp1.getStatusCode();
		   // Tomcat is accepted if the status response names Apache or Tomcat, or if either the
		   // root page or the status page answered 200.
		   if((s1 != null && (s1.contains("Apache") || s1.contains("Tomcat"))) || statuscode == 200 || statuscode1 == 200){
		  	isTomcat = true;
		  	isWebServer = true;
		   }
		  }
		  AMLog.debug("Tomcat-Disovery:serverVersion:"+serverVersion+" iswebserver:"+isWebServer+" istomcat:"+isTomcat);
		  // With both flags set the port is accepted, keeping the version as detected or as
		  // supplied.
		  if(isWebServer && isTomcat){
		  	AMLog.debug("Tomcat : Target ="+target+" PORT ="+portNo+" discovered as Tomcat Server");
		  	result = true;
		  }
		  // A web server not yet identified as Tomcat gets one more request chosen by version.
		  // Version 3 or 4 checks a DataServlet path, and 5 to 7 repeats the manager status
		  // request with credentials. Any other version leaves result false.
		  if(isWebServer && !isTomcat){
		  	if(!serverVersion.equals("") && serverVersion.equals("4") || serverVersion.equals("3")){
			      	 try
		  				{
							URL url = new URL("http://"+hostStr+":"+portNo+"/adventnet/DataServlet");

							con = (HttpURLConnection)url.openConnection();
				  			int response = -1;
							    // getResponseCode sends the request and blocks until the status
							    // line arrives or the connection fails.
							    response = con.getResponseCode();
						      AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
							    // 200 and 401 both set result to true. 400, 403, 404 and 500 also
							    // record a message in error, and any other code only leaves result
							    // false.
							    if (response != 200 && response != 401)
              				{
              					if ( response != 400 && response != 403 && response != 404 && response != 500)
              					{
              						result = false ;
              					}
              					else
              					{
                  						//This error message is displayed when Response Code is 500-Internal Error, 400-Bad Request,
                  						//403-Forbidden,404-Not Found
              							error = "Monitoring Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://support.example/troubleshoot.html#m11\">Troubleshoot</a>";
              							result = false ;
              					}
              				}
                                                        else
                                                        {
                                                                result = true;
                                                        }
		  				}
						    catch(ConnectException ce)
		  					{
		              				AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ce);
		  						result = false ;
		  					}
		  					catch(NoRouteToHostException ne)
		  					{
		  						result = false ;
		  						AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ne);
		  					}
		  					catch(UnknownHostException ue)
		  					{
		  						result = false ;
		          					AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ue);
		  					}
		  					catch(IOException io)
		  					{
		  						result = false ;	
		              					AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,io);
		  					}
		  				   catch(NullPointerException nu)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat Discovery for host  "+ target +" in Port "+ portNo,nu);
		  					}	
		  				catch (Exception e)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat Discovery for host  "+ target +" in Port "+ portNo,e);
		  					}
		  				finally
		  					{
		  						// con is declared outside this try, so it is disconnected here
		  						// whether the request succeeded or threw.
		  						if (con != null) {
		  							con.disconnect();
		  						}
		  					}
					} else if (!serverVersion.equals("") && (serverVersion.equals("5") || serverVersion.equals("6") || serverVersion.equals("7")) ){
		  				 try
		  				{
						uri = new URI("http://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
					    AMLog.debug("Inside the URL Check for Tomcat 5");
						// Same credential registration as the first manager request, under the key
						// target#port.
						if (props != null && props.getProperty("username") != null) {
						AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , props);
						}else {
						Properties p = new Properties();
						p.setProperty("username","tomcat");
						p.setProperty("password","tomcat");
						AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , p);
						}
		  				HTTPConnection conn = new HTTPConnection(uri);
		  				rsp = conn.Get(uri.getPathAndQuery());
		  				// The entry is removed right after Get and again two lines later. This
		  				// block has no finally, so each catch below also removes it in case Get
		  				// throws before the first removal.
		  				AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
						int response = -1;
						response = rsp.getStatusCode();
						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
						AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
						// Same status mapping as the DataServlet request; here the recorded
						// message points to the manager application.
						if (response != 200 && response != 401)
              				{
              					if ( response != 400 && response != 403 && response != 404 && response != 500)
              					{
              						result = false ;
              					}
              					else
              					{
                  						//This error message is displayed when Response Code is 500-Internal Error, 400-Bad Request,
                  						//403-Forbidden,404-Not Found
              							error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://support.example/troubleshoot.html#m59\">Troubleshoot</a>";
              							result = false ;
              					}
              				}
                                                        else
                                                        {
                                                        result = true;
                                                        }
		  				}
						    catch(ConnectException ce)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		              				AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ce);
		  						result = false ;
		  					}
		  					catch(NoRouteToHostException ne)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		  						result = false ;
		  						AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ne);
		  					}
		  					catch(UnknownHostException ue)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		  						result = false ;
		          					AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ue);
		  					}
		  					catch(IOException io)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		  						result = false ;	
		              					AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,io);
		  					}
		  				   catch(NullPointerException nu)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat 5 Discovery for host  "+ target +" in Port "+ portNo,nu);
		  					}	
		  				catch (Exception e)
		  					{
		  						AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat 5 Discovery for host  "+ target +" in Port "+ portNo,e);
		  					}
		  			}
				}
		  	}catch (java.net.UnknownHostException uhe){
		  		uhe.printStackTrace();
		  		AMLog.debug("Tomcat : DISCOVERY :"+target);
		      result = false;
		  	}catch(java.net.NoRouteToHostException nrth){
		  		nrth.printStackTrace();
		  		AMLog.debug("Tomcat : No Route To Host "+target);
		      result = false;
		  	}catch (java.net.ConnectException c){
		  		c.printStackTrace();
		  		AMLog.debug("Tomcat : Connect Exception "+target);
		      result = false;
		  	}catch(SocketException sock)
		  	{
		  		sock.printStackTrace();
		  		AMLog.debug("Tomcat : Socket Exception "+target);
		      result = false;
		  	}catch(IOException ioe)
		  	{
		  		ioe.printStackTrace();
		  		AMLog.fatal("Tomcat IOException "+target);
		  		result = false;
		  	}catch(Exception e)
		  	{
		  		e.printStackTrace();
		  		AMLog.fatal("Tomcat HTTP Client Exception "+target);
		      result = false;
		  	}
			}
			else{
			// The HTTPS path mirrors the HTTP path using https URIs, and it sends every request
			// through the HTTPClient library.
			try{
				
				AMLog.debug("Tomcat: DISCOVERY Target ="+target+" PORT ="+portNo);
			  String s = null;
			 boolean check = true;
			 boolean isWebServer = false;
			 boolean isTomcat = false;
			 URI uri = new URI("https://"+hostStr+":"+portNo+"");
			 HTTPResponse rsp = null;
			 int statuscode = -1;
			 try{
			 HTTPConnection conn = new HTTPConnection(uri);
			 rsp = conn.Get(uri.getPathAndQuery());
			 s = rsp.getHeader("Server");
			 if(s.indexOf("Apache")>=0 || s.indexOf("Tomcat") >=0){
			 	isWebServer = true;
			 }
			 if(s.indexOf("Apache-Coyote")>=0){
			 	serverVersion = "5";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Apache Coyote")>=0){
			 	serverVersion = "4";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Apache Tomcat") >= 0){
			 	serverVersion = "4";
			 	isTomcat = true;
			 }
			 if(s.indexOf("Tomcat Web Server") >= 0){
			 	serverVersion = "3";
			 	isTomcat = true;
			 }	 
			 // Unlike the HTTP path, result is set here inside the first request as soon as the
			 // header identifies Tomcat.
			 if(isWebServer && isTomcat){
		  	AMLog.debug("Tomcat : Target ="+target+" PORT ="+portNo+" discovered as Tomcat Server");
		  	result = true;
		  	}
			 if(rsp != null){
			 	statuscode = rsp.getStatusCode();
			 	if(statuscode == 200){
			 		isWebServer = true;
			 	}
			 }
		  }catch (Exception ex){
		   // As on the HTTP path, an exception here still marks the target as a web server.
		   ex.printStackTrace();
		   isWebServer = true;
		  }
		  
		  if(!isTomcat && !serverVersion.equals("") && (serverVersion.equals("5") || serverVersion.equals("6") || serverVersion.equals("7")) ){
		   
		   String s1 = null;
		   int statuscode1 = -1;
		   URI uri1 = new URI("https://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
		   if (props != null && props.getProperty("username") != null) {
		   AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , props);
		   }else {
		   Properties p = new Properties();
		   p.setProperty("username","tomcat");
		   p.setProperty("password","tomcat");
		   AMAuthorizationPrompter.authinfo.put(target+"#"+portNo , p);
		   }
		   HTTPResponse rsp1;
		   try {
		   HTTPConnection conn1 = new HTTPConnection(uri1);
		   rsp1 = conn1.Get(uri1.getPathAndQuery());
		   s1 = rsp1.getHeader("Server");
		   } finally {
		   AMAuthorizationPrompter.authinfo.remove(target+"#"+portNo);
		   }
		   
		   statuscode1 = rsp1.getStatusCode();
		   if((s1 != null && (s1.contains("Apache") || s1.contains("Tomcat"))) || statuscode == 200 || statuscode1 == 200){
		  	isTomcat = true;
		  	isWebServer = true;
		   }
		  }
		  if(isWebServer && !isTomcat){
		  	if(!serverVersion.equals("") && serverVersion.equals("4") || serverVersion.equals("3")){
			      	 try
		  				{
							// The DataServlet request goes through HTTPClient here as well, so
							// there is no HttpURLConnection to disconnect.
							URI uri1 = new URI("https://"+hostStr+":"+portNo+"/adventnet/DataServlet");

							HTTPConnection conn1 = new HTTPConnection(uri1);
				  			HTTPResponse rsp1 = conn1.Get(uri1.getPathAndQuery());
				  			int response = -1;
							    response = rsp1.getStatusCode();
						      AMLog.debug("Response Code in Tomcat Server  Discovery for host "+target+" in  port "+portNo+" is"+response);
							    if (response != 200 && response != 401)
              				{
              					if ( response != 400 && response != 403 && response != 404 && response != 500)
              					{
              						result = false ;
              					}
              					else
              					{
                  						//This error message is displayed when Response Code is 500-Internal Error, 400-Bad Request,
                  						//403-Forbidden,404-Not Found
              							error = "Monitoring Agent has to be deployed for collecting the data from Tomcat Server. Refer <a href=\"http://support.example/troubleshoot.html#m11\">Troubleshoot</a>";
              							result = false ;
              					}
              				}
                                                        else
                                                        {
                                                                result = true;
                                                        }
		  				}
						    catch(ConnectException ce)
		  					{
		              				AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ce);
		  						result = false ;
		  					}
		  					catch(NoRouteToHostException ne)
		  					{
		  						result = false ;
		  						AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ne);
		  					}
		  					catch(UnknownHostException ue)
		  					{
		  						result = false ;
		          					AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,ue);
		  					}
		  					catch(IOException io)
		  					{
		  						result = false ;	
		              					AMLog.fatal("Error in Tomcat  Discovery for host  "+ target +" in Port "+ portNo,io);
		  					}
		  				   catch(NullPointerException nu)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat Discovery for host  "+ target +" in Port "+ portNo,nu);
		  					}	
		  				catch (Exception e)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat Discovery for host  "+ target +" in Port "+ portNo,e);
		  					}
					} else if (!serverVersion.equals("") && (serverVersion.equals("5") || serverVersion.equals("6") || serverVersion.equals("7")) ){
		  				 try
		  				{
						// Status request for versions 5 to 7; its response codes map to result and
						// error as on the HTTP path.
						URI uri2 = new URI("https://"+hostStr+":"+portNo+tomcatmanagerurl+"/status");
		  				HTTPConnection conn2 = new HTTPConnection(uri2);
		  				HTTPResponse rsp2 = conn2.Get(uri2.getPathAndQuery());
						int response = -1;
						response = rsp2.getStatusCode();
						AMLog.debug("Response Code in Tomcat Server 5 Discovery for host "+target+" in  port "+portNo+" is"+response);
						if (response != 200 && response != 401)
              				{
              					if ( response != 400 && response != 403 && response != 404 && response != 500)
              					{
              						result = false ;
              					}
              					else
              					{
                  						//This error message is displayed when Response Code is 500-Internal Error, 400-Bad Request,
                  						//403-Forbidden,404-Not Found
              							error = "Manager Application has to be running for collecting the data from Tomcat Server. Refer <a href=\"http://support.example/troubleshoot.html#m59\">Troubleshoot</a>";
              							result = false ;
              					}
              				}
                                                        else
                                                        {
                                                        result = true;
                                                        }
		  				}
						    catch(ConnectException ce)
		  					{
		              				AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ce);
		  						result = false ;
		  					}
		  					catch(NoRouteToHostException ne)
		  					{
		  						result = false ;
		  						AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ne);
		  					}
		  					catch(UnknownHostException ue)
		  					{
		  						result = false ;
		          					AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,ue);
		  					}
		  					catch(IOException io)
		  					{
		  						result = false ;	
		              					AMLog.fatal("Error in Tomcat 5  Discovery for host  "+ target +" in Port "+ portNo,io);
		  					}
		  				   catch(NullPointerException nu)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat 5 Discovery for host  "+ target +" in Port "+ portNo,nu);
		  					}	
		  				catch (Exception e)
		  					{
		  						result = false ;
		              					AMLog.fatal("Error in Tomcat 5 Discovery for host  "+ target +" in Port "+ portNo,e);
		  					}
		  			}
				}
		  	}catch (java.net.UnknownHostException uhe){
		  		uhe.printStackTrace();
		  		AMLog.debug("Tomcat : DISCOVERY :"+target);
		      result = false;
		  	}catch(java.net.NoRouteToHostException nrth){
		  		nrth.printStackTrace();
		  		AMLog.debug("Tomcat : No Route To Host "+target);
		      result = false;
		  	}catch (java.net.ConnectException c){
		  		c.printStackTrace();
		  		AMLog.debug("Tomcat : Connect Exception "+target);
		      result = false;
		  	}catch(SocketException sock)
		  	{
		  		sock.printStackTrace();
		  		AMLog.debug("Tomcat : Socket Exception "+target);
		      result = false;
		  	}catch(IOException ioe)
		  	{
		  		ioe.printStackTrace();
				// The message is kept only when present, so checkResourceType can report it as
				// sslError_message; a message-less IOException leaves sslError empty.
				if(ioe.getMessage() != null){
				sslError=ioe.getMessage();
				}			
		  		AMLog.fatal("Tomcat IOException "+target);
		  		result = false;
		  	}catch(Exception e)
		  	{
		  		e.printStackTrace();
		  		AMLog.fatal("Tomcat HTTP Client Exception "+target);
		      result = false;
		  	}
			}
		}
		
		/**
		 * Closes the outer sock field if it is set and ignores any error. checkResourceType calls
		 * this for a thread still running after the timeout, before interrupting it.
		 */
		public void close() {
			try {
				if (sock!= null) {
					sock.close();
				}	     
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Returns true at the first port whose thread reports success, writing that port and the
	 * detected version into discInfo; returns false if no port succeeds. timeout is in seconds.
	 */
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout){
		
		boolean discoveredOrNot = false;
		String appServerVersion = "";
		target = discInfo.getTargetAddress();
		portNo = discInfo.getPortNo();
		Properties discProps = discInfo.getProperties();
		// The properties are cloned so the password can be dropped from the log line without
		// altering discInfo.
		Properties debugdiscProps = (Properties)discProps.clone();
		debugdiscProps.remove("password");
		AMLog.debug("Tomcat : Disc Props For Tomcat :"+debugdiscProps);

		// listOfPorts is a comma-separated list; without it only the DiscoveryInfo port is tried.
		// For "8080, 8443,abc" the loop tries 8080 and then 8443, while "abc" fails to parse, is
		// logged and skipped.
		portList = discProps.getProperty("listOfPorts");
		if (portList==null) {
			portList =portNo+"";
		}
	
		StringTokenizer tokenizer = new StringTokenizer(portList, ",");
		
		while (tokenizer.hasMoreTokens()) {
		  
			// The thread is created before portNo is updated, but run reads portNo only after
			// start, so the port parsed below is the one probed.
			DiscoveryThread thread = new DiscoveryThread();
			String portNumber = tokenizer.nextToken();
			if (portNumber!=null) {
				portNumber = portNumber.trim();
			}
			try {
				portNo = Integer.parseInt(portNumber);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Tomcat : Invalid port number "+portNumber);
				continue;
			}
			// converting seconds to milliseconds
			tout = timeout*1000;
			thread.setName("TomcatDiscovery-"+discInfo.getTargetAddress()+"-Time-"+System.currentTimeMillis());
			
			
			// Caller-supplied user properties preset the version, the protocol choice and the
			// manager path; an empty manager path falls back to "/manager".
			if(discInfo.getUserProperty("protocolVersion") != null){
			thread.serverVersion = discInfo.getUserProperty("protocolVersion");
			}
			if(discInfo.getUserProperty("sslenabled") != null){
			thread.sslenabled = discInfo.getUserProperty("sslenabled");
			}
			if(discInfo.getUserProperty("tomcatmanagerurl") != null){
				thread.tomcatmanagerurl =  discInfo.getUserProperty("tomcatmanagerurl").equals("") ? "/manager" : discInfo.getUserProperty("tomcatmanagerurl");
			}

			if(discInfo.getUserProperties() != null)
			{
				thread.props = discInfo.getUserProperties();
			}
            thread.start();
			long time =  System.currentTimeMillis();
			try
			{
				// join waits at most timeout seconds plus one nanosecond; for example, timeout 5
				// gives about 5000 ms. The thread may still be running afterwards.
				thread.join((timeout*1000),1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// If the thread outlived the wait, or the wait took longer than the timeout, the code
			// asks it to stop by closing the socket and then interrupting it. Neither step forces
			// the thread to end, so the check below can still find it alive.
			if (thread.isAlive()||(System.currentTimeMillis() - time) > (timeout*1000) )
			{
				try {
					if(thread.isAlive())
					{
						thread.close();
					}
					if(thread.isAlive())
					{
						thread.interrupt();
					}
				} catch (Exception e) {
					AMLog.debug("Tomcat :  DISC Exception in thread closing for "+ discInfo.getTargetAddress()+e);
				
				}
			}
			// A thread still alive is only logged; its fields are read below as they stand at this
			// moment.
			if(thread.isAlive())
			{
				AMLog.debug("Tomcat : DISC QUITTING:" + discInfo.getTargetAddress());
				
			}
	
			try{
			  // On failure, any non-empty message from the thread is set on discInfo and the next
			  // port is tried. A later failing port with a message sets the same keys again.
			  if (!thread.result) {
				  if(!thread.error.equals("")) {
					  discInfo.setUserProperty("error_message", thread.error);
				  }
				 if(!thread.sslError.equals("")) {
					  discInfo.setUserProperty("sslError_message", thread.sslError);
				  }
				  // set thread as null.
					 thread=null;
					 continue;
				}
				// isOkay is fixed at true, so every successful thread takes the else branch. That
				// branch records the port in discInfo and as PortNumber, stores serverVersion as
				// protocolVersion, and ends the loop.
				boolean isOkay = true;
				if(!isOkay){
				discoveredOrNot = false;
				} else {
				discoveredOrNot = true;
				discInfo.setPortNo(portNo);
				discInfo.setUserProperty("PortNumber",portNo +"");
				discInfo.setUserProperty("protocolVersion",thread.serverVersion);
				break;
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return discoveredOrNot;
	}
	
	/**
	 * Command-line entry for a single check. The arguments are target, port, protocol version and
	 * timeout in seconds, and it prints the boolean result and any error_message. With fewer than
	 * four arguments it prints usage and returns.
	 */
	public static void main(String[] args)
	{
		if (args.length < 4)
		{
			System.out.println ("Usage: java class <targetAddress> <portNo> <version> <timeout>");
			return;
		}

		TomcatDiscovery udisc = new TomcatDiscovery();
		
		DiscoveryInfo d = new DiscoveryInfo();
		d.setTargetAddress(args[0]);
		d.setPortNo(Integer.parseInt(args[1]));
		d.setUserProperty("protocolVersion",args[2]);
				
		boolean result = udisc.checkResourceType(d, Integer.parseInt(args[3]));
		System.out.println("RESULT ="+result);			
System.out.println("RESULT ="+d.getUserProperty("error_message"));
		

	}

}
