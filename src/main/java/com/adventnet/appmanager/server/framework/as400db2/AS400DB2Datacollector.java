/*
 * Reports whether a DB2 for i (AS400) host is available, acting as a custom data collector.
 * callMain first checks the sign-on through CheckAuthentication. Only after a passed sign-on does
 * it run AS400DB2EUMDataCollector and turn its result map into key=value lines. A failed sign-on
 * is mapped to a localized message key chosen from the exception text, and that message becomes
 * the error lines of the output instead.
 */
package com.adventnet.appmanager.server.framework.as400db2;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.ibm.as400.access.AS400;
import com.calvodex.eum.as400db2.datacollection.AS400DB2EUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class AS400DB2Datacollector implements CustomDCInf {
	
	/**
	 * Replaced with a new collector on every callMain call, so no collector state carries over
	 * between runs.
	 */
	AS400DB2EUMDataCollector dcInf = null;

	@Override
	public Properties CheckAuthentication(Properties p) {
		
		Properties toreturn = new Properties();
		String hostname = p.getProperty("HostName");
	    String username = p.getProperty("username");
	    String password = p.getProperty("password");
	    String error = null;
	    String errmsg = null;

	    // Success is shown only by error staying null. errmsg holds a resource key that is turned
	    // into text further down.
	    try {
	    	long t1 = System.currentTimeMillis();
	    	AS400 as400 = new AS400(hostname, username, password);
	    	as400.setGuiAvailable(false);
	    	as400.validateSignon();
	    	long t2 = System.currentTimeMillis();
	    	AMLog.info("DB2 for iSeries : Successfully connected to "+hostname+" after "+(t2-t1)+" ms");
	    	as400.disconnectService(2);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	errmsg = error = (e.getMessage() != null) ? e.getMessage() : e.toString();
			// The checks run in order and the first match wins, so the userid and password cases
			// must stay ahead of the bare authorization-failure case. For example, a message
			// holding both "authorization failure" and "password invalid" yields the password key.
			if (error.indexOf("AS400JPing not found") != -1) {
				errmsg = "am.webclient.as400.machinedown";
			} else if (error.indexOf("IO Exception opening socket") != -1
					|| error.indexOf("Server may be down") != -1) {
				errmsg = "am.webclient.as400.serverdown";
			} else if (error.indexOf("rejected establishment") != -1 && error.indexOf("access a database") != -1) {
				errmsg = FormatUtil.getString("am.webclient.as400.dbname.text", new String[]{OEMUtil.getOEMString("company.troubleshoot.link")});
			} else if (error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1) {
				errmsg = "am.webclient.as400.userwrong";
			} else if (error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1) {
				errmsg = "am.webclient.as400.passwordwrong";
			} else if (error.indexOf("authorization failure") != -1) {
				errmsg = "am.webclient.as400.userandpasswrong";
			} else {
				errmsg = "am.webclient.as400.unabletoconnect";
			}
		}
	    if (error == null) {
	    	toreturn.setProperty("authentication", "passed");
	    	toreturn.setProperty("error", "Authentication Details are correct");
	    } else {
	    	AMLog.debug("DB2 for iSeries : Ping Error :"+error+"For Host :" + hostname +", User :" + username );
	    	toreturn.setProperty("authentication", "failed");
	    	toreturn.setProperty("error",FormatUtil.getString(errmsg) +  
	    			" <br>" +FormatUtil.getString("Error Message") +":<br> "+error);
	    }
	    return toreturn;
	}

	@Override
	public String callMain(Properties props) {
		dcInf =new AS400DB2EUMDataCollector();
		Properties p=CheckAuthentication(props);
		StringBuilder tableData = new StringBuilder();
		// Output starts with a newline. Availability is 0 for a passed sign-on and 1 for a failed
		// one, and the response time line is written as a fixed 1 ahead of the collector's
		// results.
		if("passed".equals(p.getProperty("authentication"))){
			tableData.append("\nscript_availability=0\n");
			tableData.append("script_responsetime=1\n");
			HashMap hm = dcInf.startDatacollection(props);
			tableData.append(AgentUtil.getInstance().getResultString(hm));
		} else{
			tableData.append("\nscript_availability=1\n");
			tableData.append("custom_dc_error_message="+p.getProperty("error")+"\n");
			tableData.append("custom_dc_error_code="+p.getProperty("exception")+"\n");
		}
		return tableData.toString();
	}
}
