/*
 * Checks whether a Resin server can be reached and logged into through an MBean server connection,
 * and runs data collection by passing the properties to ResinASDataCollector and turning its
 * result map into a string. Both methods replace the shared dcInf field with a new collector on
 * each call.
 */
package com.adventnet.appmanager.server.framework.Resin;

import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.resin.datacollection.ResinASDataCollector;

import java.rmi.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class ResinDataCollector implements CustomDCInf{
	
	ResinASDataCollector dcInf = null;
	
	/**
	 * Writes the outcome into the given props and returns that same object: "authentication"
	 * becomes "passed" or "failed", and on failure "error" holds a localized message.
	 */
	public Properties CheckAuthentication(Properties props) {
		try{
			dcInf = new ResinASDataCollector();
			try{
				// The parsed value is not used. The parse only rejects a non-numeric Port such as
				// "80a" before any connection is tried, and a missing Port also ends up here
				// because parseInt(null) throws NumberFormatException.
				Integer portnumber = Integer.parseInt((String)props.get("Port"));
			}catch(NumberFormatException exc){
				exc.printStackTrace();
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.discovery.porterror.message", new String[]{(String) props.get("Port")}));
				return props;
			}
			dcInf.getMBeanServerConnection(props);
			props.put("authentication", "passed");
		}catch(ConnectException exc){
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.rmiservererror.message"));
		}catch(Exception exc){
			exc.printStackTrace();
			props.put("authentication", "failed");
			props.put("error", exc.getMessage());
			// Checked in order: JNDI stub lookup failure, login failure, then certificate trust
			// failure. Anything else, including a null message, gets the generic message naming
			// HostName and Port.
			if(exc.getMessage() != null && exc.getMessage().startsWith("Failed to retrieve RMIServer stub: javax.naming.NameNotFoundException")){
				props.put("error", FormatUtil.getString("am.webclient.discovery.jndierror.message" ));
			}else if(exc.getMessage() != null && exc.getMessage().indexOf("LoginException") != -1){
			    props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text" ));
		    }
			else if (exc.getMessage() != null && exc.getMessage().indexOf("PKIX path building failed")!=-1)
			{
				 props.put("error", FormatUtil.getString("am.webclient.discovery.host.importCertificate.text",new String[]{DBUtil.getHelpLink()}));
			
				}
			else{
				props.put("error", FormatUtil.getString("am.webclient.discovery.unabletoconnect.message", new String[]{(String)props.get("HostName"), (String)props.get("Port")}));
			}
		}finally{
			// Closes any JMX connection the collector opened, whether authentication passed or
			// failed, so the check does not keep it open; close errors are ignored.
			try{
				if (dcInf.jmxcon != null){
					try{
						dcInf.jmxcon.close();
					}catch(Exception exc){}
				}
			}catch(Exception exc){}
		}
		return props;
	}

	public String callMain(Properties props) {
		dcInf = new ResinASDataCollector();
		HashMap hm = dcInf.startDatacollection(props);
		
		// The collector's map is turned into the plain-text result that callers receive.
		String tableData = AgentUtil.getInstance().getResultString(hm);
		
		return tableData;
	} 
}
