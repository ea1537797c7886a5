/*
 * Sends a data synchronization request to a managed server from the post-request step, while the
 * other request steps do nothing. postRequest copies the cookies held by the shared concurrent
 * HTTP client into a Properties object. It then adds the operation, target URL, content type and
 * an empty archiving-tables entry, and hands everything to
 * EnterpriseUtil.sendAsynchRequestToProbe. The servlet path depends on the communication's request
 * type, and any failure reaches the caller as a ConnectException.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.httpservice.server.HTTPServiceAPI;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.json.JSONObject;

public class AsynchDataSynchronizer extends AAMSynchRP {
 
	public void preRequest(Communication comm) throws CommException, java.io.IOException {
    } 
     
    /**
     * Opens no connection and returns null; postRequest never reads its con argument and builds
     * its own request instead.
     */
    public HttpURLConnection request(Communication comm) throws CommException, java.io.IOException{
	return null;
    }
  
    public void handleRequest(Communication comm, HttpURLConnection con) throws CommException, java.io.IOException {
    	  
	
	}

public void postRequest(Communication comm, HttpURLConnection con) throws CommException, java.io.IOException {
                Properties props = new Properties();
		HTTPResponse responseFromMAS = null;
                ArrayList<String> responseObj = null;
		try {
			 HttpClient client = ConcurrentHttpClient.getHttpClient();
                                 HttpState params = client.getState();
                                 Cookie[] cookie = params.getCookies();
                                 int size = cookie.length;
                                 JSONObject mass = new JSONObject();

                                 // Only cookies with both a non-null name and a non-null value are
                                 // forwarded, so the outgoing request carries the client's cookie
                                 // values as properties.
                                 for (int i = 0; i < size; i++) {
                                     Cookie cook = cookie[i];
                                     String name = cook.getName();
                                     String value = cook.getValue();
                                     if (name != null && value != null) {
                                    	 props.setProperty(name, value);
											
                                     }
                                 }
				 // The query string is built from the map Communication.getQueryString returns,
				 // which holds the command and the timestamp.
				 String getQueryString=HClient.getQueryString(comm.getQueryString());
				 String servlet="/servlet/aam_servercmd";
				 if(comm.getRequestType().equals("TOMAS"))
					servlet="/servlet/mas_servercmd";
				 String url=comm.getHttpString()+servlet+getQueryString;
                                  HTTPServiceAPI api = HTTPServiceAPI.getServiceAPI();
				 String archiveTables="";
                                 props.setProperty("operation", "dataSynchup");
                                 props.setProperty("url", url);
                                 props.setProperty("Content-Type", "text/plain");
                                 props.setProperty("archiving-tables", archiveTables);
                                 long timeout = 30000l;
				 // The URL is passed both as the first argument and inside props, with method
				 // "Get", no body and 0 as the last argument.
				 responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe( url, "Get", props, null, 0);
				    // A null response throws here, and the catch below turns that into a
				    // ConnectException.
				    if (responseFromMAS.getStatusCode() == 200) {
                            responseFromMAS.getInputStream();
							responseFromMAS.releaseConnection();
							}
        		}catch(Exception ex){ 
                                       ex.printStackTrace(); 
					// Only the message survives the conversion to ConnectException; the stack
					// trace is printed before the rethrow.
					throw new ConnectException(ex.getMessage());
					}
				finally{
                        		// Releases any non-null response, so non-200 responses are
                        		// released here too.
                        		if(responseFromMAS != null){
                                		responseFromMAS.releaseConnection();
					}

					}

}
}
