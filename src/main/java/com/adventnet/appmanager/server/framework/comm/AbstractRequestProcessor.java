/*
 * A base RequestProcessor that builds a bodyless POST to a server-command servlet. request picks
 * the servlet by request type; the TOMAS type goes to the MAS servlet and gains a dbtype parameter
 * from am.dbserver.type before the HTTPClient connection is opened. handleRequest sends an empty
 * body, postRequest disconnects, and preRequest does nothing.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URL;

public abstract class AbstractRequestProcessor implements RequestProcessor {

    /**
     * Holds the URL from the most recent request call and is overwritten on each call.
     */
    private URL server = null;
    
	public void preRequest(Communication comm) throws CommException,IOException{

	}

    public HttpURLConnection request(Communication comm) throws CommException,IOException{
    	String getQueryString = HClient.getQueryString(comm.getQueryString());
    	String servlet = "/servlet/aam_servercmd";
    	// Any type other than TOMAS keeps the default servlet path.
    	if(comm.getRequestType().equals("TOMAS")) {
    		servlet = "/servlet/mas_servercmd";
    	}
    	String url = comm.getHttpString()+servlet+getQueryString;
    	HttpURLConnection con=null;
    	
    	if(comm.getRequestType().equals("TOMAS")) {
    		String dbtype = System.getProperty("am.dbserver.type");
    		if(dbtype != null) {
    			// Joins with & when a query string is already present and with ? otherwise, so
    			// ".../mas_servercmd?a=1" becomes ".../mas_servercmd?a=1&dbtype=" plus the trimmed
    			// property.
    			if(url.contains("?")) {
    				url  = url+"&dbtype="+dbtype.trim();
    			} else {
    				url  = url+"?dbtype="+dbtype.trim();
    			}
    		} 
    	}
			try{
			  System.out.println("url "+url);
			  server = new URL(url);
			  con = new HttpURLConnection(server);
			  con.setRequestMethod("POST");
			  con.setDoOutput(true);
			  con.setUseCaches(false);
			  con.setRequestProperty("Content-Type", "text/plain");
			  return con;
			}
			catch(Exception e){
			  e.printStackTrace();
			  AMLog.debug("Error in connecting URL " + comm);
			  // Any failure building the URL or setting up the connection is rethrown as a
			  // CommException that keeps the cause.
			  throw new CommException("Error in connecting URL"+comm, e);
			}
    }

    public void handleRequest(Communication comm, HttpURLConnection con) 
        throws CommException,IOException{
    	    // Opening the output stream and closing it with nothing written sends the POST with an
    	    // empty body.
    	    BufferedOutputStream request = new BufferedOutputStream(con.getOutputStream());
            request.flush();
            request.close();
    }

    public void postRequest(Communication comm,HttpURLConnection con) 
        throws CommException,IOException{
            try {
                if(con != null) {
                    // Errors from disconnect are logged and never rethrown, so cleanup cannot fail
                    // the exchange.
                    con.disconnect();
                }
            } catch(Exception e) {
                AMLog.fatal("Error disconnecting. Can be ignored");
                e.printStackTrace();
            }
    }


}
