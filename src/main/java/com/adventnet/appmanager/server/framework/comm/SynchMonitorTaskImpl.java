/*
 * Sends a task's encoded parameters as an HTTPS POST to the CustomerSiteHandler of the server
 * described in the task, and reports whether that server answered with status 200. executeTask
 * takes HOST and SSLPORT from the masDetails map and PARAMETERS from the task. It packs them, with
 * login, operation, module and probeId values, into form properties and hands them to
 * EnterpriseUtil to send. Any exception on that path turns into a false result.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.comm.HTTPResponse;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class SynchMonitorTaskImpl implements SynchTask {
	
    /**
     * Returns true only when the request was sent and the status was exactly 200, so a 201 or 204
     * reply still gives false.
     */
    public  boolean executeTask(Properties taskProps) {
    	
    	boolean toReturn = true;

    	AMLog.debug("[SynchMonitorTaskImpl] : Inside SynchMonitorTaskImpl#############"+taskProps);
		Map masInfo = (Map)taskProps.get("masDetails");
		AMLog.debug(" ##############"+masInfo);
		
		String host = (String)masInfo.get("HOST");
		String port = (String)masInfo.get("PORT");
		String sslport = (String)masInfo.get("SSLPORT");
		
		
		String parameterss = (String)taskProps.get("PARAMETERS");
				
		try {
			
			String urlToContact = "https://" +host+":"+sslport+"/AppManager/xml/CustomerSiteHandler";
			AMLog.debug("[SynchMonitorTaskImpl] : urlToContact################"+urlToContact);
			HTTPResponse ress=null;
			// A non-numeric SSLPORT makes parseInt throw here, and the catch below turns that into
			// a false result.
			String masId = EnterpriseUtil.getMasID(host, Integer.parseInt(sslport));
			Properties formProps=new Properties();
			
			formProps.setProperty("Content-Type", "text/plain");
			formProps.setProperty("url", urlToContact);
			formProps.setProperty("operation", "executeTask");
			// The managed server's login: the am.sync.username and am.sync.password settings, the default user by default.
			formProps.setProperty("username", System.getProperty("am.sync.username", "admin"));
            formProps.setProperty("password", System.getProperty("am.sync.password", "admin"));
            // A null PARAMETERS value makes URLEncoder.encode throw, so the task returns false
            // before any request is sent.
            formProps.setProperty("parameterss", URLEncoder.encode(parameterss, "UTF-8"));  
            formProps.setProperty("module", "CustomerManagement");
            formProps.setProperty("probeId", masId);
			
			Properties headerProps = new Properties();
			headerProps.setProperty("Pragma", "no-cache");

			ress = EnterpriseUtil.sendAsynchRequestToProbe(urlToContact, "Post", formProps, headerProps,0);
			int responseCode = ress.getStatusCode();
			
			AMLog.debug("[SynchMonitorTaskImpl] : responseCode###############"+responseCode);
			if(responseCode != 200){
				toReturn = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toReturn = false;
		}
		return toReturn;
	}
	
	
	private static String getURI(String url) {
		StringTokenizer tokens = new StringTokenizer(url, "/");
		StringBuffer uri = new StringBuffer();

		int i = 0;

		for (i = 0; tokens.hasMoreTokens(); i++) {
			if (i < 2)
				tokens.nextToken();
			else {
				uri.append("/");
				uri.append(tokens.nextToken());
			}
		}

		if (i == 0)
			uri = new StringBuffer("/");

		return uri.toString();
	}
	
  
}
