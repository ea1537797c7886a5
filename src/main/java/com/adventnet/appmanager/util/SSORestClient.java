/*
 * Obtains a CAS service ticket over REST for the stored username and password.
 * generateServiceTicket first calls generateTGT, which posts the URL-encoded credentials to the
 * am.sso.hostport system property plus the tickets path and takes the ticket-granting ticket URL
 * from the Location header of a 201 reply. It then posts the encoded service URL to that ticket
 * URL and returns the response body as the ticket. Both requests go through postRequest, which
 * opens a new connection for each call and stops it afterwards. Failures are logged, and the
 * caller gets a null ticket.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.logging.AMLog;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.security.sasl.AuthenticationException;

public class SSORestClient {

    private static final String TICKET_URL = "/cas/v1/tickets";
    private String username;
    private String password;

    public SSORestClient(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String generateServiceTicket(String serviceurl) {
        try {
            String tgtheader = generateTGT();
            if(tgtheader==null) return null;
            // Encoded as UTF-8, like the credentials.
            String encodeurl = URLEncoder.encode(serviceurl, "UTF-8");
            AMLog.debug( "CAS Generate Service Ticket for Url " + encodeurl);
            encodeurl = "service=" + encodeurl;
            // The ticket-granting ticket URL taken from the Location header is the address this
            // request is posted to.
            HTTPResponse serviceresponse = postRequest(encodeurl,tgtheader);
            // A 400 reply means the service URL was rejected; the exception thrown here is caught
            // below, so the caller still just gets null.
            if (serviceresponse.getStatusCode() == 400) {
                AMLog.debug("Unable to generate ServiceTicket for serviceurl  " + serviceurl);
                throw new IllegalArgumentException("Invalid serviceurl " + serviceurl);
            }

            byte[] wbresponse = serviceresponse.getData();
            byte[] temp = new byte[wbresponse.length];
            System.arraycopy(wbresponse,0,temp,0,wbresponse.length);
            String sticket = new String(temp);
            return sticket;
        }
        catch (Exception exc) {
            AMLog.debug("Unable to generate ServiceTicket for Url " + serviceurl, exc);
        }
        return null;
    }

    private String generateTGT() throws Exception{
        // String.valueOf turns a null username or password into the text "null" rather than
        // failing.
        String credentials = "username=" + URLEncoder.encode(String.valueOf(this.username), "UTF-8") + "&password=" + URLEncoder.encode(String.valueOf(this.password), "UTF-8");
        String tgturl = System.getProperty("am.sso.hostport") + TICKET_URL;
        try {
            HTTPResponse rsp1 = postRequest(credentials, tgturl);
            String ticketheader = rsp1.getHeader("Location");
            int responsecode = rsp1.getStatusCode();
            // Any status other than 201 (Created) counts as rejected credentials, even though the
            // Location header was already read.
            if (responsecode != 201) {
                AMLog.debug("Unable to generate TGT due to invalid credentials. User= " + username);
                throw new AuthenticationException("Invalid credentials for user " + username);
            }
            AMLog.debug("SCHEDULE REPORTS ResponseCode : " + responsecode);
            AMLog.debug("SCHEDULE REPORTS Response : " + ticketheader);
            AMLog.debug(" HEADER " + rsp1.getHeader("Location"));
            return ticketheader;
        }
        catch (Exception exc) {
            AMLog.debug("Unable to generate TGT ", exc);
            // Rethrown so that generateServiceTicket's catch logs it and returns null.
            throw exc;
        }
    }


    private  HTTPResponse postRequest(String requestbody,String adminauthurl){

        NVPair nvpair2 = null;
        NVPair nvpair3 = null;
        HTTPConnection ssocon = null;
        try {
            byte[] requestbytes = requestbody.getBytes(Charset.forName("UTF-8"));
            URI ssouri = new URI(HttpClient.getHostPort(adminauthurl));
            ssocon = new HTTPConnection(ssouri);
            // The context name includes this instance's hash code, so each client gets its own
            // connection context.
            ssocon.setContext("schedulereports"+String.valueOf(this.hashCode()));
            String ssotempuri = HttpClient.getURI(adminauthurl);
            String headerval = Constants.RY;
            NVPair nvpair = new NVPair("Pragma", "no-cache");
            NVPair nvpair6 = new NVPair("reportagent", headerval);
            NVPair headers[] = new NVPair[2];
            headers[0] = nvpair;
            headers[1] = nvpair6;
            HTTPResponse rsp1 = ssocon.Post(ssotempuri.trim(), requestbytes, headers);
            // Read the body now so it stays available after the connection is stopped.
            rsp1.getData();
            return rsp1;
        }catch (Exception exc){
            exc.printStackTrace();
        }finally {
            // Runs on both success and failure, which is why the body is read before returning.
            if (ssocon != null) ssocon.stop();
        }
        // Reached only after an exception, which is printed rather than passed on.
        return null;
    }

    public static void main(String args[]){

    }
}
